# Stand-in for the SAP, LIMS and MES web services the app calls; answers from data.json, keeps changes in memory while it runs.
#
# Usage:  python3 server.py PORT [LOGFILE]   serve on 127.0.0.1:PORT until the parent process goes away
#         python3 server.py --wait PORT      wait (up to 30 s) until something listens on 127.0.0.1:PORT
#
# The app reaches it as an HTTP proxy, so request lines carry absolute URIs; routing looks at the path only.

import decimal
import json
import os
import socket
import sys
import threading
import time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = {}                 # loaded from data.json at start, changed in memory
BOUND = set()             # worker numbers currently bound to a device
LOCK = threading.Lock()   # guards DATA, BOUND and the log
LOG = sys.stderr

SAP_LOT_FIELDS = ["PRUEFLOS", "WERK", "LOSMENGE", "MENGENEINH", "LAGORTVORG", "FRBNR", "STAT34", "STAT35",
                  "BUDAT", "STATUSTEXT", "CHECKMSG", "ActualInspector", "DestoryCount"]
LIMS_LOT_FIELDS = ["PRUEFLOS", "MESPRUEFLOS", "CHECKMSG", "ActualInspector", "WERK", "DestoryCount", "DefectInfo",
                   "MENGENEINH", "MATNR", "MATNRNAME", "LOSMENGE", "LOTRESULT", "LOTNAME", "Storage", "CheckQuantity"]


# ---------- helpers ----------

def local(tag):
    return tag.rsplit("}", 1)[-1]


def xml_value(body, name):
    """Text of the first element with this local name anywhere under body ("" when absent or empty)."""
    for el in body.iter():
        if local(el.tag) == name:
            return el.text or ""
    return ""


def fields(obj, names):
    return "".join("<%s>%s</%s>" % (n, escape(str(obj.get(n) or "")), n) for n in names)


def envelope(action, inner):
    return ('<?xml version="1.0" encoding="utf-8"?>'
            '<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>'
            '<%sResponse xmlns="http://tempuri.org/"><%sResult>%s</%sResult></%sResponse>'
            '</soap:Body></soap:Envelope>' % (action, action, inner, action, action))


def sap_lot(prueflos):
    return next((l for l in DATA["sap_lots"] if l.get("PRUEFLOS") == prueflos), None)


def lims_lot(prueflos):
    return next((l for l in DATA["lims_lots"] if l.get("PRUEFLOS") == prueflos), None)


def user(worker_num):
    return next((u for u in DATA["users"] if u.get("WorkerNum") == worker_num), None)


def public(u):
    return {k: v for k, v in u.items() if k != "Password"}


def quantity(text):
    """Decimal value of a quantity field; missing or empty count 0. Raises ValueError if not a number."""
    text = (text or "").strip()
    if text == "":
        return decimal.Decimal(0)
    try:
        value = decimal.Decimal(text)
    except decimal.InvalidOperation:
        raise ValueError(text)
    if not value.is_finite():
        raise ValueError(text)
    return value


# ---------- SAP (/MesService/SapService.asmx) ----------

def sap_get_inspect_lot(body):
    code = xml_value(body, "IM_CODE2")
    lots = [l for l in DATA["sap_lots"] if l.get("code") == code]
    if not lots:
        return "<EX_MESSAGE>未找到该送货码的检验批</EX_MESSAGE>"
    items = "".join("<item>%s</item>" % fields(l, SAP_LOT_FIELDS) for l in lots)
    return "<EX_MESSAGE>查询成功</EX_MESSAGE><ET_LOT_QALS>%s</ET_LOT_QALS>" % items


def sap_result(ok, message):
    return "<EX_MTYPE>%s</EX_MTYPE><EX_MESSAGE>%s</EX_MESSAGE>" % ("S" if ok else "E", escape(message))


