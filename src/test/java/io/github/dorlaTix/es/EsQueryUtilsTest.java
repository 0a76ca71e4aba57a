/*
 * Tests EsQueryUtils.executeSqlDsl against a Python stub server that is started before each test
 * and prints its port on stdout, so each case sends real HTTP through a fresh RestClient.
 */
package io.github.dorlaTix.es;

import static org.junit.Assert.assertEquals;

import java.util.Scanner;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EsQueryUtilsTest {
    private Process stub;
    private RestClient client;

    @Before
    public void start() throws Exception {
        stub = new ProcessBuilder("python3", "stubs/es_sql.py", "0").start();
        // Blocks until the stub prints its first integer, which becomes the client's port.
        int port = new Scanner(stub.getInputStream()).nextInt();
        client = RestClient.builder(new HttpHost("127.0.0.1", port)).build();
    }

    @After
    public void stop() throws Exception {
        client.close();
        stub.destroy();
    }

    private String query(String sql) {
        // SQL is spliced unescaped into the JSON string, so it must contain no double quotes or
        // backslashes.
        return new EsQueryUtils().executeSqlDsl("{\"query\": \"" + sql + "\"}", client);
    }

    @Test
    public void returnsFirstRow() {
        assertEquals("3", query("SELECT COUNT(*) FROM (VALUES (1), (2), (3))"));
    }

    @Test
    public void returnsZeroForNoRowBlankRowOrFailure() {
        assertEquals("0", query("SELECT 1 WHERE 0"));
        assertEquals("0", query("SELECT ' '"));
        // The misspelled keyword makes the query fail rather than return rows.
        assertEquals("0", query("SELEC 1"));
    }
}
