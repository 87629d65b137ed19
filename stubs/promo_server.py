#!/usr/bin/env python3
"""Stand-in for the promoted-apps server (an ad service, not rebuilt here).

Usage: python3 stubs/promo_server.py PORT FILE
Listens on localhost:PORT and answers a GET of /<APPNAME>/<APP_ID> with the JSON FILE:
{"privacy_link": ..., "ac_link": ..., "data": [{"application_name", "application_link", "icon_link"}, ...]}.
Any other path gets 404. With PORT 0 it takes a free port. It prints the port it listens on.
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if len(self.path.strip("/").split("/")) != 2:
            self.send_error(404)
            return
        with open(sys.argv[2], "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()
