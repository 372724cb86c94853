#!/usr/bin/env python3
"""Stand-in for the app's server, which commands agents on other machines and can't be had here.

A plain replacement that lets every job of the app run on this machine: accounts, machines and
models come from data.json beside this file, state is kept in memory, and the "agent" of each
online machine answers chat messages itself. A message that begins with "!" is run as a shell
command on this machine and reported as a tool call. Email codes are printed here instead of sent.

    python3 stubs/server.py [port]        (default 8080, the app's default address)
"""
import json
import os
import secrets
import subprocess
import sys
import threading
import time
import uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
ACCOUNTS = {a["email"]: a for a in DATA["accounts"]}
SERVERS = {s["id"]: dict(s) for s in DATA["servers"]}
HISTORY = {sid: [] for sid in SERVERS}
TOKENS = {}          # token -> username
CODES = {}           # email -> pending email code
SETTINGS = {}        # username -> {"shareMemories": bool}
CANCELLED = set()    # requestIds to stop
LOCK = threading.Lock()


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, body, cookie=None):
        # Compact, as the app finds "requiresVerification":true by a plain text search.
        data = json.dumps(body, separators=(",", ":")).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        if cookie:
            self.send_header("Set-Cookie", f"token={cookie}; Path=/; HttpOnly")
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return {}

    def user(self):
        auth = self.headers.get("Authorization", "")
        return TOKENS.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None

    def sign_in(self, account):
        token = secrets.token_hex(16)
        TOKENS[token] = account["username"]
        self.send_json(200, {"user": {"username": account["username"]}}, cookie=token)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_PATCH(self):
        self.route("PATCH")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        path = self.path.split("?")[0].rstrip("/")
        if path == "/api/auth/login" and method == "POST":
            return self.login(self.body())
        if path == "/api/auth/login/verify-code" and method == "POST":
            return self.verify_code(self.body())
        if not (path.startswith("/api/coreclaw/") or path == "/api/models"):
            return self.send_json(404, {"error": "Not found"})
        user = self.user()
        if user is None:
            return self.send_json(401, {"error": "Unauthorized"})
        if path == "/api/models" and method == "GET":
            return self.send_json(200, {"models": DATA["models"], "default": DATA["default"]})
        if path == "/api/coreclaw/settings":
            settings = SETTINGS.setdefault(user, {"shareMemories": False})
            if method == "PUT":
                settings["shareMemories"] = bool(self.body().get("shareMemories"))
            return self.send_json(200, {"settings": settings})
        if path == "/api/coreclaw/servers":
            if method == "GET":
                return self.send_json(200, {"servers": list(SERVERS.values())})
            if method == "POST":
                return self.create_server(self.body())
        parts = path[len("/api/coreclaw/servers/"):].split("/")
        server = SERVERS.get(parts[0]) if path.startswith("/api/coreclaw/servers/") else None
        if server is None:
            return self.send_json(404, {"error": "Server not found"})
        action = (method, parts[1] if len(parts) > 1 else "")
        if action == ("DELETE", ""):
            with LOCK:
                SERVERS.pop(server["id"], None)
                HISTORY.pop(server["id"], None)
            return self.send_json(200, {"ok": True})
        if action == ("GET", "history"):
            return self.send_json(200, {"server": server, "history": HISTORY[server["id"]]})
        if action == ("DELETE", "history"):
            HISTORY[server["id"]] = []
            return self.send_json(200, {"ok": True})
        if action == ("PATCH", "mode"):
            mode = self.body().get("mode")
            if mode not in ("user", "root"):
                return self.send_json(400, {"error": "Mode must be user or root"})
            server["mode"] = mode
            return self.send_json(200, {"ok": True, "mode": mode})
        if action == ("POST", "cancel"):
            CANCELLED.add(self.body().get("requestId"))
            return self.send_json(200, {"ok": True})
        if action == ("POST", "chat"):
            return self.chat(server, self.body())
        return self.send_json(404, {"error": "Not found"})

    def login(self, body):
        account = ACCOUNTS.get(body.get("email"))
        if account is None or account["password"] != body.get("password"):
            return self.send_json(401, {"error": "Invalid email or password"})
        if account["emailCode"]:
            code = f"{secrets.randbelow(10 ** 6):06d}"
            CODES[account["email"]] = code
            print(f"email code for {account['email']}: {code}", flush=True)
            return self.send_json(200, {"requiresVerification": True})
        self.sign_in(account)

    def verify_code(self, body):
        email = body.get("email")
        if email not in CODES or CODES[email] != body.get("code"):
            return self.send_json(400, {"error": "Invalid or expired code"})
        del CODES[email]
        self.sign_in(ACCOUNTS[email])

    def create_server(self, body):
        name = str(body.get("name") or "").strip()
        if not name:
            return self.send_json(400, {"error": "Name is required"})
        server = {"id": uuid.uuid4().hex[:8], "name": name, "createdAt": now(), "online": False, "mode": "user"}
        token = secrets.token_hex(16)
        with LOCK:
            SERVERS[server["id"]] = server
            HISTORY[server["id"]] = []
        host, port = self.server.server_address[:2]
        base = f"http://{host}:{port}"
        commands = {
            "linux": f"curl -fsSL {base}/install.sh | sh -s -- --token {token}",
            "windows": f"iwr {base}/install.ps1 -UseBasicParsing | iex; Install-Agent -Token {token}",
        }
        self.send_json(200, {"server": server, "token": token, "commands": commands})

    def event(self, name, data):
        self.wfile.write(f"event: {name}\ndata: {json.dumps(data)}\n\n".encode())
        self.wfile.flush()

    def chat(self, server, body):
        message = str(body.get("message") or "")
        request_id = body.get("requestId")
        model = body.get("model") or DATA["default"]
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream")
        self.send_header("Cache-Control", "no-cache")
        self.end_headers()
        HISTORY[server["id"]].append({"role": "user", "content": message, "ts": now()})
        if not server.get("online"):
            self.event("error", {"error": f"{server['name']} is offline"})
            return self.event("done", {})
        tools = []
        if message.startswith("!"):
            command = message[1:].strip()
            call = {"id": uuid.uuid4().hex[:8], "name": "shell"}
            self.event("tool_call", {**call, "args": {"command": command}})
            self.event("tool_pending", {})
            try:
                done = subprocess.run(command, shell=True, capture_output=True, text=True, timeout=5)
                output = (done.stdout + done.stderr)[-4000:]
                reply = f"Ran `{command}` on {server['name']}: exit code {done.returncode}."
            except subprocess.TimeoutExpired:
                output, reply = "(stopped after 5 seconds)", f"`{command}` took too long and was stopped."
            self.event("tool_result", {**call, "output": output})
            tools.append({"name": "shell", "args": {"command": command}, "output": output})
        else:
            model_name = DATA["models"].get(model, {}).get("name", model)
            reply = f"Stand-in agent on {server['name']} ({model_name}) got your message: {message}"
        sent = ""
        for word in reply.split(" "):
            if request_id in CANCELLED:
                break
            chunk = word if not sent else " " + word
            self.event("text", {"delta": chunk})
            sent += chunk
            time.sleep(0.15)
        CANCELLED.discard(request_id)
        HISTORY[server["id"]].append({"role": "assistant", "content": sent, "toolActivity": tools, "ts": now()})
        self.event("done", {})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"stand-in server on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
