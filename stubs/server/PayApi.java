// Stand-in back end (stub server), server-and-device.md §1.10: the calls of net.OrderApi whose URLs
// are not in the tree. Paths and fields defined here (the app's OrderApi uses the same):
//   POST /order/checkpay.html   data = OrderApi.buildPayOrderData() =
//        {"productOrderIds":"id,id","serviceOrderIds":"id,id"}
//        -> {"status":"0"} every listed order paid; "-5" not paid; "-2" no order ids.
//        (Never "-4": the app treats three "-4" replies as paid.)
//   POST /cloudservice/submit.html   data = OrderApi.buildOrderJson(ctx, pkg, lang) =
//        {"token","pkgname","lang","size":n,"data":[{"orderid","did","serid","servicetype",
//         "vilidetime","count","serviceno"}]}
//        servicetype "a" SMS / "b" voice notify, "0" picture / "1" video storage; vilidetime =
//        months; count = messages or minutes (notify); serviceno = a storage id to renew (optional)
//        -> {"status":"0","count":"n","data":[{"notifyid"|"storageid","did","type"}]};
//        "-3"/"-4" token, "-2" bad data, "-5" an order not paid (nothing granted).
//   OrderApi.requestServiceInfo -> the existing /service/info.html {token, serid} (shop part).
// No payment ever reaches this server, so every order stays unpaid; only a test's own call marks
// one paid:  POST /stub/pay/confirm.html  orderids=id,id

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PayApi implements Router.Api {
    private final State st;
    private final java.util.Set<String> granted = new java.util.HashSet<>();   // service orders already turned into services

    public PayApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/order/checkpay.html", this::checkPay);
        r.add("/cloudservice/submit.html", this::submit);
        r.add("/stub/pay/confirm.html", this::confirm);
    }

    private static Json.Obj status(String status, String error) {
        return Json.obj().put("status", status).put("error", error);
    }

    private static List<String> ids(Object v) {
        List<String> l = new ArrayList<>();
        String s = Json.text(v);
        if (s == null) return l;
        for (String id : s.split(",")) if (!id.trim().isEmpty()) l.add(id.trim());
        return l;
    }

    private Reply checkPay(Req q) {
        Map<String, Object> d = Json.parseObject(q.get("data"));
        if (d == null) return Reply.json(status("-2", "bad data"));
        List<String> all = ids(d.get("productOrderIds"));
        all.addAll(ids(d.get("serviceOrderIds")));
        if (all.isEmpty()) return Reply.json(status("-2", "no order ids"));
        for (String id : all) if (!st.paidOrders.contains(id)) return Reply.json(status("-5", "order " + id + " not paid"));
        return Reply.json(status("0", ""));
    }

    @SuppressWarnings("unchecked")
    private Reply submit(Req q) {
        Map<String, Object> d = Json.parseObject(q.get("data"));
        if (d == null || !(d.get("data") instanceof List)) return Reply.json(status("-2", "bad data"));
        State.Auth au = st.auth(Json.text(d.get("token")) != null ? Json.text(d.get("token")) : q.get("token"));
        if (!au.ok()) return Reply.json(status(au.code(), au.error()));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : (List<Object>) d.get("data")) {
            if (!(o instanceof Map)) return Reply.json(status("-2", "bad item"));
            Map<String, Object> it = (Map<String, Object>) o;
            String did = Json.text(it.get("did")), type = Json.text(it.get("servicetype"));
            if (did == null || st.bindingOf(au.account.id, did) == null) return Reply.json(status("-2", "not your device: " + did));
            if (!"a".equals(type) && !"b".equals(type) && !"0".equals(type) && !"1".equals(type)) {
                return Reply.json(status("-2", "bad servicetype"));
            }
            String orderId = String.valueOf(Json.text(it.get("orderid")));
            if (!st.paidOrders.contains(orderId)) return Reply.json(status("-5", "order " + orderId + " not paid"));
            if (granted.contains(orderId)) return Reply.json(status("-2", "order " + orderId + " already submitted"));
            items.add(it);
        }
        if (items.isEmpty()) return Reply.json(status("-2", "nothing to submit"));
        Json.Arr out = Json.arr();
        long now = System.currentTimeMillis();
        for (Map<String, Object> it : items) {
            String did = Json.text(it.get("did")), type = Json.text(it.get("servicetype"));
            int months = num(it.get("vilidetime"));
            int count = num(it.get("count"));
            granted.add(String.valueOf(Json.text(it.get("orderid"))));
            if (type.equals("a") || type.equals("b")) {
                State.CloudNotify cn = st.cloudNotify.get(au.account.id);
                if (cn == null) {
                    cn = new State.CloudNotify();
                    cn.id = st.newId();
                    cn.accountId = au.account.id;
                    st.cloudNotify.put(au.account.id, cn);
                }
                if (type.equals("a")) { cn.smsTotal += count; cn.smsLeft += count; }
                else { cn.vmsTotal += count; cn.vmsLeft += count; }
                State.NotifyService ns = null;
                for (State.NotifyService x : st.notifyServices.values()) {
                    if (x.accountId == au.account.id && x.did.equals(did) && x.type.equals(type)) ns = x;
                }
                if (ns == null) {
                    ns = new State.NotifyService();
                    ns.id = String.valueOf(st.newId());
                    ns.accountId = au.account.id;
                    ns.did = did;
                    ns.type = type;
                    ns.phone = au.account.phone;
                    st.notifyServices.put(ns.id, ns);
                }
                out.add(Json.obj().put("notifyid", ns.id).put("did", did).put("type", type));
            } else {
                State.StorageService s = st.storageServices.get(String.valueOf(Json.text(it.get("serviceno"))));
                if (s == null || !s.did.equals(did) || !s.type.equals(type)) {
                    s = new State.StorageService();
                    s.id = String.valueOf(st.newId());
                    s.accountId = au.account.id;
                    s.did = did;
                    s.type = type;
                    s.buyTime = now;
                    s.endTime = now;
                    st.storageServices.put(s.id, s);
                }
                s.serid = String.valueOf(Json.text(it.get("serid")));
                s.endTime = Math.max(s.endTime, now) + months * 30L * 24 * 3600 * 1000;
                out.add(Json.obj().put("storageid", s.id).put("did", did).put("type", type));
            }
        }
        Log.line("ORDER", "account " + au.account.id + " granted " + out.size() + " service(s)");
        return Reply.json(Json.obj().put("status", "0").put("count", String.valueOf(out.size()))
                .put("data", out).put("error", ""));
    }

    private static int num(Object v) {
        try {
            return Integer.parseInt(String.valueOf(Json.text(v)).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply confirm(Req q) {
        List<String> l = ids(q.get("orderids"));
        if (l.isEmpty()) return Reply.json(status("-2", "no order ids"));
        st.paidOrders.addAll(l);
        Log.line("ORDER", "marked paid by a test: " + l);
        return Reply.json(status("0", ""));
    }
}
