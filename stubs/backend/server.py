#!/usr/bin/env python3
"""Stand-in for the app's server, for local runs only (not the real service).

A small HTTP server on localhost (Python 3 standard library only) that answers every endpoint in
src/main/java/app/config/ApiUrls.java: POST /api/<name> with form-urlencoded parameters, answered
with the JSON keys the app's code reads, and GET or POST /download/mrkaar.apk (the update file).
It starts from a seed data file and keeps its state in memory while it runs (the file is not
rewritten): logins hand out the user's token, lists are the token's user's, and accepting,
completing, rejecting, cancelling or parking a service and adding an order change the lists.

    python3 stubs/backend/server.py [--port 8085] [--data stubs/backend/seed.json]
"""
import argparse
import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
APK = os.path.join(HERE, "mrkaar.apk")
TECHNICIAN, MARKETER = 17, 19
# Service states: status_code and status_name sent to the app. "P3" is the code the marketer list
# treats as done.
STATES = {"suggested": ("P0", "پیشنهادی"), "taken": ("P1", "پذیرش شده"),
          "coordinated": ("P2", "هماهنگ شده"), "done": ("P3", "انجام شده"),
          "waiting_for_part": ("P4", "در انتظار قطعه"), "rejected": ("P5", "عدم انجام"),
          "canceled": ("P6", "لغو شده")}
OPEN = ("taken", "coordinated", "waiting_for_part")  # states the completion screen works on

DB = {}                     # the seed, changed in memory
LOCK = threading.Lock()     # one request changes DB at a time
REPORTS = []                # location and token reports: (time, user_id, kind, value)


class Refused(Exception):
    """Answered as status 0 (or false) with this message."""


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def log(text):
    print(f"[{now()}] {text}", file=sys.stderr, flush=True)


def find(items, key, value):
    return next((i for i in items if str(i.get(key)) == str(value)), None)


def user_by_id(user_id):
    return find(DB["users"], "user_id", user_id) if user_id else None


def name_of(items, code):
    item = find(items, "code", code)
    return item["name"] if item else ""


def service_row(s):
    """One service with every key the list parsers and the completion screen read (the lists spell
    the customer keys "costumer_", the marketer list "customer_"; the creation date has three names)."""
    v = lambda k: "" if s.get(k) is None else str(s[k])
    tech, marketer = user_by_id(s.get("technician_id")), user_by_id(s.get("marketer_id"))
    model = find(DB["product_models"], "code", s.get("product_model_code"))
    row = {"id": s["id"], "status_code": STATES[s["state"]][0], "status_name": STATES[s["state"]][1],
           "bill_number": v("bill_number"), "user_reference": v("user_reference") or (tech["full_name"] if tech else ""),
           "operation_code": v("operation_code"), "operation_name": name_of(DB["operation_types"], s.get("operation_code")),
           "product_type_code": v("product_type_code"), "product_type_name": name_of(DB["product_types"], s.get("product_type_code")),
           "product_brand_code": v("product_brand_code"), "product_brand_name": name_of(DB["product_brands"], s.get("product_brand_code")),
           "product_model_name": model["name"] if model else "",
           "technician_id": v("technician_id"), "technician_full_name": tech["full_name"] if tech else "",
           "created_at": v("created_at"), "service_created_at": v("created_at"), "order_created_at": v("created_at"),
           "updated_at": s.get("updated_at") or v("created_at"), "guarantee": "1" if s.get("guarantee") else "0",
           "personnel_price_fixed": int(s.get("personnel_price_fixed") or 0),
           "is_settled_with_marketer": int(s.get("is_settled_with_marketer") or 0)}
    for k in ("full_name", "phone_number", "mobile_number"):
        row["costumer_" + k] = row["customer_" + k] = v("customer_" + k)
    for k in ("customer_address", "customer_description", "subscription_number", "service_description",
              "parts", "price", "office_part", "technician_costs", "technician_transportation", "other_costs",
              "device_serial", "serial_two", "nation_code", "technician_visit_date_time",
              "technician_between_visit_time", "done_date_time", "customer_satisfaction", "customer_signature",
              "latlng", "confirmation", "record_soroushan", "warranty_card_code", "price_fixed_date"):
        row[k] = v(k)
    if marketer:
        row["marketer_full_name"] = marketer["full_name"]
    return row


def my_services(user, states, own=True):
    return [service_row(s) for s in DB["services"]
            if s["state"] in states and (not own or s.get("technician_id") == user["user_id"])]


