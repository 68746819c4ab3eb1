package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stand-in for the user side of the app's server (accounts, SMS codes, binding, team and fans,
 * orders and earnings, withdrawals, the early-rise challenge, messages, invitation templates,
 * version check, membership pay orders, the H5 page, the tutorial) and for WeChat's OAuth server
 * (/sns/oauth2/access_token, /sns/userinfo) and the third-party tutorial (/app/index.php). State
 * lives in memory, seeded from stubs/stubserver/user-seed.json. SMS codes are printed to
 * System.out, the stand-in for an SMS gateway. WeChat billing is not rebuilt: a pay
 * order is made and signed, and nothing ever becomes paid.
 */
public class UserApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int REFUSED = 4000;
    static final SecureRandom RANDOM = new SecureRandom();

    static Seed seed;
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, Sms> sms = new HashMap<>();
    static final List<Order> orders = new ArrayList<>();
    static final List<Withdrawal> withdrawals = new ArrayList<>();
    static final List<Challenge> challenges = new ArrayList<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<Map<String, Object>> payOrders = new ArrayList<>();
    /** WeChat stand-in: codes already exchanged, and access_token -> openid. */
    static final Map<String, String> wxCodes = new HashMap<>();
    static final Map<String, String> wxTokens = new HashMap<>();

    static class Seed {
        Settings settings;
        Map<String, Object> version;
        List<Level> levels;
        List<User> users;
        List<Order> orders;
        List<Withdrawal> withdrawals;
        List<Challenge> challenges;
        List<Message> messages;
        List<String> templates;
        List<Map<String, Object>> articles;
    }

    static class Settings {
        double systemDeduct;
        int withdraw_min;
        int withdraw_day_from;
        int withdraw_day_to;
        String punch_start;
        String punch_end;
        List<Integer> stakes;
        String wechat_appid;
        String wechat_secret;
        String mch_id;
        String pay_key;
        String service_wechat;
        String service_qrcode;
        String challenge_note;
    }

    static class Level {
        int id;
        String name;
        double commission_rate;
        double group_rate1;
        double group_rate2;
        Map<String, String> prices;
    }

    static class User {
        int id;
        String phone;
        String password;
        String nickname;
        String headimgurl;
        String invite_code;
        String realname;
        String unionid;
        String openid;
        String token;
        int inviter_id;
        int level = 1;
        int is_default;
        int days_ago;
        BigDecimal credit1 = BigDecimal.ZERO;
        int credit2;
        transient LocalDateTime created;
    }

    static class Order {
        int id;
        String trade_parent_id;
        String ordernum;
        int user_id;
        int type;
        int status;
        String title;
        String pic_url;
        String itemid;
        BigDecimal price;
        BigDecimal final_price;
        BigDecimal commission;
        int days_ago;
        String at;
        transient LocalDateTime created;
    }

    static class Withdrawal {
        int id;
        int user_id;
        BigDecimal money;
        int status;
        String realname;
        String phone;
        int days_ago;
        transient LocalDateTime created;
        transient LocalDateTime updated;
    }

    static class Challenge {
        int id;
        int user_id;
        int stake;
        int days_ago;
        boolean upcoming;
        String punched;
        transient LocalDate date;
        transient LocalDateTime created;
        transient LocalDateTime punchedAt;
        transient BigDecimal won;
        transient boolean settled;
    }

    static class Message {
        int id;
        int user_id;
        String title;
        String content;
        int days_ago;
        transient LocalDateTime created;
    }

    static class Sms {
        String code;
        LocalDateTime sent;
    }

    static synchronized void register() {
        load();
        StubServer.on("POST", "/v4/auth/login", r -> login(r));
        StubServer.on("*", "/v4/sms", r -> sendCode(r));
        StubServer.on("*", "/v4/user/bind/mobile", r -> bindPhone(r));
        StubServer.on("*", "/v4/auth/password/reset", r -> resetPassword(r));
        StubServer.on("*", "/v4/user/inviter", r -> inviterInfo(r));
        StubServer.on("*", "/v4/user/bind/inviter", r -> bindInviter(r));
        StubServer.on("GET", "/v4/taoke/qrcode/invite", r -> inviteInfo(r));
        StubServer.on("GET", "/v4/user", r -> mineInfo(r));
        StubServer.on("GET", "/v4/user/statistics", r -> mineInfoV3(r));
        StubServer.on("GET", "/v4/user/group", r -> teamInfo(r));
        StubServer.on("GET", "/v4/system/people", r -> ok(users.size()));
        StubServer.on("*", "/v4/user/inviterCode", r -> customInviteCode(r));
        StubServer.on("GET", "/v4/taoke/chart/order", r -> incomes(r));
        StubServer.on("GET", "/v4/taoke/order", r -> orderList(r));
        StubServer.on("*", "/v4/taoke/order/submit", r -> submitOrder(r));
        StubServer.on("GET", "/v4/user/friends", r -> fans(r));
        StubServer.on("GET", "/v4/user/withdrawMin", r -> withdrawInfo(r));
        StubServer.on("GET", "/v4/user/withdrawStatus", r -> withdrawStatus(r));
        StubServer.on("POST", "/v4/user/withdraw", r -> withdraw(r));
        StubServer.on("GET", "/v4/user/withdrawLog", r -> withdrawLog(r));
        StubServer.on("GET", "/v4/user/signinfo", r -> signInfo(r));
        StubServer.on("GET", "/v4/user/punch_card", r -> punch(r));
        StubServer.on("GET", "/v4/user/challenge", r -> joinChallenge(r));
        StubServer.on("*", "/v4/admin/auth/logout", r -> logout(r));
        StubServer.on("GET", "/v4/system/notification", r -> messageList(r));
        StubServer.on("GET", "/v4/taoke/qrcode/template", r -> inviteTemplate(r));
        StubServer.on("GET", "/v4/system/version", r -> version());
        StubServer.on("GET", "/v4/user/level", r -> levelList());
        StubServer.on("GET", "/v4/cms/article", r -> articles(r));
        StubServer.on("*", "/v4/wechat/payment/app", r -> wechatPay(r));
        StubServer.on("GET", "/sns/oauth2/access_token", r -> wxAccessToken(r));
        StubServer.on("GET", "/sns/userinfo", r -> wxUserInfo(r));
        StubServer.on("GET", "/h5", r -> H5_PAGE);
        StubServer.on("GET", "/h5/course", r -> tutorial());
        StubServer.on("GET", "/app/index.php", r -> tutorial());
        StubServer.on("GET", "/h5/invite", r -> invitePage(r));
        StubServer.on("GET", "/img/*", r -> png(r.tail));
        // The update's download: a placeholder file, no real package is built here.
        StubServer.on("GET", "/download/*", r -> ("placeholder for " + r.tail + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The user behind the token, as a fresh map, or null when the token is unknown. */
    public static synchronized Map<String, Object> userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : brief(users.get(id), true);
    }

    /** Null when the request may go on, else the envelope to answer (4002, 4003, 4004). */
    public static synchronized Map<String, Object> check(Req r, boolean needPhone, boolean needInviter) {
        User u = me(r);
        if (u == null) {
            return fail(4002, "请先登录");
        }
        if (needPhone && empty(u.phone)) {
            return fail(4003, "请先绑定手机号");
        }
        if (needInviter && u.inviter_id == 0 && u.is_default != 1) {
            return fail(4004, "请先绑定邀请人");
        }
        return null;
    }

    // ---------------------------------------------------------------- seed

    static void load() {
        users.clear();
        tokens.clear();
        sms.clear();
        orders.clear();
        withdrawals.clear();
        challenges.clear();
        messages.clear();
        payOrders.clear();
        wxCodes.clear();
        wxTokens.clear();
        seed = StubServer.seed("user-seed.json", Seed.class);
        LocalDateTime now = LocalDateTime.now();
        for (User u : seed.users) {
            u.created = min(now.minusDays(u.days_ago).withHour(9).withMinute(30).withSecond(0).withNano(0), now);
            users.put(u.id, u);
            if (!empty(u.token)) {
                tokens.put(u.token, u.id);
            }
        }
        for (Order o : seed.orders) {
            o.created = min(at(now.toLocalDate().minusDays(o.days_ago), o.at), now);
            orders.add(o);
        }
        for (Withdrawal w : seed.withdrawals) {
            w.created = min(now.minusDays(w.days_ago).withHour(10).withMinute(0).withSecond(0).withNano(0), now);
            w.updated = w.status == 1 ? w.created : w.created.plusDays(1);
            withdrawals.add(w);
        }
        for (Challenge c : seed.challenges) {
            c.date = c.upcoming ? upcoming() : now.toLocalDate().minusDays(c.days_ago);
            c.created = c.date.minusDays(1).atTime(20, 0);
            c.punchedAt = empty(c.punched) ? null : at(c.date, c.punched);
            challenges.add(c);
        }
        // Seeded balances already hold the outcome of past mornings.
        settleChallenges(false);
        for (Message m : seed.messages) {
            m.created = min(now.minusDays(m.days_ago).withHour(8).withMinute(0).withSecond(0).withNano(0), now);
            messages.add(m);
        }
    }

    /** Seeded times of today that lie ahead of the clock are moved back to now. */
    static LocalDateTime min(LocalDateTime a, LocalDateTime now) {
        return a.isAfter(now) ? now.withNano(0) : a;
    }

    static LocalDateTime at(LocalDate d, String hhmm) {
        return d.atTime(LocalTime.parse(empty(hhmm) ? "12:00" : hhmm));
    }

    // ---------------------------------------------------------------- accounts

    static synchronized Object login(Req r) {
        User u;
        if ("wechat".equals(r.get("type"))) {
            String unionid = r.get("unionid", "");
            String openid = r.get("openid", "");
            if (unionid.isEmpty() && openid.isEmpty()) {
                return fail(REFUSED, "微信授权信息缺失");
            }
            u = null;
            for (User x : users.values()) {
                if ((!unionid.isEmpty() && unionid.equals(x.unionid)) || (!openid.isEmpty() && openid.equals(x.openid))) {
                    u = x;
                }
            }
            if (u == null) {
                u = new User();
                u.id = nextUserId();
                u.unionid = unionid;
                u.openid = openid;
                u.created = LocalDateTime.now().withNano(0);
                users.put(u.id, u);
            }
            u.nickname = r.get("nickname", u.nickname == null ? "微信用户" : u.nickname);
            u.headimgurl = r.get("headimgurl", u.headimgurl);
        } else {
            String phone = r.get("phone", "");
            u = byPhone(phone);
            if (u == null) {
                return fail(REFUSED, "该手机号未注册");
            }
            if (empty(u.password) || !u.password.equals(r.get("password", ""))) {
                return fail(REFUSED, "密码错误");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Level lv = level(u);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("access_token", token);
        d.put("token_type", "Bearer");
        d.put("tag", "user_" + u.id);
        d.put("group_tag", "level_" + lv.id);
        d.put("systemDeduct", num(seed.settings.systemDeduct));
        d.put("commissionRate", num(lv.commission_rate));
        d.put("nextCommissionRate", num(nextLevel(lv).commission_rate));
        d.put("phone", u.phone == null ? "" : u.phone);
        d.put("user", brief(u, false));
        return ok(d);
    }

    static synchronized Object sendCode(Req r) {
        String phone = r.get("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return fail(REFUSED, "手机号格式错误");
        }
        Sms old = sms.get(phone);
        LocalDateTime now = LocalDateTime.now();
        if (old != null && old.sent.plusSeconds(60).isAfter(now)) {
            return fail(REFUSED, "发送太频繁，请" + (60 - java.time.Duration.between(old.sent, now).getSeconds()) + "秒后再试");
        }
        Sms s = new Sms();
        s.code = String.format("%06d", RANDOM.nextInt(1000000));
        s.sent = now;
        sms.put(phone, s);
        System.out.println("[sms] to " + phone + ": 验证码 " + s.code + " (10分钟内有效)");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("phone", phone);
        d.put("expire", 600);
        Map<String, Object> out = ok(d);
        out.put("message", "验证码已发送");
        return out;
    }

    /** Checks the code sent to phone and uses it up; null when it matches, else the reason. */
    static String useCode(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.sent.plusMinutes(10).isBefore(LocalDateTime.now())) {
            return "请先获取验证码";
        }
        if (code == null || !s.code.equals(code.trim())) {
            return "验证码错误";
        }
        sms.remove(phone);
        return null;
    }

    static synchronized Object bindPhone(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        String phone = r.get("phone", "");
        String password = r.get("password", "");
        if (!phone.matches("1\\d{10}")) {
            return fail(REFUSED, "手机号格式错误");
        }
        User other = byPhone(phone);
        if (other != null && other != u) {
            return fail(REFUSED, "该手机号已被其他账号绑定");
        }
        if (!empty(u.phone) && !u.phone.equals(phone)) {
            return fail(REFUSED, "您已绑定手机号" + mask(u.phone));
        }
        if (password.length() < 6) {
            return fail(REFUSED, "密码至少6位");
        }
        String why = useCode(phone, r.get("code"));
        if (why != null) {
            return fail(REFUSED, why);
        }
        u.phone = phone;
        u.password = password;
        Map<String, Object> out = ok(brief(u, false));
        out.put("message", "绑定成功");
        return out;
    }

    static synchronized Object resetPassword(Req r) {
        String phone = r.get("phone", "");
        User u = byPhone(phone);
        if (u == null) {
            return fail(REFUSED, "该手机号未注册");
        }
        String password = r.get("password", "");
        if (password.length() < 6) {
            return fail(REFUSED, "密码至少6位");
        }
        String again = r.get("password_confirmation");
        if (again != null && !again.equals(password)) {
            return fail(REFUSED, "两次输入的密码不一致");
        }
        String why = useCode(phone, r.get("code"));
        if (why != null) {
            return fail(REFUSED, why);
        }
        u.password = password;
        Map<String, Object> out = ok(null);
        out.put("message", "密码已重置，请重新登录");
        return out;
    }

    static synchronized Object logout(Req r) {
        tokens.remove(r.token);
        Map<String, Object> out = ok(null);
        out.put("message", "已退出登录");
        return out;
    }

    // ---------------------------------------------------------------- inviter

    static synchronized Object inviterInfo(Req r) {
        String code = r.get("code", r.get("invite_code", ""));
        User who;
        if (!code.isEmpty()) {
            who = byCode(code);
            if (who == null) {
                return fail(REFUSED, "邀请码不存在");
            }
        } else {
            Map<String, Object> bad = check(r, false, false);
            if (bad != null) {
                return bad;
            }
            who = users.get(me(r).inviter_id);
            if (who == null) {
                return fail(REFUSED, "还没有邀请人");
            }
        }
        return ok(inviterCard(who));
    }

    static synchronized Object bindInviter(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        if (u.inviter_id != 0) {
            return fail(REFUSED, "您已绑定邀请人");
        }
        String code = r.get("code", r.get("invite_code", ""));
        if (code.isEmpty()) {
            return fail(REFUSED, "请输入邀请码");
        }
        User inviter = byCode(code);
        if (inviter == null) {
            return fail(REFUSED, "邀请码不存在");
        }
        if (inviter == u) {
            return fail(REFUSED, "不能绑定自己的邀请码");
        }
        if (team(u, 0).contains(inviter)) {
            return fail(REFUSED, "不能绑定自己团队成员的邀请码");
        }
        u.inviter_id = inviter.id;
        Map<String, Object> d = brief(u, false);
        d.put("inviter", inviterCard(inviter));
        Map<String, Object> out = ok(d);
        out.put("message", "绑定成功");
        return out;
    }

    static Map<String, Object> inviterCard(User who) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", who.id);
        d.put("nickname", who.nickname);
        d.put("headimgurl", url(who.headimgurl));
        d.put("phone", mask(who.phone));
        d.put("invite_code", code(who));
        d.put("level", level(who).name);
        return d;
    }

    /** The page an invitation QR code opens: who invites, and the code to enter when binding. */
    static synchronized Object invitePage(Req r) {
        User who = byCode(r.get("code", ""));
        String body = who == null ? "<p>邀请码不存在</p>"
                : "<p><img src=\"" + url(who.headimgurl) + "\" width=\"64\"></p><p>" + esc(who.nickname) + " 邀请您加入云购购</p>"
                + "<p>邀请码：<b>" + esc(code(who)) + "</b></p><p>下载云购购，微信登录后绑定手机号并填写邀请码。</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请</title></head><body>" + body + "</body></html>";
    }

    /** The tutorial (新手教程, also the third-party tutorial page): the seed's articles of type 3. */
    static synchronized Object tutorial() {
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> m : seed.articles) {
            if (((Number) m.get("type")).intValue() == 3) {
                body.append("<h3>").append(esc(String.valueOf(m.get("title")))).append("</h3>").append(m.get("content"));
            }
        }
        return GoodsApi.html("新手教程", body.toString());
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static synchronized Object inviteInfo(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("invite_code", code(u));
        d.put("hashid", hashid(u));
        d.put("nickname", u.nickname);
        d.put("headimgurl", url(u.headimgurl));
        d.put("url", inviteUrl(u));
        return ok(d);
    }

    static synchronized Object customInviteCode(Req r) {
        Map<String, Object> bad = check(r, true, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        String code = r.get("code", "").trim();
        if (code.isEmpty()) {
            return fail(REFUSED, "邀请码不能为空");
        }
        if (!code.matches("[A-Za-z0-9]{4,12}")) {
            return fail(REFUSED, "邀请码须为4-12位字母或数字");
        }
        User other = byCode(code);
        if (other != null && other != u) {
            return fail(REFUSED, "该邀请码已被占用");
        }
        u.invite_code = code;
        Map<String, Object> out = ok(brief(u, false));
        out.put("message", "邀请码设置成功");
        return out;
    }

    static synchronized Object inviteTemplate(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        List<String> pics = new ArrayList<>();
        for (String t : seed.templates) {
            pics.add(url(t));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("url", inviteUrl(me(r)));
        d.put("template", pics);
        return ok(d);
    }

    // ---------------------------------------------------------------- mine and team

    static synchronized Object mineInfo(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        return ok(one("data", profile(me(r))));
    }

    static synchronized Object mineInfoV3(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        settleChallenges(true);
        Map<String, Object> chart = new LinkedHashMap<>();
        chart.put("money", money(u.credit1));
        chart.put("today", money(earned(u, "today", false)));
        chart.put("yesterday", money(earned(u, "yesterday", false)));
        chart.put("month", money(earned(u, "month", false)));
        chart.put("lastMonthCommission", money(earned(u, "lastMonth", false)));
        chart.put("income", money(earned(u, null, true)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user", one("data", profile(u)));
        d.put("chart", chart);
        return ok(d);
    }

    static Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("headimgurl", url(u.headimgurl));
        m.put("nickname", u.nickname);
        m.put("invite_code", u.invite_code == null ? "" : u.invite_code);
        m.put("hashid", hashid(u));
        m.put("inviter_id", u.inviter_id);
        m.put("credit1", money(u.credit1));
        m.put("credit2", String.valueOf(u.credit2));
        m.put("phone", u.phone == null ? "" : u.phone);
        m.put("realname", u.realname == null ? "" : u.realname);
        Level lv = level(u);
        Map<String, Object> level = new LinkedHashMap<>();
        level.put("id", lv.id);
        level.put("name", lv.name);
        level.put("commission_rate", num(lv.commission_rate));
        m.put("level", level);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("wechat", seed.settings.service_wechat);
        group.put("qrcode", url(seed.settings.service_qrcode));
        m.put("group", group);
        return m;
    }

    static synchronized Object teamInfo(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        User inv = users.get(u.inviter_id);
        Map<String, Object> inviter = new LinkedHashMap<>();
        inviter.put("nickname", inv == null ? "无" : inv.nickname);
        inviter.put("headimgurl", inv == null ? "" : url(inv.headimgurl));
        inviter.put("phone", inv == null ? "" : mask(inv.phone));
        inviter.put("invite_code", inv == null ? "" : code(inv));
        inviter.put("tag", inv == null ? "" : hashid(inv));
        inviter.put("inviter_id", inv == null ? 0 : inv.id);
        List<User> direct = team(u, 1);
        List<User> all = team(u, 0);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("inviter", inviter);
        d.put("groupSum", all.size());
        d.put("member", direct.size());
        String[] periods = {"today", "yesterday", "month", "lastMonth"};
        String[] names = {"Today", "Yesterday", "Month", "LastMonth"};
        for (int i = 0; i < periods.length; i++) {
            LocalDateTime[] range = range(periods[i]);
            d.put("inviter" + names[i], joined(direct, range));
            d.put("group" + names[i], joined(all, range));
        }
        return ok(d);
    }

    static int joined(List<User> list, LocalDateTime[] range) {
        int n = 0;
        for (User x : list) {
            n += in(x.created, range) ? 1 : 0;
        }
        return n;
    }

    /** depth 1: direct fans, 2: fans of fans and below, 0: the whole team. */
    static List<User> team(User root, int depth) {
        List<User> out = new ArrayList<>();
        List<User> layer = Collections.singletonList(root);
        for (int d = 1; !layer.isEmpty(); d++) {
            List<User> next = new ArrayList<>();
            for (User x : users.values()) {
                for (User p : layer) {
                    if (x.inviter_id == p.id && x != root) {
                        next.add(x);
                    }
                }
            }
            if (depth == 0 || (depth == 1 && d == 1) || (depth == 2 && d >= 2)) {
                out.addAll(next);
            }
            layer = next;
        }
        return out;
    }

    static synchronized Object fans(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        User root = u;
        String of = r.get("inviter_id", "");
        if (!of.isEmpty()) {
            root = users.get(parseInt(of));
            if (root == null || (root != u && !team(u, 0).contains(root))) {
                return fail(REFUSED, "只能查看自己团队的粉丝");
            }
        }
        String phone = r.get("phone", "").trim();
        List<User> list;
        if (!phone.isEmpty()) {
            list = new ArrayList<>();
            for (User x : team(root, 0)) {
                if (x.phone != null && x.phone.contains(phone)) {
                    list.add(x);
                }
            }
        } else {
            int level = r.getInt("level", 1);
            list = team(root, level == 1 || level == 2 ? level : 0);
        }
        list.sort(Comparator.comparing((User x) -> x.created).reversed().thenComparing(x -> -x.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User x : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", x.id);
            m.put("phone", mask(x.phone));
            m.put("nickname", x.nickname);
            m.put("headimgurl", url(x.headimgurl));
            m.put("friends_count", team(x, 1).size());
            m.put("inviter_id", String.valueOf(x.inviter_id));
            m.put("level", level(x).name);
            m.put("created_at", TIME.format(x.created));
            rows.add(m);
        }
        return ok(StubServer.page(rows, r));
    }

    // ---------------------------------------------------------------- orders and earnings

    /** 1: the user's own order, 3: a direct fan's (team), 4: a fan's fan's (subsidy), 0: none. */
    static int relation(User u, Order o) {
        User buyer = users.get(o.user_id);
        if (buyer == null) {
            return 0;
        }
        if (buyer == u) {
            return 1;
        }
        if (buyer.inviter_id == u.id) {
            return 3;
        }
        User up = users.get(buyer.inviter_id);
        return up != null && up.inviter_id == u.id ? 4 : 0;
    }

    /** The user's share of an order's commission, by relation and his level's rates. */
    static BigDecimal share(User u, Order o, int relation) {
        Level lv = level(u);
        double rate = relation == 1 ? lv.commission_rate : relation == 3 ? lv.group_rate1 : relation == 4 ? lv.group_rate2 : 0;
        return o.commission.multiply(BigDecimal.valueOf((100 - seed.settings.systemDeduct) * rate / 10000.0))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /** Earnings from paid and settled orders in a period (null: all time), or settled ones only. */
    static BigDecimal earned(User u, String period, boolean settledOnly) {
        LocalDateTime[] range = period == null ? null : range(period);
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders) {
            int rel = relation(u, o);
            if (rel != 0 && (settledOnly ? o.status == 2 : o.status == 1 || o.status == 2) && (range == null || in(o.created, range))) {
                sum = sum.add(share(u, o, rel));
            }
        }
        return sum;
    }

    static synchronized Object incomes(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        String period = r.get("date_type", "today");
        if (range(period) == null) {
            return fail(REFUSED, "date_type 须为 today, yesterday, week, month 或 lastMonth");
        }
        LocalDateTime[] range = range(period);
        // [platform 1..3][relation: 0 own, 1 own settled, 2 team, 3 subsidy]
        int[][] count = new int[4][4];
        BigDecimal[][] amount = new BigDecimal[4][4];
        for (BigDecimal[] row : amount) {
            Arrays.fill(row, BigDecimal.ZERO);
        }
        BigDecimal total = BigDecimal.ZERO;
        int all = 0;
        for (Order o : orders) {
            int rel = relation(u, o);
            if (rel == 0 || o.status == 3 || !in(o.created, range) || o.type < 1 || o.type > 3) {
                continue;
            }
            BigDecimal s = share(u, o, rel);
            int col = rel == 1 ? 0 : rel == 3 ? 2 : 3;
            count[o.type][col]++;
            amount[o.type][col] = amount[o.type][col].add(s);
            if (rel == 1 && o.status == 2) {
                count[o.type][1]++;
                amount[o.type][1] = amount[o.type][1].add(s);
            }
            total = total.add(s);
            all++;
        }
        String[] suffix = {"", "", "Jing", "Pin"};
        Map<String, Object> order = new LinkedHashMap<>();
        Map<String, Object> commission = new LinkedHashMap<>();
        for (int t = 1; t <= 3; t++) {
            String x = suffix[t];
            order.put("commissionOrder" + x + "1", String.valueOf(count[t][0]));
            order.put("commissionOrder" + x + "2", String.valueOf(count[t][1]));
            order.put("commissionGroup" + x + "1", String.valueOf(count[t][2]));
            order.put("commissionGroup" + x + "2", String.valueOf(count[t][3]));
            order.put("sum" + x, String.valueOf(count[t][0] + count[t][2] + count[t][3]));
            commission.put("commission" + x + "1", money(amount[t][0]));
            commission.put("commission" + x + "2", money(amount[t][1]));
            commission.put("groupCommission" + x + "1", money(amount[t][2]));
            commission.put("groupCommission" + x + "2", money(amount[t][3]));
        }
        order.put("money", money(total));
        order.put("orderNum", String.valueOf(all));
        commission.put("userNum", String.valueOf(joined(team(u, 0), range)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order", order);
        d.put("commission", commission);
        return ok(d);
    }

    static synchronized Object orderList(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        int sendType = r.getInt("sendType", 1);
        Map<String, String> search = new HashMap<>();
        for (String part : r.get("search", "").split(";")) {
            int i = part.indexOf(':');
            if (i > 0) {
                search.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
            }
        }
        int status = parseInt(search.getOrDefault("status", ""));
        int type = parseInt(search.getOrDefault("type", ""));
        String number = search.getOrDefault("trade_parent_id", "");
        LocalDateTime[] range = range(r.get("time", ""));
        List<Order> hits = new ArrayList<>();
        for (Order o : orders) {
            if (relation(u, o) == sendType && (status <= 0 || o.status == status) && (type <= 0 || o.type == type)
                    && (number.isEmpty() || o.trade_parent_id.contains(number) || o.ordernum.contains(number))
                    && (range == null || in(o.created, range))) {
                hits.add(o);
            }
        }
        Comparator<Order> by = Comparator.comparing(o -> o.created);
        if (!"asc".equalsIgnoreCase(r.get("sortedBy", "desc"))) {
            by = by.reversed();
        }
        hits.sort(by.thenComparing(o -> -o.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : hits) {
            rows.add(orderRow(u, o));
        }
        return ok(StubServer.page(rows, r));
    }

    static Map<String, Object> orderRow(User u, Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("title", o.title);
        m.put("pic_url", url(o.pic_url));
        m.put("itemid", o.itemid);
        m.put("type", o.type);
        m.put("status", o.status);
        m.put("ordernum", o.ordernum);
        m.put("trade_parent_id", o.trade_parent_id);
        m.put("price", money(o.price));
        m.put("final_price", money(o.final_price));
        m.put("commission_amount", money(share(u, o, relation(u, o))));
        m.put("created_at", TIME.format(o.created));
        User buyer = users.get(o.user_id);
        m.put("user", one("nickname", buyer == null ? "" : buyer.nickname));
        return m;
    }

    static synchronized Object submitOrder(Req r) {
        Map<String, Object> bad = check(r, true, true);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        String number = r.get("ordernum", "").trim();
        int type = r.getInt("type", 0);
        if (!number.matches("\\d{6,30}")) {
            return fail(REFUSED, "请输入正确的订单号");
        }
        Order hit = null;
        for (Order o : orders) {
            if ((number.equals(o.trade_parent_id) || number.equals(o.ordernum)) && (type <= 0 || o.type == type)) {
                hit = o;
            }
        }
        if (hit == null) {
            return fail(REFUSED, "未找到该订单，请确认订单号，或下单后稍等再试");
        }
        if (hit.user_id == u.id) {
            return fail(REFUSED, "该订单已归属于您");
        }
        if (hit.user_id != 0) {
            return fail(REFUSED, "该订单已被其他用户找回");
        }
        if (hit.status == 3) {
            return fail(REFUSED, "该订单已失效");
        }
        hit.user_id = u.id;
        addMessage(u.id, "订单找回成功", "订单" + hit.trade_parent_id + "（" + hit.title + "）已归属到您的账号，预估佣金¥"
                + money(share(u, hit, 1)) + "。");
        Map<String, Object> out = ok(orderRow(u, hit));
        out.put("message", "订单找回成功");
        return out;
    }

    // ---------------------------------------------------------------- withdrawals

    static boolean withdrawOpen() {
        int day = LocalDate.now().getDayOfMonth();
        return day >= seed.settings.withdraw_day_from && day <= seed.settings.withdraw_day_to;
    }

    static synchronized Object withdrawInfo(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("withdraw_status", withdrawOpen() ? 1 : 0);
        d.put("withdraw_min", seed.settings.withdraw_min);
        d.put("withdraw_days", seed.settings.withdraw_day_from + "-" + seed.settings.withdraw_day_to);
        return ok(d);
    }

    static synchronized Object withdrawStatus(Req r) {
        Map<String, Object> bad = check(r, false, false);
        return bad != null ? bad : ok(withdrawOpen() ? 1 : 0);
    }

    static synchronized Object withdraw(Req r) {
        Map<String, Object> bad = check(r, true, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        if (!withdrawOpen()) {
            return fail(REFUSED, "每月" + seed.settings.withdraw_day_from + "-" + seed.settings.withdraw_day_to + "日可提现，现在不能提现");
        }
        String realname = r.get("realname", "").trim();
        if (realname.isEmpty()) {
            return fail(REFUSED, "真实姓名不能为空");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(r.get("money", "0").trim()).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            return fail(REFUSED, "提现金额格式错误");
        }
        if (money.compareTo(BigDecimal.valueOf(seed.settings.withdraw_min)) < 0) {
            return fail(REFUSED, "最小提现金额" + seed.settings.withdraw_min + "元");
        }
        if (money.compareTo(u.credit1) > 0) {
            return fail(REFUSED, "可提现余额不足，当前余额" + money(u.credit1) + "元");
        }
        String phone = r.get("phone", "");
        if (!phone.equals(u.phone)) {
            return fail(REFUSED, "请使用绑定的手机号" + mask(u.phone) + "接收验证码");
        }
        // WithdrawalActivityh's form sends no code field: then the code sent to the phone stands for it.
        Sms s = sms.get(phone);
        if (r.get("code") != null) {
            String why = useCode(phone, r.get("code"));
            if (why != null) {
                return fail(REFUSED, why);
            }
        } else if (s == null || s.sent.plusMinutes(10).isBefore(LocalDateTime.now())) {
            return fail(REFUSED, "请先获取短信验证码");
        } else {
            sms.remove(phone);
        }
        Withdrawal w = new Withdrawal();
        w.id = withdrawals.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        w.user_id = u.id;
        w.money = money;
        w.status = 1;
        w.realname = realname;
        w.phone = phone;
        w.created = LocalDateTime.now().withNano(0);
        w.updated = w.created;
        withdrawals.add(w);
        u.credit1 = u.credit1.subtract(money);
        u.realname = realname;
        addMessage(u.id, "提现申请已提交", "您申请提现" + money(money) + "元，正在审核中，余额" + money(u.credit1) + "元。");
        Map<String, Object> out = ok(withdrawalRow(w));
        out.put("message", "提现申请已提交，等待审核");
        return out;
    }

    static Map<String, Object> withdrawalRow(Withdrawal w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id);
        m.put("money", money(w.money));
        m.put("status", w.status);
        m.put("realname", w.realname);
        m.put("created_at", TIME.format(w.created));
        m.put("updated_at", TIME.format(w.updated));
        return m;
    }

    static synchronized Object withdrawLog(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            if (withdrawals.get(i).user_id == u.id) {
                rows.add(withdrawalRow(withdrawals.get(i)));
            }
        }
        return ok(StubServer.page(rows, r));
    }

    // ---------------------------------------------------------------- early-rise challenge

    static LocalTime punchStart() {
        return LocalTime.parse(seed.settings.punch_start);
    }

    static LocalTime punchEnd() {
        return LocalTime.parse(seed.settings.punch_end);
    }

    /** The challenge's clock: System property "stubserver.now" (e.g. 2026-08-02T06:00) when set, else the real one. */
    static LocalDateTime now() {
        String fixed = System.getProperty("stubserver.now");
        return fixed == null ? LocalDateTime.now() : LocalDateTime.parse(fixed);
    }

    /** The morning one can still join: today before the window opens, else tomorrow. */
    static LocalDate upcoming() {
        LocalDateTime now = now();
        return now.toLocalTime().isBefore(punchStart()) ? now.toLocalDate() : now.toLocalDate().plusDays(1);
    }

    /** The last morning whose window has opened. */
    static LocalDate latest() {
        return upcoming().minusDays(1);
    }

    static boolean ended(LocalDate d) {
        return !now().isBefore(d.atTime(punchEnd()));
    }

    static Challenge challengeOf(User u, LocalDate d) {
        for (Challenge c : challenges) {
            if (c.user_id == u.id && c.date.equals(d)) {
                return c;
            }
        }
        return null;
    }

    /** Pays out every ended morning: winners get their stake back plus an equal part of the losers' stakes. */
    static void settleChallenges(boolean pay) {
        Map<LocalDate, List<Challenge>> byDate = new LinkedHashMap<>();
        for (Challenge c : challenges) {
            if (!c.settled && ended(c.date)) {
                byDate.computeIfAbsent(c.date, k -> new ArrayList<>()).add(c);
            }
        }
        for (Map.Entry<LocalDate, List<Challenge>> e : byDate.entrySet()) {
            BigDecimal pool = BigDecimal.ZERO;
            int winners = 0;
            for (Challenge c : e.getValue()) {
                if (c.punchedAt == null) {
                    pool = pool.add(BigDecimal.valueOf(c.stake));
                } else {
                    winners++;
                }
            }
            BigDecimal part = winners == 0 ? BigDecimal.ZERO : pool.divide(BigDecimal.valueOf(winners), 2, RoundingMode.DOWN);
            for (Challenge c : e.getValue()) {
                c.settled = true;
                c.won = c.punchedAt == null ? BigDecimal.ZERO : part;
                User u = users.get(c.user_id);
                if (pay && u != null && c.punchedAt != null) {
                    u.credit1 = u.credit1.add(BigDecimal.valueOf(c.stake)).add(part);
                }
            }
        }
    }

    static synchronized Object signInfo(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        settleChallenges(true);
        LocalDate next = upcoming();
        LocalDate last = latest();
        List<Challenge> coming = new ArrayList<>();
        List<Challenge> done = new ArrayList<>();
        for (Challenge c : challenges) {
            if (c.date.equals(next)) {
                coming.add(c);
            } else if (c.date.equals(last)) {
                done.add(c);
            }
        }
        int stakes = coming.stream().mapToInt(c -> c.stake).sum();
        long success = done.stream().filter(c -> c.punchedAt != null).count();
        long error = ended(last) ? done.size() - success : 0;
        List<String> images = new ArrayList<>();
        for (int i = 0; i < coming.size() && images.size() < 5; i++) {
            images.add(url(users.get(coming.get(i).user_id).headimgurl));
        }
        Challenge mine = challengeOf(u, last);
        boolean canPunch = mine != null && mine.punchedAt == null && !ended(last);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", money(BigDecimal.valueOf(stakes)));
        d.put("total_num", String.valueOf(coming.size()));
        d.put("credit", money(u.credit1));
        d.put("success", String.valueOf(success));
        d.put("error", String.valueOf(error));
        d.put("images", images);
        d.put("status", canPunch ? "早起打卡" : "参与挑战");
        d.put("type", canPunch || challengeOf(u, next) != null ? 1 : 2);
        d.put("note", seed.settings.challenge_note);
        d.put("challengeUser", ranking());
        return ok(d);
    }

    /** Earliest punch of the last morning with punches, the biggest single win, the most punched mornings. */
    static List<Map<String, Object>> ranking() {
        List<Map<String, Object>> out = new ArrayList<>();
        Challenge early = null;
        for (Challenge c : challenges) {
            if (c.punchedAt != null && (early == null || c.date.isAfter(early.date)
                    || (c.date.equals(early.date) && c.punchedAt.isBefore(early.punchedAt)))) {
                early = c;
            }
        }
        Challenge best = null;
        Map<Integer, Integer> days = new HashMap<>();
        for (Challenge c : challenges) {
            if (c.won != null && c.won.signum() > 0 && (best == null || c.won.compareTo(best.won) > 0)) {
                best = c;
            }
            if (c.punchedAt != null) {
                days.merge(c.user_id, 1, Integer::sum);
            }
        }
        int most = 0;
        for (Map.Entry<Integer, Integer> e : days.entrySet()) {
            if (most == 0 || e.getValue() > days.get(most)) {
                most = e.getKey();
            }
        }
        if (early != null) {
            out.add(rankRow(users.get(early.user_id), early, "早起之星", days));
        }
        if (best != null) {
            out.add(rankRow(users.get(best.user_id), best, "手气最佳", days));
        }
        if (most != 0) {
            out.add(rankRow(users.get(most), null, "毅力之星", days));
        }
        return out;
    }

    static Map<String, Object> rankRow(User u, Challenge c, String remark, Map<Integer, Integer> days) {
        BigDecimal max = BigDecimal.ZERO;
        for (Challenge x : challenges) {
            if (x.user_id == u.id && x.won != null && x.won.compareTo(max) > 0) {
                max = x.won;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("headimgurl", url(u.headimgurl));
        m.put("nickname", u.nickname);
        m.put("signinTime", c != null && c.punchedAt != null ? TIME.format(c.punchedAt) : "");
        m.put("remark", remark);
        m.put("maxMoney", money(max));
        m.put("totalSignin", days.getOrDefault(u.id, 0));
        return m;
    }

    static synchronized Object punch(Req r) {
        Map<String, Object> bad = check(r, false, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        LocalDate today = now().toLocalDate();
        Challenge c = challengeOf(u, today);
        LocalTime now = now().toLocalTime();
        if (c == null) {
            return fail(REFUSED, "您没有参与今天的早起挑战");
        }
        if (now.isBefore(punchStart())) {
            return fail(REFUSED, "打卡时间未到，请在" + seed.settings.punch_start + "-" + seed.settings.punch_end + "打卡");
        }
        if (c.punchedAt != null) {
            return fail(REFUSED, "今天已经打过卡了");
        }
        if (ended(today)) {
            return fail(REFUSED, "今天的打卡时间已过");
        }
        c.punchedAt = now().withNano(0);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("signinTime", TIME.format(c.punchedAt));
        d.put("credit", String.valueOf(c.stake));
        Map<String, Object> out = ok(d);
        out.put("message", "打卡成功");
        return out;
    }

    static synchronized Object joinChallenge(Req r) {
        Map<String, Object> bad = check(r, true, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        settleChallenges(true);
        int stake = r.getInt("note", 0);
        if (!seed.settings.stakes.contains(stake)) {
            return fail(5001, "挑战金只能是" + seed.settings.stakes + "元");
        }
        LocalDate d = upcoming();
        if (challengeOf(u, d) != null) {
            return fail(5001, "您已参与本期挑战，明早按时来打卡吧");
        }
        if (u.credit1.compareTo(BigDecimal.valueOf(stake)) < 0) {
            return fail(5001, "余额不足，当前可用余额" + money(u.credit1) + "元");
        }
        Challenge c = new Challenge();
        c.id = challenges.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        c.user_id = u.id;
        c.stake = stake;
        c.date = d;
        c.created = LocalDateTime.now().withNano(0);
        challenges.add(c);
        u.credit1 = u.credit1.subtract(BigDecimal.valueOf(stake));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("user_id", String.valueOf(u.id));
        m.put("nite_number", d.format(DateTimeFormatter.BASIC_ISO_DATE));
        m.put("credit", String.valueOf(stake));
        m.put("status", "0");
        m.put("is_payment", "1");
        m.put("take_part", d.toString());
        m.put("created_at", TIME.format(c.created));
        m.put("updated_at", TIME.format(c.created));
        Map<String, Object> out = ok(m);
        out.put("message", "参与成功，请在" + d + " " + seed.settings.punch_start + "-" + seed.settings.punch_end + "打卡");
        return out;
    }

    // ---------------------------------------------------------------- messages, version, levels, pay

    static void addMessage(int userId, String title, String content) {
        Message m = new Message();
        m.id = messages.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        m.user_id = userId;
        m.title = title;
        m.content = content;
        m.created = LocalDateTime.now().withNano(0);
        messages.add(m);
    }

    static synchronized Object messageList(Req r) {
        User u = me(r);
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.user_id == 0 || (u != null && m.user_id == u.id)) {
                list.add(m);
            }
        }
        Comparator<Message> by = "created_at".equals(r.get("orderBy")) ? Comparator.comparing(m -> m.created)
                : Comparator.comparingInt(m -> m.id);
        list.sort("asc".equalsIgnoreCase(r.get("sortedBy", "desc")) ? by : by.reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Message m : list) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", m.id);
            row.put("type", m.user_id == 0 ? "system" : "personal");
            row.put("title", m.title);
            row.put("content", m.content);
            row.put("created_at", TIME.format(m.created));
            rows.add(row);
        }
        return ok(StubServer.page(rows, r));
    }

    static synchronized Object version() {
        Map<String, Object> android = new LinkedHashMap<>(seed.version);
        android.put("url", url(String.valueOf(android.get("url"))));
        Object code = android.get("versionCode");
        if (code instanceof Number) {
            android.put("versionCode", ((Number) code).intValue());
        }
        return ok(one("android", android));
    }

    /** CMS articles (agreements, FAQ), filtered by "search=field:value;..." as the app asks. */
    static synchronized Object articles(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : seed.articles) {
            boolean match = true;
            for (String term : r.get("search", "").split(";")) {
                String[] kv = term.split(":", 2);
                Object v = kv.length == 2 ? m.get(kv[0]) : null;
                if (kv.length == 2 && !kv[1].equals(v instanceof Number ? num(((Number) v).doubleValue()) : String.valueOf(v))) {
                    match = false;
                }
            }
            if (match) {
                rows.add(m);
            }
        }
        return ok(StubServer.page(rows, r));
    }

    static synchronized Object levelList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Level lv : seed.levels) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", lv.id);
            m.put("level", lv.id);
            m.put("name", lv.name);
            m.put("commission_rate", num(lv.commission_rate));
            m.put("group_rate1", num(lv.group_rate1));
            m.put("group_rate2", num(lv.group_rate2));
            if (lv.prices != null) {
                m.putAll(lv.prices);
            }
            rows.add(m);
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("level")).reversed());
        return ok(rows);
    }

    static synchronized Object wechatPay(Req r) {
        Map<String, Object> bad = check(r, true, false);
        if (bad != null) {
            return bad;
        }
        User u = me(r);
        Level lv = null;
        for (Level x : seed.levels) {
            if (String.valueOf(x.id).equals(r.get("level_id"))) {
                lv = x;
            }
        }
        if (lv == null) {
            return fail(REFUSED, "会员等级不存在");
        }
        if (lv.id <= level(u).id) {
            return fail(REFUSED, "您已是" + level(u).name + "，无需购买该等级");
        }
        String[] terms = {"month", "quarter", "year", "forever"};
        int type = r.getInt("type", 0);
        if (type < 1 || type > 4 || lv.prices == null || lv.prices.get(terms[type - 1]) == null) {
            return fail(REFUSED, "请选择开通时长");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("out_trade_no", "YG" + System.currentTimeMillis() + payOrders.size());
        order.put("user_id", u.id);
        order.put("level_id", lv.id);
        order.put("term", terms[type - 1]);
        order.put("total_fee", lv.prices.get(terms[type - 1]));
        order.put("status", "unpaid");
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        payOrders.add(order);
        Map<String, String> d = new java.util.TreeMap<>();
        d.put("appid", seed.settings.wechat_appid);
        d.put("partnerid", seed.settings.mch_id);
        d.put("prepayid", (String) order.get("prepayid"));
        d.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : d.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        d.put("sign", hex("MD5", text + "key=" + seed.settings.pay_key).toUpperCase());
        Map<String, Object> out = ok(d);
        out.put("message", "下单成功，应付" + order.get("total_fee") + "元");
        return out;
    }

    // ---------------------------------------------------------------- WeChat OAuth stand-in

    static synchronized Object wxAccessToken(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (!seed.settings.wechat_appid.equals(r.get("appid")) || !seed.settings.wechat_secret.equals(r.get("secret"))) {
            m.put("errcode", 40013);
            m.put("errmsg", "invalid appid or secret");
            return m;
        }
        String code = r.get("code", "");
        if (code.isEmpty() || wxCodes.containsKey(code)) {
            m.put("errcode", code.isEmpty() ? 41008 : 40163);
            m.put("errmsg", code.isEmpty() ? "missing code" : "code been used");
            return m;
        }
        // A code stands for one WeChat user: the same code text always gives the same openid.
        String openid = "o" + hex("SHA-1", "openid:" + code).substring(0, 27);
        wxCodes.put(code, openid);
        String token = hex("SHA-1", UUID.randomUUID().toString());
        wxTokens.put(token, openid);
        m.put("access_token", token);
        m.put("expires_in", 7200);
        m.put("refresh_token", hex("SHA-1", token));
        m.put("openid", openid);
        m.put("scope", "snsapi_userinfo");
        m.put("unionid", unionOf(openid));
        return m;
    }

    static synchronized Object wxUserInfo(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        String openid = wxTokens.get(r.get("access_token", ""));
        if (openid == null || !openid.equals(r.get("openid"))) {
            m.put("errcode", 40001);
            m.put("errmsg", "invalid credential, access_token is invalid or not latest");
            return m;
        }
        int n = Integer.parseInt(openid.substring(1, 5), 16);
        m.put("openid", openid);
        m.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
        m.put("sex", n % 2 + 1);
        m.put("province", "");
        m.put("city", "");
        m.put("country", "CN");
        m.put("headimgurl", url("/img/avatar_" + (n % 4 + 1) + ".png"));
        m.put("privilege", new ArrayList<>());
        m.put("unionid", unionOf(openid));
        return m;
    }

    static String unionOf(String openid) {
        return "u" + hex("SHA-1", "unionid:" + openid).substring(0, 27);
    }

    /**
     * Placeholder art for the pictures this server hands out: one solid shape per picture, its
     * colour taken from the name (invitation templates are poster-sized, avatars round).
     */
    static byte[] png(String name) throws java.io.IOException {
        boolean poster = name.startsWith("invite");
        boolean round = name.startsWith("avatar");
        int w = poster ? 750 : 200;
        int h = poster ? 1334 : 200;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        int[] colours = {0xE53935, 0xFB8C00, 0x43A047, 0x1E88E5, 0x8E24AA, 0x00897B};
        g.setColor(new java.awt.Color(colours[Math.abs(name.hashCode()) % colours.length]));
        if (round) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** A one-entry map (Gson 2.8.5 cannot build the JDK's own singleton maps on Java 17). */
    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static User me(Req r) {
        Integer id = r.token.isEmpty() ? null : tokens.get(r.token);
        return id == null ? null : users.get(id);
    }

    static User byPhone(String phone) {
        for (User u : users.values()) {
            if (!empty(phone) && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** By custom invite code or hashid, ignoring case. */
    static User byCode(String code) {
        for (User u : users.values()) {
            if (code.equalsIgnoreCase(u.invite_code) || code.equalsIgnoreCase(hashid(u))) {
                return u;
            }
        }
        return null;
    }

    static int nextUserId() {
        return users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
    }

    /** A short code that stands for the user id. */
    static String hashid(User u) {
        return Long.toString(u.id * 7919L + 104729L, 36).toUpperCase();
    }

    static String code(User u) {
        return empty(u.invite_code) ? hashid(u) : u.invite_code;
    }

    static String inviteUrl(User u) {
        return base() + "/h5/invite?code=" + code(u);
    }

    static Map<String, Object> brief(User u, boolean all) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("phone", u.phone == null ? "" : u.phone);
        m.put("nickname", u.nickname);
        m.put("headimgurl", url(u.headimgurl));
        m.put("invite_code", code(u));
        if (u.inviter_id != 0) {
            m.put("inviter_id", u.inviter_id);
        }
        m.put("is_default", u.is_default);
        if (all) {
            m.put("level", level(u).id);
            m.put("credit1", money(u.credit1));
        }
        return m;
    }

    static Level level(User u) {
        for (Level lv : seed.levels) {
            if (lv.id == u.level) {
                return lv;
            }
        }
        return seed.levels.get(0);
    }

    static Level nextLevel(Level lv) {
        Level next = lv;
        for (Level x : seed.levels) {
            if (x.id > lv.id && (next == lv || x.id < next.id)) {
                next = x;
            }
        }
        return next;
    }

    /** [from, to) of today, yesterday, week (last 7 days), month, lastMonth; also 1..5 as the app's "time". */
    static LocalDateTime[] range(String period) {
        LocalDate t = LocalDate.now();
        switch (period) {
            case "1":
            case "today":
                return new LocalDateTime[]{t.atStartOfDay(), t.plusDays(1).atStartOfDay()};
            case "2":
            case "yesterday":
                return new LocalDateTime[]{t.minusDays(1).atStartOfDay(), t.atStartOfDay()};
            case "3":
            case "week":
                return new LocalDateTime[]{t.minusDays(6).atStartOfDay(), t.plusDays(1).atStartOfDay()};
            case "4":
            case "month":
                return new LocalDateTime[]{t.withDayOfMonth(1).atStartOfDay(), t.withDayOfMonth(1).plusMonths(1).atStartOfDay()};
            case "5":
            case "lastMonth":
                return new LocalDateTime[]{t.withDayOfMonth(1).minusMonths(1).atStartOfDay(), t.withDayOfMonth(1).atStartOfDay()};
            default:
                return null;
        }
    }

    static boolean in(LocalDateTime at, LocalDateTime[] range) {
        return !at.isBefore(range[0]) && at.isBefore(range[1]);
    }

    static String base() {
        return System.getProperty("yungougou.server", "http://127.0.0.1:8090");
    }

    /** Paths on this server ("/img/x.png") become absolute URLs. */
    static String url(String path) {
        return path == null || path.isEmpty() || !path.startsWith("/") ? (path == null ? "" : path) : base() + path;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String num(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 11 ? (phone == null ? "" : phone) : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The H5 pages the app opens at H5HOST + "/#/pages/...": the page and the token sit in the URL
     * fragment, so this one page reads them and draws itself from the JSON API.
     */
    static final String H5_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>云购购</title>"
            + "<style>body{font-family:sans-serif;margin:16px;color:#222}h2{color:#e53935}"
            + ".card{border:1px solid #ddd;border-radius:8px;padding:12px;margin:8px 0}"
            + "a.btn{display:block;text-align:center;background:#e53935;color:#fff;padding:12px;border-radius:8px;text-decoration:none}"
            + "</style></head><body><div id=\"app\">加载中…</div><script>\n"
            + "var h=location.hash.replace(/^#\\/?/,''),q=h.indexOf('?'),page=(q<0?h:h.substring(0,q)).split('/')[1]||'';\n"
            + "var token=q<0?'':(new URLSearchParams(h.substring(q+1)).get('token')||'');\n"
            + "function get(p,f){var x=new XMLHttpRequest();x.open('GET',p+(p.indexOf('?')<0?'?':'&')+'token='+token);"
            + "x.setRequestHeader('Authorization','Bearer '+token);x.onload=function(){f(JSON.parse(x.responseText))};x.send()}\n"
            + "function show(s){document.getElementById('app').innerHTML=s}\n"
            + "if(page=='jiaUpgrade'){get('/v4/user/level',function(l){get('/v4/user/statistics',function(m){"
            + "var me=m.code==1001?m.data.user.data:null,s='<h2>VIP中心</h2>'+(me?'<div class=card>'+me.nickname+' · '+me.level.name"
            + "+' · 佣金比例'+me.level.commission_rate+'%</div>':'<div class=card>登录后查看会员等级</div>');"
            + "(l.data||[]).forEach(function(v){s+='<div class=card><b>'+v.name+'</b> 自购佣金'+v.commission_rate+'% 团队'+v.group_rate1+'%/'+v.group_rate2+'%'"
            + "+(v.month&&v.month!='0'?'<br>月卡'+v.month+'元 季卡'+v.quarter+'元 年卡'+v.year+'元':'')+'</div>'});"
            + "show(s+'<a class=btn href=\"landatix://invite\">邀请好友一起升级</a>')})})}\n"
            + "else if(page=='challenge'){get('/v4/user/signinfo',function(m){var d=m.data||{};"
            + "show('<h2>早起挑战</h2><div class=card>'+(d.note||m.message)+'</div><div class=card>本期挑战金'+d.total+'元，'+d.total_num"
            + "+'人参与；上期'+d.success+'人成功，'+d.error+'人失败</div>')})}\n"
            + "else if(page=='rank'){get('/v4/user/group',function(m){var d=m.data||{};"
            + "show('<h2>拉新代理</h2><div class=card>'+(m.code==1001?'直属粉丝'+d.member+'人，团队'+d.groupSum+'人，本月新增'+d.groupMonth+'人':m.message)"
            + "+'</div><a class=btn href=\"landatix://invite\">去邀请</a>')})}\n"
            + "else if(page=='course'){get('/v4/cms/article?search=type:3',function(m){var s='<h2>新手教程</h2>';"
            + "((m.data||{}).data||[]).forEach(function(a){s+='<div class=card><b>'+a.title+'</b>'+a.content+'</div>'});show(s)})}\n"
            + "else{show('<h2>常见问题</h2><div class=card><b>如何获得返利？</b><br>领券下单，确认收货后订单结算，佣金进入余额。</div>"
            + "<div class=card><b>什么时候可以提现？</b><br>在“我的-提现”查看提现时间和最低金额，提现需短信验证。</div>"
            + "<div class=card><b>订单没有显示怎么办？</b><br>在“我的-找回订单”输入订单号找回。</div>')}\n"
            + "</script></body></html>";
}