def sap_instock(body):
    p = xml_value(body, "PRUEFLOS")
    lot = sap_lot(p)
    if lot is None:
        return sap_result(False, "检验批%s不存在" % p)
    if lot.get("STAT34") == "X":
        return sap_result(False, "检验批%s已过账" % p)
    try:
        total = sum((quantity(xml_value(body, n)) for n in ("LMENGE01", "LMENGE04", "LMENGE07", "LMENGE08")),
                    decimal.Decimal(0))
    except ValueError:
        return sap_result(False, "数量格式错误")
    if total != decimal.Decimal(lot.get("LOSMENGE") or "0"):
        return sap_result(False, "数量合计%s与检验批数量%s不符" % (total, lot.get("LOSMENGE")))
    lot["STAT34"] = "X"
    lot["BUDAT"] = xml_value(body, "BUDAT")
    return sap_result(True, "检验批%s入库过账成功" % p)


def sap_instock_cancel(body):
    p = xml_value(body, "IM_PRUEFLOS")
    lot = sap_lot(p)
    if lot is None:
        return sap_result(False, "检验批%s不存在" % p)
    if lot.get("STAT34") != "X":
        return sap_result(False, "检验批%s未过账,无法冲销" % p)
    lot["STAT34"] = ""
    return sap_result(True, "检验批%s冲销成功" % p)


# ---------- LIMS (/LIMSWeb/LIMSWebService.asmx) ----------

def lims_get_inspect_lot(body):
    p, code = xml_value(body, "PRUEFLOS"), xml_value(body, "CODE2")
    if p:
        lots = [l for l in DATA["lims_lots"] if l.get("PRUEFLOS") == p]
    elif code:
        wanted = {s.get("PRUEFLOS") for s in DATA["sap_lots"] if s.get("code") == code}
        lots = [l for l in DATA["lims_lots"] if l.get("PRUEFLOS") in wanted]
    else:
        lots = []
    return "".join("<ET_LOT_QALS>%s</ET_LOT_QALS>" % fields(l, LIMS_LOT_FIELDS) for l in lots)


def lims_set_quantity(body):
    lot = lims_lot(xml_value(body, "PRUEFLOS"))
    if lot is None:
        return "false"
    lot["Quantity"] = xml_value(body, "Quantity")
    return "true"


def lims_write_lot(body):
    v = xml_value(body, "SAPPRUEFLOS")
    known = any(v == part.strip() for l in DATA["lims_lots"] for part in (l.get("MESPRUEFLOS") or "").split(","))
    if known:
        return "<CODE>200</CODE><MESSAGE>写入成功</MESSAGE>"
    return "<CODE>404</CODE><MESSAGE>%s</MESSAGE>" % escape("需求批次%s不存在" % v)


# ---------- loss rates (/MesService/TransService.asmx) ----------

def bulk_loss_rate(body):
    try:
        args = json.loads(xml_value(body, "jsonString"))
        m, f = str(args["material_number"]), str(args["factory"])
    except (ValueError, TypeError, KeyError):
        return escape(json.dumps({"data": None, "error": "参数格式错误"}, ensure_ascii=False))
    entry = next((r for r in DATA["loss_rates"]
                  if str(r.get("material_number")) == m and str(r.get("factory")) == f), None)
    if entry is None:
        answer = {"data": None, "error": "未维护物料%s在工厂%s的扣损率" % (m, f)}
    else:
        answer = {"data": entry["rate"]}
    return escape(json.dumps(answer, ensure_ascii=False))


SOAP = {
    "/MesService/SapService.asmx": {"ZFM_MES_GET_INSPECT_LOT": sap_get_inspect_lot,
                                    "ZFM_MES_INSPECT_INSTOCK": sap_instock,
                                    "ZFM_MES_INSPECT_INSTOCK_CANL": sap_instock_cancel},
    "/LIMSWeb/LIMSWebService.asmx": {"GET_INSPECT_LOT": lims_get_inspect_lot,
                                     "SET_INSPECT_LOTQuantity": lims_set_quantity,
                                     "WRITE_LOT": lims_write_lot},
    "/MesService/TransService.asmx": {"GetBulklossRate": bulk_loss_rate},
}


# ---------- MES AjaxHandler ----------

def reply(ok, msg, data=None):
    return {"code": "1" if ok else "0", "msg": msg, "data": data}


