#!/usr/bin/env python3
"""Stand-in for Mailjet's send API (v3.1), for runs on this machine; it delivers nothing.

POST /v3.1/send with basic auth checked against --key and --secret; each message's From, To,
Subject and TextPart are appended to the --outbox file, for a person to read.
Usage: mailjet.py --port N --key K --secret S --outbox FILE
"""
import argparse, base64, json, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

args = None


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.split("?")[0] != "/v3.1/send":
            return self.reply(404, {"ErrorMessage": "no such route"})
        expected = "Basic " + base64.b64encode(("%s:%s" % (args.key, args.secret)).encode()).decode()
        if self.headers.get("Authorization") != expected:
            return self.reply(401, {"ErrorMessage": "API key authentication/authorization failure"})
        try:
            messages = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))["Messages"]
        except (ValueError, KeyError):
            return self.reply(400, {"ErrorMessage": "invalid request"})
        results = []
        with open(args.outbox, "a") as outbox:
            for m in messages:
                to = ", ".join(c.get("Email", "") for c in m.get("To", []))
                outbox.write("From: %s\nTo: %s\nSubject: %s\n\n%s\n\n----\n"
                             % (m.get("From", {}).get("Email", ""), to, m.get("Subject", ""), m.get("TextPart", "")))
                results.append({"Status": "success",
                                "To": [{"Email": c.get("Email"), "MessageUUID": str(uuid.uuid4())} for c in m.get("To", [])]})
        self.reply(200, {"Messages": results})


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--key", required=True)
    parser.add_argument("--secret", required=True)
    parser.add_argument("--outbox", required=True)
    args = parser.parse_args()
    print("Mailjet stub on http://127.0.0.1:%d/, outbox %s" % (args.port, args.outbox), flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
