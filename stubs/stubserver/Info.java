// Part of the stub backend that stands in for the app's server: system messages, the message summary,
// feedback, and the about, contact and home banner contents.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import stubserver.Db.Feedback;
import stubserver.Db.SysMsg;
import stubserver.Db.User;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.Db.m;
import static stubserver.Db.page;
import static stubserver.StubServer.fail;

class Info {

    static void routes(Map<String, Route> r) {
        r.put("/homeImage/getHomeImageByType.do", q -> q.db.urls(byType(q, q.db.banner)));
        r.put("/about/getAboutByType.do", q -> q.db.urls(byType(q, q.db.about)));
        r.put("/contact/getContactByType.do", q -> byType(q, q.db.contact));

        r.put("/Feedback/saveFeedbackByType.do", q -> {
            User u = q.me("user.id");
            Feedback f = new Feedback();
            f.content = q.need("content", "请输入反馈内容");
            f.type = q.need("type", "参数错误");
            q.db.add(q.db.feedbacks, f).userId = u.id;
            return "反馈成功";
        });
        r.put("/Feedback/getFeedbackByType.do", q -> {
            User u = q.me("id");
            return page(q.db.feedbacks.stream().filter(f -> f.userId == u.id && f.type.equals(q.s("type"))), q.page(),
                    f -> m("id", f.id, "content", f.content, "time", f.time, "type", f.type));
        });

        r.put("/systemMessage/getSystemMessage.do", q -> {
            User u = q.soft("id");
            if (u != null && q.page() == 1) u.seenSys = Db.now();
            return page(q.db.sysMsgs.stream().filter(s -> Objects.equals(s.typeApp, q.s("typeApp"))), q.page(), q.db::sysMsg);
        });
        r.put("/systemMessage/getAllMessage.do", q -> {
            User u = q.soft("id");
            long seenSys = u == null ? 0 : u.seenSys;
            SysMsg last = q.db.sysMsgs.stream().filter(s -> Objects.equals(s.typeApp, q.s("typeApp"))).min(Db.NEWEST).orElse(null);
            Map<String, Object> v = m("systemMCount", q.db.sysMsgs.stream()
                            .filter(s -> Objects.equals(s.typeApp, q.s("typeApp")) && s.time > seenSys).count(),
                    "systemMessageEn", last == null ? null : q.db.sysMsg(last), "commodityMCount", 0, "complaintsCount", 0);
            if (u == null) return v;
            v.put("commodityMCount", q.db.messages.stream().filter(w -> w.toUserId == u.id && w.userId != u.id && w.time > u.seenMsg).count());
            q.db.messages.stream().filter(w -> w.userId == u.id || w.toUserId == u.id).min(Db.NEWEST)
                    .ifPresent(w -> v.put("commodityMesEn", q.db.words(w)));
            v.put("complaintsCount", q.db.complaints.stream().filter(c -> c.state != 3 && c.toUserId == u.id && c.time > u.seenComp).count());
            q.db.complaints.stream().filter(c -> c.state != 3 && (c.formUserId == u.id || c.toUserId == u.id)).min(Db.NEWEST)
                    .ifPresent(c -> v.put("complaints", q.db.complaint(c)));
            return v;
        });
    }

    private static Map<String, String> byType(Req q, Map<String, Map<String, String>> all) {
        String type = q.need("type", "参数错误");
        if (!all.containsKey(type)) throw fail("1003", "暂无内容");
        Map<String, String> v = new LinkedHashMap<>(all.get(type));
        v.put("type", type);
        return v;
    }
}
