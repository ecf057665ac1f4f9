#!/usr/bin/env python3
"""Stand-in for the app's servers: a small static HTTPS file server for tests and the start.

Usage: python3 stubs/server.py ROOT CERT KEY [PORT=443]
Listens on 127.0.0.1 and answers GET/HEAD for https://HOST/PATH with the file ROOT/HOST/PATH
(HOST is the Host header without its port); anything else is 404. Nothing is canned: it serves
whatever the folder holds (see stubs/make_files.py for the files made from text).
"""
import mimetypes
import os
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit


class Handler(BaseHTTPRequestHandler):
    def _file(self):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        base = os.path.join(ROOT, host)
        path = os.path.normpath(os.path.join(base, unquote(urlsplit(self.path).path).lstrip("/")))
        if host and "/" not in host and host not in (".", "..") and path.startswith(base + os.sep) \
                and os.path.isfile(path):
            return path
        return None

    def do_GET(self, body=True):
        path = self._file()
        if path is None:
            self.send_error(404)
            return
        with open(path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if body:
            self.wfile.write(data)

    def do_HEAD(self):
        self.do_GET(body=False)


if __name__ == "__main__":
    if len(sys.argv) not in (4, 5):
        sys.exit("usage: server.py ROOT CERT KEY [PORT=443]")
    ROOT = os.path.abspath(sys.argv[1])
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[4]) if len(sys.argv) == 5 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[2], sys.argv[3])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.daemon_threads = True
    server.serve_forever()
