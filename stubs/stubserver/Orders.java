// Part of the stub backend that stands in for the app's server: orders, refunds, ratings, complaints,
// settlement and delivery tasks.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Db.Address;
import stubserver.Db.Bid;
import stubserver.Db.Comment;
import stubserver.Db.Complaint;
import stubserver.Db.HelpTake;
import stubserver.Db.Order;
import stubserver.Db.Product;
import stubserver.Db.User;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.Db.m;
import static stubserver.Db.page;
import static stubserver.StubServer.fail;

class Orders {

    static void routes(Map<String, Route> r) {
        r.put("/commodityOrder/saveCommodityOder.do", q -> {
            User u = q.me("user.id");
            Product p = Db.get(q.db.products, q.i("commodity.id"), "商品不存在");
            if (p.uId == u.id) throw fail("1004", "不能购买自己的商品");
            Address a = Db.find(q.db.addresses, q.i("userAddress.id"));
            if (a == null || a.userId != u.id || a.type == 2) throw fail("1002", "请选择收货地址");
            int payType = q.i("payType");
            if (payType != 1 && payType != 2) throw fail("1002", "请选择支付方式");
            Order o = new Order();
            if (p.type == 1) {
                if (p.number < 1) throw fail("1005", "商品已售完");
                p.number--;
                o.totalPrice = p.price;
            } else {
                Bid b = q.db.bidsOf(p).filter(x -> x.userId == u.id && x.results == 1).findFirst().orElse(null);
                if (b == null) throw fail("1005", "您没有拍中该商品");
                b.results = 4;
                o.bidId = b.id;
                o.totalPrice = b.price;
            }
            o.orderNumber = q.db.orderNumber();
            o.buyerId = u.id;
            o.sellerId = p.uId;
            o.cid = p.id;
            o.name = a.name;
            o.phone = a.phone;
            o.address = a.address;
            q.db.add(q.db.orders, o);
            return pay(m("id", o.id, "totalPrice", o.totalPrice, "pay_type", payType, "commodityTitle", p.title,
                    "commodityContent", p.content, "address", a.address, "time", o.time), o.orderNumber);
        });
        r.put("/commodityOrder/deleteCommodityOrder.do", q -> {
            Order o = q.db.orderByNumber(q.need("orderNum", "订单不存在"));
            if (o.type != 1) throw fail("1005", "该订单不能删除");
            q.db.orders.remove(o);
            if (o.bidId != 0) Db.find(q.db.bids, o.bidId).results = 1;
            else Db.find(q.db.products, o.cid).number++;
            return "删除成功";
        });
        r.put("/commodityOrder/applicationForRefund.do", q -> {
            User u = q.me("id");
            Order o = q.db.orderByNumber(q.need("orderNum", "订单不存在"));
            if (o.buyerId != u.id) throw fail("1004", "只能处理自己的订单");
            if (o.type != 1 && o.type != 3) throw fail("1005", "该订单不能申请退款");
            if (o.settled) throw fail("1005", "该订单已结算，不能退货");
            q.need("content", "请输入退款原因");
            o.type = 4;
            return "申请成功";
        });
        r.put("/commodityOrder/sellerAgreeToRefund.do", q -> {
            refundAnswer(q).type = 5;
            return "已同意退款";
        });
        r.put("/commodityOrder/sellerRefusedToRefund.do", q -> {
            Order o = refundAnswer(q);
            q.need("content", "请输入拒绝原因");
            o.type = 6;
            return "已拒绝退款";
        });
        r.put("/commodityOrder/upadteCommodityByHidden.do", q -> {
            User u = q.me("id");
            Order o = Db.get(q.db.orders, q.i("oid"), "订单不存在");
            if (o.buyerId != u.id) throw fail("1004", "只能处理自己的订单");
            int hidden = q.i("hidden");
            if (hidden != 1 && hidden != 2) throw fail("1002", "参数错误");
            o.hidden = hidden;
            return new ArrayList<>();
        });
        r.put("/commodityOrder/getCommodityByMySell.do", q -> sold(q, q.me("id").id, 1));
        r.put("/commodityAuction/getCommodityAuctionByMySell.do", q -> sold(q, q.me("id").id, 2));
        r.put("/commodityOrder/getCommodityByHisSell.do", q -> sold(q, q.i("id"), 0));
        r.put("/commodityOrder/getCommodityByMyBuy.do", q -> bought(q, q.me("id").id, 1, false));
        r.put("/commodityAuction/getCommodityAuctionByMyBuy.do", q -> bought(q, q.me("id").id, 2, false));
        r.put("/commodityOrder/getCommodityByHisBuy.do", q -> bought(q, q.i("id"), 0, true));

        r.put("/commodityComments/saveCommodityComments.do", q -> {
            User u = q.me("user.id");
            Order o = myOrder(q, u);
            if (o.isComments != 1) throw fail("1005", "该订单已评价");
            Comment c = new Comment();
            c.type = q.i("type");
            if (c.type < 1 || c.type > 3) throw fail("1002", "请选择评价类型");
            c.content = q.need("content", "请输入评价内容");
            c.orderId = o.id;
            c.cid = o.cid;
            c.userId = u.id;
            c.toUserId = o.sellerId;
            q.db.add(q.db.comments, c);
            o.isComments = 2;
            return "评论成功";
        });
        r.put("/commodityComments/getCommodityCommentsByCid.do", q ->
                page(q.db.comments.stream().filter(c -> c.cid == q.i("cid")), q.page(), q.db::review));
        r.put("/commodityComments/getCommodityCommentsByUserId.do", q ->
                page(q.db.comments.stream().filter(c -> c.toUserId == q.i("id")), q.page(), q.db::review));

        r.put("/complaints/saveComplaintsCom.do", q -> {
            User u = q.me("userByFormUserId.id");
            Order o = myOrder(q, u);
            if (q.i("userByToUserId.id") != o.sellerId) throw fail("1002", "投诉对象不正确");
            Complaint c = new Complaint();
            c.content = q.need("content", "请输入投诉内容");
            c.formUserId = u.id;
            c.toUserId = o.sellerId;
            c.cid = o.cid;
            c.orderId = o.id;
            q.db.add(q.db.complaints, c);
            return "投诉成功";
        });
        r.put("/complaints/getComplaintsByUid.do", q -> {
            User u = q.me("id");
            if (q.page() == 1) u.seenComp = Db.now();
            return page(q.db.complaints.stream().filter(c -> c.state != 3 && (c.formUserId == u.id || c.toUserId == u.id)),
                    q.page(), q.db::complaint);
        });
        r.put("/complaints/getComplaintsRecallById.do", q -> {
            User u = q.me("id");
            Complaint c = Db.get(q.db.complaints, q.i("cid"), "投诉不存在");
            if (c.formUserId != u.id) throw fail("1004", "只能撤销自己的投诉");
            if (c.state != 1) throw fail("1005", "该投诉已处理或已撤销");
            c.state = 3;
            return "撤销成功";
        });
        r.put("/complaints/getComplaintsDetailsById.do", q -> {
            User u = q.me("id");
            Complaint c = Db.get(q.db.complaints, q.i("cid"), "投诉不存在");
            if (c.formUserId != u.id && c.toUserId != u.id) throw fail("1004", "无权查看该投诉");
            Product p = Db.find(q.db.products, c.cid);
            Map<String, Object> v = q.db.complaint(c);
            v.put("cAddress", p.address);
            v.put("cphotos", q.db.urls(p.photos));
            v.put("userMain", q.db.userMain(q.db.user(c.toUserId == u.id ? c.formUserId : c.toUserId)));
            return v;
        });

        r.put("/settlement/getSettlementRate.do", q -> {
            q.me("id");
            return m("rate", rate(q));
        });
        r.put("/settlement/waitSettlement.do", q -> {
            User u = q.me("id");
            return page(q.db.orders.stream().filter(o -> o.sellerId == u.id && o.type == 3 && !o.settled), q.page(), q.db::statement);
        });
        r.put("/settlement/alreadySettled.do", q -> {
            User u = q.me("id");
            return page(q.db.orders.stream().filter(o -> o.sellerId == u.id && o.settled), q.page(), q.db::statement);
        });
        r.put("/settlement/applicationSettlement.do", q -> {
            User u = q.me("id");
            if (!"3".equals(u.audit)) throw fail("1008", "请先完成实名认证");
            if (u.card == null) throw fail("1009", "请先绑定支付宝账户");
            List<Order> picked = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(q.need("orderNum", "请选择要结算的订单")).getAsJsonArray()) {
                Order o = q.db.orderByNumber(e.getAsString());
                if (o.sellerId != u.id || o.type != 3 || o.settled || picked.contains(o)) throw fail("1005", "订单" + o.orderNumber + "不能结算");
                picked.add(o);
            }
            if (picked.isEmpty()) throw fail("1002", "请选择要结算的订单");
            for (Order o : picked) o.settled = true;
            return "申请成功";
        });

