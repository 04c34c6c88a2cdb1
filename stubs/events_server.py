#!/usr/bin/env python3
"""Stand-in for the live-events server, which can't be had here: serves stubs/events.json on this
machine at the address the bundled config names (liveEventsAddress). Run: python3 stubs/events_server.py"""
import http.server, json, os, urllib.parse

here = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(here, "..", "src", "main", "assets", "app_config.json")) as f:
    address = urllib.parse.urlparse(json.load(f)["liveEventsAddress"])

class Events(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != address.path:
            self.send_error(404)
            return
        with open(os.path.join(here, "events.json"), "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

print(f"serving {address.geturl()}")
http.server.HTTPServer((address.hostname, address.port), Events).serve_forever()
