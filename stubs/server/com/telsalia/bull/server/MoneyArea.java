// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Money: assets, recharge (never paid), withdraw, records, credit, VIP, red packets, dividend, sign-in.
 * (Daily tasks, member/activity/* cycle 2, are served by AccountArea with the new-user tasks.)
 *
 * One balance per user: the user record's "balance" (string, 2 decimals); points are its "integral".
 * Every move is kept in table "accountLogs": uid, title, remark, num (signed string, "-" for expense), unit
 * ("元" money, "分" points), create_time (unix seconds), plus type ("balance" default, "reward", "store", "vip",
 * "packet", "bonus", "credit" for points, "recharge" for coin 1 of the older assets page) that logPage / creditLogPage
 * filter on. Records without type are balance moves.
 * Every area writes them through State.move (money) or State.log (points, MoneyArea.points).
 *
 * Withdrawals: table "cashOrders": cash_order_id, uid, apply_price, cash_type (alipay|wechat), account_type
 * (balance, or recharge: coin 1 of the older page), status ("0" applied, "1" paid, "2" refused, "3" cancelled),
 * create_time, remark, and tax (the older form's fee, part of apply_price). The money leaves that coin on apply;
 * a refusal or a cancel must return it (and log it), see moveCoin. The older admin audit (plugin yz_bank:index
 * ac=audit) also keeps audit_uid, the admin who decided; the older order page adds "confirmed" ("1" the member
 * confirmed a paid one arrived, ac=txok) and "repay" (times paying again was asked, ac=txno, at most 2).
 *
 * Inviter rewards waiting for an admin's audit (older bank.CreditAuditActivity): table "creditAudits", see auditList.
 *
 * Recharges: table "balanceOrders": balance_order_id, uid, price, pay_type, status ("0" unpaid, "1" credited),
 * create_time, and "paid" ("1" once the payment is known). No payment service is reachable, so nothing here ever sets
 * "paid": only a test does (server.state()), and then isPay, or the older assets page's next load (bankVars), credits
 * the balance once (credit). The older assets page places its orders in the same table (prePay, creditBuy).
 *
 * The older assets page (plugin yz_bank) shows two coins: coin 0 the balance, coin 1 "充值" (the user record's
 * "recharge", 2 decimals), which its 资金转换 fills from the balance at moneySettings coin_rate (transfer).
 *
 * Savings: table "deposits": id, uid, money, lockdays, puttime (unix seconds), outtime, ulock ("1" taken out),
 * income (paid out with it). Interest is deposit_rate percent of the money a day, for the whole days kept (at most
 * lockdays); it can be taken out once lockdays have passed.
 *
 * Clock-in challenge: table "clocks": id, uid, day (yyyy-MM-dd of the morning to clock in), money (stake), status
 * ("0" joined, "1" clocked in, "2" paid its share, "3" missed), clocktime, income, display ("1" result not yet seen).
 * The window is moneySettings clock_start..clock_end each day; after it a day's stakes are split among those who
 * clocked in.
 *
 * Red packets: table "redPackets" (red_id, hair_uid, title, total_money, number, surplus_number, surplus_money, status,
 * red_condition, task_id) and "redReceives" (red_id, uid, money, create_time), shared with TaskJobArea, which serves
 * member/red/receive.
 */
public class MoneyArea {

    private final State state;

    MoneyArea(StubServer s) {
        state = s.state();
        // assets, recharge, withdraw, records
        s.route("member/account/index", this::index);
        s.route("member/account/placeBalance", this::placeBalance);
        s.route("member/account/isPay", this::isPay);
        s.route("member/account/applyCash", this::applyCash);
        s.route("member/account/cashAgain", this::cashAgain);
        s.route("member/account/logPage", this::logPage);
        s.route("member/account/creditLogPage", this::creditLogPage);
        s.route("member/common/userGroupAll", r -> Reply.ok(copies(state.table("creditGroups"))));
        s.route("plugin.php?id=yz_bank:index&ac=vars", this::bankVars);
        s.route("plugin.php?id=yz_bank:index&ac=transfer", this::transfer);
        s.route("plugin.php?id=yz_base:wechat&ac=pre", r -> prePay(r, false));
        s.route("plugin.php?id=yz_base:alirecharge&ac=pre", r -> prePay(r, true));
        s.route("home.php?mod=spacecp&ac=credit", this::creditBuy);
        s.route("plugin.php?id=yz_base:alirecharge&ac=pay", this::payPage);
        s.route("plugin.php?id=yz_bank:index&ac=txLog", this::txLog);
        s.route("plugin.php?id=yz_bank:index&ac=info", this::txInfo);
        s.route("plugin.php?id=yz_bank:index&ac=txing", this::txing);
        s.route("plugin.php?id=yz_bank:index&ac=txok", this::txOk);
        s.route("plugin.php?id=yz_bank:index&ac=txno", this::txNo);
        s.route("plugin.php?id=yz_bank:index&ac=platform", this::txPlatform);
        s.route("plugin.php?id=yz_bank:index&ac=auditCredit", this::auditCredit);
        s.route("plugin.php?id=yz_bank:index&ac=credit", this::creditList);
        s.route("plugin.php?id=yz_user:user&ac=reward", r -> creditLogs(r, "reward"));
        s.route("plugin.php?id=yz_bank:index&ac=czLog", this::czLog);
        // the older admin withdrawal list and its audit (admins only)
        s.route("plugin.php?id=yz_bank:index", this::payList);
        s.route("plugin.php?id=yz_bank:index&ac=count", this::payCount);
        s.route("plugin.php?id=yz_bank:index&ac=audit", this::payAudit);
        // savings (牛帮理财): ac in the form body
        s.route("plugin.php?id=yz_bank:deposit&ac=rate", this::depositRate);
        s.route("plugin.php?id=yz_bank:deposit&ac=put", this::depositPut);
        s.route("plugin.php?id=yz_bank:deposit&ac=list", this::depositList);
        s.route("plugin.php?id=yz_bank:deposit&ac=out", this::depositOut);
        // VIP and VIP cards
        s.route("member/level/all", this::levelAll);
        s.route("member/level/buy", this::levelBuy);
        s.route("member/redeemCode/userPageList", this::codePage);
        s.route("member/redeemCode/use", this::codeUse);
        // red packets
        s.route("member/red/pageList", this::redPage);
        s.route("member/red/handOutSetting", this::redSetting);
        s.route("member/red/handOut", this::redHandOut);
        s.route("plugin.php?id=yz_clock:package&ac=logs", this::redLogs);
        // dividend, sign-in
        s.route("member/user/getBonus", this::getBonus);
        s.route("member/user/bonus", this::bonus);
        s.route("member/user/sign", this::stockSign);
        s.route("member/user/getSignDay", this::getSignDay);
        s.route("member/user/signDay", this::signDay);
        // the older miner dividend: the same unclaimed dividend (bonus_num) as member/user/getBonus
        s.route("plugin.php?id=yz_api:index&ac=count", this::onlineCount);
        s.route("plugin.php?id=yz_miner:index&ac=log", this::minerLog);
        s.route("plugin.php?id=yz_miner:index&ac=get", this::minerGet);
        // the older Taobao goods page (table tbGoods)
        s.route("plugin.php?id=yz_base:apitb&ac=favoritesItem", r -> State.page(copies(state.table("tbGoods")), r));
        s.route("plugin.php?id=yz_base:apitb&ac=material", this::tbSearch);
        // early-bird clock-in challenge (older plugin routes)
        s.route("plugin.php?id=yz_clock:index&ac=data", this::clockData);
        s.route("plugin.php?id=yz_clock:index&ac=logs", this::clockData);
        s.route("plugin.php?id=yz_clock:index&ac=sign", this::clockSign);
        s.route("plugin.php?id=yz_clock:index&ac=hide", this::clockHide);
        s.route("plugin.php?id=yz_api:clock&ac=join", this::clockJoin);
        s.route("plugin.php?id=yz_api:clock&ac=bull", this::clockTasks);
    }

    // ---- helpers

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private JSONObject settings() {
        List<JSONObject> t = state.table("moneySettings");
        return t.isEmpty() ? new JSONObject(true) : t.get(0);
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) out.add(CommonArea.copy(o));
        return out;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(seconds * 1000));
    }

    /** Today as yyyy-MM-dd (also AccountArea's daily tasks). */
    static String today() {
        return day(State.now());
    }

    /** Moves the member's points (integral) and keeps the detail record (type credit). */
    JSONObject points(JSONObject user, int amount, String title, String remark) {
        user.put("integral", String.valueOf((int) State.num(user, "integral") + amount));
        return state.log(user, String.valueOf(amount), "分", title, remark, "credit");
    }

    private List<JSONObject> own(String table, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : state.table(table)) {
            if (uid.equals(o.getString("uid"))) out.add(o);
        }
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> list) {
        List<JSONObject> out = copies(list);
        out.sort(Comparator.comparingDouble((JSONObject o) -> -State.num(o, "create_time")));
        return out;
    }

    // ---- assets, recharge, withdraw

    private List<JSONObject> coins(JSONObject u) {
        List<JSONObject> coin = new ArrayList<>();
        JSONObject b = new JSONObject(true);
        b.put("title", "余额");
        b.put("num", money(State.num(u, "balance")));
        b.put("unit", "元");
        b.put("desc", "可提现，可用于发布任务");
        coin.add(b);
        return coin;
    }

    /** AssetsData.AssetsBean: the recharge/withdraw settings and the member's balance. */
    private Object index(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject set = settings();
        JSONObject d = new JSONObject(true);
        d.put("recharge_least", set.getString("recharge_least"));
        d.put("wechat_recharge", set.getString("wechat_recharge"));
        d.put("wechat_extract", set.getString("wechat_extract"));
        List<JSONObject> coin = coins(u);
        JSONObject p = new JSONObject(true);
        p.put("title", "积分");
        p.put("num", u.getString("integral"));
        p.put("unit", "分");
        p.put("desc", "每日分红");
        coin.add(p);
        d.put("coin", coin);
        return Reply.ok(d);
    }

    /** The older assets page: the bank settings flat, with the member's coins when logged in. */
    private Object bankVars(Req r) {
        JSONObject set = settings();
        JSONObject d = new JSONObject(true);
        d.put("coinRate", (int) State.num(set, "coin_rate"));
        d.put("rechargeLeast", set.getString("recharge_least"));
        d.put("extractLeast", set.getString("extract_least"));
        d.put("extractTax", set.getString("extract_tax"));
        d.put("aliPayType", "1");
        d.put("weChatRecharge", set.getString("wechat_recharge"));
        d.put("weChatExtract", set.getString("wechat_extract"));
        d.put("coinTax", set.getString("coin_tax"));
        d.put("cashTax", set.getString("cash_tax"));
        d.put("extPassword", set.getString("ext_password"));
        JSONObject u = r.user();
        if (u != null) {
            for (JSONObject o : own("balanceOrders", u.getString("uid"))) {
                if ("1".equals(o.getString("paid")) && !"1".equals(o.getString("status"))) credit(u, o);
            }
            List<JSONObject> coin = coins(u);
            JSONObject c = new JSONObject(true);
            c.put("title", "充值");
            c.put("num", money(State.num(u, "recharge")));
            c.put("unit", "元");
            c.put("desc", "由余额转换，用于发布任务等消费");
            coin.add(c);
            d.put("coin", coin);
        }
        return d;
    }

    /** The older 资金转换 (ResponseBean): money yuan leave the balance, money × coin_rate join coin 1 (recharge). */
    private Object transfer(Req r) {
        JSONObject u = r.user();
        if (u == null) return TaskPostArea.obj("code", "login", "msg", "请先登录");
        int price = r.intParam("money", 0);
        if (price < 1) return TaskPostArea.obj("code", "failure", "msg", "转换金额1元起");
        if (price > State.num(u, "balance")) return TaskPostArea.obj("code", "failure", "msg", "余额不足");
        double coin = price * State.num(settings(), "coin_rate");
        state.move(u, -price, "资金转换", "余额转为充值", "balance");
        moveCoin(state, u, "recharge", coin, "资金转换", "余额转入充值");
        return TaskPostArea.obj("code", "success", "msg", "转换成功");
    }

    /** An unpaid recharge order of price yuan. */
    private JSONObject order(JSONObject u, double price, String type) {
        List<JSONObject> orders = state.table("balanceOrders");
        JSONObject o = new JSONObject(true);
        o.put("balance_order_id", State.nextId(orders, "balance_order_id"));
        o.put("uid", u.getString("uid"));
        o.put("price", money(price));
        o.put("pay_type", type);
        o.put("status", "0");
        o.put("paid", "0");
        o.put("create_time", String.valueOf(State.now()));
        orders.add(o);
        return o;
    }

    private static String payString(JSONObject o) {
        return "balance_order_id=" + o.getString("balance_order_id") + "&total_amount=" + o.getString("price");
    }

    /** The older recharge orders (WeChatData, flat): WeChat answers SUCCESS twice, Alipay success with the order string. */
    private Object prePay(Req r, boolean ali) {
        JSONObject u = r.user();
        int price = r.intParam("money", 0), least = (int) State.num(settings(), "recharge_least");
        JSONObject d = new JSONObject(true);
        if (u == null || price < Math.max(1, least)) {
            d.put("return_code", u == null ? "login" : "failure");
            d.put("return_msg", u == null ? "请先登录" : "最少充值" + least + "元");
            return d;
        }
        JSONObject o = order(u, price, ali ? "alipay" : "wechat");
        d.put("return_code", ali ? "success" : "SUCCESS");
        d.put("return_msg", "下单成功");
        d.put("result_code", ali ? payString(o) : "SUCCESS");
        d.put("prepayid", payString(o));
        d.put("timestamp", o.getString("create_time"));
        return d;
    }

    /** The older web recharge (addfundamount in coins, yuan × coin_rate): an unpaid order; answers its pay page's address. */
    private Object creditBuy(Req r) {
        JSONObject u = r.user();
        if (u == null || !r.param("formhash", "").equals(r.token())) return JSON.toJSONString("请先登录");
        double rate = Math.max(1, State.num(settings(), "coin_rate")), price = r.intParam("addfundamount", 0) / rate;
        if (price < Math.max(1, State.num(settings(), "recharge_least"))) return JSON.toJSONString("最少充值" + settings().getString("recharge_least") + "元");
        JSONObject o = order(u, price, "alipay");
        return JSON.toJSONString("http://" + r.header("Host") + "/plugin.php?id=yz_base:alirecharge&ac=pay&" + payString(o));
    }

    /** The pay page creditBuy points at: no payment service here, so it only tells the order's state. */
    private Object payPage(Req r) {
        JSONObject o = State.find(state.table("balanceOrders"), "balance_order_id", r.param("balance_order_id"));
        String text = o == null ? "订单不存在" : "订单 " + o.getString("balance_order_id") + "：" + o.getString("price") + " 元，"
                + ("1".equals(o.getString("paid")) ? "已支付" : "未支付");
        return Reply.of(o == null ? 404 : 200, text).type("text/html; charset=utf-8");
    }

    /** A recharge order (unpaid). data: balance_order_id and prepayid (the order string the pay SDK is given). */
    private Object placeBalance(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        int price = r.intParam("price", 0);
        int least = (int) State.num(settings(), "recharge_least");
        if (price < Math.max(1, least)) return Reply.fail(400, "最少充值" + least + "元");
        String type = r.param("pay_type", "alipay");
        if (!"alipay".equals(type) && !"wechat".equals(type)) return Reply.fail(400, "不支持的支付方式");
        JSONObject o = order(u, price, type);
        JSONObject d = new JSONObject(true);
        d.put("balance_order_id", o.getString("balance_order_id"));
        d.put("prepayid", payString(o));
        return Reply.ok("下单成功", d);
    }

    /** Confirms a recharge: credits the balance once, if the order is known to be paid. */
    private Object isPay(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject o = State.find(state.table("balanceOrders"), "balance_order_id", r.param("balance_order_id"));
        if (o == null || !u.getString("uid").equals(o.getString("uid"))) return Reply.fail(404, "订单不存在");
        if ("1".equals(o.getString("status"))) return Reply.ok("已到账", null);
        if (!"1".equals(o.getString("paid"))) return Reply.fail(400, "订单未支付");
        credit(u, o);
        return Reply.ok("充值成功", null);
    }

    /** Credits a paid recharge order to the balance; it counts as a recharge (first-recharge reward). */
    private void credit(JSONObject u, JSONObject o) {
        o.put("status", "1");
        state.move(u, State.num(o, "price"), "余额充值", "订单号：" + o.getString("balance_order_id"), "balance");
        AccountArea.reached(state, u, "1");
    }

    /** Applies for a withdrawal: the amount leaves the balance now; the order waits for the audit. */
    private Object applyCash(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        double price;
        try {
            price = Double.parseDouble(r.param("apply_price", "0"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) return Reply.fail(400, "请选择提现金额");
        Object o = cash(u, price, r.param("cash_type", "alipay"), r.param("account_type", "balance"));
        if (o instanceof String) return Reply.fail(400, (String) o);
        JSONObject d = new JSONObject(true);
        d.put("cash_order_id", ((JSONObject) o).getString("cash_order_id"));
        return Reply.ok("申请成功", d);
    }

    /** A new applied withdrawal whose money leaves its coin (accountType) now, or the refusal's text. */
    private Object cash(JSONObject u, double price, String type, String accountType) {
        JSONObject set = settings();
        if (price < State.num(set, "extract_least")) return "最低提现" + set.getString("extract_least") + "元";
        if ("wechat".equals(type) && !"1".equals(set.getString("wechat_extract"))) return "暂不支持微信提现";
        if (!"alipay".equals(type) && !"wechat".equals(type)) return "不支持的提现方式";
        if (price > State.num(u, "recharge".equals(accountType) ? "recharge" : "balance")) return "余额不足";
        List<JSONObject> orders = state.table("cashOrders");
        JSONObject o = new JSONObject(true);
        o.put("cash_order_id", State.nextId(orders, "cash_order_id"));
        o.put("uid", u.getString("uid"));
        o.put("apply_price", money(price));
        o.put("cash_type", type);
        o.put("account_type", accountType);
        o.put("status", "0");
        o.put("create_time", String.valueOf(State.now()));
        o.put("remark", "");
        orders.add(o);
        moveCoin(state, u, accountType, -price, "余额提现", "提现单号：" + o.getString("cash_order_id"));
        return o;
    }

    /** Moves the coin a withdrawal is taken from: balance (State.move), or recharge, coin 1 of the older page. */
    static void moveCoin(State state, JSONObject u, String coin, double amount, String title, String remark) {
        if (!"recharge".equals(coin)) {
            state.move(u, amount, title, remark, "balance");
            return;
        }
        u.put("recharge", money(State.num(u, "recharge") + amount));
        state.log(u, (amount < 0 ? "-" : "") + money(Math.abs(amount)), "元", title, remark, "recharge");
    }

    /**
     * The older withdrawal form (ac=txing): money, platform 1 Alipay | 2 WeChat, vipExtract "true" coin 0 (balance),
     * "false" coin 1 (recharge). The fee the form shows (coin 0 coin_tax × 2 %, VIP coin_tax %; coin 1 cash_tax %, VIP
     * none; VIP as the form reads it, vip_sort) is kept in the order as its tax.
     */
    private Object txing(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        double price;
        try {
            price = Double.parseDouble(r.param("money", "0"));
        } catch (NumberFormatException e) {
            return message("failure", "提现金额不正确");
        }
        boolean cashCoin = "false".equals(r.param("vipExtract")), vip = State.num(u, "vip_sort") > 0;
        double rate = cashCoin ? (vip ? 0 : State.num(settings(), "cash_tax")) : State.num(settings(), "coin_tax") * (vip ? 1 : 2);
        Object o = cash(u, price, "2".equals(r.param("platform")) ? "wechat" : "alipay", cashCoin ? "recharge" : "balance");
        if (o instanceof String) return message("failure", (String) o);
        ((JSONObject) o).put("tax", money(price * rate / 100));
        return message("success", "申请成功");
    }

    private JSONObject ownCash(Req r, JSONObject u) {
        JSONObject o = State.find(state.table("cashOrders"), "cash_order_id", r.param("cash_order_id"));
        return o != null && u.getString("uid").equals(o.getString("uid")) ? o : null;
    }

    /** The follow-up submit of a fresh order: it stays applied (nothing to pay it out here). */
    private Object cashAgain(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject o = ownCash(r, u);
        if (o == null) return Reply.fail(404, "订单不存在");
        if (!"0".equals(o.getString("status"))) return Reply.fail(400, "订单已处理");
        return Reply.ok("已提交审核", null);
    }


    /**
     * The older withdrawal log (ExtractOrderData list): old status 5 applied, 2 paid but not yet confirmed by the
     * member (czuid 0) or refused (czuid 1), 1 paid and confirmed ("confirmed" 1, ac=txok), 0 closed.
     */
    private Object txLog(Req r) {
        JSONObject u = r.user();
        if (u == null) return new JSONArray();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : State.page(newest(own("cashOrders", listUid(r, u))), r)) {
            out.add(oldOrder(o));
        }
        return out;
    }

    private JSONObject oldOrder(JSONObject o) {
        JSONObject t = new JSONObject(true);
        t.put("oid", o.getString("cash_order_id"));
        t.put("uid", o.getString("uid"));
        JSONObject owner = state.user(o.getString("uid"));
        t.put("username", owner == null ? "" : owner.getString("nickname"));
        t.put("money", o.getString("apply_price"));
        t.put("tax", money(State.num(o, "tax")));
        t.put("txtime", o.getString("create_time"));
        String st = o.getString("status");
        boolean confirmed = "1".equals(o.getString("confirmed"));
        t.put("status", "0".equals(st) ? "5" : "1".equals(st) ? (confirmed ? "1" : "2") : "2".equals(st) ? "2" : "0");
        t.put("czuid", "2".equals(st) ? "1" : "0");
        t.put("reason", o.getString("remark"));
        t.put("platform", "wechat".equals(o.getString("cash_type")) ? "2" : "1");
        t.put("weChatExtract", settings().getString("wechat_extract"));
        t.put("orderPer", "1");
        t.put("limitDay", "1");
        // time left to pay out (24 hours from the application)
        t.put("tempTime", Math.max(0, State.num(o, "create_time") + 86400 - State.now()));
        return t;
    }

    /** The older order page: one of the member's withdrawals (oid). */
    private Object txInfo(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject o = State.find(state.table("cashOrders"), "cash_order_id", r.param("oid"));
        if (o == null || !u.getString("uid").equals(o.getString("uid"))) return Reply.fail(404, "订单不存在");
        return oldOrder(o);
    }

    /** The member's own withdrawal named by oid, for the older order page's actions. */
    private JSONObject ownOld(Req r, JSONObject u) {
        JSONObject o = State.find(state.table("cashOrders"), "cash_order_id", r.param("oid"));
        return o != null && u.getString("uid").equals(o.getString("uid")) ? o : null;
    }

    /** ac=txok: the member confirms a paid withdrawal arrived. */
    private Object txOk(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject o = ownOld(r, u);
        if (o == null) return message("failure", "提现订单不存在");
        if (!"1".equals(o.getString("status")) || "1".equals(o.getString("confirmed"))) return message("failure", "该订单不需要确认");
        o.put("confirmed", "1");
        return message("success", "确认成功，提现完成");
    }

    /**
     * ac=txno: asks to pay a paid-but-not-arrived or refused withdrawal again, at most twice per order; it goes back
     * to applied. A refused one had its money returned, so that leaves its coin again.
     */
    private Object txNo(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject o = ownOld(r, u);
        if (o == null) return message("failure", "提现订单不存在");
        String st = o.getString("status");
        boolean refused = "2".equals(st);
        if (!refused && !("1".equals(st) && !"1".equals(o.getString("confirmed")))) return message("failure", "该订单不能重新支付");
        int times = (int) State.num(o, "repay");
        if (times >= 2) return message("failure", "已申请过2次重新支付，不能再申请");
        double price = State.num(o, "apply_price");
        if (refused) {
            if (price > State.num(u, "recharge".equals(o.getString("account_type")) ? "recharge" : "balance")) return message("failure", "余额不足");
            moveCoin(state, u, o.getString("account_type"), -price, "重新提现", "提现单号：" + o.getString("cash_order_id"));
        }
        o.put("repay", String.valueOf(times + 1));
        o.put("status", "0");
        o.put("remark", "");
        return message("success", "已申请重新支付，请耐心等待");
    }

    /** ac=platform: switches an unpaid or refused withdrawal between Alipay and WeChat; messagestr 1 Alipay, 2 WeChat. */
    private Object txPlatform(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject o = ownOld(r, u);
        if (o == null) return message("failure", "提现订单不存在");
        String st = o.getString("status");
        if (!"0".equals(st) && !"2".equals(st)) return message("failure", "该订单不能更换收款方式");
        boolean toWeChat = !"wechat".equals(o.getString("cash_type"));
        if (toWeChat && !"1".equals(settings().getString("wechat_extract"))) return message("failure", "暂不支持微信提现");
        o.put("cash_type", toWeChat ? "wechat" : "alipay");
        return message("success", toWeChat ? "2" : "1");
    }

    // ---- savings (the older plugin route yz_bank:deposit, ac in the body)

    private double dayIncome(JSONObject d) {
        return Math.floor(State.num(d, "money") * State.num(settings(), "deposit_rate")) / 100;
    }

    private double income(JSONObject d) {
        long end = "1".equals(d.getString("ulock")) ? (long) State.num(d, "outtime") : State.now();
        long days = Math.min((long) State.num(d, "lockdays"), Math.max(0, (end - (long) State.num(d, "puttime")) / 86400));
        return dayIncome(d) * days;
    }

    private JSONObject depositView(JSONObject d) {
        JSONObject o = CommonArea.copy(d);
        o.put("lastIncome", money(income(d) > 0 && !"1".equals(d.getString("ulock")) ? dayIncome(d) : 0));
        o.put("allIncome", money(income(d)));
        return o;
    }

    /** BankData: the rate and the member's savings in total. */
    private Object depositRate(Req r) {
        JSONObject set = settings();
        JSONObject o = new JSONObject(true);
        o.put("putLeast", set.getString("deposit_least"));
        o.put("depositRate", set.getString("deposit_rate") + "%");
        double last = 0, all = 0, total = 0;
        JSONObject u = r.user();
        if (u != null) {
            for (JSONObject d : own("deposits", u.getString("uid"))) {
                JSONObject v = depositView(d);
                all += State.num(v, "allIncome");
                if (!"1".equals(d.getString("ulock"))) {
                    last += State.num(v, "lastIncome");
                    total += State.num(d, "money");
                }
            }
        }
        o.put("lastIncome", money(last));
        o.put("allIncome", money(all));
        o.put("allMoney", money(total));
        return o;
    }

    private Object depositPut(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        int amount = r.intParam("putMoney", 0);
        int least = (int) State.num(settings(), "deposit_least");
        if (amount < Math.max(1, least)) return Reply.fail(400, "存入金额" + least + "元起");
        if (amount > State.num(u, "balance")) return Reply.fail(400, "余额不足");
        List<JSONObject> list = state.table("deposits");
        JSONObject d = new JSONObject(true);
        d.put("id", State.nextId(list, "id"));
        d.put("uid", u.getString("uid"));
        d.put("money", money(amount));
        d.put("lockdays", settings().getString("deposit_days"));
        d.put("puttime", String.valueOf(State.now()));
        d.put("outtime", "");
        d.put("ulock", "0");
        list.add(d);
        state.move(u, -amount, "理财存入", "存单号：" + d.getString("id"), "balance");
        return Reply.ok("存入成功", null);
    }

    private Object depositList(Req r) {
        JSONObject u = r.user();
        List<JSONObject> out = new ArrayList<>();
        if (u == null) return out;
        List<JSONObject> mine = own("deposits", u.getString("uid"));
        mine.sort(Comparator.comparingDouble((JSONObject o) -> -State.num(o, "puttime")));
        for (JSONObject d : State.page(mine, r)) out.add(depositView(d));
        return out;
    }

    /** Takes a due deposit out: money and interest go to the balance. */
    private Object depositOut(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject d = State.find(state.table("deposits"), "id", r.param("orderid"));
        if (d == null || !u.getString("uid").equals(d.getString("uid"))) return Reply.fail(404, "存单不存在");
        if ("1".equals(d.getString("ulock"))) return Reply.fail(400, "已经取出");
        if (State.num(d, "puttime") + State.num(d, "lockdays") * 86400 > State.now()) return Reply.fail(400, "定期未到期，不能取出");
        double income = income(d);
        d.put("ulock", "1");
        d.put("outtime", String.valueOf(State.now()));
        d.put("income", money(income));
        state.move(u, State.num(d, "money") + income, "理财取出", "存单号：" + d.getString("id") + "，收益" + money(income) + "元", "balance");
        return Reply.ok("取出成功，本息" + money(State.num(d, "money") + income) + "元已存入余额", null);
    }

    // ---- the older miner page

    private static JSONObject message(String val, String str) {
        JSONObject o = new JSONObject(true);
        o.put("messageval", val);
        o.put("messagestr", str);
        return o;
    }

    private Object onlineCount(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("online", String.valueOf(state.tokens.size()));
        o.put("users", String.valueOf(state.users.size()));
        return o;
    }

    /** MinerData: my points (the "miners"), today's pool, my unclaimed dividend and my dividend records. */
    private Object minerLog(Req r) {
        JSONObject set = settings();
        JSONObject d = new JSONObject(true);
        JSONObject u = r.user();
        double pool = State.num(set, "stock_bonus"), paid = 0;
        for (JSONObject l : state.table("accountLogs")) {
            if ("bonus".equals(l.getString("type")) && day((long) State.num(l, "create_time")).equals(today())) paid += State.num(l, "num");
        }
        d.put("bonusMoney", money(pool));
        d.put("bonusSurplus", money(Math.max(0, pool - paid)));
        d.put("minerName", set.getString("stock_name"));
        d.put("coinName", set.getString("stock_name"));
        d.put("cashName", "余额");
        d.put("buyTips", set.getString("stock_rule"));
        d.put("addTips", set.getString("stock_rule"));
        d.put("cycle", 86400);
        d.put("timer", (int) secondsToMidnight());
        List<JSONObject> log = new ArrayList<>();
        if (u != null) {
            d.put("uid", u.getString("uid"));
            d.put("minerCount", u.getString("integral"));
            double bonus = State.num(u, "bonus_num");
            d.put("outputNum", bonus > 0 ? money(bonus) : "0");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject l : own("accountLogs", u.getString("uid"))) {
                if ("bonus".equals(l.getString("type"))) mine.add(l);
            }
            for (JSONObject l : State.page(newest(mine), r)) {
                JSONObject o = new JSONObject(true);
                o.put("lid", l.getString("log_id"));
                o.put("uid", l.getString("uid"));
                o.put("username", u.getString("nickname"));
                o.put("type", "bonus");
                o.put("num", l.getString("num"));
                o.put("dateline", l.getString("create_time"));
                o.put("title", l.getString("title") + " +" + l.getString("num") + l.getString("unit"));
                log.add(o);
            }
        } else {
            d.put("minerCount", "0");
            d.put("outputNum", "0");
        }
        d.put("log", log);
        return d;
    }

    /** Collects the unclaimed dividend; doubleAction (with the day's sign) doubles it. */
    private Object minerGet(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        double bonus = State.num(u, "bonus_num");
        if (bonus < 0.01) return message("failure", "暂无分红可领取");
        if ("true".equals(r.param("doubleAction"))) {
            String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(State.now() * 1000));
            if (!md5(u.getString("uid") + "YOUR_SIGN_SALT" + day).equals(r.param("sign"))) return message("failure", "签名错误");
            bonus *= 2;
        }
        u.put("bonus_num", "0.00");
        state.move(u, bonus, "积分分红", "每日分红", "bonus");
        return message("success", "领取成功，获得" + money(bonus) + "元分红");
    }

    private static String md5(String text) {
        try {
            byte[] b = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the older Taobao goods page

    /** The goods whose title holds the search text (the app URL-encodes it once more before posting it). */
    private Object tbSearch(Req r) {
        String text = r.param("text", "");
        try {
            text = java.net.URLDecoder.decode(text, "UTF-8").trim();
        } catch (Exception ignored) {
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : state.table("tbGoods")) {
            if (String.valueOf(g.getString("title")).contains(text)) list.add(CommonArea.copy(g));
        }
        return State.page(list, r);
    }

    // ---- clock-in challenge

    private static JSONObject answer(String code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    /** Seconds of the given day (yyyy-MM-dd) at hh:mm. */
    private static long at(String day, String hhmm) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(day + " " + hhmm).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The morning a join now is for: today before the window opens, else tomorrow. */
    private String joinDay() {
        return State.now() < at(today(), settings().getString("clock_start")) ? today() : day(State.now() + 86400);
    }

    private List<JSONObject> clocksOf(String day) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : state.table("clocks")) {
            if (day.equals(c.getString("day"))) out.add(c);
        }
        return out;
    }

    private JSONObject myClock(String uid, String day) {
        for (JSONObject c : clocksOf(day)) {
            if (uid.equals(c.getString("uid"))) return c;
        }
        return null;
    }

    /** Closes every day whose window has ended: the missed lose, the others split the day's stakes. */
    private void settleClocks() {
        List<String> days = new ArrayList<>();
        for (JSONObject c : state.table("clocks")) {
            String d = c.getString("day");
            if (!days.contains(d) && at(d, settings().getString("clock_end")) <= State.now()) days.add(d);
        }
        for (String d : days) {
            double pool = 0;
            List<JSONObject> won = new ArrayList<>();
            for (JSONObject c : clocksOf(d)) {
                if (!"0".equals(c.getString("status")) && !"1".equals(c.getString("status"))) continue;
                pool += State.num(c, "money");
                if ("1".equals(c.getString("status"))) won.add(c);
                else c.put("status", "3");
            }
            if (won.isEmpty()) continue;
            double share = Math.floor(pool / won.size() * 100) / 100;
            for (JSONObject c : won) {
                c.put("status", "2");
                c.put("income", money(share));
                JSONObject u = state.user(c.getString("uid"));
                if (u != null) state.move(u, share, "早起打卡瓜分", "打卡日期：" + d, "balance");
            }
        }
    }

    /** ClockData.DataBean: the coming round, my record in it (or today's) and my history. */
    private Object clockData(Req r) {
        settleClocks();
        JSONObject set = settings();
        String join = joinDay(), today = today();
        List<JSONObject> round = clocksOf(join);
        double pool = 0;
        List<String> avatar = new ArrayList<>();
        for (JSONObject c : round) {
            pool += State.num(c, "money");
            if (avatar.size() < 10) avatar.add(c.getString("uid"));
        }
        int ok = 0, missed = 0;
        double paid = 0;
        for (JSONObject c : clocksOf(today)) {
            if ("1".equals(c.getString("status")) || "2".equals(c.getString("status"))) ok++;
            if ("3".equals(c.getString("status"))) missed++;
            paid += State.num(c, "income");
        }
        JSONObject d = new JSONObject(true);
        d.put("clockAction", "早起打卡");
        d.put("clockMoney", set.getString("clock_money"));
        d.put("moneyCount", money(pool));
        d.put("userCount", String.valueOf(round.size()));
        d.put("alreadySuccess", String.valueOf(ok));
        d.put("alreadyFailure", String.valueOf(missed));
        d.put("startTime", set.getString("clock_start"));
        d.put("endTime", set.getString("clock_end"));
        d.put("coinName", set.getString("stock_name"));
        d.put("cashName", "余额");
        d.put("todayStartTime", at(today, set.getString("clock_start")));
        d.put("todayEndTime", at(today, set.getString("clock_end")));
        d.put("avatar", avatar);
        d.put("rule", java.util.Arrays.asList("1，支付挑战金参与次日早起打卡；", "2，在打卡时间内打卡即为成功；",
                "3，打卡结束后，当日全部挑战金由成功者平分，存入余额。"));
        JSONObject u = r.user();
        if (u != null) {
            String uid = u.getString("uid");
            JSONObject mine = myClock(uid, join);
            if (mine == null) mine = myClock(uid, today);
            if (mine != null) {
                JSONObject m = CommonArea.copy(mine);
                m.put("alreadyJoin", "1");
                m.put("countDown", String.valueOf(Math.max(0, at(mine.getString("day"), set.getString("clock_start")) - State.now())));
                m.put("alreadyMoney", money(paid));
                d.put("myClock", m);
            }
            double invest = 0, income = 0;
            int count = 0;
            List<JSONObject> logs = newest(own("clocks", uid));
            for (JSONObject c : logs) {
                invest += State.num(c, "money");
                income += State.num(c, "income");
                if ("1".equals(c.getString("status")) || "2".equals(c.getString("status"))) count++;
            }
            d.put("investCount", money(invest));
            d.put("incomeCount", money(income));
            d.put("clockCount", String.valueOf(count));
            d.put("clockLogs", logs);
        }
        return answer("success", "", d);
    }

    /** Joins the coming round: the stake (double if doubleClock) from the balance, or points when coinType is 1. */
    private Object clockJoin(Req r) {
        JSONObject u = r.user();
        if (u == null) return answer("login", "请先登录", null);
        String day = joinDay();
        if (myClock(u.getString("uid"), day) != null) return answer("failure", "已参与本轮挑战", null);
        double stake = State.num(settings(), "clock_money") * ("1".equals(r.param("doubleClock")) ? 2 : 1);
        if ("1".equals(r.param("coinType"))) {
            int pts = (int) Math.round(stake * State.num(settings(), "clock_coin_rate"));
            if (pts > State.num(u, "integral")) return answer("failure", settings().getString("stock_name") + "不足", null);
            points(u, -pts, "早起打卡挑战金", "打卡日期：" + day);
        } else {
            if (stake > State.num(u, "balance")) return answer("failure", "余额不足", null);
            state.move(u, -stake, "早起打卡挑战金", "打卡日期：" + day, "balance");
        }
        List<JSONObject> list = state.table("clocks");
        JSONObject c = new JSONObject(true);
        c.put("id", State.nextId(list, "id"));
        c.put("uid", u.getString("uid"));
        c.put("day", day);
        c.put("money", money(stake));
        c.put("status", "0");
        c.put("clocktime", "");
        c.put("income", "0.00");
        c.put("display", "1");
        c.put("create_time", String.valueOf(State.now()));
        list.add(c);
        return answer("success", "参与成功，请" + day + " " + settings().getString("clock_start") + "后按时打卡", null);
    }

    private Object clockSign(Req r) {
        JSONObject u = r.user();
        if (u == null) return answer("login", "请先登录", null);
        JSONObject c = myClock(u.getString("uid"), today());
        if (c == null) return answer("failure", "今日没有参与挑战", null);
        if (!"0".equals(c.getString("status"))) return answer("failure", "今日已打卡", null);
        long now = State.now();
        if (now < at(today(), settings().getString("clock_start")) || now >= at(today(), settings().getString("clock_end"))) {
            return answer("failure", "不在打卡时间内", null);
        }
        c.put("status", "1");
        c.put("clocktime", String.valueOf(now));
        return answer("success", "打卡成功", null);
    }

    private Object clockHide(Req r) {
        JSONObject u = r.user();
        if (u == null) return answer("login", "请先登录", null);
        JSONObject c = State.find(state.table("clocks"), "id", r.param("cid"));
        if (c == null || !u.getString("uid").equals(c.getString("uid"))) return answer("failure", "记录不存在", null);
        c.put("display", "0");
        return answer("success", "", null);
    }

    /** The featured tasks under the challenge (TaskRewardData list): the top open tasks by reward. */
    private Object clockTasks(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : TaskArea.list(state, "reward", null, 3)) {
            JSONObject o = new JSONObject(true);
            o.put("tid", t.getString("task_id"));
            o.put("uid", t.getString("uid"));
            o.put("nickName", t.getString("nickname"));
            o.put("title", t.getString("title"));
            o.put("className", t.getString("task_type_name"));
            o.put("reward", t.getString("member_reward"));
            o.put("num", t.getString("surplus_number"));
            o.put("pass", t.getString("completed_number"));
            o.put("status", t.getString("status"));
            out.add(o);
        }
        return out;
    }

    // ---- the older money lists (plugin yz_bank / yz_user)

    /** The uid a list is for: an admin may name one, everyone else sees their own. */
    private String listUid(Req r, JSONObject u) {
        return r.has("uid") && state.admin(u.getString("phone")) != null ? r.param("uid") : u.getString("uid");
    }

    /** CreditData: a detail record in the older shape (no status: the list shows its plain title). */
    private static JSONObject creditView(JSONObject l) {
        JSONObject o = new JSONObject(true);
        o.put("logid", l.getString("log_id"));
        o.put("uid", l.getString("uid"));
        o.put("other", l.getString("from_uid") == null ? "" : l.getString("from_uid"));
        o.put("title", l.getString("title"));
        o.put("text", l.getString("remark"));
        o.put("context", "");
        o.put("money", l.getString("num"));
        o.put("coinname", l.getString("unit"));
        o.put("dateline", (long) State.num(l, "create_time"));
        return o;
    }

    /** The member's records of one kind: credit = money moves, reward, bonus (dividends and points), browse, store. */
    private List<JSONObject> creditLogs(Req r, String mode) {
        JSONObject u = r.user();
        List<JSONObject> out = new ArrayList<>();
        if (u == null) return out;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : own("accountLogs", listUid(r, u))) {
            String t = l.getString("type") == null ? "balance" : l.getString("type");
            boolean in;
            switch (mode) {
                case "bonus":
                    in = "bonus".equals(t) || "credit".equals(t);
                    break;
                case "reward":
                case "browse":
                case "store":
                    in = mode.equals(t);
                    break;
                case "audit":
                    in = false;   // rewards waiting for an audit are in creditAudits (auditList)
                    break;
                default:
                    in = !"credit".equals(t);
            }
            if (in) list.add(l);
        }
        for (JSONObject l : State.page(newest(list), r)) out.add(creditView(l));
        return out;
    }

    private Object creditList(Req r) {
        String mode = r.param("mode", "credit");
        return "audit".equals(mode) ? auditList(r) : creditLogs(r, mode);
    }

    /**
     * mode=audit (admins): inviter rewards waiting for an audit, table "creditAudits": logid, uid (the inviter), other
     * (the invitee), money, kind (1 first task, 2 first withdrawal), text, status ("0" waiting, "1" paid, "2" refused).
     * Each carries the invitee's task records (TaskRewardData) from taskLogs.
     */
    private Object auditList(Req r) {
        List<JSONObject> out = new ArrayList<>();
        if (!isAdmin(r.user())) return out;
        List<JSONObject> waiting = new ArrayList<>();
        for (JSONObject a : state.table("creditAudits")) {
            if ("0".equals(a.getString("status"))) waiting.add(a);
        }
        for (JSONObject a : State.page(waiting, r)) {
            JSONObject o = new JSONObject(true);
            o.put("logid", a.getString("logid"));
            o.put("uid", a.getString("uid"));
            o.put("other", a.getString("other"));
            o.put("title", "推广奖励");
            o.put("text", a.getString("text"));
            o.put("money", a.getString("money"));
            o.put("coinname", "元");
            o.put("dateline", (long) State.num(a, "kind"));
            List<JSONObject> tasks = new ArrayList<>();
            for (JSONObject t : state.table("taskLogs")) {
                if (!a.getString("other").equals(t.getString("u_uid"))) continue;
                JSONObject x = new JSONObject(true);
                x.put("tid", t.getString("task_id"));
                x.put("fuid", t.getString("u_uid"));
                x.put("title", t.getString("title"));
                x.put("reward", t.getString("member_reward"));
                tasks.add(x);
            }
            o.put("task", tasks);
            out.add(o);
        }
        return out;
    }

    /** ac=auditCredit (admins): m=pass pays the waiting reward to the inviter's balance, m=fail refuses it. */
    private Object auditCredit(Req r) {
        JSONObject u = r.user();
        JSONObject o = new JSONObject(true);
        if (!isAdmin(u)) {
            o.put("code", "failure");
            o.put("msg", "没有审核权限");
            return o;
        }
        JSONObject a = State.find(state.table("creditAudits"), "logid", r.param("lid"));
        String m = r.param("m", "");
        JSONObject inviter = a == null ? null : state.user(a.getString("uid"));
        if (a == null || inviter == null || !"0".equals(a.getString("status"))) {
            o.put("code", "failure");
            o.put("msg", "该奖励已经处理");
        } else if ("pass".equals(m)) {
            a.put("status", "1");
            state.move(inviter, State.num(a, "money"), "推广奖励", a.getString("text"), "reward").put("from_uid", a.getString("other"));
            o.put("code", "success");
            o.put("msg", "审核通过，奖励已发放");
        } else if ("fail".equals(m)) {
            a.put("status", "2");
            o.put("code", "success");
            o.put("msg", "审核失败，奖励不发放");
        } else {
            o.put("code", "failure");
            o.put("msg", "审核结果不正确");
        }
        return o;
    }

    /**
     * ac=czLog: with mode=gm (an admin's recharge list, CreditData: status 1 unpaid, 2 paid) the recharge orders of
     * uid; else the withdrawals this admin audited (ExtractOrderData).
     */
    private Object czLog(Req r) {
        JSONObject u = r.user();
        List<JSONObject> out = new ArrayList<>();
        if (u == null) return out;
        if ("gm".equals(r.param("mode"))) {
            for (JSONObject o : State.page(newest(own("balanceOrders", listUid(r, u))), r)) {
                JSONObject c = new JSONObject(true);
                c.put("logid", o.getString("balance_order_id"));
                c.put("uid", o.getString("uid"));
                c.put("other", o.getString("balance_order_id"));
                c.put("title", "余额充值");
                c.put("text", "alipay".equals(o.getString("pay_type")) ? "支付宝" : "微信");
                c.put("money", o.getString("price"));
                c.put("coinname", "元");
                c.put("status", "1".equals(o.getString("status")) ? "2" : "1");
                c.put("dateline", (long) State.num(o, "create_time"));
                out.add(c);
            }
            return out;
        }
        List<JSONObject> taken = new ArrayList<>();
        for (JSONObject o : state.table("cashOrders")) {
            if (u.getString("uid").equals(o.getString("audit_uid"))) taken.add(o);
        }
        for (JSONObject o : State.page(newest(taken), r)) out.add(oldOrder(o));
        return out;
    }

    private boolean isAdmin(JSONObject u) {
        return u != null && state.admin(u.getString("phone")) != null;
    }

    /** Applied withdrawals waiting for the audit. */
    private List<JSONObject> pending() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : state.table("cashOrders")) {
            if ("0".equals(o.getString("status"))) list.add(o);
        }
        return list;
    }

    private Object payList(Req r) {
        List<JSONObject> out = new ArrayList<>();
        if (!isAdmin(r.user())) return out;
        for (JSONObject o : State.page(newest(pending()), r)) out.add(oldOrder(o));
        return out;
    }

    private Object payCount(Req r) {
        if (!isAdmin(r.user())) return message("failure", "没有审核权限");
        return message("success", String.valueOf(pending().size()));
    }

    /** An admin passes (paid) or fails (refused, the money goes back to its coin) an applied withdrawal. */
    private Object payAudit(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        if (!isAdmin(u)) return message("failure", "没有审核权限");
        JSONObject o = State.find(state.table("cashOrders"), "cash_order_id", r.param("oid"));
        if (o == null) return message("failure", "提现订单不存在");
        if (!"0".equals(o.getString("status"))) return message("failure", "该提现已经处理");
        String m = r.param("m", "");
        if (!"pass".equals(m) && !"fail".equals(m)) return message("failure", "审核结果不正确");
        o.put("audit_uid", u.getString("uid"));
        if ("pass".equals(m)) {
            o.put("status", "1");
            return message("success", "审核通过，已打款");
        }
        o.put("status", "2");
        o.put("remark", "审核未通过");
        JSONObject owner = state.user(o.getString("uid"));
        if (owner != null) moveCoin(state, owner, o.getString("account_type"), State.num(o, "apply_price"), "提现退回", "提现单号：" + o.getString("cash_order_id"));
        return message("success", "审核未通过，金额已退回");
    }

    // ---- details

    /** DetailData list: the member's money moves; type=reward|store picks those, else every money move. */
    private Object logPage(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String type = r.param("type");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : own("accountLogs", u.getString("uid"))) {
            String t = l.getString("type") == null ? "balance" : l.getString("type");
            if (type != null ? type.equals(t) : !"credit".equals(t)) list.add(l);
        }
        return Reply.ok(State.page(newest(list), r));
    }

    /** Points and dividend records. */
    private Object creditLogPage(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : own("accountLogs", u.getString("uid"))) {
            if ("credit".equals(l.getString("type")) || "bonus".equals(l.getString("type"))) list.add(l);
        }
        return Reply.ok(State.page(newest(list), r));
    }

    // ---- VIP

    private static String dateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }

    /** The running VIP sort of a member: its level_sort while level_expire_time lies ahead, else 1. */
    private static int vipSort(JSONObject u) {
        int sort = (int) State.num(u, "level_sort");
        String end = u.getString("level_expire_time");
        if (sort > 1 && end != null && end.compareTo(dateTime(State.now())) <= 0) return 1;
        return Math.max(1, sort);
    }

    /** UserVipData.DataBean: the tiers (highest first) and the member's level. */
    private Object levelAll(Req r) {
        List<JSONObject> list = copies(state.table("levels"));
        list.sort(Comparator.comparingDouble((JSONObject o) -> -State.num(o, "sort")));
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        JSONObject u = r.user();
        if (u != null) {
            JSONObject me = new JSONObject(true);
            me.put("level_sort", String.valueOf(vipSort(u)));
            String end = u.getString("level_expire_time");
            me.put("level_expire_time", vipSort(u) > 1 && end != null ? end : "无");
            d.put("user", me);
        } else {
            d.put("user", null);
        }
        return Reply.ok(d);
    }

    /** Buys a tier from the balance: only a higher tier than the running one. */
    private Object levelBuy(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject level = State.find(state.table("levels"), "level_id", r.param("level_id"));
        if (level == null) return Reply.fail(404, "等级不存在");
        if (State.num(level, "sort") <= vipSort(u)) return Reply.fail(400, "VIP到期后才能再次购买！");
        double price = State.num(level, "price");
        if (price > State.num(u, "balance")) return Reply.fail(400, "余额不足，请先充值");
        state.move(u, -price, "开通" + level.getString("name"), "有效期" + level.getString("days") + "天", "vip");
        upgrade(u, level, (long) State.num(level, "days"));
        return Reply.ok("开通成功", null);
    }

    private static void upgrade(JSONObject u, JSONObject level, long days) {
        u.put("level", level.getString("level_id"));
        u.put("level_sort", level.getString("sort"));
        u.put("vip_sort", level.getString("sort"));
        u.put("level_expire_time", dateTime(State.now() + days * 86400));
    }

    /** The member's VIP cards (redeem codes it owns). */
    private Object codePage(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        return Reply.ok(State.page(newest(own("redeemCodes", u.getString("uid"))), r));
    }

    /** Uses a redeem code: an unused one raises the member's VIP level for its days. */
    private Object codeUse(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String code = r.param("redeem_code", "").trim();
        if (code.isEmpty()) return Reply.fail(400, "请输入兑换码");
        JSONObject c = State.find(state.table("redeemCodes"), "redeem_code", code);
        if (c == null) return Reply.fail(404, "兑换码不存在");
        if (!"1".equals(c.getString("status"))) return Reply.fail(400, "兑换码已使用");
        JSONObject level = State.find(state.table("levels"), "level_id", c.getString("level_id"));
        if (level == null) return Reply.fail(404, "等级不存在");
        if (State.num(level, "sort") < vipSort(u)) return Reply.fail(400, "当前等级更高，无需兑换");
        c.put("status", "2");
        c.put("use_uid", u.getString("uid"));
        upgrade(u, level, (long) State.num(c, "days"));
        return Reply.ok("兑换成功：" + c.getString("title"), null);
    }

    // ---- red packets

    private JSONObject packetView(JSONObject p) {
        JSONObject o = CommonArea.copy(p);
        o.put("status", "1".equals(p.getString("status")) && State.num(p, "surplus_number") > 0 ? "1" : "2");
        return o;
    }

    /** PacketListData: mode complete picks the task packets, share the share-condition ones, mine those the member sent. */
    private Object redPage(Req r) {
        String mode = r.param("mode", "share");
        JSONObject u = r.user();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : state.table("redPackets")) {
            boolean in;
            switch (mode) {
                case "mine":
                    in = u != null && u.getString("uid").equals(p.getString("hair_uid"));
                    break;
                case "complete":
                    // 悬赏红包: every packet tied to a task, whether shared or completed to open
                    in = p.getString("task_id") != null && !p.getString("task_id").isEmpty();
                    break;
                default:
                    in = "share".equals(p.getString("red_condition"));
            }
            if (in) list.add(packetView(p));
        }
        return Reply.ok(State.page(newest(list), r));
    }

    private Object redSetting(Req r) {
        JSONObject set = settings();
        JSONObject d = new JSONObject(true);
        d.put("least_money", set.getString("packet_least"));
        d.put("tax", set.getString("packet_tax"));
        return Reply.ok(d);
    }

    /** Sends a packet: total plus the fee leaves the balance. */
    private Object redHandOut(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject set = settings();
        double total;
        try {
            total = Double.parseDouble(r.param("total_money", "0"));
        } catch (NumberFormatException e) {
            total = 0;
        }
        int num = r.intParam("num", 0);
        if (total < State.num(set, "packet_least")) return Reply.fail(400, "红包总额最低" + set.getString("packet_least") + "元");
        if (num < 1) return Reply.fail(400, "红包个数至少1个");
        if (total / num < 0.01) return Reply.fail(400, "单个红包不能少于0.01元");
        double cost = Math.round(total * (100 + State.num(set, "packet_tax"))) / 100.0;
        if (cost > State.num(u, "balance")) return Reply.fail(400, "余额不足");
        List<JSONObject> packets = state.table("redPackets");
        JSONObject p = new JSONObject(true);
        p.put("red_id", State.nextId(packets, "red_id"));
        p.put("hair_uid", u.getString("uid"));
        p.put("title", r.param("title", "恭喜发财，大吉大利"));
        p.put("total_money", money(total));
        p.put("number", num);
        p.put("surplus_number", num);
        p.put("surplus_money", money(total));
        p.put("status", "1");
        p.put("red_condition", "group".equals(r.param("mode")) ? "GM" : "share");
        p.put("task_id", "");
        p.put("session_id", r.param("session_id", ""));
        p.put("create_time", String.valueOf(State.now()));
        packets.add(p);
        state.move(u, -cost, "发红包", "红包ID：" + p.getString("red_id"), "packet");
        JSONObject d = new JSONObject(true);
        d.put("red_id", p.getString("red_id"));
        return Reply.ok("红包已发出", d);
    }

    /** PackageLogData: the packet, what the member got from it and who opened it. */
    private Object redLogs(Req r) {
        JSONObject p = State.find(state.table("redPackets"), "red_id", r.param("pid"));
        if (p == null) return Reply.fail(404, "红包不存在");
        JSONObject u = r.user();
        JSONObject d = new JSONObject(true);
        JSONObject sender = state.user(p.getString("hair_uid"));
        d.put("uid", p.getString("hair_uid"));
        d.put("username", sender == null ? "" : sender.getString("nickname"));
        d.put("money", p.getString("total_money"));
        List<JSONObject> logs = new ArrayList<>();
        String mine = "0";
        double best = -1;
        JSONObject lucky = null;
        for (JSONObject l : state.table("redReceives")) {
            if (!p.getString("red_id").equals(l.getString("red_id"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("uid", l.getString("uid"));
            JSONObject opener = state.user(l.getString("uid"));
            o.put("username", opener == null ? "" : opener.getString("nickname"));
            o.put("income", l.getString("money"));
            o.put("opentime", l.getString("create_time"));
            o.put("lucky", "0");
            if (State.num(l, "money") > best) {
                best = State.num(l, "money");
                lucky = o;
            }
            if (u != null && u.getString("uid").equals(l.getString("uid"))) mine = l.getString("money");
            logs.add(o);
        }
        if (lucky != null && State.num(p, "surplus_number") == 0) lucky.put("lucky", "1");
        d.put("myIncome", mine);
        d.put("coinCashName", "余额");
        d.put("mode", p.getString("red_condition"));
        d.put("robbedNum", logs.size());
        d.put("surplusNum", (int) State.num(p, "surplus_number"));
        d.put("step", new ArrayList<>());
        d.put("log", State.page(logs, r));
        return d;
    }

    // ---- dividend and sign-in

    private boolean signed(String uid, String kind, String day) {
        for (JSONObject s : state.table("signLogs")) {
            if (uid.equals(s.getString("uid")) && kind.equals(s.getString("kind")) && day.equals(s.getString("day"))) return true;
        }
        return false;
    }

    private void addSign(String uid, String kind) {
        JSONObject s = new JSONObject(true);
        s.put("uid", uid);
        s.put("kind", kind);
        s.put("day", today());
        s.put("create_time", String.valueOf(State.now()));
        state.table("signLogs").add(s);
    }

    private static long secondsToMidnight() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(State.now() * 1000);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000 - State.now();
    }

    /** StockData.DataBean: the member's points, its unclaimed dividend (bonus_num) and today's stock sign-in. */
    private Object getBonus(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject set = settings();
        JSONObject d = new JSONObject(true);
        d.put("rule", set.getString("stock_rule"));
        d.put("stock_name", set.getString("stock_name"));
        d.put("stock_num", u.getString("integral"));
        d.put("stock_name_unit", "分");
        double bonus = State.num(u, "bonus_num");
        d.put("bonus_num", money(bonus));
        d.put("bonus_num_unit", "元");
        d.put("stock_bonus", set.getString("stock_bonus"));
        d.put("status", bonus > 0 ? "1" : "0");
        d.put("is_sign", signed(u.getString("uid"), "stock", today()) ? "2" : "1");
        d.put("sign_points", set.getString("sign_points"));
        d.put("ad_num", set.getString("ad_num"));
        d.put("next_time", bonus > 0 ? 0 : (int) secondsToMidnight());
        return Reply.ok(d);
    }

    /** Claims the unclaimed dividend into the balance. */
    private Object bonus(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        double bonus = State.num(u, "bonus_num");
        if (bonus < 0.01) return Reply.fail(400, "暂无分红可领取");
        u.put("bonus_num", "0.00");
        state.move(u, bonus, "积分分红", "每日分红", "bonus");
        return Reply.ok("领取成功，获得" + money(bonus) + "元分红", null);
    }

    /** The daily stock sign-in: sign_points points, once a day. */
    private Object stockSign(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        if (signed(u.getString("uid"), "stock", today())) return Reply.fail(400, "今日已签到！");
        addSign(u.getString("uid"), "stock");
        int pts = (int) State.num(settings(), "sign_points");
        points(u, pts, "签到获得" + settings().getString("stock_name"), "每日签到");
        return Reply.ok("签到成功", null);
    }

    private int continuity(String uid, String kind) {
        int n = 0;
        long t = State.now();
        if (!signed(uid, kind, day(t))) t -= 86400;
        while (signed(uid, kind, day(t))) {
            n++;
            t -= 86400;
        }
        return n;
    }

    /** SignActivity.SignData.DataBean: signed today, the run of days, this month's signed days. */
    private Object getSignDay(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String uid = u.getString("uid"), month = today().substring(0, 8);
        List<String> days = new ArrayList<>();
        for (JSONObject s : state.table("signLogs")) {
            if (uid.equals(s.getString("uid")) && "day".equals(s.getString("kind")) && s.getString("day").startsWith(month)) {
                days.add(s.getString("day"));
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("is_sign", signed(uid, "day", today()) ? "1" : "0");
        d.put("continuity_day", continuity(uid, "day"));
        d.put("reward", "每日签到奖励 " + settings().getString("day_sign_points") + " 积分");
        d.put("sign_list", days);
        return Reply.ok(d);
    }

    private Object signDay(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        if (signed(u.getString("uid"), "day", today())) return Reply.fail(400, "今日已签到！");
        addSign(u.getString("uid"), "day");
        int pts = (int) State.num(settings(), "day_sign_points");
        points(u, pts, "每日签到", "日历签到");
        return Reply.ok("签到成功，获得" + pts + "积分", null);
    }
}
