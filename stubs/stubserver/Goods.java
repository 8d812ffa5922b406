// Part of the stub backend that stands in for the app's server: products, their messages and auction bids.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.Db.Bid;
import stubserver.Db.Message;
import stubserver.Db.Product;
import stubserver.Db.User;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.Db.m;
import static stubserver.Db.page;
import static stubserver.StubServer.fail;

class Goods {

    static void routes(Map<String, Route> r) {
        r.put("/commodity/saveCommodity.do", q -> {
            User u = q.me("user.id");
            if (!"3".equals(u.audit)) throw fail("1008", "请先完成实名认证");
            Product p = new Product();
            edit(q, p);
            p.type = q.i("type");
            if (p.type != 1 && p.type != 2) throw fail("1002", "请选择商品类型");
            if (p.type == 2) p.number = 1;
            p.address = q.need("address", "请选择地址");
            p.latitude = q.s("latitude");
            p.longitude = q.s("longitude");
            String images = q.s("images");
            if (images != null) {
                for (JsonElement e : JsonParser.parseString(images).getAsJsonArray()) {
                    if (!e.getAsString().trim().isEmpty()) p.photos.add(q.srv.saveImage(e.getAsString()));
                }
            }
            q.db.add(q.db.products, p).uId = u.id;
            return "发布成功";
        });
        r.put("/commodity/updateCommodityDetails.do", q -> {
            User u = q.me("user.id");
            Product p = Db.get(q.db.products, q.i("id"), "商品不存在");
            if (p.uId != u.id) throw fail("1004", "只能修改自己发布的商品");
            edit(q, p);
            if (p.type == 2) p.number = 1;
            return "修改成功";
        });
        r.put("/commodity/commodityDetails.do", q -> q.db.productDetail(Db.get(q.db.products, q.i("id"), "商品不存在")));
        r.put("/commodity/getCommodityByPage.do", q -> page(search(q, q.db.products.stream().filter(q.db::onSale)), q.page(), q.db::product));
        r.put("/commodity/getCommodityByGoods.do", q -> {
            String address = q.s("address");
            Stream<Product> s = q.db.products.stream().filter(p -> q.db.onSale(p) && p.type == q.i("type")
                    && (address == null || p.address.contains(address)));
            return page(search(q, s), q.page(), q.db::product);
        });
        r.put("/commodity/getCommodityByMySend.do", q -> {
            User u = q.me("id");
            return page(q.db.products.stream().filter(p -> p.uId == u.id), q.page(), q.db::product);
        });
        r.put("/commodityOrder/getCommodityByHisSelling.do", q ->
                page(q.db.products.stream().filter(p -> p.uId == q.i("id") && q.db.onSale(p)), q.page(), q.db::product));

        r.put("/commodityMessage/saveCommodityMessage.do", q -> {
            User u = q.me("userByUserId.id");
            Product p = Db.get(q.db.products, q.i("commodity.id"), "商品不存在");
            Message w = new Message();
            w.content = q.need("content", "请先输入内容！");
            w.cid = p.id;
            w.toUserId = p.uId;
            q.db.add(q.db.messages, w).userId = u.id;
            return "留言成功";
        });
        r.put("/commodity/getCommodityMessageByPage.do", q ->
                page(q.db.messagesOf(Db.get(q.db.products, q.i("id"), "商品不存在")), q.page(), q.db::words));
        r.put("/commodityMessage/myCommodityMessage.do", q -> {
            User u = q.me("id");
            if (q.page() == 1) u.seenMsg = Db.now();
            return page(q.db.messages.stream().filter(w -> w.userId == u.id || w.toUserId == u.id), q.page(), q.db::words);
        });

        r.put("/commodityAuction/saveCommodityAuction.do", q -> {
            User u = q.me("user.id");
            Product p = Db.get(q.db.products, q.i("commodity.id"), "商品不存在");
            if (p.type != 2 || !q.db.onSale(p)) throw fail("1005", "该拍卖已结束");
            if (p.uId == u.id) throw fail("1004", "不能给自己拍卖的商品出价！");
            double price = q.d("price");
            if (price < p.price) throw fail("1002", "出价不能低于起拍价");
            Bid b = q.db.bidsOf(p).filter(x -> x.userId == u.id).findFirst().orElse(null);
            if (b == null) {
                b = q.db.add(q.db.bids, new Bid());
                b.cid = p.id;
                b.userId = u.id;
            }
            b.price = price;
            b.time = Db.now();
            return "出价成功";
        });
        r.put("/commodityAuction/updateCommodityAuctionResults.do", q -> {
            User u = q.me("id");
            Product p = Db.get(q.db.products, q.i("cid"), "商品不存在");
            if (p.uId != u.id) throw fail("1004", "只能处理自己发起的拍卖");
            Bid chosen = Db.get(q.db.bids, q.i("oid"), "出价不存在");
            if (chosen.cid != p.id) throw fail("1002", "出价不存在");
            if (!q.db.onSale(p)) throw fail("1005", "已经选择过买家");
            q.db.bidsOf(p).forEach(b -> b.results = b == chosen ? 1 : 3);
            return "选择成功";
        });
        r.put("/commodityAuction/getCommodityAuctionByPage.do", q -> {
            q.me("id");
            Product p = Db.get(q.db.products, q.i("cid"), "商品不存在");
            return q.db.bidsOf(p).skip((q.page() - 1) * 10L).limit(10).map(q.db::bid).collect(Collectors.toList());
        });
        r.put("/commodityAuction/getCommodityAuctionByMyLaunch.do", q -> {
            User u = q.me("id");
            return page(q.db.products.stream().filter(p -> p.uId == u.id && p.type == 2), q.page(),
                    p -> m("id", p.id, "title", p.title, "photo", q.db.photo(p), "price", p.price, "auctionNum", q.db.bidsOf(p).count()));
        });
        r.put("/commodityAuction/getCommodityAuctionByLaunchDetail.do", q -> {
            q.me("id");
            Product p = Db.get(q.db.products, q.i("cid"), "商品不存在");
            Map<String, Object> v = q.db.productDetail(p);
            v.put("auctionNum", q.db.bidsOf(p).count());
            return v;
        });
        r.put("/commodityAuction/getCommodityAuctionByMyJoin.do", q -> {
            User u = q.me("id");
            return page(q.db.bids.stream().filter(b -> b.userId == u.id), q.page(), b -> {
                Product p = Db.find(q.db.products, b.cid);
                return m("id", p.id, "caId", b.id, "title", p.title, "photo", q.db.photo(p), "price", p.price,
                        "caPrice", b.price, "auctionNum", q.db.bidsOf(p).count(), "results", b.results);
            });
        });
        r.put("/commodityAuction/getCommodityAuctionByJoinDetail.do", q -> {
            User u = q.me("id");
            Bid b = Db.find(q.db.bids, q.i("cid"));
            if (b == null || b.userId != u.id) throw fail("1003", "出价不存在");
            Product p = Db.find(q.db.products, b.cid);
            return m("id", p.id, "caId", b.id, "userMain", q.db.userMain(q.db.user(p.uId)), "photo", q.db.photo(p),
                    "content", p.content, "address", p.address, "time", p.time, "price", p.price, "caPrice", b.price);
        });
    }

    private static void edit(Req q, Product p) {
        p.title = q.need("title", "请输入商品名称");
        p.content = q.need("content", "请输入商品描述");
        p.price = q.d("price");
        if (p.price <= 0) throw fail("1002", "请输入正确的价格");
        p.number = q.i("number");
        if (p.number < 1) throw fail("1002", "请填写库存");
    }

    private static Stream<Product> search(Req q, Stream<Product> s) {
        String key = q.s("search");
        return key == null ? s : s.filter(p -> p.title.contains(key) || p.content.contains(key));
    }
}
