/*
 * Builds and sends the form requests this app makes to its server for login and registration,
 * verification codes, profile edits, addresses, listings, auctions, orders, comments, complaints,
 * item messages, errand orders and their payment, third-party login and the fee rate. Each public
 * method puts its arguments into a fresh HashMap of string fields, turning ints into text by
 * string concatenation. It then hands that map, a server path and a new ServerListener to the
 * inherited send2server. The listener is given either a Class or a Gson TypeToken Type naming the
 * expected reply, and carries the caller's ActivityTaskCallback, through which any result comes
 * back. The class keeps no fields, so calls share no state and need no order; callers carry the
 * token and id from a UserView from one call to the next.
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.model.AddressModel;
import com.zalvotra.transaction.server.model.AuctionModel;
import com.zalvotra.transaction.server.model.BankCardModel;
import com.zalvotra.transaction.server.model.ComplaintDetailModel;
import com.zalvotra.transaction.server.model.OrderWlModel;
import com.zalvotra.transaction.server.model.OwnerLaunchProductModel;
import com.zalvotra.transaction.server.model.ProductInPutModel;
import com.zalvotra.transaction.server.model.ProductJoinDetailModel;
import com.zalvotra.transaction.server.model.ProductJoinModel;
import com.zalvotra.transaction.server.model.ProductLaunchModel;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.server.model.ProductOutPutModel;
import com.zalvotra.transaction.server.model.RateModel;
import com.zalvotra.transaction.server.model.ReviewModel;
import com.zalvotra.transaction.server.model.WXModel;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.server.model.WxOrderModel;
import com.zalvotra.transaction.server.view.OrderWlView;
import com.zalvotra.transaction.server.view.PublishWlView;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.Md5Util;
import com.zalvotra.transaction.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; every method returns void, so callers must not expect a value
 * back and should read the outcome only from the callback they pass in.
 */
public class UserManager extends BaseManager
{
    public UserManager(Context context)
    {
        // The Context goes straight to BaseManager; nothing in this class reads it again.
        super(context);
    }

