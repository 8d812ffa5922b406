// Part of the stub backend that stands in for the app's server: accounts, SMS codes, sign-in by WeChat or QQ,
// profile, ID photos, addresses and the Alipay payout account.
package stubserver;

import java.util.Map;
import java.util.UUID;

import stubserver.Db.Address;
import stubserver.Db.User;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.Db.m;
import static stubserver.StubServer.fail;

class Users {

    static void routes(Map<String, Route> r) {
        r.put("/alidayuCode/sendRegisterCode.do", q -> {
            String phone = q.need("phone", "请输入手机号");
            if (q.db.userBy(u -> u.phone, phone) != null) throw fail("1007", "该手机号已注册");
            q.db.sendCode(phone, "register");
            return "验证码已发送";
        });
        r.put("/alidayuCode/sendUpdateCode.do", q -> {
            String phone = q.need("phone", "请输入手机号");
            if (q.db.userBy(u -> u.phone, phone) == null) throw fail("1007", "该手机号未注册");
            q.db.sendCode(phone, "update");
            return "验证码已发送";
        });
        r.put("/user/appRegister.do", q -> {
            String phone = q.need("phone", "请输入手机号"), password = q.need("password", "请输入密码"),
                    nickname = q.need("nickname", "请输入昵称");
            if (q.db.userBy(u -> u.phone, phone) != null) throw fail("1007", "该手机号已注册");
            if (q.db.userBy(u -> u.nickname, nickname) != null) throw fail("1002", "该昵称已被使用");
            q.db.checkCode(phone, "register", q.need("code", "请输入验证码"));
            User u = q.db.add(q.db.users, new User());
            u.phone = phone;
            u.password = password;
            u.nickname = nickname;
            u.name = q.need("name", "请输入真实姓名");
            u.idCard = q.need("idCard", "请输入身份证号");
            return q.db.userView(u);
        });
        r.put("/user/appLogin.do", q -> {
            User u = q.db.userBy(x -> x.phone, q.need("phone", "请输入手机号"));
            if (u == null) throw fail("1007", "该手机号未注册");
            if (!q.need("password", "请输入密码").equals(u.password)) throw fail("1002", "密码错误");
            return login(q, u);
        });
        r.put("/user/forgetPassword.do", q -> {
            String phone = q.need("phone", "请输入手机号");
            User u = q.db.userBy(x -> x.phone, phone);
            if (u == null) throw fail("1007", "该手机号未注册");
            q.db.checkCode(phone, "update", q.need("code", "请输入验证码"));
            u.password = q.need("password", "请输入新密码");
            return "修改成功";
        });
        r.put("/user/getUserMessageById.do", q -> q.db.userView(q.me("id")));
        r.put("/user/getUserById.do", q -> q.db.publicUser(Db.get(q.db.users, q.i("id"), "用户不存在")));
        r.put("/user/updateUserNickname.do", q -> {
            User u = q.me("id");
            String nickname = q.need("nickname", "请输入昵称");
            User other = q.db.userBy(x -> x.nickname, nickname);
            if (other != null && other != u) throw fail("1002", "该昵称已被使用");
            u.nickname = nickname;
            return "修改成功";
        });
        r.put("/user/updateUserPhone.do", q -> {
            User u = q.me("id");
            String phone = q.need("phone", "请输入手机号");
            User other = q.db.userBy(x -> x.phone, phone);
            if (other != null && other != u) throw fail("1007", "该手机号已被使用");
            u.phone = phone;
            return "修改成功";
        });
        r.put("/user/updateUserSexById.do", q -> {
            User u = q.me("id");
            String sex = q.need("sex", "请选择性别");
            if (!sex.equals("男") && !sex.equals("女")) throw fail("1002", "请选择性别");
            u.sex = sex;
            return "修改成功";
        });
        r.put("/user/updateUserHead.do", q -> {
            User u = q.me("id");
            u.head = q.img("head", "请选择头像");
            return q.db.url(u.head);
        });
        r.put("/user/updateIDCodePhoto.do", q -> {
            User u = q.me("id");
            String front = q.img("frontPhoto", "请上传身份证正面照"), back = q.img("oppositePhoto", "请上传身份证反面照");
            u.frontPhoto = front;
            u.oppositePhoto = back;
            u.audit = "1";
            u.reason = "";
            return "提交成功，等待审核";
        });
        r.put("/user/weixinLogin.do", q -> {
            String accessToken = q.need("access_token", "授权失败");
            if (q.s("openid") == null && q.s("unionid") != null) return login(q, social(q, "qq" + accessToken, "QQ用户"));
            String openid = q.need("openid", "授权失败");
            if (!openid.equals(q.db.wxTokens.get(accessToken))) throw fail("1001", "微信授权已失效，请重新登录");
            return login(q, social(q, openid, "微信用户"));
        });

        r.put("/userAddress/getUserAddressByUserId.do", q -> {
            User u = q.me("id");
            return q.db.addresses.stream().filter(a -> a.userId == u.id).map(q.db::address).toArray();
        });
        r.put("/userAddress/saveUserAddressById.do", q -> {
            User u = q.me("user.id");
            Address a = new Address();
            fill(q, a);
            q.db.add(q.db.addresses, a).userId = u.id;
            if (q.db.defaultAddress(u.id) == null) a.defaultAddress = "1";
            return "保存成功";
        });
        r.put("/userAddress/updateUserAddressById.do", q -> {
            fill(q, mine(q, q.me("user.id"), "id"));
            return "修改成功";
        });
        r.put("/userAddress/updatedeFaultAddressById.do", q -> {
            User u = q.me("id");
            Address a = mine(q, u, "cid");
            boolean set = "1".equals(q.s("type"));
            for (Address x : q.db.addresses) if (x.userId == u.id) x.defaultAddress = "0";
            a.defaultAddress = set ? "1" : "0";
            return "设置成功";
        });
        r.put("/userAddress/deleteUserAddress.do", q -> {
            Address a = mine(q, q.me("id"), "cid");
            a.type = 2;
            a.defaultAddress = "0";
            return "删除成功";
        });

        r.put("/account/addCard.do", q -> card(q));
        r.put("/account/updateBankCard.do", q -> card(q));
        r.put("/account/getBankCard.do", q -> {
            User u = q.me("id");
            if (u.card == null) throw fail("1009", "还没有绑定支付宝账户");
            return m("id", u.id, "name", u.cardName, "card", u.card, "bank", u.bank);
        });
    }

