#!/usr/bin/env python3
"""Stand-in for the game's API server, which is not part of this library: it answers the nine
calls in GameData, so that they can be tried against this machine.

Usage: python3 stubs/game_server.py PORT, then GameData.apiService = "http://127.0.0.1:PORT".
Gold coins per user and props per gameCode come from game_data.json beside this file; scores,
saved game data and prop orders are kept in memory. Every user is of userType "free".
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "game_data.json")) as f:
    DATA = json.load(f)
scores = {}      # gameCode -> {userId: score}
game_data = {}   # (userId, gameCode, cmd) -> data
orders = []


def coins(req):
    return {"userId": req.get("userId"), "goldCoin": DATA["goldCoins"].get(req.get("userId"), 0)}


def user(req):
    return dict(coins(req), userType="free")


def save_score(req):
    scores.setdefault(req.get("gameCode"), {})[req.get("userId")] = req.get("score")
    return {"userId": req.get("userId"), "gameCode": req.get("gameCode"), "score": req.get("score")}


def score_list(req):
    # GameData sends the number of entries wanted under "score".
    ranked = sorted(scores.get(req.get("gameCode"), {}).items(), key=lambda s: -s[1])
    return [{"userId": u, "score": s} for u, s in ranked[:int(req.get("score", 0))]]


def save_data(req):
    game_data[(req.get("userId"), req.get("gameCode"), req.get("cmd"))] = req.get("data")
    return {"cmd": req.get("cmd"), "data": req.get("data")}


def get_data(req):
    return {"cmd": req.get("cmd"), "data": game_data.get((req.get("userId"), req.get("gameCode"), req.get("cmd")))}


def props(req):
    return DATA["props"].get(req.get("gameCode"), [])


def save_order(req):
    fees = [p["fee"] for p in props(req) if p["propCode"] == req.get("propCode")]
    order = {"orderId": len(orders) + 1, "userId": req.get("userId"), "gameCode": req.get("gameCode"),
             "propCode": req.get("propCode"), "fee": fees[0] if fees else None}
    orders.append(order)
    return order


ROUTES = {
    "/user/get": user,
    "/user/getGoldCoin": coins,
    "/usergame/saveOrUpdateGameScore": save_score,
    "/usergame/getGameScoreList": score_list,
    "/usergame/saveGameData": save_data,
    "/usergame/saveOrUpdateGameData": save_data,
    "/usergame/getGameData": get_data,
    "/prop/getPropFee": props,
    "/prop/savePropOrder": save_order,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            self.send_error(404)
            return
        req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        body = json.dumps({"code": 0, "data": route(req)}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
