/*
 * Posts a SQL query to the Elasticsearch _sql endpoint in plain-text format and returns the
 * trimmed first data row, or "0" when the request fails, the status isn't 200 or that row is
 * blank.
 */
package io.github.dorlaTix.es;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsQueryUtils {
    private static final Logger log = LoggerFactory.getLogger(EsQueryUtils.class);

    /**
     * sql+dsl查询，结果仅取一行
     *
     * @param queryString sql+dsl的字符串
     * @param restClient  esClient
     * @return 返回处理字段
     */
    public String executeSqlDsl(String queryString, RestClient restClient) {
        // Default returned on every failure path below.
        String result = "0";
        try {
            HttpEntity entity = new NStringEntity(queryString, ContentType.APPLICATION_JSON);
            Request request = new Request("POST", "/_sql?format=txt");
            request.setEntity(entity);
            Map<String, String> params = Collections.emptyMap();
            request.addParameters(params);
            Response response = restClient.performRequest(request);
            if (null != response && 200 == response.getStatusLine().getStatusCode()) {
                String responseBody = EntityUtils.toString(response.getEntity());
                String[] lines = responseBody.split("\n");
                // In format=txt the body starts with a header row and a dashed separator, so index
                // 2 is the first data row; fewer lines throw here and the catch keeps "0".
                String trimmed = lines[2].trim();
                result = StringUtils.isNotBlank(trimmed) ? trimmed : "0";
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers cannot tell a failure from a real "0".
            log.error("sql+dsl执行异常:", e);
        }
        return result;
    }
}