def my_service(user, form, states=OPEN):
    s = find(DB["services"], "bill_number", form.get("billNumber", ""))
    if not s or s.get("technician_id") != user["user_id"] or s["state"] not in states:
        raise Refused("سرویسی با این شماره برای شما پیدا نشد")
    return s


def user_roles(user):
    return [{"user_role_id": user["user_id"] * 100 + r, "user_id": user["user_id"], "role_id": r}
            for r in user["roles"]]


# ---- handlers: (user, form) -> the answer's keys; raise Refused for status 0 / false ----

def login(_, form):
    user = find(DB["users"], "user_name", form.get("username", ""))
    if not user or user["password"] != form.get("password"):
        raise Refused("نام کاربری یا رمز عبور اشتباه است")
    user["visit_time"] = now()
    technician = {k: user.get(k, "") for k in (
        "user_id", "full_name", "display_name", "user_name", "mobile_number", "phone_number", "email",
        "birth_date", "user_address", "created_at")}
    technician.update(created_user_id=1, password="", profile_url="", token_jwt=user["token"],
                      token_firebase=user.get("token_firebase", ""), is_active=1, ip_address="127.0.0.1",
                      mac_address="", version_code_android=user.get("version_code_android", ""),
                      version_name_android=user.get("version_name_android", ""), visit_time=user["visit_time"])
    log(f"login {user['user_name']} roles {user['roles']}")
    return {"message": "ورود موفق", "technician": technician, "data_user_in_role_list": user_roles(user)}


def agent_config(_, form):
    # The agent's settings are anyone's (the app asks before login too); the roles are the token's user's.
    user = find(DB["users"], "token", form.get("userToken") or "-")
    return {"output": {"data_agent_web_config_version_info": DB["agent_config"],
                       "data_user_role_list": DB["roles"], "data_user_in_role_list": user_roles(user) if user else []}}


def app_version(_, __):
    return {"data": DB["app_version"]}


def update_version_info(_, form):
    DB["reported_version"] = {"code_android": form.get("versionCodeAndroid", ""),
                              "name_android": form.get("versionNameAndroid", "")}
    return {}


def user_version(user, form):
    user["version_code_android"] = form.get("versionCodeAndroid", "")
    user["version_name_android"] = form.get("versionNameAndroid", "")
    return {}


def firebase_token(user, form):
    user["token_firebase"] = form.get("tokenFirebase", "")
    REPORTS.append((now(), user["user_id"], "firebase-token", user["token_firebase"]))
    return {}


def accept_suggested(user, form):
    s = find(DB["services"], "bill_number", form.get("billNumber", ""))
    if not s or s["state"] != "suggested":
        raise Refused("این سرویس دیگر پیشنهادی نیست")
    s.update(state="taken", technician_id=user["user_id"], updated_at=now())
    return {"message": "سرویس برای شما ثبت شد"}


def technician_depot(user, _):
    return {"technicianDepotList": [{**p, "number": str(p["number"]), "piece_broken_number": str(p["piece_broken_number"]),
                                     "price_Free": str(p["price_Free"])}
                                    for p in DB["technician_depots"].get(str(user["user_id"]), [])]}


def service_info(user, form):
    s = my_service(user, form)
    depot = [{"id": p["id"], "depot_name": p["name"], "depot_code": p["code"], "piece_number": str(p["number"]),
              "price_free": str(p["price_Free"])} for p in DB["technician_depots"].get(str(user["user_id"]), [])]
    return {"technicianDepotList": depot, "technicianServiceInfo": {**service_row(s), "guarantee": bool(s.get("guarantee"))}}


def complete_service(user, form):
    s = my_service(user, form)
    pieces = json.loads(form.get("servicePieceList") or "[]")
    depot = DB["technician_depots"].get(str(user["user_id"]), [])
    for used in pieces:  # pieces taken from the technician's depot leave it
        p = find(depot, "id", used.get("technicianDepotId"))
        if p:
            p["number"] = max(0, int(p["number"]) - int(used.get("number") or 0))
            p["updated_at"] = now()
    received = int(float(form.get("amountReceived") or 0))
    s.update(state="done", done_date_time=now(), updated_at=now(), price=str(received),
             service_description=form.get("technicianDescription", ""), device_serial=form.get("deviceSerial", ""),
             serial_two=form.get("deviceSerialTwo", ""), nation_code=form.get("nationCode", ""),
             customer_satisfaction=form.get("customerSatisfaction", ""),
             latlng=f"{form.get('lat', '')},{form.get('lng', '')}",
             completion={k: v for k, v in form.items() if not k.startswith("service_taken_pic")})
    account = DB["accounts"].setdefault(str(user["user_id"]), {"total_orders_technician_account_no_settled": 0,
                                        "total_price_technician_account": 0, "total_price_marketer_account_balance": 0})
    account["total_orders_technician_account_no_settled"] += received
    account["total_price_technician_account"] += received
    return {"message": "سرویس با موفقیت انجام شد"}


