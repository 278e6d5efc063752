#!/usr/bin/env python3
# Stand-in for the app's PHP config server (which can't be had here): keeps the remote config, the
# admin access code, admin logins and tokens; also serves small pages for the WebView tabs.
"""Usage: python3 stubs/server.py [--port N] [--state PATH]

API: <apiPath>?action=config (GET) | verify_access_code | login | save_config | change_access_code
| logout (POST, JSON bodies; the last three need "Authorization: Bearer <token>"). Pages:
/pages/<nav id>.html; files: /files/sample.txt, sample.png, logo.png. The state file
({"config": ..., "accessCode": ...}) is seeded from config.json/settings.json when missing.
"""
import argparse, datetime, html, http.server, json, os, secrets, struct, sys, tempfile, threading, zlib
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SEED_ORIGIN = "http://127.0.0.1:8765"  # origin written in config.json; rewritten when seeding


def load_json(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def make_png(width=16, height=16, rgb=(30, 110, 200)):
    """A tiny solid-colour RGB PNG built with zlib + struct."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


PNG = make_png()
FILES = {  # name -> (bytes, content type, sent as attachment?)
    "sample.txt": (b"Sample download from the stand-in config server.\n", "text/plain; charset=utf-8", True),
    "sample.png": (PNG, "image/png", True),
    "logo.png": (PNG, "image/png", False),
}


class State:
    """The persisted config and access code, read and written as one JSON file."""

    def __init__(self, path, seed_config, seed_code):
        self.path, self.lock = path, threading.Lock()
        if os.path.exists(path):
            self.data = load_json(path)
        else:
            self.data = {"config": seed_config, "accessCode": seed_code}
            self._write()

    def get(self, key):
        with self.lock:
            return self.data[key]

    def put(self, key, value):
        with self.lock:
            self.data[key] = value
            self._write()

    def _write(self):
        os.makedirs(os.path.dirname(os.path.abspath(self.path)), exist_ok=True)
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.data, f, indent=2)
        os.replace(tmp, self.path)


class Handler(http.server.BaseHTTPRequestHandler):
    server_version = "ConfigStub/1.0"
    state = settings = None  # set in main()
    tokens, tokens_lock = {}, threading.Lock()  # token -> username

    # ---- plumbing ----
    def send(self, status, body, ctype, extra=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Cache-Control", "no-store")
        for name, value in (extra or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj).encode(), "application/json; charset=utf-8")

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        return json.loads(raw.decode("utf-8")) if raw.strip() else {}

    def bearer_user(self):
        auth = self.headers.get("Authorization", "")
        token = auth[7:].strip() if auth[:7].lower() == "bearer " else ""
        with self.tokens_lock:
            return token, self.tokens.get(token)

    # ---- routing ----
    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        if url.path == self.settings.get("apiPath", "/api.php"):
            action = parse_qs(url.query).get("action", [""])[0]
            return self.api(method, action)
        if method == "GET" and url.path in ("/", "/pages/", "/index.html"):
            return self.send(302, b"", "text/plain", {"Location": "/pages/home.html"})
        if method == "GET" and url.path.startswith("/pages/") and url.path.endswith(".html"):
            return self.page(url.path[len("/pages/"):-len(".html")])
        if method == "GET" and url.path.startswith("/files/") and url.path[7:] in FILES:
            name = url.path[7:]
            body, ctype, attach = FILES[name]
            extra = {"Content-Disposition": f'attachment; filename="{name}"'} if attach else {}
            return self.send(200, body, ctype, extra)
        self.send(404, b"Not found\n", "text/plain; charset=utf-8")

    def api(self, method, action):
        handlers = {"config": "GET", "verify_access_code": "POST", "login": "POST",
                    "save_config": "POST", "change_access_code": "POST", "logout": "POST"}
        if action not in handlers:
            return self.send_json(400, {"success": False, "message": f"Unknown action: {action!r}"})
        if method != handlers[action]:
            return self.send_json(405, {"success": False, "message": f"{action} needs {handlers[action]}"})
        try:
            body = self.read_json() if method == "POST" else {}
        except (ValueError, UnicodeDecodeError):
            return self.send_json(400, {"success": False, "message": "Request body is not valid JSON"})
        if method == "POST" and not isinstance(body, dict):
            return self.send_json(400, {"success": False, "message": "Request body must be a JSON object"})
        getattr(self, "act_" + action)(body)

    # ---- actions ----
    def act_config(self, _body):
        self.send_json(200, {"success": True, "data": self.state.get("config"), "message": "Configuration loaded"})

    def act_verify_access_code(self, body):
        code = body.get("accessCode")
        if not isinstance(code, str) or not code.strip():
            return self.send_json(400, {"success": False, "message": "accessCode is required"})
        if secrets.compare_digest(code.strip().encode(), self.state.get("accessCode").encode()):
            return self.send_json(200, {"success": True, "message": "Access code verified"})
        self.send_json(403, {"success": False, "message": "Invalid access code"})

    def act_login(self, body):
        user, password = body.get("username"), body.get("password")
        ok = (isinstance(user, str) and isinstance(password, str)
              and secrets.compare_digest(user.strip().encode(), self.settings["adminUsername"].encode())
              and secrets.compare_digest(password.encode(), self.settings["adminPassword"].encode()))
        if not ok:
            return self.send_json(401, {"success": False, "token": None, "username": None,
                                        "message": "Invalid username or password"})
        token = secrets.token_hex(int(self.settings.get("tokenBytes", 32)))
        with self.tokens_lock:
            self.tokens[token] = user.strip()
        self.send_json(200, {"success": True, "token": token, "username": user.strip(), "message": "Login successful"})

    def require_auth(self):
        token, user = self.bearer_user()
        if user is None:
            self.send_json(401, {"success": False, "message": "Unauthorized: missing or invalid token"})
        return token, user

    def act_save_config(self, body):
        if self.require_auth()[1] is None:
            return
        body["updatedAt"] = datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
        self.state.put("config", body)
        self.send_json(200, {"success": True, "message": "Configuration saved", "data": self.state.get("config")})

    def act_change_access_code(self, body):
        if self.require_auth()[1] is None:
            return
        code = body.get("newAccessCode")
        minimum = int(self.settings.get("minAccessCodeLength", 4))
        if not isinstance(code, str) or len(code.strip()) < minimum:
            return self.send_json(400, {"success": False, "message": f"Access code must be at least {minimum} characters"})
        self.state.put("accessCode", code.strip())
        self.send_json(200, {"success": True, "message": "Admin access code updated"})

    def act_logout(self, _body):
        token, user = self.require_auth()
        if user is None:
            return
        with self.tokens_lock:
            self.tokens.pop(token, None)
        self.send_json(200, {"success": True, "message": f"Logged out {user}"})

    # ---- pages ----
    def page(self, page_id):
        config = self.state.get("config")
        labels = {"home": "Home", "portal": "Portal"}
        labels.update({n.get("id"): n.get("label", n.get("id")) for n in config.get("navigation", [])})
        if page_id not in labels:
            return self.send(404, b"Not found\n", "text/plain; charset=utf-8")
        school = config.get("settings", {}).get("academyName", "")
        title = html.escape(f"{labels[page_id]} - {school}")
        links = " | ".join(f'<a href="/pages/{html.escape(i)}.html">{html.escape(l)}</a>' for i, l in labels.items())
        extra = ('<p>Downloads: <a href="/files/sample.txt" download>sample.txt</a> | '
                 '<a href="/files/sample.png" download>sample.png</a></p>') if page_id == "home" else ""
        doc = (f'<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" '
               f'content="width=device-width, initial-scale=1"><title>{title}</title></head><body>'
               f'<h1>{html.escape(labels[page_id])}</h1><p>{html.escape(school)} - stand-in page '
               f'"{html.escape(page_id)}".</p>{extra}<nav>{links}</nav></body></html>\n')
        self.send(200, doc.encode(), "text/html; charset=utf-8")


def main():
    settings = load_json(os.path.join(HERE, "settings.json"))
    parser = argparse.ArgumentParser(description="Stand-in config server for the app.")
    parser.add_argument("--port", type=int, default=int(settings.get("port", 8765)))
    parser.add_argument("--state", default=settings.get("statePath") or
                        os.path.join(tempfile.gettempdir(), "app-config-stub", "state.json"))
    args = parser.parse_args()

    origin = f"http://127.0.0.1:{args.port}"
    seed_text = open(os.path.join(HERE, "config.json"), encoding="utf-8").read()
    seed = json.loads(seed_text.replace(SEED_ORIGIN, origin))
    Handler.settings = settings
    Handler.state = State(args.state, seed, str(settings["initialAccessCode"]))

    httpd = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on {origin}", flush=True)
    print(f"state file: {args.state}", file=sys.stderr, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
