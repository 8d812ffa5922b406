/*
 * Sends the commodity, bidding, order, refund and settlement requests. Every method builds, or
 * takes from a view, a parameter map and posts it through BaseManager.send2server. With the map it
 * passes a ServerListener naming the reply type, so results reach the given callback, while an
 * offline device gets doWork without any request. Methods that take a UserView read its token and
 * id, so that view must be non-null. Key names vary by endpoint: some send the user as "user.id",
 * others as "id".
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.model.OrderModel;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.server.model.WaitStatementModel;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.server.model.WxOrderModel;
import com.zalvotra.transaction.server.view.OrderView;
import com.zalvotra.transaction.server.view.PublishProductView;
import com.zalvotra.transaction.server.view.UserView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  Commodity, order, refund and settlement requests
 *
 */
public class ProductManager extends BaseManager{

    public ProductManager(Context context) {
        super(context);
    }

    //发布二手商品
    public void publish(PublishProductView view,final ActivityTaskCallback<String> activityTaskCallback){
        // The map from view.getParams() is sent as returned, and this method adds no keys of its
        // own. By contrast, updateCommodityDetails builds its map field by field from the view's
        // getters.
        Map<String,String> maps = view.getParams();
        send2server("/commodity/saveCommodity.do", maps, new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //商品详情
    public void getProductDetails(int id,final ActivityTaskCallback<ProductModel> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // The commodity id travels as a decimal string; for example, 42 becomes "42".
        maps.put("id",id+"");
        send2server("/commodity/commodityDetails.do", maps, new ServerListener<ProductModel>(ProductModel.class,activityTaskCallback){

        });
    }

    //获取商品相关留言
    public void getCommodityMessageByPage(int cid,int page,final ActivityTaskCallback<List<WordsModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // The commodity id argument cid is sent under the key "id", next to the page number.
        maps.put("id",cid+"");
        maps.put("page",page+"");
        send2server("/commodity/getCommodityMessageByPage.do", maps, new ServerListener<List<WordsModel>>(new TypeToken<List<WordsModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //商品分类
    public void getCommodityByGoods(int page,String search,String address,int type,final ActivityTaskCallback<List<ProductModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("page",page+"");
        // "" + search turns a null into the string "null", so the "search" and "address" keys are
        // always present.
        maps.put("search","" + search);
        maps.put("address",""+address);
        // type is an int, so 0 is sent as "0" rather than left out.
        maps.put("type",""+type);
        send2server("/commodity/getCommodityByGoods.do", maps, new ServerListener<List<ProductModel>>(new TypeToken<List<ProductModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //竞拍
    public void saveCommodityAuction(UserView userView,int cid,String price,final ActivityTaskCallback<String> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // The bidder is identified by "token" and "user.id", and the commodity by "commodity.id".
        // The price is passed through as the caller's string, not reformatted.
        maps.put("token",userView.getToken());
        maps.put("user.id",userView.getId()+"");
        maps.put("commodity.id",cid+"");
        maps.put("price",price);
        // TypeToken<String> yields the same Type as String.class, so this reply is handled like
        // the other String requests.
        send2server("/commodityAuction/saveCommodityAuction.do", maps, new ServerListener<String>(new TypeToken<String>(){}.getType(),activityTaskCallback){

        });
    }

    /**
     *
     * @param orderView  Include all the parameters required (token, user id, commodity id, address id, total amount, payment method)
     * @param activityTaskCallback The result returned by the server
     */
    //支付宝购买
    public void saveCommodityOrderAli(OrderView orderView,final ActivityTaskCallback<OrderModel> activityTaskCallback){
        // saveCommodityOrderAli and saveCommodityOrderWx build identical maps and post to the same
        // endpoint. Only the model the reply is parsed into differs: OrderModel here, WxOrderModel
        // there.
        Map<String, String> map = new HashMap<>();
        map.put("token", orderView.getToken());
        map.put("user.id", orderView.getUserId() + "");
        map.put("commodity.id", orderView.getCommodityId() + "");
        map.put("userAddress.id", orderView.getAddressId() + "");
        // "number" is always "1"; no field of orderView can change it.
        map.put("number",1+"");
        map.put("totalPrice", orderView.getTotalPrice());
        map.put("payType", orderView.getPayType());
        send2server("/commodityOrder/saveCommodityOder.do", map, new ServerListener<OrderModel>(OrderModel.class, activityTaskCallback){

        });
    }

    /**
     *
     * @param orderView  Include all the parameters required (token, user id, commodity id, address id, total amount, payment method)
     * @param activityTaskCallback The result returned by the server
     */
    //微信购买
    public void saveCommodityOrderWx(OrderView orderView,final ActivityTaskCallback<WxOrderModel> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        // totalPrice and payType come from orderView already as strings and are sent unchanged.
        // The ids are joined to "" first.
        map.put("token",orderView.getToken());
        map.put("user.id",orderView.getUserId()+"");
        map.put("commodity.id",orderView.getCommodityId()+"");
        map.put("userAddress.id",orderView.getAddressId()+"");
        map.put("number",1+"");
        map.put("totalPrice",orderView.getTotalPrice());
        map.put("payType",orderView.getPayType());
        send2server("/commodityOrder/saveCommodityOder.do", map, new ServerListener<WxOrderModel>(WxOrderModel.class,activityTaskCallback){

        });
    }

    //待结算
    public void waitSettlement(UserView userView,int page,final ActivityTaskCallback<List<WaitStatementModel>> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        map.put("token", userView.getToken());
        map.put("id", userView.getId() + "");
        // page is not checked, so 0 or a negative value is sent as given; for example, -1 becomes
        // "-1".
        map.put("page", page+"");
        send2server("/settlement/waitSettlement.do", map, new ServerListener<List<WaitStatementModel>>(new TypeToken<List<WaitStatementModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //已结算
    public void alreadySettled(UserView userView,int page,final ActivityTaskCallback<List<WaitStatementModel>> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        map.put("token", userView.getToken());
        map.put("id", userView.getId() + "");
        map.put("page", page+"");
        // Only this path differs from waitSettlement; the keys and the List<WaitStatementModel>
        // reply type are the same.
        send2server("/settlement/alreadySettled.do", map, new ServerListener<List<WaitStatementModel>>(new TypeToken<List<WaitStatementModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //结算申请
    public void applicationSettlement(UserView userView, String orderNum, double totalPrice, double price, final ActivityTaskCallback<String> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        map.put("token",userView.getToken());
        // Here the user id goes under "id", not "user.id" as in saveCommodityAuction.
        map.put("id",userView.getId()+"");
        // The argument totalPrice is sent as "totalPrice" and price as "price". Doubles are formatted
        // by concatenation, so 12.5 becomes "12.5", 10 becomes "10.0" and 1e7 becomes "1.0E7".
        map.put("totalPrice",totalPrice+"");
        // orderNum is stored as given, so a null stays a null map value rather than becoming the
        // string "null" the way the concatenated fields do.
        map.put("orderNum",orderNum);
        map.put("price",price+"");
        send2server("/settlement/applicationSettlement.do",map,new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //申请退款
    public void applicationForRefund(UserView userView,String orderNum,double price,String content,final ActivityTaskCallback<String> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        map.put("token", userView.getToken());
        map.put("id", userView.getId() + "");
        // The price argument goes under "totalPrice", and a refund request has no separate "price"
        // key, unlike applicationSettlement.
        map.put("totalPrice", price+"");
        map.put("orderNum", orderNum);
        map.put("content",content);
        send2server("/commodityOrder/applicationForRefund.do",map,new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //卖家同意退货
    public void sellerAgreeToRefund(UserView userView,String orderNum,final ActivityTaskCallback<String> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        map.put("token", userView.getToken());
        // Only token, id and orderNum are sent, with no content key, unlike sellerRefusedToRefund.
        map.put("id", userView.getId()+"");
        map.put("orderNum",orderNum);
        send2server("/commodityOrder/sellerAgreeToRefund.do",map,new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //不同意退货
    public void sellerRefusedToRefund(UserView userView,String orderNum,String content,final ActivityTaskCallback<String> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        map.put("token",userView.getToken());
        map.put("id", userView.getId()+"");
        // content + "" turns a null content into the string "null", so the "content" key is always
        // present.
        map.put("content",content + "");
        map.put("orderNum",orderNum);
        send2server("/commodityOrder/sellerRefusedToRefund.do",map,new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //删除订单
    public void deleteCommodityOrder(String orderNum,final ActivityTaskCallback<String> activityTaskCallback){
        Map<String, String> map = new HashMap<>();
        // Only the order number is sent; no token or user id is added to this request.
        map.put("orderNum",orderNum);
        send2server("/commodityOrder/deleteCommodityOrder.do",map,new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //我的商家修改
    public void updateCommodityDetails(String cid,PublishProductView view,final ActivityTaskCallback<String> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // cid is a String here and is sent as it is under "id". The user id, title, price, number
        // and token all come from the view's getters.
        maps.put("id",cid);
        maps.put("user.id", view.getUserId());
        maps.put("title",view.getTitle());
        maps.put("content",view.getContent());
        maps.put("price",view.getPrice());
        maps.put("number",view.getNumber());
        maps.put("token",view.getToken());
        send2server("/commodity/updateCommodityDetails.do", maps, new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

}