    public void getLoginUser(UserView userView, ActivityTaskCallback<UserView> callback)
    {
        // Login sends only the phone and the hashed password taken from userView; the reply is
        // parsed as a UserView for the callback, and this method itself never writes into
        // userView.
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", userView.getPhone());
        // The password is passed through Md5Util.md5 before it goes into the map, so the field
        // holds the digest; register and forgetPassword hash the same way, so all three send the
        // password in one form.
        param.put("password", Md5Util.md5(userView.getPassword()));
        // The empty braces make an anonymous subclass of ServerListener with no overrides; the
        // class literal passed to its constructor names UserView as the reply type, the pattern
        // every single-object call below repeats.
        send2server("/user/appLogin.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    public void exitLoginByUserId(UserView userView, ActivityTaskCallback<UserView> callback)
    {
        // Logout names the session by both the token and the numeric id; the int id becomes text
        // through + "", so an id of 42 is sent as "42".
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", userView.getToken());
        param.put("id", userView.getId() + "");
        send2server("/user/exitLoginByUserId.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    public void getIdentifyCode(String phone, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        // Unlike sendUpdateCode, this request also sends typeApp set to "1"; the phone goes as
        // given, with no format check in this method.
        param.put("typeApp", "1");
        param.put("phone", phone);
        send2server("/alidayuCode/sendRegisterCode.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void forgetPassword(String phone, String password, String code, ActivityTaskCallback<String> callback)
    {

        // The new password is hashed exactly as in getLoginUser, while the verification code is
        // sent as plain text alongside it.
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);
        param.put("password", Md5Util.md5(password));
        param.put("code", code);
        send2server("/user/forgetPassword.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void sendUpdateCode(String phone, ActivityTaskCallback<String> callback)
    {
        // Sends only the phone, to a different code path than getIdentifyCode, and without the
        // typeApp field.
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);
        send2server("/alidayuCode/sendUpdateCode.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void register(UserView user, ActivityTaskCallback<UserView> callback)
    {
        // Six fields are copied from user; HashMap accepts null values, so any getter that returns
        // null leaves a null entry in the map rather than failing here.
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", user.getPhone());
        param.put("password", Md5Util.md5(user.getPassword()));
        param.put("code", user.getCode());
        param.put("name", user.getName());
        param.put("idCard", user.getIdCard());
        param.put("nickname", user.getNickname());
        send2server("/user/appRegister.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    public void getUserInfo(String token, int userId, ActivityTaskCallback<UserView> callback)
    {
        // Takes the token and id as loose arguments instead of a UserView; the reply is parsed
        // into a new UserView for the callback.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        send2server("/user/getUserMessageById.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    public void updateUserNick(String token, int userId, String nickName, ActivityTaskCallback<String> callback)
    {
        // The four single-field profile updates (nickname, head, phone, sex) share one shape:
        // token, id, then the one new value under its own key, with the reply read as a plain
        // String.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("nickname", nickName);
        send2server("/user/updateUserNickname.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void updateUserHead(String token, int userId, String head, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        // head is sent as whatever string the caller supplies; this method does not upload
        // anything itself.
        param.put("head", head);
        send2server("/user/updateUserHead.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void updateUserPhone(String token, int userId, String phone, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("phone", phone);
        send2server("/user/updateUserPhone.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void updateUserSexById(String token, int userId, String sex, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        // sex is a String passed through unchanged, so the caller decides its encoding.
        param.put("sex", sex);
        send2server("/user/updateUserSexById.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void getUserAddressByUserId(String token, int userId, ActivityTaskCallback<List<AddressModel>> callback)
    {
        // The user's addresses come back as a JSON list, so a Type is needed rather than a Class.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        send2server("/userAddress/getUserAddressByUserId.do", param,
                new ServerListener<List<AddressModel>>(new TypeToken<List<AddressModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void updateDefaultAddressById(UserView user, int id, ActivityTaskCallback<String> callback)
    {
        // Here the parameter id is the address, sent as cid, while the user's own id goes under
        // id; type is fixed at "1".
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("cid", id + "");
        param.put("type", "1");
        send2server("/userAddress/updatedeFaultAddressById.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void saveUserAddressById(UserView user, AddressModel addressModel, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        // Address calls use two key layouts: save and update send the user under user.id and the
        // address under id, while default and delete send the user under id and the address under
        // cid.
        param.put("user.id", user.getId() + "");
        param.put("address", addressModel.getAddress());
        param.put("name", addressModel.getName());
        param.put("phone", addressModel.getPhone());
        // Latitude and longitude are constant strings rather than values from addressModel;
        // updateUserAddressById sends the same pair.
        param.put("latitude", "724");
        param.put("longitude", "543");
        send2server("/userAddress/saveUserAddressById.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void deleteUserAddress(UserView user, int id, ActivityTaskCallback<String> callback)
    {
        // Same key layout as updateDefaultAddressById, without the type field.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("cid", id + "");
        send2server("/userAddress/deleteUserAddress.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void updateUserAddressById(UserView user, AddressModel addressModel, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("user.id", user.getId() + "");
        // addressModel.getId() names which saved address the remaining fields belong to; its other
        // fields are copied as in saveUserAddressById.
        param.put("id", addressModel.getId() + "");
        param.put("address", addressModel.getAddress());
        param.put("name", addressModel.getName());
        param.put("phone", addressModel.getPhone());
        param.put("latitude", "724");
        param.put("longitude", "543");
        send2server("/userAddress/updateUserAddressById.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }


    public void getCommodityByMySend(String token, int userId, int page, ActivityTaskCallback<List<ProductModel>> callback)
    {
        // Paged list of the caller's own items; page is turned into text as given, so the caller
        // decides where numbering starts.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodity/getCommodityByMySend.do", param,
                new ServerListener<List<ProductModel>>(new TypeToken<List<ProductModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityByHisSelling(int userId, int page, ActivityTaskCallback<List<ProductModel>> callback)
    {
        // Sends no token, only the other user's id and page, like getCommodityByHisSell,
        // getCommodityByHisBuy, getCommodityCommentsByUserId, getCommodityMessageByPage and
        // getUserById.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityOrder/getCommodityByHisSelling.do", param,
                new ServerListener<List<ProductModel>>(new TypeToken<List<ProductModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityAuctionByMyLaunch(String token, int userId, int page, ActivityTaskCallback<List<ProductLaunchModel>> callback)
    {
        // Auctions the caller started, parsed as a list of ProductLaunchModel; the detail for one
        // of them is fetched by getCommodityAuctionByLaunchDetail.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityAuction/getCommodityAuctionByMyLaunch.do", param,
                new ServerListener<List<ProductLaunchModel>>(new TypeToken<List<ProductLaunchModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityAuctionByMyJoin(String token, int userId, int page, ActivityTaskCallback<List<ProductJoinModel>> callback)
    {
        // Auctions the caller joined, parsed as a list of ProductJoinModel;
        // getCommodityAuctionByJoinDetail fetches one of them.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityAuction/getCommodityAuctionByMyJoin.do", param,
                new ServerListener<List<ProductJoinModel>>(new TypeToken<List<ProductJoinModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityAuctionByJoinDetail(UserView user, int caId, ActivityTaskCallback<ProductJoinDetailModel> callback)
    {
        // caId is sent under cid, the same key the other single-item calls use, while id stays the
        // caller's user id.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("cid", caId + "");
        send2server("/commodityAuction/getCommodityAuctionByJoinDetail.do", param,
                new ServerListener<ProductJoinDetailModel>(ProductJoinDetailModel.class, callback)
                {
                });
    }

    public void getCommodityAuctionByPage(UserView user, int cid, int page, ActivityTaskCallback<List<AuctionModel>> callback)
    {
        // Paged auction entries for the one item named by cid, parsed as a list of AuctionModel.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("cid", cid + "");
        param.put("page", page + "");
        send2server("/commodityAuction/getCommodityAuctionByPage.do", param,
                new ServerListener<List<AuctionModel>>(new TypeToken<List<AuctionModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityByMySell(String token, int uId, int page, ActivityTaskCallback<List<ProductOutPutModel>> callback)
    {
        // Same fields and reply type as getCommodityAuctionByMySell; the two differ only in path,
        // commodityOrder here and commodityAuction there.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", uId + "");
        param.put("page", page + "");
        send2server("/commodityOrder/getCommodityByMySell.do", param,
                new ServerListener<List<ProductOutPutModel>>(new TypeToken<List<ProductOutPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityAuctionByMySell(String token, int uId, int page, ActivityTaskCallback<List<ProductOutPutModel>> callback)
    {
        // Auction-side twin of getCommodityByMySell, with identical fields and the same
        // ProductOutPutModel list reply.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", uId + "");
        param.put("page", page + "");
        send2server("/commodityAuction/getCommodityAuctionByMySell.do", param,
                new ServerListener<List<ProductOutPutModel>>(new TypeToken<List<ProductOutPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityByHisSell(int userId, int page, ActivityTaskCallback<List<ProductOutPutModel>> callback)
    {
        // No token; the other user's sold items, parsed like getCommodityByMySell.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityOrder/getCommodityByHisSell.do", param,
                new ServerListener<List<ProductOutPutModel>>(new TypeToken<List<ProductOutPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityByMyBuy(String token, int userId, int page, ActivityTaskCallback<List<ProductInPutModel>> callback)
    {
        // Bought orders, parsed as a list of ProductInPutModel; getCommodityAuctionByMyBuy is the
        // auction-side twin with the same fields.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityOrder/getCommodityByMyBuy.do", param,
                new ServerListener<List<ProductInPutModel>>(new TypeToken<List<ProductInPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void updateCommodityByHidden(String token, int userId, int oid, int isHidden, ActivityTaskCallback<List<ProductInPutModel>> callback)
    {
        // oid names the order and isHidden is sent as text, so 1 becomes "1"; the reply is read
        // with the same List<ProductInPutModel> type as getCommodityByMyBuy.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("oid", oid + "");
        param.put("hidden", isHidden + "");
        send2server("/commodityOrder/upadteCommodityByHidden.do", param,
                new ServerListener<List<ProductInPutModel>>(new TypeToken<List<ProductInPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityAuctionByMyBuy(String token, int userId, int page, ActivityTaskCallback<List<ProductInPutModel>> callback)
    {
        // Auction-side twin of getCommodityByMyBuy, with identical fields and reply type.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityAuction/getCommodityAuctionByMyBuy.do", param,
                new ServerListener<List<ProductInPutModel>>(new TypeToken<List<ProductInPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityAuctionByLaunchDetail(UserView userView, int cid, ActivityTaskCallback<OwnerLaunchProductModel> callback)
    {
        // One started auction by cid, parsed into a single OwnerLaunchProductModel.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", userView.getToken());
        param.put("id", userView.getId() + "");
        param.put("cid", cid + "");
        send2server("/commodityAuction/getCommodityAuctionByLaunchDetail.do", param,
                new ServerListener<OwnerLaunchProductModel>(OwnerLaunchProductModel.class, callback)
                {
                });
    }

    public void updateCommodityAuctionResults(UserView userView, int cid, int auctionId, ActivityTaskCallback<String> callback)
    {
        // cid names the item and auctionId is sent under oid; the reply is read as a plain String.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", userView.getToken());
        param.put("id", userView.getId() + "");
        param.put("cid", cid + "");
        param.put("oid", auctionId + "");
        send2server("/commodityAuction/updateCommodityAuctionResults.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void getCommodityByHisBuy(int userId, int page, ActivityTaskCallback<List<ProductInPutModel>> callback)
    {
        // No token; the other user's bought items, parsed like getCommodityByMyBuy.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityOrder/getCommodityByHisBuy.do", param,
                new ServerListener<List<ProductInPutModel>>(new TypeToken<List<ProductInPutModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityCommentsByCid(UserView user, int cid, int page, ActivityTaskCallback<List<ReviewModel>> callback)
    {
        // Paged reviews of the item named by cid, sent with the caller's token and id.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("cid", cid + "");
        param.put("page", page + "");
        send2server("/commodityComments/getCommodityCommentsByCid.do", param,
                new ServerListener<List<ReviewModel>>(new TypeToken<List<ReviewModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void saveCommodityComments(UserView user, String content, int id, int type, int orderId, ActivityTaskCallback<String> callback)
    {
        Map<String, String> param = new HashMap<String, String>();
        // Values here are built as "" + x; for ints this gives the same text as x + "", but a null
        // token becomes the four-letter string "null" instead of a null map entry.
        param.put("token", "" + user.getToken());
        // The dotted keys user.id, commodity.id and commodityOrder.id carry the reviewer, the item
        // and the order, and type is turned into text as given.
        param.put("user.id", "" + user.getId());
        param.put("content", content);
        param.put("commodity.id", "" + id);
        param.put("type", "" + type);
        param.put("commodityOrder.id", "" + orderId);
        send2server("/commodityComments/saveCommodityComments.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void saveComplaintsCom(UserView user, String content, int id, int userId, int orderId, ActivityTaskCallback<String> callback)
    {
        // The complaint names two users: the caller under userByFormUserId.id and userId under
        // userByToUserId.id, plus the item and the order.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", "" + user.getToken());
        param.put("userByFormUserId.id", "" + user.getId());
        param.put("content", content);
        param.put("commodity.id", "" + id);
        param.put("userByToUserId.id", "" + userId);
        param.put("commodityOrder.id", "" + orderId);
        send2server("/complaints/saveComplaintsCom.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void getComplaintsRecallById(UserView user, int id, ActivityTaskCallback<String> callback)
    {
        // Withdraws a complaint by its id, sent under cid; the reply is a plain String.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", "" + user.getToken());
        param.put("id", "" + user.getId());
        param.put("cid", "" + id);
        send2server("/complaints/getComplaintsRecallById.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void getComplaintsDetailsById(UserView user, int id, ActivityTaskCallback<ComplaintDetailModel> callback)
    {
        // Same fields as getComplaintsRecallById, with the reply parsed into a
        // ComplaintDetailModel.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", "" + user.getToken());
        param.put("id", "" + user.getId());
        param.put("cid", "" + id);
        send2server("/complaints/getComplaintsDetailsById.do", param,
                new ServerListener<ComplaintDetailModel>(ComplaintDetailModel.class, callback)
                {
                });
    }

    public void saveCommodityMessage(UserView user, String content, int id, int userId, ActivityTaskCallback<String> callback)
    {
        // The sender goes under userByUserId.id, unlike the userByFormUserId.id key that
        // saveComplaintsCom uses, and userId names the recipient.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", "" + user.getToken());
        param.put("userByUserId.id", "" + user.getId());
        param.put("content", content);
        param.put("commodity.id", "" + id);
        param.put("userByToUserId.id", "" + userId);
        send2server("/commodityMessage/saveCommodityMessage.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void getCommodityMessageByPage(int cid, int page, ActivityTaskCallback<List<WordsModel>> callback)
    {
        // No token; the item's id cid goes under the key id, not cid, for the paged message list.
        Map<String, String> param = new HashMap<String, String>();

        param.put("id", cid + "");
        param.put("page", page + "");
        send2server("/commodity/getCommodityMessageByPage.do", param,
                new ServerListener<List<WordsModel>>(new TypeToken<List<WordsModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getCommodityCommentsByUserId(int userId, int page, ActivityTaskCallback<List<ReviewModel>> callback)
    {
        // No token; reviews of the user given by userId, paged, parsed like
        // getCommodityCommentsByCid.
        Map<String, String> param = new HashMap<String, String>();

        param.put("id", userId + "");
        param.put("page", page + "");
        send2server("/commodityComments/getCommodityCommentsByUserId.do", param,
                new ServerListener<List<ReviewModel>>(new TypeToken<List<ReviewModel>>()
                {
                }.getType(), callback)
                {
                });
    }

    public void getUserById(int userId, ActivityTaskCallback<UserView> callback)
    {
        // No token; fetches a user by id, parsed as a UserView like the login reply.
        Map<String, String> param = new HashMap<String, String>();

        param.put("id", userId + "");
        send2server("/user/getUserById.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    public void updateIDCodePhoto(UserView user, ActivityTaskCallback<String> callback)
    {
        // Sends the front and opposite photo strings already held in user; this method uploads
        // nothing itself.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("frontPhoto", user.getFrontPhoto());
        param.put("oppositePhoto", user.getOppositePhoto());
        send2server("/user/updateIDCodePhoto.do", param,
                new ServerListener<String>(String.class, callback)
                {
                });
    }

    public void getBankCard(UserView user, ActivityTaskCallback<BankCardModel> callback)
    {
        // The caller's bank card, parsed into a single BankCardModel.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        send2server("/account/getBankCard.do", param,
                new ServerListener<BankCardModel>(BankCardModel.class, callback)
                {
                });
    }

    public void saveHelpTake(PublishWlView view, ActivityTaskCallback<OrderWlModel> callback)
    {
        // The whole field map comes from PublishWlView.getParams() and is sent as given; unlike
        // most calls, no token or id is added here.
        Map<String, String> param = view.getParams();

        send2server("/helpTake/saveHelpTake.do", param,
                new ServerListener<OrderWlModel>(OrderWlModel.class, callback)
                {
                });
    }

    public void saveHelpPayAli(OrderWlView view, ActivityTaskCallback<OrderWlModel> callback)
    {
        // Builds the payment fields from an OrderWlView; every value is already a String from the
        // view, so none are converted here.
        Map<String, String> param = new HashMap<>();
        param.put("id", view.getUserId());
        param.put("price", view.getPrice());
        param.put("orderNumber", view.getOrderNumber());
        param.put("token", view.getToken());
        param.put("payType", view.getPayType());

        // Reply is parsed into an OrderWlModel.
        send2server("/helpTake/saveHelpPay.do", param,
                new ServerListener<OrderWlModel>(OrderWlModel.class, callback)
                {
                });
    }

    public void saveHelpPayWx(OrderWlView view, ActivityTaskCallback<WxOrderModel> callback)
    {
        // Same path and the same five fields as saveHelpPayAli; the method the caller chooses
        // decides whether the reply is parsed into WxOrderModel or OrderWlModel, whatever payType
        // holds.
        Map<String, String> param = new HashMap<>();
        param.put("id", view.getUserId());
        param.put("price", view.getPrice());
        param.put("orderNumber", view.getOrderNumber());
        param.put("token", view.getToken());
        param.put("payType", view.getPayType());
        send2server("/helpTake/saveHelpPay.do", param,
                new ServerListener<WxOrderModel>(WxOrderModel.class, callback)
                {
                });
    }

    public void weixinLogin(String code, ActivityTaskCallback<WXModel> callback)
    {

        // The fields follow the OAuth 2.0 authorization-code exchange: app id and secret from
        // WXEntryActivity constants, the code received by the caller, and grant_type fixed to
        // authorization_code.
        Map<String, String> param = new HashMap<>();

        param.put("appid", WXEntryActivity.APP_ID);
        param.put("secret", WXEntryActivity.APP_SECRET);
        param.put("code", code);
        param.put("grant_type", "authorization_code");
        // This uses the send2server overload with no path, so where the request goes is decided
        // inside BaseManager rather than in this method; the reply is parsed as a WXModel.
        send2server(param,
                new ServerListener<WXModel>(WXModel.class, callback)
                {
                });
    }

    public void wxLogin(String access_token, String openid, ActivityTaskCallback<UserView> callback)
    {

        // Sends a third-party access_token and openid to the app's own login path, and the reply
        // is parsed as a UserView like appLogin.
        Map<String, String> param = new HashMap<>();

        param.put("access_token", access_token);
        param.put("openid", openid);
        send2server("/user/weixinLogin.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    public void qqLogin(String access_token, ActivityTaskCallback<UserView> callback)
    {

        // Reuses the same /user/weixinLogin.do path as wxLogin, but sends unionid fixed at "1" and
        // no openid key.
        Map<String, String> param = new HashMap<>();
        param.put("access_token", access_token);
        param.put("unionid", "1");

        send2server("/user/weixinLogin.do", param,
                new ServerListener<UserView>(UserView.class, callback)
                {
                });
    }

    // 获取平台处理交易费比例
    public void getSettlementRate(UserView user, ActivityTaskCallback<RateModel> callback)
    {
        // Sends the caller's token and id with typeApp "1", the same value getIdentifyCode sends.
        Map<String, String> param = new HashMap<>();
        param.put("token", user.getToken());
        param.put("id", user.getId() + "");
        param.put("typeApp", "1");
        // Same listener pattern as the other single-object calls, written on one line; the reply
        // is parsed into a RateModel.
        send2server("/settlement/getSettlementRate.do",param,new ServerListener<RateModel>(RateModel.class,callback){});
    }
}