def ajax(call, form):
    u = user(form.get("WorkerNum", ""))
    if call == "LoginPage/login":
        if u is None or u.get("Password") != form.get("Password", ""):
            return reply(False, "工号或密码错误")
        BOUND.add(u["WorkerNum"])
        return reply(True, "登录成功", public(u))
    if call == "LoginPage/unbindWorknumber":
        if u is None:
            return reply(False, "工号不存在")
        BOUND.discard(u["WorkerNum"])
        return reply(True, "解绑成功")
    if call == "LoginPage/changePassword":
        if u is None:
            return reply(False, "工号不存在")
        if u.get("Password") != form.get("OldPassword", ""):
            return reply(False, "原密码错误")
        if not form.get("NewPassword", ""):
            return reply(False, "新密码不能为空")
        u["Password"] = form["NewPassword"]
        return reply(True, "密码修改成功")
    if call == "UserPage/getLineandTeam":
        if u is None:
            return reply(False, "工号不存在")
        return reply(True, "查询成功", public(u))
    if call == "UserTaskPage/getTask":
        return reply(True, "查询成功", DATA["tasks"].get(form.get("userPK", ""), []))
    return reply(False, "未知方法")


# ---------- HTTP ----------

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass  # requests are logged in route()

    def send(self, status, content_type, body):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False))

    def not_found(self, what):
        self.send(404, "text/plain; charset=utf-8", "没有这个服务: %s\n" % what)

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def route(self):
        action = self.headers.get("SOAPAction")
        with LOCK:
            LOG.write(self.requestline + ("  SOAPAction: %s" % action if action is not None else "") + "\n")
            LOG.flush()
        url = urlsplit(self.path)
        path = url.path
        body = self.read_body()
        try:
            for suffix, actions in SOAP.items():
                if path.endswith(suffix):
                    return self.soap(actions, (action or "").strip().strip('"'), body)
            if path.endswith("/MesService.svc/getNewVersion"):
                v = DATA["version"]
                return self.send_json({"d": {"code": "1", "data": {"Version": v["Version"], "Path": v["Path"]}}})
            if path == urlsplit(DATA["version"]["Path"]).path:
                apk = ("APK stand-in %s\n" % DATA["version"]["Version"]).encode("utf-8") * 64
                return self.send(200, "application/vnd.android.package-archive", apk)
            if path.endswith("/AjaxHandler.ashx"):
                form = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
                call = "%s/%s" % (form.get("ClassName", ""), form.get("ajaxMethod", ""))
                with LOCK:
                    answer = ajax(call, form)
                return self.send_json(answer)
            return self.not_found(path)
        except Exception as e:  # keep serving; the test sees a 500
            return self.send(500, "text/plain; charset=utf-8", "服务器错误: %r\n" % e)

    def soap(self, actions, action, body):
        try:
            root = ET.fromstring(body)
        except ET.ParseError as e:
            return self.send(400, "text/plain; charset=utf-8", "SOAP 报文无法解析: %s\n" % e)
        soap_body = next((el for el in root.iter() if local(el.tag) == "Body"), root)
        name = action.rsplit("/", 1)[-1]
        if name not in actions:
            return self.not_found(action)
        with LOCK:
            inner = actions[name](soap_body)
        self.send(200, "text/xml; charset=utf-8", envelope(name, inner))

    do_GET = do_POST = route


def wait_for(port):
    deadline = time.time() + 30
    while time.time() < deadline:
        try:
            socket.create_connection(("127.0.0.1", port), timeout=1).close()
            return 0
        except OSError:
            time.sleep(0.2)
    return 1


def exit_with_parent():
    parent = os.getppid()
    while True:
        time.sleep(1)
        if os.getppid() != parent:
            os._exit(0)


def main(argv):
    global DATA, LOG
    if len(argv) == 3 and argv[1] == "--wait":
        return wait_for(int(argv[2]))
    if len(argv) not in (2, 3):
        sys.stderr.write("usage: server.py PORT [LOGFILE] | server.py --wait PORT\n")
        return 2
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        DATA = json.load(f)
    if len(argv) == 3:
        LOG = open(argv[2], "a", encoding="utf-8")
    threading.Thread(target=exit_with_parent, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", int(argv[1])), Handler)
    server.serve_forever()


if __name__ == "__main__":
    sys.exit(main(sys.argv))