        r.put("/helpTake/saveHelpTake.do", q -> {
            User u = q.me("user.id");
            Order o = q.db.orderByNumber(q.need("orderNumber", "订单不存在"));
            if (o.sellerId != u.id) throw fail("1004", "只能为自己卖出的订单发布任务");
            if (o.type != 1) throw fail("1005", "该订单不是等待发货状态");
            HelpTake h = new HelpTake();
            h.price = q.d("price");
            if (h.price <= 0) throw fail("1002", "请输入佣金");
            h.userId = u.id;
            h.orderNumber = o.orderNumber;
            h.orderNum = q.db.orderNumber();
            h.content = q.need("content", "请输入任务内容");
            q.need("getAddress", "请输入收货地址");
            q.need("getName", "请输入收货人");
            q.need("getPhone", "请输入收货人电话");
            q.need("setAddress", "请输入发货地址");
            q.db.add(q.db.helpTakes, h);
            return m("orderNum", h.orderNum, "price", h.price, "notify_url", "");
        });
        r.put("/helpTake/saveHelpPay.do", q -> {
            User u = q.me("id");
            String num = q.need("orderNumber", "任务不存在");
            HelpTake h = q.db.helpTakes.stream().filter(x -> x.orderNum.equals(num) && x.userId == u.id).findFirst().orElse(null);
            if (h == null) throw fail("1003", "任务不存在");
            int payType = q.i("payType");
            if (payType < 1 || payType > 3) throw fail("1002", "请选择支付方式");
            // Cash on delivery ships the order at once; an online payment ships it only once paid, which
            // the billing stand-ins never confirm.
            Order o = q.db.orderByNumber(h.orderNumber);
            if (payType == 3 && o.type == 1) o.type = 2;
            return pay(m("price", h.price, "totalPrice", h.price, "commodityTitle", h.content, "commodityContent", h.content), h.orderNum);
        });
    }

    /** Adds the order number and the fields the WeChat pay request is built from. */
    private static Object pay(Map<String, Object> v, String orderNum) {
        // The prepay id is built here from the order number instead of coming from WeChat's
        // unified-order call, and the appid, merchant id and signing key are fixed strings rather
        // than a real merchant's.
        String prepay = "wx" + orderNum, nonce = UUID.randomUUID().toString().replace("-", ""),
                time = String.valueOf(Db.now() / 1000);
        v.put("orderNum", orderNum);
        v.put("notify_url", "");
        v.put("appid", "stubserver");
        v.put("mch_id", "stubserver");
        v.put("prepay_id", prepay);
        v.put("nonce_str", nonce);
        v.put("timeStamp", time);
        v.put("sign", Db.md5("appid=stubserver&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stubserver&prepayid="
                + prepay + "&timestamp=" + time + "&key=stubserver").toUpperCase());
        return v;
    }

    private static Order refundAnswer(Req q) {
        User u = q.me("id");
        Order o = q.db.orderByNumber(q.need("orderNum", "订单不存在"));
        if (o.sellerId != u.id) throw fail("1004", "只能处理自己的订单");
        if (o.type != 4) throw fail("1005", "该订单没有退款申请");
        return o;
    }

    private static Order myOrder(Req q, User u) {
        Order o = Db.get(q.db.orders, q.i("commodityOrder.id"), "订单不存在");
        if (o.buyerId != u.id || o.cid != q.i("commodity.id")) throw fail("1004", "只能处理自己的订单");
        return o;
    }

    private static List<Object> sold(Req q, int sellerId, int productType) {
        return page(q.db.orders.stream().filter(o -> o.sellerId == sellerId
                && (productType == 0 || Db.find(q.db.products, o.cid).type == productType)), q.page(), q.db::orderOut);
    }

    private static List<Object> bought(Req q, int buyerId, int productType, boolean visibleOnly) {
        return page(q.db.orders.stream().filter(o -> o.buyerId == buyerId && (!visibleOnly || o.hidden == 1)
                && (productType == 0 || Db.find(q.db.products, o.cid).type == productType)), q.page(), q.db::orderIn);
    }

    private static double rate(Req q) {
        Double rate = q.db.rate.get(q.s("typeApp") == null ? "1" : q.s("typeApp"));
        if (rate == null) throw fail("1003", "暂无结算费率");
        return rate;
    }
}
