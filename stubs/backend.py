#!/usr/bin/env python3
"""Stand-in for the app's backend (KonnecApi), for runs on this machine; not the real server.

Serves, under /api/: POST auth/login, POST auth/change-password and POST entries, with the users of
users.json (beside this file, or --users) held in memory. Usage: backend.py --port N [--users FILE]
"""
import argparse, json, os, secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

users = {}     # email -> user, with UserEntity's fields
tokens = {}    # token of a login -> email
entries = []   # entries stored through POST entries


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=None):
        data = json.dumps(body).encode() if body is not None else b""
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400, {"error": "invalid JSON"})
        route = self.path.split("?")[0]
        if route == "/api/auth/login":
            user = users.get(str(body.get("email", "")).strip().lower())
            if user is None or user["passwordHash"] != body.get("passwordHash"):
                return self.reply(401, {"error": "invalid credentials"})
            token = secrets.token_hex(16)
            tokens[token] = user["email"]
            return self.reply(200, {"token": token, "user": user})
        if route == "/api/auth/change-password":
            user = users.get(str(body.get("email", "")).strip().lower())
            if user is None:
                return self.reply(404, {"error": "unknown email"})
            old = body.get("oldPasswordHash")
            if old is not None and old != user["passwordHash"]:
                return self.reply(401, {"error": "wrong password"})
            user["passwordHash"] = body.get("newPasswordHash", "")
            return self.reply(200, {})
        if route == "/api/entries":
            auth = self.headers.get("Authorization", "")
            if not auth.startswith("Bearer ") or auth[7:] not in tokens:
                return self.reply(401, {"error": "not signed in"})
            entry = dict(body, id=len(entries) + 1)
            entries.append(entry)
            return self.reply(200, entry)
        self.reply(404, {"error": "no such route"})


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--users", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "users.json"))
    args = parser.parse_args()
    with open(args.users) as f:
        users.update({u["email"]: u for u in json.load(f)})
    print("backend stub on http://127.0.0.1:%d/api/" % args.port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
