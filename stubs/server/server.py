# Stand-in for the app's backend: an HTTPS server on 127.0.0.1:443 answering every call the app makes from data.json and what it receives.
import base64, binascii, hashlib, json, os, secrets, ssl, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
SESSION_NAME = "SESS" + secrets.token_hex(16)

# GET feeds: the last path segment is a since-time in seconds; records with "changed" above it are returned.
FEEDS = ["report_list", "form_rules", "pull_accounts", "pull_accounts_field", "pull_accounts_fields_data",
         "pull_channels", "pull_modules", "pull_documents", "module_rating", "training_score", "scorm_score",
         "quiz_settings_list", "quiz_questions_list", "quiz_options_list", "quiz_score", "doc_metrics",
         "lead_data", "lead_config", "pull_leads_field", "pull_leads_fields_data", "pull_leads_actions",
         "instant_alert_manager", "pull_doc_summary", "pull_rewards"]
# GET calls keyed by id: the rest of the path names the stored entry.
BY_ID = ["node", "pull_question", "pull_answers", "taxonomy_fetch", "pull_code_attribute", "pull_code_attribute_value",
         "form_points", "module_certificate", "module_certificate_templates", "get_firebase_token"]
# Calls that need no session.
OPEN = ["files", "user/login", "user/partner_login", "api/auth-api", "reset_password/validate_email_id/upload",
        "__received", "__reset"]
ENDPOINTS = FEEDS + BY_ID + OPEN + [
    "user_profile", "chat_profile", "apk_version", "push_notifications", "file_path/upload",
    "file_upload/checkin_image_file", "file_upload/upload_profile_picture", "file_s3/cloud_path",
    "html_session/retrieve", "pulse_check/add_questions", "pulse_check/store_answers", "infoform_upload/retrieve",
    "add_accounts/upload", "add_accounts/address", "accounts_field_data/upload", "account_delete/upload",
    "module_feedback/upload", "module_points/upload", "document_metrics/upload", "module_quiz/upload",
    "lead_info/upload", "leads_action_data/upload", "trainings/store_sco_data/upload"]
ENDPOINTS.sort(key=len, reverse=True)


def load():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        return json.load(f)


state = {}


def reset():
    state.clear()
    state.update(store=load(), sessions={}, received={}, partner_ok=set(), seen={}, ids={})


def canon(v):
    return json.dumps(v, sort_keys=True, separators=(",", ":"))


def new_id(kind, start):
    state["ids"][kind] = state["ids"].get(kind, start) + 1
    return str(state["ids"][kind])


def first_seen(kind, key):
    seen = state["seen"].setdefault(kind, {})
    if key in seen:
        return False, seen[key]
    seen[key] = None
    return True, None


def user_by(field, value):
    for u in state["store"]["users"]:
        if str(u.get(field, "")).lower() == str(value).lower() and value != "":
            return u
    return None


def login_reply(u):
    sessid, token = secrets.token_hex(20), secrets.token_hex(16)
    state["sessions"][sessid] = {"uid": u["uid"], "token": token}
    user = {k: v for k, v in u.items() if k != "password"}
    return 200, {"sessid": sessid, "session_name": SESSION_NAME, "token": token, "user": user}


def session_of(headers):
    cookies = dict(c.strip().split("=", 1) for c in headers.get("Cookie", "").split(";") if "=" in c)
    s = state["sessions"].get(cookies.get(SESSION_NAME, ""))
    if s and s["token"] == headers.get("X-CSRF-Token", ""):
        return s
    return None


def entries(body):
    data = body.get("data") if isinstance(body, dict) else None
    return data if isinstance(data, list) else None


def max_of(feed, key):
    return max([int(r.get(key, 0)) for r in state["store"]["feeds"].get(feed, [])] + [0])