def close_service(state, message):
    def handler(user, form):
        s = my_service(user, form)
        s.update(state=state, updated_at=now(), service_description=form.get("technicianDescription", ""))
        for key, param in (("device_serial", "deviceSerial"), ("serial_two", "deviceSerialTwo"), ("nation_code", "nationCode")):
            if form.get(param):
                s[key] = form[param]
        return {"message": message}
    return handler


def technician_location(user, form):
    raw = form.get("location_list", "")
    try:
        value = json.loads(raw)
    except ValueError:
        value = raw
    REPORTS.append((now(), user["user_id"], "location", value))
    log(f"location from user {user['user_id']}: {raw}")
    return {"message": "موقعیت ثبت شد"}


def marketer_services(user, _):
    return {"output": [service_row(s) for s in DB["services"] if s.get("marketer_id") == user["user_id"]]}


def my_cards(user):
    return [c for c in DB["warranty_cards"] if c["to_user_id"] == user["user_id"]]


def required_info(user, _):
    types = {t["id"]: t["name"] for t in DB["product_types"]}
    return {"output": {
        "data_operation_type_list": DB["operation_types"], "data_product_type_list": DB["product_types"],
        "data_product_brand_list": DB["product_brands"],
        "data_product_model_list": [{**m, "product_type_name": types.get(m["product_type_id"], "")} for m in DB["product_models"]],
        "data_warranty_card_info_list": [c for c in my_cards(user) if not c["is_used"] and c["is_valid"]],
        "data_province_list": DB["provinces"]}}


def customer_info(_, form):
    c = find(DB["customers"], "mobile_number", form.get("mobileNumber", ""))
    if not c:
        raise Refused("مشتری با این شماره پیدا نشد")
    return {"output": {"full_name": c["full_name"], "phone_number": c["phone_number"]}}


def add_order(user, form):
    p = lambda name: form.get("add-order-service-marketer-" + name, "").strip()
    if not p("mobile-number") or not p("full-name"):
        raise Refused("شماره همراه و نام مشتری را وارد کنید")
    if not find(DB["operation_types"], "code", p("operation-type")) or not find(DB["product_types"], "code", p("product-type")):
        raise Refused("نوع عملیات و نوع محصول را انتخاب کنید")
    card = find(my_cards(user), "warranty_card_info_id", p("warranty-card-info")) if p("warranty-card-info") else None
    if card:
        card.update(is_used=1, used_date_time=now())
    bill = str(max(int(s["bill_number"]) for s in DB["services"]) + 1)
    DB["services"].append({
        "id": max(s["id"] for s in DB["services"]) + 1, "bill_number": bill, "state": "suggested",
        "marketer_id": user["user_id"], "customer_full_name": p("full-name"), "customer_mobile_number": p("mobile-number"),
        "customer_phone_number": p("phone-number"), "customer_address": p("customer-address"),
        "customer_description": p("customer-description"), "subscription_number": p("customer-subscription"),
        "operation_code": p("operation-type"), "product_type_code": p("product-type"),
        "product_brand_code": p("product-brand"), "product_model_code": p("product-model"),
        "device_serial": p("device-serial"), "guarantee": bool(card), "warranty_card_code": card["warranty_card_code"] if card else "",
        "province_id": p("province"), "city_id": p("city"), "region_id": p("region"), "created_at": now()})
    if not find(DB["customers"], "mobile_number", p("mobile-number")):
        DB["customers"].append({"mobile_number": p("mobile-number"), "full_name": p("full-name"), "phone_number": p("phone-number")})
    return {"message": f"سفارش با شماره {bill} ثبت شد"}


