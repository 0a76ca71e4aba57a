# Stand-in for an Elasticsearch node's SQL endpoint, not Elasticsearch: runs the "query" on SQLite.
# python3 stubs/es_sql.py PORT [SQLITE_FILE]; port 0 takes a free one, no file an in-memory database.
import json, sqlite3, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

db = sqlite3.connect(sys.argv[2] if len(sys.argv) > 2 else ":memory:")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        try:
            cursor = db.execute(body["query"])
            rows = [[c[0] for c in cursor.description], ["---"]] + cursor.fetchall()
            status, text = 200, "".join("|".join(map(str, row)) + "\n" for row in rows)
        except sqlite3.Error as e:
            status, text = 400, str(e)
        self.send_response(status)
        self.end_headers()
        self.wfile.write(text.encode())


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