def handle(method, name, args, body, headers):
    st = state["store"]
    if name == "files":
        value = st["files"].get("/".join(args))
        return (404, ["Not found"]) if value is None else (200, base64.b64decode(value))
    if name == "__received":
        return 200, state["received"]
    if name == "__reset" and method == "POST":
        reset()
        return 200, {"status": "reset"}
    if name == "__reset":
        return 404, ["Not found"]
    if name == "user/login":
        u = user_by("mail", body.get("username", "")) or user_by("name", body.get("username", ""))
        if u and u["password"] == body.get("password"):
            return login_reply(u)
        return 401, ["Wrong username or password."]
    if name == "api/auth-api":
        u = user_by("mail", body.get("username", "")) or user_by("name", body.get("username", ""))
        if u and hashlib.md5(u["password"].encode()).hexdigest()[::-1] == body.get("password"):
            state["partner_ok"].add(u["uid"])
            return 200, {"status": "1", "message": "Authenticated " + u["mail"]}
        return 200, {"status": "0", "message": "Invalid username or password"}
    if name == "user/partner_login":
        u = user_by("mail", body.get("username", "")) or user_by("name", body.get("username", ""))
        if u and u["uid"] in state["partner_ok"]:
            return login_reply(u)
        return 401, ["Not authenticated by the partner."]
    if name == "reset_password/validate_email_id/upload":
        u = user_by("mail", body.get("data", "") if isinstance(body, dict) else "")
        if u:
            return 200, {"email_exists": "1", "uid": u["uid"], "OTP": str(secrets.randbelow(9000) + 1000)}
        return 200, {"email_exists": "0"}

    session = session_of(headers)
    if session is None:
        return 401, ["Access denied for user anonymous"]
    uid = session["uid"]
    user = user_by("uid", uid)

    if method == "GET":
        if name in FEEDS:
            if len(args) != 1 or not args[0].lstrip("-").isdigit():
                return 400, ["since-time expected"]
            since = int(args[0])
            return 200, [r for r in st["feeds"].get(name, []) if int(r.get("changed", 0)) > since]
        if name in BY_ID:
            value = st["by_id"].get(name, {}).get("/".join(args))
            return (404, ["Not found"]) if value is None else (200, value)
        if name == "user_profile":
            return 200, {k: v for k, v in user.items() if k != "password"}
        if name == "chat_profile":
            value = st["chat_profile"].get(uid)
            return (404, ["Not found"]) if value is None else (200, value)
        if name == "apk_version" and len(args) == 1 and args[0].lstrip("-").isdigit():
            apk = dict(st["apk_version"])
            apk["update"] = "1" if int(apk["version_code"]) > int(args[0]) else "0"
            return 200, apk
        return 404, ["Not found"]

    if method == "DELETE":
        if name == "push_notifications" and len(args) == 1:
            tokens = state["seen"].setdefault("push", {})
            if args[0] in tokens:
                return 200, {"status": "true", "removed": tokens.pop(args[0])}
        return 404, ["Not found"]

    if name == "push_notifications" and not args:
        if not body.get("token"):
            return 400, {"status": "false"}
        reg = {"uid": uid, "token": body["token"], "type": body.get("type", "")}
        state["seen"].setdefault("push", {})[body["token"]] = reg
        return 200, dict(reg, status="true")
    if name == "file_path/upload":
        fname = body.get("fileName", "")
        if not fname:
            return 200, {"fid": "0"}
        fids = state["seen"].setdefault("fid", {})
        if fname not in fids:
            fids[fname] = new_id("fid", 500)
        return 200, {"fid": fids[fname], "fileName": fname, "file_ext": body.get("file_ext", "")}
    if name.startswith("file_upload/"):
        fid = new_id("fid", 500)
        path = "uploads/" + fid + "." + body.get("file_ext", "")
        base64.b64decode(body.get("file", ""))
        st["files"][path] = body.get("file", "")
        if name.endswith("upload_profile_picture"):
            user["picture"] = "https://apps.server.example/files/" + path
        return 200, {"fid": fid, "fileName": body.get("fileName", ""), "file_ext": body.get("file_ext", ""),
                     "url": "https://apps.server.example/files/" + path}
    if name == "infoform_upload/retrieve":
        report = body.get("data") if isinstance(body, dict) else None
        if not isinstance(report, dict) or not report.get("guid"):
            return 400, {"status": "false", "sid": "0"}
        if str(report.get("nid")) not in st["by_id"]["node"]:
            return 200, {"status": "false", "sid": "-2", "data": "Form " + str(report.get("nid")) + " does not exist."}
        fresh, sid = first_seen("report", report["guid"])
        if not fresh:
            return 200, {"status": "false", "sid": "-1",
                         "data": "Report " + report["guid"] + " was already received as submission " + sid + "."}
        sid = new_id("sid", 1000)
        state["seen"]["report"][report["guid"]] = sid
        return 200, {"status": "true", "sid": sid}
    if name in ("add_accounts/upload", "add_accounts/address"):
        if not isinstance(body, dict) or not body:
            return 200, {"result": "0"}
        key = canon(body.get("guid")) if body.get("guid") else canon(body)
        fresh, _ = first_seen(name, key)
        if name == "add_accounts/upload":
            return 200, {"result": "1" if fresh else "2"}
        return 200, {"result": new_id("address", 300) if fresh else "-1"}
    if name in ("accounts_field_data/upload", "account_delete/upload"):
        return 200, {"result": "1" if isinstance(body, dict) and body else "0"}
    if name in ("module_feedback/upload", "module_points/upload", "document_metrics/upload"):
        rows = entries(body)
        return 200, {"status": "true" if rows else "false", "count": len(rows or [])}
    if name == "module_quiz/upload":
        rows = entries(body)
        if not rows:
            return 200, {"status": "false", "dup_quiz": []}
        dups = []
        for row in rows:
            header = row.get("header") if isinstance(row, dict) else None
            key = canon([header.get("mid"), header.get("quiz_id"), header.get("taken_time")]) if isinstance(header, dict) else canon(row)
            if not first_seen("quiz", key)[0]:
                dups.append(row)
        return 200, {"status": "true", "dup_quiz": dups}
    if name == "trainings/store_sco_data/upload":
        ok = isinstance(body, dict) and isinstance(body.get("data"), str) and body["data"] != ""
        return 200, {"status": "Success" if ok else "Failed"}
    if name == "lead_info/upload":
        rows = entries(body)
        if not rows:
            return 200, {"status": "false"}
        return 200, {"status": "true", "cid": new_id("cid", max_of("lead_data", "lead_cid")),
                     "mid": new_id("mid", max_of("lead_data", "lead_mid"))}
    if name == "leads_action_data/upload":
        return 200, {"output": "true" if entries(body) else "false"}
    # pulse_check/*, html_session/retrieve, file_s3/cloud_path: stored as received, answered with it.
    return 200, body


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # answers "Expect: 100-continue" at once

    def route(self, method):
        # Each segment is decoded on its own, so an encoded "/" stays inside its argument.
        segments = [unquote(s) for s in urlsplit(self.path).path.split("/") if s != ""]
        if segments[:1] == ["infocapture"]:
            segments = segments[1:]
        path = "/".join(segments)
        name = next((e for e in ENDPOINTS if path == e or path.startswith(e + "/")), None)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            raw = raw.decode("utf-8")
        except UnicodeDecodeError:
            raw = raw.decode("latin-1")
        if "json" in self.headers.get("Content-Type", ""):
            try:
                body = json.loads(raw)
            except ValueError:
                body = raw
        else:
            body = dict(parse_qsl(raw, keep_blank_values=True))
        with LOCK:
            if name is None:
                code, reply = 404, ["Not found"]
            else:
                args = segments[len(name.split("/")):]
                try:
                    code, reply = handle(method, name, args, body, self.headers)
                except (AttributeError, TypeError, ValueError, KeyError, binascii.Error) as e:
                    code, reply = 400, ["Bad request: %s" % e]
                if not name.startswith("__"):
                    state["received"].setdefault(name, []).append(
                        {"method": method, "args": args, "body": body, "status": code, "time": int(time.time())})
        if isinstance(reply, bytes):
            out, kind = reply, "application/octet-stream"
        else:
            out = json.dumps(reply, ensure_ascii=False, separators=(",", ":")).encode("utf-8")
            kind = "application/json; charset=utf-8"
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")

    def log_message(self, fmt, *a):
        sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % a))


if __name__ == "__main__":
    reset()
    port = int(os.environ.get("STUB_PORT", "443"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "server.crt"), os.path.join(HERE, "server.key"))
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    sys.stderr.write("stand-in server on 127.0.0.1:%d\n" % port)
    server.serve_forever()