# path -> (handler, token parameter or None, role needed or None, status as bool?)
ROUTES = {
    "login": (login, None, None, False),
    "agent-config": (agent_config, None, None, True),
    "app-version": (app_version, None, None, False),
    "update-version-info": (update_version_info, None, None, False),
    "user-version": (user_version, "userToken", None, False),
    "firebase-token": (firebase_token, "userToken", None, False),
    "taken-services": (lambda u, f: {"takenServiceList": my_services(u, ("taken", "waiting_for_part"))}, "token", TECHNICIAN, False),
    "coordinated-services": (lambda u, f: {"coordinatedServiceList": my_services(u, ("coordinated",))}, "token", TECHNICIAN, False),
    "done-services": (lambda u, f: {"serviceDoneList": my_services(u, ("done",))}, "token", TECHNICIAN, False),
    "suggested-services": (lambda u, f: {"suggestedServiceList": my_services(u, ("suggested",), own=False)}, "token", TECHNICIAN, False),
    "accept-suggested-service": (accept_suggested, "token", TECHNICIAN, False),
    "technician-depot": (technician_depot, "token", TECHNICIAN, False),
    "office-depot": (lambda u, f: {"officeDepotList": DB["office_depot"]}, "token", None, False),
    "technician-wages": (lambda u, f: {"technicianWageList": DB["wages"]}, "token", None, False),
    "personnel-account": (lambda u, f: {"data": DB["accounts"].get(str(u["user_id"]), {})}, "userToken", None, False),
    "marketer-services": (marketer_services, "userToken", MARKETER, True),
    "warranty-cards": (lambda u, f: {"output": {"data_warranty_card_info_marketer_list": my_cards(u)}}, "userToken", MARKETER, True),
    "required-info": (required_info, "userToken", MARKETER, True),
    "customer-info": (customer_info, "userToken", MARKETER, True),
    "cities": (lambda u, f: {"output": [c for c in DB["cities"] if str(c["province_id"]) == f.get("provinceId")]}, "userToken", MARKETER, True),
    "regions": (lambda u, f: {"output": [r for r in DB["regions"] if str(r["city_id"]) == f.get("cityId")]}, "userToken", MARKETER, True),
    "add-order-service-marketer": (add_order, "userToken", MARKETER, True),
    "service-info": (service_info, "token", TECHNICIAN, False),
    "complete-service": (complete_service, "token", TECHNICIAN, False),
    "reject-service": (close_service("rejected", "عدم انجام سرویس ثبت شد"), "token", TECHNICIAN, False),
    "cancel-service": (close_service("canceled", "سرویس لغو شد"), "token", TECHNICIAN, False),
    "waiting-for-part-service": (close_service("waiting_for_part", "سرویس در انتظار قطعه است"), "token", TECHNICIAN, False),
    "technician-location": (technician_location, "token", TECHNICIAN, False),
}


def answer(name, form):
    handler, token_param, role, as_bool = ROUTES[name]
    ok, refused = (True, False) if as_bool else (1, 0)
    try:
        user = None
        if token_param:
            user = find(DB["users"], "token", form.get(token_param) or "-")
            if not user:
                raise Refused("نشست شما معتبر نیست؛ دوباره وارد شوید")
            if role and role not in user["roles"]:
                raise Refused("این بخش برای حساب شما فعال نیست")
        with LOCK:
            return {"status": ok, "message": "انجام شد", **handler(user, form)}
    except Refused as e:
        return {"status": refused, "message": str(e)}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, code, obj):
        self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def download(self):
        with open(APK, "rb") as f:
            self.send(200, f.read(), "application/vnd.android.package-archive")

    def do_GET(self):
        if urlparse(self.path).path == "/download/mrkaar.apk":
            return self.download()
        self.send_json(405 if urlparse(self.path).path.startswith("/api/") else 404, {"error": "POST only"})

    def do_POST(self):
        path = urlparse(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        if path == "/download/mrkaar.apk":
            return self.download()
        name = path[len("/api/"):] if path.startswith("/api/") else None
        if name not in ROUTES:
            return self.send_json(404, {"error": "no such endpoint: " + path})
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            self.send_json(200, answer(name, form))
        except Exception as e:  # a malformed parameter (e.g. bad JSON list) is a 400, not a crash
            log(f"{name}: {e!r}")
            self.send_json(400, {"status": 0, "message": f"bad request: {e}"})


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's server, for local runs.")
    parser.add_argument("--port", type=int, default=8085)
    parser.add_argument("--data", default=os.path.join(HERE, "seed.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DB.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log(f"backend stand-in on http://localhost:{args.port} with {args.data}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