    /**
     * WeChat's code-for-token exchange, answered in WeChat's own form. The WeChat stand-in issues each code
     * as "person.nonce" for the device's signed-in person; a code is good once, and a person always gets the
     * same openid.
     */
    static Object wxToken(Db db, Map<String, String> f) {
        String code = f.get("code");
        int dot = code == null ? -1 : code.indexOf('.');
        // Only the code is checked here: appid, secret and grant_type are ignored, unlike WeChat,
        // which rejects a wrong appid or secret. A code also never expires in this stub, while
        // WeChat's expires after a few minutes.
        if (dot < 1 || !db.wxCodes.add(code)) return m("errcode", 40029, "errmsg", "invalid code");
        String openid = "o" + Db.md5("openid" + code.substring(0, dot)).substring(0, 27);
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        db.wxTokens.put(accessToken, openid);
        // WeChat's answer also carries expires_in, refresh_token and scope; this stub returns only
        // the token and the openid.
        return m("access_token", accessToken, "openid", openid);
    }

    private static Map<String, Object> login(Req q, User u) {
        Map<String, Object> v = q.db.userView(u);
        v.put("token", q.db.token(u));
        return v;
    }

    private static User social(Req q, String openid, String nickname) {
        User u = q.db.userBy(x -> x.openid, openid);
        if (u == null) {
            u = q.db.add(q.db.users, new User());
            u.openid = openid;
            u.nickname = nickname + u.id;
        }
        return u;
    }

    private static Address mine(Req q, User u, String idKey) {
        Address a = Db.find(q.db.addresses, q.i(idKey));
        if (a == null || a.userId != u.id || a.type == 2) throw fail("1003", "地址不存在");
        return a;
    }

    private static void fill(Req q, Address a) {
        a.name = q.need("name", "请输入收货人");
        a.phone = q.need("phone", "请输入联系电话");
        a.address = q.need("address", "请输入地址");
        a.latitude = q.s("latitude");
        a.longitude = q.s("longitude");
    }

    private static Object card(Req q) {
        User u = q.me("user.id");
        u.cardName = q.need("name", "请输入姓名");
        u.card = q.need("card", "请输入账号");
        u.bank = q.need("bank", "请输入账户类型");
        return "保存成功";
    }
}
