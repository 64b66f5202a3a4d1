// Stand-in back end (stub server), server-and-device.md §1.7: the shop. The catalogue (colours,
// products with their colour variants, value-added services and their packages, image paths) is
// the plain text file stubs/shop.txt (system property stub.shop; format described at its top),
// read at start; its images are files under stubs/media/ served by the Router on every image host.
// Addresses, carts, orders and payment requests are kept per account in memory.
//
// Payment: /order/pay.html, /order/alipay.html and /order/getorderno.html only open a payment
// request (prepay fields, an order number); no payment provider ever reports to this server, so
// nothing is marked paid here. An order row is paid once its id is in State.paidOrders, which only
// the test control /stub/pay/confirm.html (PayApi) fills; PayApi's /order/checkpay.html and
// /cloudservice/submit.html read the same set with the order ids /order/add.html hands out.
// /paypal/verification.html knows no payment id (none is ever made) and answers "-2".
//
// Order states (product "orderstate" text, service "status" int): 0 unpaid, 1 paid (not shipped),
// 3 shipped, 4 received. Test control: POST /stub/shop/ship.html orderno=<no> marks the paid rows
// of that order shipped (3), the state /order/updatestatebyorderno.html and
// /service/upserorderstatebyorderno.html accept to confirm receipt (4).
//
// Paths and fields this stand-in defines (the app has no URL for them; MainActivity's loader
// handler reads these shapes): /prod/colors.html -> List<ColorBean{id, colorval}>,
// /service/list.html -> List<MoreServiceBean{des, mark, id, imgpath, name, serviceno,
// servicetype, left}>. Neither needs a token.
//
// Cart: /cart/update.html `num` is added to the count (the app sends +1/-1 or the extra quantity);
// a count below 1 is refused. Cart update/delete name the cart row only (no token), as the app
// sends them. Dates are "yyyy-MM-dd HH:mm:ss".

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopApi implements Router.Api {

    // ---- catalogue records ----

    static final class Colour { int id; String name; }

    static final class Product {
        int id, group, colour, stock, type, kind;
        double price;
        String name = "", no = "", des = "", spec = "", image = "";
        final Map<String, String> params = new LinkedHashMap<>();   // sellDate, brand, place, usefor, usetime, weight
        List<String> banner = new ArrayList<>(), detail = new ArrayList<>();
    }

    static final class Service {
        int id, left;
        String type = "0", no = "", name = "", des = "", mark = "", image = "";
        List<String> banner = new ArrayList<>(), detail = new ArrayList<>();
    }

    static final class Pack {
        int id, service, left;
        double price;
        String mesg = "", vilidetime = "", des = "", mark = "", name = "";
    }

    // ---- per-account records ----

    static final class Address {
        int id, accountId, isDefault;     // isDefault 0 = the default address
        String name, phone, province, city, county, address, zipcode;
    }

    static final class CartItem {
        int id, accountId, ref, count;    // ref: product id (kind "0") or package id (kind "1")
        String kind, did = "";
    }

    static final class Order {
        int id, accountId, ref, count, addressId, state;
        String no, kind, did = "", buyerSay = "", deliveryNo = "";
        double price;                     // unit price at ordering time
        long created;
    }

    static final class Prepay {
        String id, orderNo, name, amount, extra, via;
        int accountId;
        long created;
    }

    private static final String[] PARAM_KEYS = {"sellDate", "brand", "place", "usefor", "usetime", "weight"};

    private final State st;
    private final Path shopFile = Path.of(System.getProperty("stub.shop", "stubs/shop.txt"));
    final Map<Integer, Colour> colours = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Service> services = new LinkedHashMap<>();
    final Map<Integer, Pack> packs = new LinkedHashMap<>();

    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<Integer, CartItem> cart = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> orderNos = new HashMap<>();      // order number -> account
    private final Map<String, Prepay> prepays = new LinkedHashMap<>();
    private final String signKey;
    private int orderSeq;

    public ShopApi(State st) throws IOException {
        this.st = st;
        this.signKey = st.randomHex(16);
        load();
    }

    @Override
    public void register(Router r) {
        r.add("/receipt/list.html", this::addressList);
        r.add("/receipt/add.html", this::addressAdd);
        r.add("/receipt/modify.html", this::addressModify);
        r.add("/receipt/del.html", this::addressDel);
        r.add("/cart/list.html", this::cartList);
        r.add("/cart/add.html", this::cartAdd);
        r.add("/cart/update.html", this::cartUpdate);
        r.add("/cart/delete.html", this::cartDelete);
        r.add("/cart/delete2.html", this::cartDelete2);
        r.add("/prod/info.html", this::prodInfo);
        r.add("/prod/image.html", this::prodImage);
        r.add("/prod/colors.html", this::colourList);
        r.add("/service/list.html", this::serviceList);
        r.add("/service/info.html", this::serviceInfo);
        r.add("/service/detailimgs.html", this::serviceImages);
        r.add("/order/getorderno.html", this::getOrderNo);
        r.add("/order/pay.html", q -> prepay(q, "pay"));
        r.add("/order/alipay.html", q -> prepay(q, "wallet"));
        r.add("/order/add.html", this::orderAdd);
        r.add("/order/list.html", q -> orderList(q, false));
        r.add("/service/serorders.html", q -> orderList(q, true));
        r.add("/order/updatestatebyorderno.html", q -> confirmReceipt(q, false));
        r.add("/service/upserorderstatebyorderno.html", q -> confirmReceipt(q, true));
        r.add("/paypal/verification.html", this::verifyPayment);
        r.add("/stub/shop/ship.html", this::ship);
    }

    // ---- catalogue file ----

    private void load() throws IOException {
        if (!Files.isRegularFile(shopFile)) {
            Log.line("WARN", "no shop catalogue at " + shopFile.toAbsolutePath());
            return;
        }
        String kind = null;
        int id = 0;
        Map<String, String> kv = new LinkedHashMap<>();
        int n = 0;
        for (String raw : Files.readAllLines(shopFile, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                if (kind != null) section(kind, id, kv);
                kind = null;
                kv = new LinkedHashMap<>();
                String[] h = line.substring(1, line.length() - 1).trim().split("\\s+");
                try {
                    if (h.length != 2) throw new NumberFormatException();
                    id = Integer.parseInt(h[1]);
                    kind = h[0];
                } catch (NumberFormatException e) {
                    Log.line("WARN", shopFile + ":" + n + ": bad section header " + line);
                }
            } else if (line.indexOf('=') > 0) {
                kv.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            } else {
                Log.line("WARN", shopFile + ":" + n + ": skipped line " + line);
            }
        }
        if (kind != null) section(kind, id, kv);
        products.values().removeIf(p -> {
            if (colours.containsKey(p.colour)) return false;
            Log.line("WARN", "shop: product " + p.id + " names unknown colour " + p.colour);
            return true;
        });
        packs.values().removeIf(p -> {
            if (services.containsKey(p.service)) return false;
            Log.line("WARN", "shop: package " + p.id + " names unknown service " + p.service);
            return true;
        });
        Log.line("STATE", "shop: " + colours.size() + " colours, " + products.size() + " products, "
                + services.size() + " services, " + packs.size() + " packages");
    }

    private void section(String kind, int id, Map<String, String> kv) {
        try {
            switch (kind) {
                case "colour": {
                    Colour c = new Colour();
                    c.id = id;
                    c.name = kv.getOrDefault("name", "");
                    colours.put(id, c);
                    break;
                }
                case "product": {
                    Product p = new Product();
                    p.id = id;
                    p.group = Integer.parseInt(kv.getOrDefault("group", String.valueOf(id)));
                    p.colour = Integer.parseInt(kv.getOrDefault("colour", "0"));
                    p.stock = Integer.parseInt(kv.getOrDefault("stock", "0"));
                    p.type = Integer.parseInt(kv.getOrDefault("type", "0"));
                    p.kind = Integer.parseInt(kv.getOrDefault("kind", "0"));
                    p.price = Double.parseDouble(kv.getOrDefault("price", "0"));
                    p.name = kv.getOrDefault("name", "");
                    p.no = kv.getOrDefault("no", "");
                    p.des = kv.getOrDefault("des", "");
                    p.spec = kv.getOrDefault("spec", "");
                    p.image = kv.getOrDefault("image", "");
                    for (String k : PARAM_KEYS) p.params.put(k, kv.getOrDefault(k, ""));
                    p.banner = list(kv.get("banner"));
                    p.detail = list(kv.get("detail"));
                    products.put(id, p);
                    break;
                }
                case "service": {
                    Service s = new Service();
                    s.id = id;
                    s.type = kv.getOrDefault("type", "0");
                    s.no = kv.getOrDefault("no", String.valueOf(id));
                    s.name = kv.getOrDefault("name", "");
                    s.des = kv.getOrDefault("des", "");
                    s.mark = kv.getOrDefault("mark", "");
                    s.left = Integer.parseInt(kv.getOrDefault("left", "0"));
                    s.image = kv.getOrDefault("image", "");
                    s.banner = list(kv.get("banner"));
                    s.detail = list(kv.get("detail"));
                    services.put(id, s);
                    break;
                }
                case "package": {
                    Pack p = new Pack();
                    p.id = id;
                    p.service = Integer.parseInt(kv.getOrDefault("service", "0"));
                    p.mesg = kv.getOrDefault("mesg", "");
                    p.vilidetime = kv.getOrDefault("vilidetime", "");
                    p.price = Double.parseDouble(kv.getOrDefault("price", "0"));
                    p.des = kv.getOrDefault("des", "");
                    p.mark = kv.getOrDefault("mark", "");
                    p.left = Integer.parseInt(kv.getOrDefault("left", "999"));
                    p.name = kv.getOrDefault("name", "");
                    packs.put(id, p);
                    break;
                }
                default:
                    Log.line("WARN", "shop: unknown section kind " + kind);
            }
        } catch (NumberFormatException e) {
            Log.line("WARN", "shop: section [" + kind + " " + id + "] skipped: " + e.getMessage());
        }
    }

    private static List<String> list(String v) {
        List<String> l = new ArrayList<>();
        if (v == null) return l;
        for (String s : v.trim().split("\\s+")) if (!s.isEmpty()) l.add(s);
        return l;
    }

    // ---- helpers ----

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** A whole amount as a whole number (the app reads some prices as int), else as a decimal. */
    static Object money(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Object) (long) v : (Object) v;
    }

    /** A form value; the text "null" (what the app's HttpTask sends for a null value) counts as empty. */
    static String f(Req q, String name) {
        String v = q.get(name).trim();
        return "null".equals(v) ? "" : v;
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return dflt;
        }
    }

    private static Reply status(String status, String error) {
        return Reply.json(Json.obj().put("status", status).put("error", error));
    }

    private String serviceName(Pack p) {
        Service s = services.get(p.service);
        return !p.name.isEmpty() ? p.name : (s == null ? "" : s.name);
    }

    // ---- addresses ----

    private Json.Obj addressJson(Address a) {
        return Json.obj()
                .put("id", a.id)
                .put("receiptName", a.name)
                .put("receiptPhone", a.phone)
                .put("province", a.province)
                .put("city", a.city)
                .put("county", a.county)
                .put("address", a.address)
                .put("zipcode", a.zipcode)
                .put("isDefault", a.isDefault);
    }

    private Reply addressList(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Json.Arr arr = Json.arr();
        List<Address> mine = new ArrayList<>();
        for (Address a : addresses.values()) if (a.accountId == au.account.id) mine.add(a);
        mine.sort((x, y) -> x.isDefault != y.isDefault ? x.isDefault - y.isDefault : x.id - y.id);
        for (Address a : mine) arr.add(addressJson(a));
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no address"));
        return Reply.ok(arr);
    }

    /** Checks and copies the form into a; the failure reply, or null when all fields are good. */
    private Reply fillAddress(Req q, Address a) {
        String name = f(q, "name"), phone = f(q, "phone");
        String prov = f(q, "prov"), city = f(q, "city"), county = f(q, "county"), address = f(q, "address");
        if (name.isEmpty() || name.length() > 32) return Reply.fail("-5", "bad receiver name");
        if (!State.isPhone(phone)) return Reply.fail("-2", "bad phone number");
        if (prov.isEmpty() || city.isEmpty() || county.isEmpty() || address.isEmpty() || address.length() > 200) {
            return Reply.fail("-6", "bad address details");
        }
        a.name = name;
        a.phone = phone;
        a.province = prov;
        a.city = city;
        a.county = county;
        a.address = address;
        a.zipcode = f(q, "zipcode");
        a.isDefault = "0".equals(f(q, "default")) ? 0 : 1;
        return null;
    }

    private void makeDefault(Address a) {
        if (a.isDefault != 0) return;
        for (Address o : addresses.values()) if (o.accountId == a.accountId && o != a) o.isDefault = 1;
    }

    private Reply addressAdd(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Address a = new Address();
        Reply bad = fillAddress(q, a);
        if (bad != null) return bad;
        a.id = st.newId();
        a.accountId = au.account.id;
        addresses.put(a.id, a);
        makeDefault(a);
        return Reply.ok(String.valueOf(a.id));
    }

    private Reply addressModify(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Address a = addresses.get(num(f(q, "id"), -1));
        if (a == null || a.accountId != au.account.id) return Reply.fail("-8", "bad address id");
        Address changed = new Address();
        Reply bad = fillAddress(q, changed);
        if (bad != null) return bad;
        changed.id = a.id;
        changed.accountId = a.accountId;
        addresses.put(a.id, changed);
        makeDefault(changed);
        return Reply.ok("");
    }

    private Reply addressDel(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Address a = addresses.get(num(f(q, "id"), -1));
        if (a == null || a.accountId != au.account.id) return Reply.fail("-2", "no such address");
        addresses.remove(a.id);
        return Reply.ok("");
    }

    // ---- catalogue endpoints ----

    private Json.Obj productJson(Product p) {
        Colour c = colours.get(p.colour);
        Json.Arr variants = Json.arr();
        for (Product v : products.values()) {
            if (v.group != p.group) continue;
            Colour vc = colours.get(v.colour);
            variants.add(Json.obj().put("procolorid", v.colour).put("proid", String.valueOf(v.id))
                    .put("procolorval", vc == null ? "" : vc.name));
        }
        return Json.obj()
                .put("id", p.id)
                .put("infoid", p.group)
                .put("proname", p.name)
                .put("prono", p.no)
                .put("proprice", money(p.price))
                .put("prodes", p.des)
                .put("prospec", p.spec)
                .put("proparams", Json.write(p.params))
                .put("proleftcnt", p.stock)
                .put("protype", p.type)
                .put("prokind", p.kind)
                .put("procolor", p.colour)
                .put("procolorval", c == null ? "" : c.name)
                .put("imgname", p.image)
                .put("proImageName", p.image)
                .put("proImageType", "5")
                .put("kindColorList", variants);
    }

    private Reply prodInfo(Req q) {
        Product p = products.get(num(f(q, "pid"), -1));
        if (p == null) return Reply.fail("-2", "no such product");
        return Reply.ok(productJson(p));
    }

    private Reply prodImage(Req q) {
        Product p = products.get(num(f(q, "pid"), -1));
        String type = f(q, "type");
        if (p == null) return Reply.fail("-2", "no such product");
        List<String> l = "5".equals(type) ? p.banner : "6".equals(type) ? p.detail : null;
        if (l == null) return Reply.fail("-2", "image type must be 5 or 6");
        Json.Arr arr = Json.arr();
        for (String path : l) arr.add(Json.obj().put("imgpath", path));
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no images"));
        return Reply.ok(arr);
    }

    private Reply colourList(Req q) {
        Json.Arr arr = Json.arr();
        for (Colour c : colours.values()) arr.add(Json.obj().put("id", String.valueOf(c.id)).put("colorval", c.name));
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no colours"));
        return Reply.ok(arr);
    }

    private Reply serviceList(Req q) {
        Json.Arr arr = Json.arr();
        for (Service s : services.values()) {
            arr.add(Json.obj().put("des", s.des).put("mark", s.mark).put("id", s.id).put("imgpath", s.image)
                    .put("name", s.name).put("serviceno", s.no).put("servicetype", s.type).put("left", s.left));
        }
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no services"));
        return Reply.ok(arr);
    }

    private Reply serviceInfo(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail("-3", au.error());
        Service s = services.get(num(f(q, "serid"), -1));
        if (s == null) return Reply.json(Reply.env("-2", Json.arr(), "no such service"));
        Json.Arr arr = Json.arr();
        for (Pack p : packs.values()) {
            if (p.service != s.id) continue;
            arr.add(Json.obj()
                    .put("id", s.id)
                    .put("mesgid", p.id)
                    .put("mesg", p.mesg)
                    .put("vilidetime", p.vilidetime)
                    .put("price", Math.round(p.price))
                    .put("name", serviceName(p))
                    .put("des", p.des.isEmpty() ? s.des : p.des)
                    .put("mark", p.mark.isEmpty() ? s.mark : p.mark)
                    .put("left", p.left)
                    .put("servicetype", s.type));
        }
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "service has no packages"));
        return Reply.ok(arr);
    }

    private Reply serviceImages(Req q) {
        Service s = services.get(num(f(q, "pno"), -1));
        if (s == null) return Reply.json(Reply.env("-2", Json.arr(), "no such service"));
        String t1 = f(q, "imgtype1"), t2 = f(q, "imgtype2");
        boolean all = t1.isEmpty() && t2.isEmpty();
        Json.Arr arr = Json.arr();
        int n = 0;
        for (String type : new String[] {"5", "6"}) {
            if (!all && !type.equals(t1) && !type.equals(t2)) continue;
            List<String> l = type.equals("5") ? s.banner : s.detail;
            for (int i = 0; i < l.size(); i++) {
                n++;
                arr.add(Json.obj().put("imgNo", i + 1).put("imgType", type).put("id", s.id * 100 + n).put("imgPath", l.get(i)));
            }
        }
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no images"));
        return Reply.ok(arr);
    }

    // ---- cart ----

    private Reply cartList(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Json.Arr pros = Json.arr(), sers = Json.arr();
        for (CartItem c : cart.values()) {
            if (c.accountId != au.account.id) continue;
            if (c.kind.equals("0")) {
                Product p = products.get(c.ref);
                if (p == null) continue;
                pros.add(Json.obj().put("id", c.id).put("pid", p.id).put("cnt", c.count).put("no", p.no)
                        .put("name", p.name).put("price", money(p.price)).put("color", p.colour)
                        .put("path", p.image).put("type", "0"));
            } else {
                Pack p = packs.get(c.ref);
                Service s = p == null ? null : services.get(p.service);
                if (s == null) continue;
                sers.add(Json.obj().put("id", c.id).put("did", c.did).put("pronum", c.count).put("type", "1")
                        .put("serid", s.id).put("mesgid", p.id).put("mesg", p.mesg).put("price", money(p.price))
                        .put("serviceno", s.no).put("vilidetime", p.vilidetime).put("sername", serviceName(p))
                        .put("imgname", s.image).put("addedservcietype", s.type));
            }
        }
        Json.Obj data = Json.obj().put("prosdata", pros).put("servicedata", sers);
        if (pros.size() == 0 && sers.size() == 0) return Reply.json(Reply.env("-2", data, "cart is empty"));
        return Reply.ok(data);
    }

    private Reply cartAdd(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        int count = num(f(q, "num"), 0);
        int ref = num(f(q, "pid"), -1);
        String kind = f(q, "type"), did = f(q, "did");
        if (count < 1) return Reply.fail("-2", "bad quantity");
        if (kind.equals("0")) {
            if (!products.containsKey(ref)) return Reply.fail("-2", "no such product");
            did = "";
        } else if (kind.equals("1")) {
            if (!packs.containsKey(ref)) return Reply.fail("-2", "no such service package");
            if (did.isEmpty() || st.bindingOf(au.account.id, did) == null) return Reply.fail("-2", "not your device: " + did);
        } else {
            return Reply.fail("-2", "type must be 0 or 1");
        }
        for (CartItem c : cart.values()) {
            if (c.accountId == au.account.id && c.kind.equals(kind) && c.ref == ref && c.did.equals(did)) {
                c.count += count;
                return Reply.ok(String.valueOf(c.id));
            }
        }
        CartItem c = new CartItem();
        c.id = st.newId();
        c.accountId = au.account.id;
        c.kind = kind;
        c.ref = ref;
        c.did = did;
        c.count = count;
        cart.put(c.id, c);
        return Reply.ok(String.valueOf(c.id));
    }

    private Reply cartUpdate(Req q) {
        CartItem c = cart.get(num(f(q, "cid"), -1));
        if (c == null) return Reply.fail("-2", "no such cart item");
        int delta = num(f(q, "num"), 0);
        if (delta == 0 || c.count + delta < 1) return Reply.fail("-2", "quantity would fall below 1");
        c.count += delta;
        return Reply.ok(String.valueOf(c.count));
    }

    private Reply cartDelete(Req q) {
        if (cart.remove(num(f(q, "cid"), -1)) == null) return Reply.fail("-2", "no such cart item");
        return Reply.ok("");
    }

    private Reply cartDelete2(Req q) {
        int removed = 0;
        for (String id : f(q, "cids").split(",")) {
            if (cart.remove(num(id, -1)) != null) removed++;
        }
        if (removed == 0) return Reply.fail("-2", "no such cart items");
        return Reply.ok(String.valueOf(removed));
    }

    // ---- orders and payment requests ----

    private String newOrderNo(int accountId) {
        String no;
        do {
            no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orderSeq++ % 10000);
        } while (orderNos.containsKey(no));
        orderNos.put(no, accountId);
        return no;
    }

    /** Effective state: a stored 0 (unpaid) reads 1 once a test has marked the row paid. */
    private int state(Order o) {
        return o.state == 0 && st.paidOrders.contains(String.valueOf(o.id)) ? 1 : o.state;
    }

    private List<Order> ordersByNo(int accountId, String no) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) if (o.no.equals(no) && (accountId < 0 || o.accountId == accountId)) l.add(o);
        return l;
    }

    private Reply getOrderNo(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        return Reply.ok(newOrderNo(au.account.id));
    }

    private String sign(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] h = md.digest((text + "&key=" + signKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** /order/pay.html (chat-app pay) and /order/alipay.html (wallet): opens a payment request. */
    private Reply prepay(Req q, String via) throws Exception {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail("-3", au.error());
        String asked = f(q, "orderno");
        String no;
        if (asked.isEmpty()) {
            no = newOrderNo(au.account.id);
        } else {
            no = asked.lastIndexOf('_') > 0 ? asked.substring(0, asked.lastIndexOf('_')) : asked;
            Integer owner = orderNos.get(no);
            if (owner == null || owner != au.account.id) return Reply.fail("-2", "no such order " + no);
            List<Order> rows = ordersByNo(au.account.id, no);
            boolean unpaid = rows.isEmpty();
            for (Order o : rows) if (state(o) == 0) unpaid = true;
            if (!unpaid) return Reply.fail("-2", "order " + no + " is already paid");
        }
        double amount;
        try {
            amount = Double.parseDouble(f(q, "pe"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (!(amount > 0)) return Reply.fail("-2", "bad amount");
        Prepay p = new Prepay();
        p.id = "prepay" + st.randomHex(12);
        p.orderNo = no;
        p.name = f(q, "name");
        p.amount = f(q, "pe");
        p.extra = f(q, "extracommonp");
        p.via = via;
        p.accountId = au.account.id;
        p.created = System.currentTimeMillis();
        prepays.put(p.id, p);
        Log.line("ORDER", "account " + au.account.id + " payment request " + p.id + " (" + via + ") for order " + no
                + " amount " + p.amount + ": waits for a payment that only /stub/pay/confirm.html can record");
        if (via.equals("wallet")) {
            String param = "orderno=" + no + "&amount=" + p.amount + "&subject=" + AccountApi.enc(p.name)
                    + "&request=" + p.id;
            return Reply.ok(Json.obj().put("param", param + "&sign=" + sign(param)).put("orderno", no));
        }
        String nonce = st.randomHex(16), ts = String.valueOf(p.created / 1000);
        String appId = System.getProperty("stub.pay.appid", "stub-pay-app"), partner = System.getProperty("stub.pay.partner", "stub-partner");
        String pkg = "prepay_id=" + p.id;
        String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partner
                + "&prepayid=" + p.id + "&timestamp=" + ts;
        return Reply.ok(Json.obj()
                .put("appid", appId)
                .put("partnerid", partner)
                .put("prepayid", p.id)
                .put("packageStr", pkg)
                .put("noncestr", nonce)
                .put("timestamp", ts)
                .put("sign", sign(signed))
                .put("orderno", no));
    }

    @SuppressWarnings("unchecked")
    private Reply orderAdd(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        int me = au.account.id;
        Map<String, Object> d = Json.parseObject(q.get("data"));
        if (d == null || !(d.get("data") instanceof List) || ((List<Object>) d.get("data")).isEmpty()) {
            return Reply.fail("-2", "bad order data");
        }
        String no = null;
        List<Order> made = new ArrayList<>();
        Map<Integer, Integer> wanted = new HashMap<>();            // product id -> count asked
        for (Object x : (List<Object>) d.get("data")) {
            if (!(x instanceof Map)) return Reply.fail("-2", "bad order item");
            Map<String, Object> it = (Map<String, Object>) x;
            String itemNo = String.valueOf(Json.text(it.get("orderno"))).trim();
            if (itemNo.equals("null")) itemNo = "";
            if (no == null) no = itemNo;
            else if (!no.equals(itemNo)) return Reply.fail("-2", "items name different order numbers");
            Order o = new Order();
            o.accountId = me;
            o.kind = String.valueOf(Json.text(it.get("ordertype")));
            o.count = num(String.valueOf(Json.text(it.get("cnt"))), 0);
            if (o.count < 1) return Reply.fail("-2", "bad quantity");
            if (o.kind.equals("0")) {
                Product p = products.get(num(String.valueOf(Json.text(it.get("pid"))), -1));
                if (p == null) return Reply.fail("-2", "no such product");
                Address a = addresses.get(num(String.valueOf(Json.text(it.get("reid"))), -1));
                if (a == null || a.accountId != me) return Reply.fail("-2", "no such address");
                wanted.merge(p.id, o.count, Integer::sum);
                if (wanted.get(p.id) > p.stock) return Reply.fail("-2", "only " + p.stock + " of product " + p.id + " left");
                o.ref = p.id;
                o.addressId = a.id;
                o.price = p.price;
                String say = Json.text(it.get("bsay"));
                o.buyerSay = say == null ? "" : say;
            } else if (o.kind.equals("1")) {
                Pack p = packs.get(num(String.valueOf(Json.text(it.get("sermesgid"))), -1));
                if (p == null || p.service != num(String.valueOf(Json.text(it.get("serid"))), -2)) {
                    return Reply.fail("-2", "no such service package");
                }
                String did = String.valueOf(Json.text(it.get("did")));
                if (st.bindingOf(me, did) == null) return Reply.fail("-2", "not your device: " + did);
                o.ref = p.id;
                o.did = did;
                o.price = p.price;
            } else {
                return Reply.fail("-2", "ordertype must be 0 or 1");
            }
            made.add(o);
        }
        if (no.isEmpty()) {
            no = newOrderNo(me);
        } else {
            Integer owner = orderNos.get(no);
            if (owner != null && owner != me) return Reply.fail("-2", "order number " + no + " belongs to another account");
            if (!ordersByNo(-1, no).isEmpty()) return Reply.fail("-2", "order " + no + " already exists");
            orderNos.put(no, me);
        }
        Json.Arr out = Json.arr();
        long now = System.currentTimeMillis();
        for (Order o : made) {
            o.id = st.newId();
            o.no = no;
            o.created = now;
            orders.put(o.id, o);
            if (o.kind.equals("0")) products.get(o.ref).stock -= o.count;
            int pid = o.kind.equals("0") ? o.ref : packs.get(o.ref).service;
            out.add(Json.obj().put("pid", String.valueOf(pid)).put("orderid", String.valueOf(o.id)).put("ordertype", o.kind));
        }
        Log.line("ORDER", "account " + me + " order " + no + ": " + made.size() + " row(s), unpaid");
        return Reply.ok(out);
    }

    private Json.Obj productOrderJson(Order o) {
        Product p = products.get(o.ref);
        Colour c = p == null ? null : colours.get(p.colour);
        return Json.obj()
                .put("id", o.id)
                .put("proid", String.valueOf(o.ref))
                .put("proname", p == null ? "" : p.name)
                .put("proprice", Math.round(o.price))
                .put("orderdate", time(o.created))
                .put("orderno", o.no)
                .put("orderstate", String.valueOf(state(o)))
                .put("orderprice", Math.round(o.price * o.count))
                .put("pronum", String.valueOf(o.count))
                .put("procolor", c == null ? "" : c.name)
                .put("buyersay", o.buyerSay)
                .put("deliveryno", o.deliveryNo)
                .put("receiptid", String.valueOf(o.addressId))
                .put("userid", o.accountId)
                .put("path", p == null ? "" : p.image);
    }

    private Json.Obj serviceOrderJson(Order o) {
        Pack p = packs.get(o.ref);
        Service s = p == null ? null : services.get(p.service);
        return Json.obj()
                .put("id", o.id)
                .put("servicename", p == null ? "" : serviceName(p))
                .put("imgpath", s == null ? "" : s.image)
                .put("mesgid", o.ref)
                .put("mesgname", p == null ? "" : p.mesg)
                .put("totalprice", Math.round(o.price * o.count))
                .put("price", Math.round(o.price))
                .put("did", o.did)
                .put("orderno", o.no)
                .put("vilidetime", p == null ? "" : p.vilidetime)
                .put("status", state(o))
                .put("cnt", o.count)
                .put("serviceid", s == null ? 0 : s.id)
                .put("userid", o.accountId)
                .put("servicetype", s == null ? 0 : num(s.type, 0))
                .put("createtime", time(o.created))
                .put("serviceno", s == null ? "" : s.no);
    }

    /** Both order lists: newest first, rows of one order number adjacent; paging by attr (id of the last row sent). */
    private Reply orderList(Req q, boolean service) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String wantState = f(q, service ? "state" : "orderstate"), did = service ? f(q, "did") : "";
        String from = f(q, "starttime"), to = f(q, "endtime");
        if (to.length() == 10) to += " 23:59:59";
        List<Order> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.accountId != au.account.id || o.kind.equals("1") != service) continue;
            if (!wantState.isEmpty() && !wantState.equals(String.valueOf(state(o)))) continue;
            if (!did.isEmpty() && !did.equals(o.did)) continue;
            String t = time(o.created);
            if (!from.isEmpty() && t.compareTo(from) < 0) continue;
            if (!to.isEmpty() && t.compareTo(to) > 0) continue;
            rows.add(o);
        }
        rows.sort((a, b) -> b.id - a.id);
        if (rows.isEmpty()) return Reply.json(Reply.env("-2", Json.arr(), "no orders").put("attr", ""));
        int page = Math.max(1, num(f(q, "currentpage"), 1));
        int size = num(f(q, "pagesize"), 5);
        if (size < 1 || size > 100) size = 5;
        int start = (page - 1) * size;
        int cursor = num(f(q, "attr"), -1);
        if (page > 1 && cursor > 0) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).id < cursor) { start = i; break; }
        }
        if (start >= rows.size()) {
            return Reply.json(Reply.env(service ? "-2" : "-5", Json.arr(), "no more orders").put("attr", f(q, "attr")));
        }
        Json.Arr arr = Json.arr();
        int end = Math.min(rows.size(), start + size);
        for (int i = start; i < end; i++) arr.add(service ? serviceOrderJson(rows.get(i)) : productOrderJson(rows.get(i)));
        return Reply.json(Reply.env("0", arr, "").put("attr", String.valueOf(rows.get(end - 1).id)));
    }

    /** Confirm receipt: every row of the order must be shipped (3); they become received (4). */
    private Reply confirmReceipt(Req q, boolean service) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return service ? status(au.code(), au.error()) : Reply.fail(au.code(), au.error());
        String no = f(q, "orderno");
        List<Order> rows = new ArrayList<>();
        for (Order o : ordersByNo(au.account.id, no)) if (o.kind.equals("1") == service) rows.add(o);
        if (no.isEmpty() || rows.isEmpty()) return service ? status("-5", "no such order") : Reply.fail("-5", "no such order");
        String to = f(q, service ? "state" : "status");
        String bad = null;
        if (!to.equals("4")) bad = "only state 4 (received) can be set";
        for (Order o : rows) {
            if (bad == null && state(o) != 3) bad = "order " + no + (state(o) == 4 ? " is already received" : " is not shipped");
        }
        if (bad != null) return service ? status("-2", bad) : Reply.fail("-2", bad);
        for (Order o : rows) o.state = 4;
        Log.line("ORDER", "account " + au.account.id + " received order " + no);
        return service ? status("0", "") : Reply.ok("");
    }

    private Reply verifyPayment(Req q) {
        State.Auth au = st.auth(f(q, "token"));
        if (!au.ok()) return Reply.fail("-3", au.error());
        String id = f(q, "paymentid");
        return Reply.fail("-2", id.isEmpty() ? "no payment id" : "unknown payment " + id);
    }

    /** Test control: the paid rows of an order become shipped (3). */
    private Reply ship(Req q) {
        String no = f(q, "orderno");
        List<Order> rows = ordersByNo(-1, no);
        if (no.isEmpty() || rows.isEmpty()) return status("-5", "no such order");
        for (Order o : rows) if (state(o) == 0) return status("-2", "order " + no + " has unpaid rows");
        for (Order o : rows) {
            if (state(o) == 1 || state(o) == 2) {
                o.state = 3;
                if (o.kind.equals("0")) o.deliveryNo = "DN" + no;
            }
        }
        Log.line("ORDER", "order " + no + " marked shipped by a test");
        return status("0", "");
    }
}
