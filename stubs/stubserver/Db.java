// Part of the stub backend that stands in for the app's server: the data it holds in memory and the
// reply shapes the app's models read.
package stubserver;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static stubserver.StubServer.fail;

class Db {

    static class Rec { int id; long time; }

    static class User extends Rec {
        String phone = "", password, nickname, name = "", idCard = "", head = "", sex = "", frontPhoto = "",
                oppositePhoto = "", audit = "0", reason = "", openid, cardName, card, bank;
        double typeNum = 1.0;
        long seenSys, seenMsg, seenComp;
    }

    static class Address extends Rec {
        int userId, type = 1;
        String name, phone, address, latitude, longitude, defaultAddress = "0";
    }

    static class Product extends Rec {
        int uId, type, number, commodityType;
        double price;
        String title, content, address, latitude, longitude;
        List<String> photos = new ArrayList<>();
    }

    static class Bid extends Rec { int cid, userId, results = 2; double price; }

    static class Message extends Rec { int cid, userId, toUserId; String content; }

    static class Order extends Rec {
        int buyerId, sellerId, cid, bidId, type = 1, hidden = 1, isComments = 1;
        double totalPrice;
        boolean settled;
        String orderNumber, name, phone, address;
    }

    static class Comment extends Rec { int orderId, cid, userId, toUserId, type; String content; }

    static class Complaint extends Rec { int formUserId, toUserId, cid, orderId, state = 1; String content; }

    static class Feedback extends Rec { int userId; String type, content; }

    static class SysMsg extends Rec { String title, content, typeApp; }

    static class HelpTake extends Rec {
        int userId;
        double price;
        String orderNum, orderNumber, content;
    }

    static class Code { String code; long time; }

    static final Comparator<Rec> NEWEST = (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id;
    static final Random RND = new Random();

    List<User> users = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Bid> bids = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Complaint> complaints = new ArrayList<>();
    List<Feedback> feedbacks = new ArrayList<>();
    List<SysMsg> sysMsgs = new ArrayList<>();
    List<HelpTake> helpTakes = new ArrayList<>();
    Map<String, Map<String, String>> about = new HashMap<>(), contact = new HashMap<>(), banner = new HashMap<>();
    Map<String, Double> rate = new HashMap<>();

    transient Map<String, Integer> tokens = new HashMap<>();
    transient Map<String, String> wxTokens = new HashMap<>();
    transient Set<String> wxCodes = new HashSet<>();
    transient Map<String, Code> codes = new HashMap<>();
    transient Map<String, String> lastCodes = new HashMap<>();
    transient int next = 1000;
    transient String base;

    static Db load(String base) {
        Db db = StubServer.GSON.fromJson(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8), Db.class);
        db.base = base;
        return db;
    }

    int next() { return next++; }

    static long now() { return System.currentTimeMillis(); }

    <T extends Rec> T add(List<T> list, T r) {
        r.id = next();
        r.time = now();
        list.add(r);
        return r;
    }

    static <T extends Rec> T find(List<T> list, int id) {
        for (T r : list) if (r.id == id) return r;
        return null;
    }

    static <T extends Rec> T get(List<T> list, int id, String missing) {
        T r = find(list, id);
        if (r == null) throw fail("1003", missing);
        return r;
    }

    User user(int id) { return find(users, id); }

    User userBy(Function<User, String> key, String value) {
        for (User u : users) if (value.equals(key.apply(u))) return u;
        return null;
    }

    Order orderByNumber(String n) {
        for (Order o : orders) if (o.orderNumber.equals(n)) return o;
        throw fail("1003", "订单不存在");
    }

    String orderNumber() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next(); }

    String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /**
     * The code is only printed to standard output and kept in process memory, where a real
     * verification service would deliver it to the phone by SMS; codes are keyed by purpose plus
     * phone, and lastCodes keeps the newest code for each phone whatever its purpose.
     */
    void sendCode(String phone, String purpose) {
        Code c = new Code();
        c.code = String.format("%06d", RND.nextInt(1000000));
        c.time = now();
        codes.put(purpose + phone, c);
        lastCodes.put(phone, c.code);
        System.out.println("SMS code for " + phone + ": " + c.code);
    }

    void checkCode(String phone, String purpose, String code) {
        Code c = codes.get(purpose + phone);
        if (c == null || !c.code.equals(code) || now() - c.time > 10 * 60 * 1000) throw fail("1006", "验证码错误或已过期");
        codes.remove(purpose + phone);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- reply shapes ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static <T extends Rec> List<Object> page(Stream<T> s, int page, Function<T, Object> view) {
        return s.sorted(NEWEST).skip((page - 1) * 10L).limit(10).map(view).collect(Collectors.toList());
    }

    String url(String name) {
        return name == null || name.isEmpty() ? "" : base + "/img/" + name;
    }

    List<String> urls(List<String> names) { return names.stream().map(this::url).collect(Collectors.toList()); }

    Map<String, String> urls(Map<String, String> fields) {
        Map<String, String> r = new LinkedHashMap<>(fields);
        for (Map.Entry<String, String> e : r.entrySet()) if (e.getKey().startsWith("photo")) e.setValue(url(e.getValue()));
        return r;
    }

    List<Comment> received(int userId) {
        return comments.stream().filter(c -> c.toUserId == userId).collect(Collectors.toList());
    }

    double rank(int userId) {
        List<Comment> all = received(userId);
        if (all.isEmpty()) return 5.0;
        long good = all.stream().filter(c -> c.type == 1).count();
        return Math.round(10.0 * good / all.size()) / 2.0;
    }

    Address defaultAddress(int userId) {
        for (Address a : addresses) if (a.userId == userId && a.type == 1 && "1".equals(a.defaultAddress)) return a;
        return null;
    }

    Map<String, Object> userView(User u) {
        Address a = defaultAddress(u.id);
        List<Comment> got = received(u.id);
        return m("id", u.id, "phone", u.phone, "nickname", u.nickname, "name", u.name, "idCard", u.idCard,
                "head", url(u.head), "sex", u.sex, "frontPhoto", url(u.frontPhoto), "oppositePhoto", url(u.oppositePhoto),
                "audit", u.audit, "reason", u.reason, "typeNum", u.typeNum, "isBindCard", u.card == null ? 0 : 1,
                "userAddressEn", a == null ? null : address(a), "address", a == null ? null : a.address,
                "totalNum", got.size(), "praiseNum", got.stream().filter(c -> c.type == 1).count());
    }

    Map<String, Object> publicUser(User u) {
        List<Comment> got = received(u.id);
        return m("id", u.id, "nickname", u.nickname, "head", url(u.head), "sex", u.sex, "audit", u.audit,
                "typeNum", u.typeNum, "totalNum", got.size(), "praiseNum", got.stream().filter(c -> c.type == 1).count());
    }

    Map<String, Object> userMain(User u) {
        return m("id", u.id, "nickname", u.nickname, "head", url(u.head), "phone", u.phone, "ranks", rank(u.id));
    }

    Object address(Address a) {
        return m("id", a.id, "name", a.name, "phone", a.phone, "address", a.address, "defaultAddress", a.defaultAddress,
                "type", a.type, "latitude", a.latitude, "longitude", a.longitude);
    }

    Stream<Message> messagesOf(Product p) { return messages.stream().filter(w -> w.cid == p.id); }

    Stream<Bid> bidsOf(Product p) {
        return bids.stream().filter(b -> b.cid == p.id).sorted((a, b) -> Double.compare(b.price, a.price));
    }

    boolean onSale(Product p) {
        return p.type == 1 ? p.number > 0 : bidsOf(p).noneMatch(b -> b.results == 1 || b.results == 4);
    }

    String photo(Product p) { return p.photos.isEmpty() ? "" : url(p.photos.get(0)); }

    Map<String, Object> product(Product p) {
        User o = user(p.uId);
        return m("id", p.id, "uId", p.uId, "title", p.title, "content", p.content, "price", p.price, "number", p.number,
                "type", p.type, "commodityType", p.commodityType, "address", p.address, "photo", photo(p),
                "photos", urls(p.photos), "time", p.time, "messageNum", messagesOf(p).count(),
                "nickName", o.nickname, "head", url(o.head), "rank", rank(o.id), "phone", o.phone);
    }

    Map<String, Object> productDetail(Product p) {
        Map<String, Object> r = product(p);
        r.put("commodityMesEns", page(messagesOf(p), 1, this::words));
        r.put("auctionEns", bidsOf(p).map(this::bid).collect(Collectors.toList()));
        return r;
    }

    Object words(Message w) {
        User a = user(w.userId);
        return m("id", w.id, "cid", w.cid, "userId", w.userId, "toUserId", w.toUserId, "content", w.content,
                "time", w.time, "nickName", a.nickname, "head", url(a.head), "rank", rank(a.id),
                "toUserNickname", user(w.toUserId).nickname);
    }

    Object bid(Bid b) {
        return m("id", b.id, "cid", b.cid, "userId", b.userId, "price", b.price, "time", b.time, "results", b.results,
                "userMain", userMain(user(b.userId)));
    }

    Object orderIn(Order o) {
        Product p = find(products, o.cid);
        User s = user(o.sellerId);
        return m("id", o.id, "orderNumber", o.orderNumber, "cId", o.cid, "uId", s.id, "nick", s.nickname,
                "uPhone", s.phone, "cTitle", p.title, "photo", photo(p), "totalPrice", o.totalPrice, "type", o.type,
                "hidden", o.hidden, "isComments", o.isComments, "commodityType", p.commodityType, "time", o.time);
    }

    Object orderOut(Order o) {
        Product p = find(products, o.cid);
        return m("id", o.id, "orderNumber", o.orderNumber, "cId", o.cid, "uPhone", o.phone, "pickUpName", o.name,
                "pickUpAddress", o.address, "cTitle", p.title, "photo", photo(p), "totalPrice", o.totalPrice,
                "type", o.type, "time", o.time);
    }

    Object statement(Order o) {
        return m("orderNumber", o.orderNumber, "totalPrice", o.totalPrice, "title", find(products, o.cid).title, "time", o.time);
    }

    Object review(Comment c) {
        User a = user(c.userId);
        return m("id", c.id, "cid", c.cid, "orderId", c.orderId, "cTitle", find(products, c.cid).title,
                "uNickname", a.nickname, "uHead", url(a.head), "uRank", rank(a.id), "content", c.content,
                "type", c.type, "time", c.time);
    }

    Map<String, Object> complaint(Complaint c) {
        User f = user(c.formUserId), t = user(c.toUserId);
        return m("id", c.id, "content", c.content, "time", c.time, "formUserId", f.id, "formUserNickname", f.nickname,
                "formHead", url(f.head), "toUserId", t.id, "toUserNickname", t.nickname, "CHid", c.cid, "state", c.state);
    }

    Object sysMsg(SysMsg s) {
        return m("id", s.id, "title", s.title, "content", s.content, "time", s.time, "typeApp", s.typeApp);
    }
}
