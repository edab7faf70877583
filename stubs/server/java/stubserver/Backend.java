// Server stand-in for the app's backend: state in memory and one handler per action of request.php.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

class Backend {
    static final String FILES = "http://api.carapp.example";
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /** Enough for a 100 yuan top-up paid fully in U-coins (10 U-coins = 1 yuan). */
    static final int WELCOME_UUB = 1000;

    static final class User {
        String id, mobile, invite, token, name = "", gender = "N", carNum = "", modelId = "0", buyCarDate = "", photo = "";
        long tokenTime;
        int uub;
        double money, save;
        final List<JsonObject> cards = new ArrayList<>(), addresses = new ArrayList<>(), coins = new ArrayList<>(),
                coupons = new ArrayList<>(), gasOrders = new ArrayList<>(), goodsOrders = new ArrayList<>(),
                appointments = new ArrayList<>(), reminders = new ArrayList<>(), policies = new ArrayList<>();
    }

    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refuse(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Resource {
        final byte[] bytes;
        final String type;
        Resource(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();      // "type:mobile" -> {code, expiry}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, List<Long>> smsTimes = new HashMap<>();
    private final Map<String, Resource> uploads = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private final KeyPair payKeys;
    private long clockOffset;
    private int seq = 1000;
    String newestVersion = "1.1.0";

    Backend() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024, rnd);
            payKeys = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void advanceClock(long millis) { clockOffset += millis; }

    synchronized String lastSmsCode(String mobile) { return lastCodes.get(mobile); }

    long now() { return System.currentTimeMillis() + clockOffset; }

    /** Answers one action with the envelope {header:{statusCode,msg}, body}. */
    synchronized JsonObject handle(String action, JsonObject b, byte[] file) {
        JsonObject body;
        int code = 200;
        String msg = "成功";
        try {
            body = dispatch(action == null ? "" : action, b, file);
        } catch (Refuse r) {
            body = new JsonObject();
            code = r.code;
            msg = r.getMessage();
        }
        JsonObject header = new JsonObject();
        header.addProperty("statusCode", code);
        header.addProperty("msg", msg);
        return o("header", header, "body", body);
    }

    static JsonObject failure(int code, String msg) {
        JsonObject header = new JsonObject();
        header.addProperty("statusCode", code);
        header.addProperty("msg", msg);
        return o("header", header, "body", new JsonObject());
    }

    private JsonObject dispatch(String action, JsonObject b, byte[] file) {
        switch (action) {
            case "sendSms": return sendSms(b);
            case "register": return register(b);
            case "login": return login(b);
            case "myInfo": return myInfo(b);
            case "editUser": return editUser(b);
            case "car_model": return carModel(b);
            case "appSigns": return appSigns();
            case "service": return service();
            case "rule": return rule();
            case "oilManage": return oilManage(b);
            case "payAction": return payAction(b);
            case "oilCharge": return oilCharge(b);
            case "payTure": return payTure(b);
            case "buyoil": return buyoil(b);
            case "checkcartype": return checkcartype(b);
            case "goodsOrder": return goodsOrder(b);
            case "myAddress": return myAddress(b);
            case "keepDate": return keepDate(b);
            case "shop": return shop(b);
            case "submitUpKeeper": return submitUpKeeper(b);
            case "upKeeperRecord": return upKeeperRecord(b);
            case "upPolicy": return upPolicy(b, file);
            case "payment": return payment(b);
            case "uploadimage": return uploadimage(b, file);
            case "feedBack": return feedBack(b);
            case "verUpgrade": return verUpgrade(b);
            case "myUb": return myUb(b);
            case "myCoupons": return myCoupons(b);
            case "couponsOrders": return couponsOrders(b);
            case "myOrders": return myOrders(b);
            default: throw new Refuse(404, "未知的请求：" + action);
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject sendSms(JsonObject b) {
        String m = mobile(s(b, "mobile"));
        String type = s(b, "type");
        if (!"1".equals(type) && !"2".equals(type)) throw bad("短信类型错误");
        if ("1".equals(type) && users.containsKey(m)) throw bad("该手机号已注册");
        if ("2".equals(type) && !users.containsKey(m)) throw bad("该手机号未注册");
        long now = now();
        List<Long> times = smsTimes.computeIfAbsent(m, k -> new ArrayList<>());
        times.removeIf(t -> now - t >= DAY);
        if (times.size() >= 5) throw new Refuse(207, "24小时内不能发送超过5条短信");
        if (times.stream().filter(t -> now - t < HOUR).count() >= 3) throw new Refuse(206, "一小时内不能发送超过3条短信");
        times.add(now);
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(type + ":" + m, new String[]{code, String.valueOf(now + 5 * MIN)});
        lastCodes.put(m, code);
        System.out.println("[SMS] " + m + " 验证码 " + code + " (5分钟内有效)");
        return o();
    }

    private void checkCode(String type, String mobile, String code) {
        String[] c = codes.get(type + ":" + mobile);
        if (c == null || !c[0].equals(code.trim())) throw bad("验证码错误");
        codes.remove(type + ":" + mobile);
        if (now() > Long.parseLong(c[1])) throw bad("验证码已过期，请重新获取");
    }

    private JsonObject register(JsonObject b) {
        String m = mobile(s(b, "mobilenum"));
        if (users.containsKey(m)) throw bad("该手机号已注册");
        checkCode("1", m, s(b, "vertifycode"));
        User u = new User();
        u.id = id();
        u.mobile = m;
        u.invite = Long.toString(Math.abs(rnd.nextLong()) % 2116316160L + 60466176L, 36).toUpperCase();
        users.put(m, u);
        income(u, WELCOME_UUB, "新用户注册赠送");
        for (String[] c : Seed.WELCOME_COUPONS) coupon(u, c);
        return o("token", issueToken(u));
    }

    private JsonObject login(JsonObject b) {
        String m = mobile(s(b, "mobilenum"));
        if (s(b, "vertifycode").trim().isEmpty()) throw bad("请输入验证码");
        User u = users.get(m);
        if (u == null) throw bad("该手机号未注册");
        checkCode("2", m, s(b, "vertifycode"));
        return o("token", issueToken(u));
    }

    private String issueToken(User u) {
        if (u.token != null) tokens.remove(u.token);
        byte[] t = new byte[16];
        rnd.nextBytes(t);
        StringBuilder sb = new StringBuilder();
        for (byte x : t) sb.append(String.format("%02x", x));
        u.token = sb.toString();
        u.tokenTime = now();
        tokens.put(u.token, u);
        return u.token;
    }

    private User me(JsonObject b) {
        String token = s(b, "token");
        User u = tokens.get(token);
        if (u == null || now() - u.tokenTime > 30 * DAY) throw new Refuse(417, "登录已失效，请重新登录");
        return u;
    }

    private JsonObject myInfo(JsonObject b) {
        User u = me(b);
        Seed.Variant v = Seed.VARIANTS.get(u.modelId);
        JsonObject card = null;
        for (JsonObject c : u.cards) if ("1".equals(s(c, "U_STATUS"))) card = c;
        int unused = 0;
        for (JsonObject c : u.coupons) if ("0".equals(s(c, "C_STATUS"))) unused++;
        return o("userinfo", o("name", u.name, "gender", u.gender, "mobile", u.mobile, "car_num", u.carNum,
                "car_brand", v == null ? "" : v.model.brand.name, "car_model", v == null ? "" : v.model.name,
                "car_model_id", u.modelId, "car_pailiang", v == null ? "" : v.pailiang, "buy_car_date", u.buyCarDate,
                "invit_code", u.invite, "photo", u.photo, "uub", u.uub, "money", fmt(u.money), "coupans", unused,
                "save_money", fmt(u.save), "num", card == null ? "0" : s(card, "O_NUM"),
                "num_id", card == null ? "0" : s(card, "O_ID")));
    }

    private JsonObject editUser(JsonObject b) {
        User u = me(b);
        String gender = s(b, "gender");
        if (!gender.isEmpty() && !gender.matches("[MFN]")) throw bad("性别参数错误");
        String model = s(b, "car_model_id").trim();
        if (!model.isEmpty() && !"0".equals(model) && !Seed.VARIANTS.containsKey(model)) throw bad("车型不存在");
        if (b.has("name")) u.name = s(b, "name").trim();
        if (!gender.isEmpty()) u.gender = gender;
        if (b.has("car_num")) u.carNum = s(b, "car_num").trim();
        if (b.has("buy_car_date")) u.buyCarDate = s(b, "buy_car_date").trim();
        if (!model.isEmpty() && !"0".equals(model)) u.modelId = model;
        Seed.Variant v = Seed.VARIANTS.get(u.modelId);
        return o("M_PAILIANG", v == null ? "" : v.pailiang);
    }

    private JsonObject uploadimage(JsonObject b, byte[] file) {
        User u = me(b);
        u.photo = store(picture(b, file, "请选择头像图片"), "head" + u.id);
        return o("photo", u.photo);
    }

    private JsonObject feedBack(JsonObject b) {
        User u = me(b);
        String content = s(b, "content").trim();
        if (content.isEmpty()) throw bad("反馈内容不能为空");
        feedback.add(0, o("ID", id(), "USER_ID", u.id, "CONTENT", content, "ADD_TIME", time(now())));
        return o();
    }

    private JsonObject verUpgrade(JsonObject b) {
        String sent = s(b, "vernum").trim();
        boolean newer = compareVersions(newestVersion, sent.isEmpty() ? "0" : sent) > 0;
        return o("vernum", newestVersion, "url", newer ? apkUrl() : "");
    }

    String apkUrl() { return FILES + "/download/CheYouYou-" + newestVersion + ".apk"; }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    // ---------------------------------------------------------------- catalogue

    /** type 1: brands; type 2 (cartype = brand id): its models; type 3 (cartype = model id): its displacements. */
    private JsonObject carModel(JsonObject b) {
        JsonArray info = new JsonArray();
        String type = s(b, "type"), id = s(b, "cartype").trim();
        if ("1".equals(type) || type.isEmpty()) {
            for (Seed.Brand x : Seed.BRANDS) info.add(o("B_ID", x.id, "B_NAME", x.name, "B_LETTER", x.letter));
        } else if ("2".equals(type)) {
            Seed.Brand brand = null;
            for (Seed.Brand x : Seed.BRANDS) if (x.id.equals(id)) brand = x;
            if (brand == null) throw bad("品牌不存在");
            for (Seed.Model m : brand.models) info.add(o("S_ID", m.id, "S_NAME", m.name));
        } else if ("3".equals(type)) {
            Seed.Model model = null;
            for (Seed.Brand x : Seed.BRANDS) for (Seed.Model m : x.models) if (m.id.equals(id)) model = m;
            if (model == null) throw bad("车系不存在");
            for (Seed.Variant v : model.variants) info.add(o("M_ID", v.id, "M_PAILIANG", v.pailiang));
        } else {
            throw bad("查询类型错误");
        }
        return o("info", info);
    }

    private JsonObject appSigns() {
        JsonArray info = new JsonArray();
        for (String[] s : Seed.SLOGANS) info.add(o("title", s[0], "describe", s[1]));
        return o("info", info);
    }

    private JsonObject service() {
        JsonArray info = new JsonArray();
        for (String[] s : Seed.SERVICES) {
            info.add(o("id", s[0], "name", s[1], "is_login", Boolean.parseBoolean(s[2]),
                    "icon", FILES + "/images/service/" + s[0] + ".png"));
        }
        return o("info", info);
    }

    private JsonObject rule() {
        JsonArray info = new JsonArray();
        for (String[] r : Seed.RULES) info.add(o("R_ID", r[0], "R_DISCOUNT", r[1], "R_MONTH", r[2], "R_MSG", r[3]));
        return o("info", info);
    }

    private JsonObject buyoil(JsonObject b) {
        Seed.Variant v = Seed.VARIANTS.get(s(b, "car_type").trim());
        if (v == null) throw bad("车型不存在");
        List<JsonObject> suits = new ArrayList<>(), others = new ArrayList<>();
        for (Seed.Goods g : Seed.GOODS) {
            JsonArray list = new JsonArray();
            list.add(o("G_ID", g.id4, "G_SPEC", "4", "G_PRICE", g.price4, "G_UUB", g.price4 / 10));
            list.add(o("G_ID", g.id1, "G_SPEC", "1", "G_PRICE", g.price1, "G_UUB", g.price1 / 10));
            JsonObject row = o("B_ID", g.bid, "G_NAME", g.name, "G_PHOTO", FILES + "/images/goods/" + g.bid + ".png",
                    "list", list);
            (g.grade.equals(v.grade) ? suits : others).add(row);
        }
        JsonObject all = page(others, b, "list");
        JsonArray goodsinfo = new JsonArray();
        if (pageNum(b) == 1) for (JsonObject g : suits) goodsinfo.add(g);
        return o("count", v.oilVolume, "goodsinfo", goodsinfo, "goodsall", all);
    }

    private JsonObject checkcartype(JsonObject b) {
        User u = me(b);
        Seed.Variant v = Seed.VARIANTS.get(s(b, "cartype").trim());
        if (v == null) throw bad("车型不存在");
        u.modelId = v.id;
        return o("M_PAILIANG", v.pailiang);
    }

    private JsonObject shop(JsonObject b) {
        double lat = num(s(b, "current_latitude"), num(s(b, "lat"), Seed.DEFAULT_LAT));
        double lng = num(s(b, "current_longitude"), num(s(b, "lng"), Seed.DEFAULT_LNG));
        List<Object[]> rows = new ArrayList<>();
        for (Seed.Shop s : Seed.SHOPS) rows.add(new Object[]{distance(lat, lng, s.lat, s.lng), s});
        rows.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        JsonArray info = new JsonArray();
        for (Object[] r : rows) {
            Seed.Shop s = (Seed.Shop) r[1];
            info.add(o("ID", s.id, "U_COMPANY_NAME", s.name, "U_COMPANY_ADDRESS", s.address, "LAT", s.lat, "LNG", s.lng,
                    "km", new BigDecimal((Double) r[0]).setScale(2, RoundingMode.HALF_UP).toPlainString()));
        }
        return o("info", info);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String shopPayCode(int index, String money) {
        Seed.Shop s = Seed.SHOPS.get(index);
        return o("shopid", s.id, "shopName", s.name, "serviceId", s.payServiceId,
                "money", money == null ? s.payMoney : money).toString();
    }

    // ---------------------------------------------------------------- oil cards, addresses

    private JsonObject oilManage(JsonObject b) {
        User u = me(b);
        switch (s(b, "actions")) {
            case "list":
                break;
            case "add": {
                String num = s(b, "carNum").trim();
                if (!num.matches("\\d{16}|\\d{19}")) throw bad("请输入正确的油卡号");
                for (JsonObject c : u.cards) if (num.equals(s(c, "O_NUM"))) throw bad("该油卡已添加");
                u.cards.add(0, o("O_ID", id(), "O_NUM", num, "U_STATUS", u.cards.isEmpty() ? "1" : "0"));
                break;
            }
            case "edit": {
                JsonObject card = find(u.cards, "O_ID", s(b, "oId"), "油卡不存在");
                for (JsonObject c : u.cards) c.addProperty("U_STATUS", "0");
                card.addProperty("U_STATUS", "1");
                break;
            }
            case "del":
                u.cards.remove(find(u.cards, "O_ID", s(b, "oId"), "油卡不存在"));
                break;
            default:
                throw bad("操作类型错误");
        }
        return o("info", defaultFirst(u.cards, "U_STATUS"));
    }

    private JsonObject myAddress(JsonObject b) {
        User u = me(b);
        String newId = null;
        switch (s(b, "actions")) {
            case "list":
                break;
            case "add": {
                String name = s(b, "name").trim(), phone = s(b, "phone").trim(), address = s(b, "address").trim();
                if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) throw bad("请填写完整的地址信息");
                if (!phone.matches("1\\d{10}")) throw bad("手机号码格式不正确");
                boolean def = u.addresses.isEmpty() || "1".equals(s(b, "is_default"));
                if (def) for (JsonObject a : u.addresses) a.addProperty("IS_DEFAULT", "0");
                newId = id();
                u.addresses.add(0, o("ID", newId, "USER_ID", u.id, "CONSIGNEE", name, "PHONE", phone, "ADDRESS", address,
                        "IS_DEFAULT", def ? "1" : "0"));
                break;
            }
            case "edit": {
                JsonObject a = find(u.addresses, "ID", s(b, "ids"), "地址不存在");
                String phone = s(b, "phone").trim();
                if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw bad("手机号码格式不正确");
                if (!s(b, "name").trim().isEmpty()) a.addProperty("CONSIGNEE", s(b, "name").trim());
                if (!phone.isEmpty()) a.addProperty("PHONE", phone);
                if (!s(b, "address").trim().isEmpty()) a.addProperty("ADDRESS", s(b, "address").trim());
                if ("1".equals(s(b, "is_default"))) {
                    for (JsonObject x : u.addresses) x.addProperty("IS_DEFAULT", "0");
                    a.addProperty("IS_DEFAULT", "1");
                }
                break;
            }
            case "del": {
                JsonObject a = find(u.addresses, "ID", s(b, "ids"), "地址不存在");
                u.addresses.remove(a);
                if ("1".equals(s(a, "IS_DEFAULT")) && !u.addresses.isEmpty()) {
                    u.addresses.get(0).addProperty("IS_DEFAULT", "1");
                }
                break;
            }
            default:
                throw bad("操作类型错误");
        }
        JsonObject out = o("info", defaultFirst(u.addresses, "IS_DEFAULT"));
        if (newId != null) out.addProperty("id", newId);
        return out;
    }

    // ---------------------------------------------------------------- payments and orders

    private JsonObject payAction(JsonObject b) {
        me(b);
        if (!"1".equals(s(b, "paymode")) && !"2".equals(s(b, "paymode"))) throw bad("支付方式错误");
        return o("info", o("partner", "2088" + String.format("%012d", Math.abs(payKeys.getPublic().hashCode()) % 1_000_000_000_000L),
                "seller", "pay@carapp.example",
                "privateKey", Base64.getEncoder().encodeToString(payKeys.getPrivate().getEncoded()),
                "callBackUrl", "http://api.server.example/api/notify.php"));
    }

    private JsonObject oilCharge(JsonObject b) {
        User u = me(b);
        JsonObject card = find(u.cards, "O_ID", s(b, "carId"), "请选择正确的油卡");
        String[] rule = null;
        for (String[] r : Seed.RULES) if (r[0].equals(s(b, "rId"))) rule = r;
        if (rule == null) throw bad("优惠规则不存在");
        int monthly = (int) num(s(b, "monthly"), -1);
        if (monthly < 100 || monthly % 100 != 0) throw bad("充值金额有误");
        String payType = s(b, "paytype");
        if (!payType.matches("0|1|")) throw bad("支付方式错误");
        double uubYuan = num(s(b, "uub"), -1);
        if (uubYuan < 0 || uubYuan != Math.floor(uubYuan)) throw bad("优优币抵扣有误");
        int coins = (int) uubYuan * 10;
        double full = monthly * Integer.parseInt(rule[2]);
        double actual = round2(monthly * Double.parseDouble(rule[1]) * Integer.parseInt(rule[2]) / 10);
        if (uubYuan > actual) throw bad("优优币抵扣有误");
        if (coins > u.uub) throw bad("优优币不足");
        double cash = round2(actual - uubYuan);
        if (Math.abs(cash - num(s(b, "mongey"), -1)) > 0.005) throw bad("订单金额有误");
        if ("0".equals(payType) && cash > 0) throw bad("优优币不足以支付全部金额");
        String sn = orderSn();
        JsonObject order = o("ID", id(), "ORDER_SN", sn, "R_MONTH", rule[2], "R_DISCOUNT", rule[1], "PRICE", monthly,
                "MONTHLY", monthly, "SAVE", fmt(full - actual), "UUB", fmt(uubYuan), "O_NUM", s(card, "O_NUM"),
                "ORDER_MONRY", fmt(cash), "PAY_TIME", "", "PAY_STATUS", "0", "_banktn", bankTn(), "_coins", coins,
                "_total", fmt(actual), "_save", fmt(full - actual));
        u.gasOrders.add(0, order);
        if ("0".equals(payType)) pay(u, order, true);
        return o("orderNum", sn, "banktn", s(order, "_banktn"));
    }

    private JsonObject goodsOrder(JsonObject b) {
        User u = me(b);
        JsonElement listEl = b.get("goodslist");
        if (listEl != null && listEl.isJsonPrimitive()) listEl = com.google.gson.JsonParser.parseString(listEl.getAsString());
        if (listEl == null || !listEl.isJsonArray()) throw bad("请选择商品");
        JsonArray items = new JsonArray();
        int total = 0, gift = 0;
        double price = 0;
        for (JsonElement e : listEl.getAsJsonArray()) {
            JsonObject it = e.getAsJsonObject();
            String gid = s(it, "id");
            Seed.Goods g = Seed.GOODS_BY_ITEM.get(gid);
            if (g == null) throw bad("商品不存在");
            int n = (int) num(s(it, "num"), 0);
            if (n < 0 || n != num(s(it, "num"), 0)) throw bad("商品数量有误");
            if (n == 0) continue;
            boolean four = gid.equals(g.id4);
            int unit = four ? g.price4 : g.price1;
            total += n;
            price += (double) unit * n;
            gift += unit / 10 * n;
            items.add(o("G_ID", gid, "G_NAME", g.name, "G_SPEC", four ? "4" : "1", "G_PRICE", unit,
                    "G_PHOTO", FILES + "/images/goods/" + g.bid + ".png", "NUM", n));
        }
        if (total == 0) throw bad("请选择商品数量");
        if (total != (int) num(s(b, "total"), -1)) throw bad("商品数量有误");
        if (Math.abs(price - num(s(b, "price"), -1)) > 0.005) throw bad("订单金额有误");
        String type = s(b, "type");
        if (!"1".equals(type) && !"2".equals(type)) throw bad("请选择配送方式");
        JsonObject address = null;
        if ("1".equals(type)) address = find(u.addresses, "ID", s(b, "addressId"), "请填写地址");
        if (!s(b, "paytype").matches("1|")) throw bad("支付方式错误");
        String sn = orderSn();
        JsonObject order = o("ID", id(), "ORDER_SN", sn, "TOTAL", total, "ACCEPT_GOOD", "0", "PAY_STATUS", "0",
                "PAY_TIME", "", "ORDER_MONRY", fmt(price), "EXPRESS_SN", "", "EXPRESS_NAME", "", "TYPE", type,
                "ADDRESS_ID", address == null ? "" : s(address, "ID"), "list", items, "_banktn", bankTn(), "_gift", gift,
                "_total", fmt(price));
        u.goodsOrders.add(0, order);
        return o("order_sn", sn, "banktn", s(order, "_banktn"));
    }

    private JsonObject payTure(JsonObject b) {
        User u = me(b);
        String sn = s(b, "orderid");
        JsonObject order = null;
        boolean gas = false;
        for (JsonObject x : u.gasOrders) if (sn.equals(s(x, "ORDER_SN"))) { order = x; gas = true; }
        for (JsonObject x : u.goodsOrders) if (sn.equals(s(x, "ORDER_SN"))) order = x;
        if (order == null) throw bad("订单不存在");
        if (!s(b, "banktn").isEmpty() && !s(b, "banktn").equals(s(order, "_banktn"))) throw bad("订单信息有误");
        if ("1".equals(s(order, "PAY_STATUS"))) throw bad("订单已支付");
        if (Math.abs(num(s(order, "ORDER_MONRY"), 0) - num(s(b, "price"), -1)) > 0.005) throw bad("支付金额有误");
        pay(u, order, gas);
        return o();
    }

    private void pay(User u, JsonObject order, boolean gas) {
        if (gas) {
            int coins = (int) num(s(order, "_coins"), 0);
            if (coins > u.uub) throw bad("优优币不足");
            if (coins > 0) consume(u, coins, "加油充值抵扣（订单" + s(order, "ORDER_SN") + "）");
            u.save += num(s(order, "_save"), 0);
        } else {
            int gift = (int) num(s(order, "_gift"), 0);
            if (gift > 0) income(u, gift, "购买机油赠送（订单" + s(order, "ORDER_SN") + "）");
        }
        u.money += num(s(order, "_total"), 0);
        order.addProperty("PAY_STATUS", "1");
        order.addProperty("PAY_TIME", time(now()));
        coupon(u, Seed.ORDER_COUPON);
    }

    private JsonObject payment(JsonObject b) {
        User u = me(b);
        Seed.Shop shop = Seed.shop(s(b, "mch_id"));
        if (shop == null) throw bad("商户不存在");
        String service = shop.services.get(s(b, "project"));
        if (service == null) throw bad("该商户无此服务项目");
        String p = s(b, "price").trim();
        if (!p.matches("\\d{1,7}") || Integer.parseInt(p) <= 0) throw bad("支付金额有误");
        int price = Integer.parseInt(p);
        if (price > u.uub) throw bad("优优币不足，当前可用" + u.uub + "个");
        consume(u, price, shop.name + " " + service + " 扫码支付");
        String sn = orderSn();
        return o("order_sn", sn, "pay_time", time(now()), "payment", "优优币支付", "price", price, "project", service,
                "merchant", shop.name, "uub", u.uub);
    }

    // ---------------------------------------------------------------- services

    private JsonObject keepDate(JsonObject b) {
        User u = me(b);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        Date bought, kept;
        try {
            bought = f.parse(s(b, "date").trim());
            kept = f.parse(s(b, "keep_date").trim());
        } catch (ParseException e) {
            throw bad("日期格式不正确");
        }
        if (kept.before(bought)) throw bad("上次保养日期应在购车日期之后");
        if (!s(b, "keep_km").trim().matches("\\d{1,7}")) throw bad("请输入正确的公里数");
        long km = Long.parseLong(s(b, "keep_km").trim());
        long days = Math.max(1, (kept.getTime() - bought.getTime()) / DAY);
        double perDay = (double) km / days;
        long toNext = perDay <= 0 ? 180 : Math.min(180, Math.max(1, (long) Math.ceil(5000 / perDay)));
        String tip = f.format(new Date(kept.getTime() + toNext * DAY));
        JsonObject r = o("date", s(b, "date"), "keep_date", s(b, "keep_date"), "keep_km", km, "tip_date", tip,
                "message", s(b, "message"));
        u.reminders.add(0, r);
        return o("tip_date", tip);
    }

    private JsonObject submitUpKeeper(JsonObject b) {
        User u = me(b);
        Seed.Shop shop = Seed.shop(s(b, "user_id"));
        if (shop == null) throw bad("请选择店铺");
        if (s(b, "arrviceTime").trim().isEmpty()) throw bad("请填写到店时间");
        if (!s(b, "km").trim().matches("\\d{1,7}")) throw bad("请填写正确的公里数");
        if (s(b, "name").trim().isEmpty()) throw bad("请填写用户名");
        if (s(b, "carnum").trim().isEmpty()) throw bad("请填写车牌号");
        if (!s(b, "phone").trim().matches("1\\d{10}")) throw bad("无效的手机号码");
        if (!Seed.VARIANTS.containsKey(s(b, "carId").trim())) throw bad("请选择车型");
        String status = s(b, "upKeepStatus");
        if (!"1".equals(status) && !"2".equals(status)) throw bad("请选择预约类型");
        u.appointments.add(0, o("ID", id(), "U_COMPANY_NAME", shop.name, "SHOP_ID", shop.id,
                "ARRVICE_TIME", s(b, "arrviceTime").trim(), "ADD_TIME", time(now()), "KM", s(b, "km").trim(),
                "STATUS", "0", "UPKEEP_STATUS", status, "NAME", s(b, "name").trim(), "CARNUM", s(b, "carnum").trim(),
                "PHONE", s(b, "phone").trim(), "CAR_ID", s(b, "carId").trim()));
        return o();
    }

    private JsonObject upKeeperRecord(JsonObject b) {
        User u = me(b);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : u.appointments) if (s(a, "UPKEEP_STATUS").equals(s(b, "status"))) rows.add(a);
        return page(rows, b, "info");
    }

    private JsonObject upPolicy(JsonObject b, byte[] file) {
        User u = me(b);
        String url = store(picture(b, file, "请选择保单图片"), "policy" + u.id + "_" + id());
        u.policies.add(0, o("URL", url, "ADD_TIME", time(now())));
        return o("policy_url", url);
    }

    // ---------------------------------------------------------------- records

    private JsonObject myUb(JsonObject b) {
        User u = me(b);
        String type = s(b, "type");
        if (!"1".equals(type) && !"2".equals(type)) throw bad("记录类型错误");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : u.coins) if (type.equals(s(c, "_type"))) rows.add(c);
        JsonObject out = page(rows, b, "info");
        out.addProperty("uub", String.valueOf(u.uub));
        return out;
    }

    private JsonObject myCoupons(JsonObject b) {
        return page(me(b).coupons, b, "info");
    }

    private JsonObject couponsOrders(JsonObject b) {
        User u = me(b);
        JsonObject c = find(u.coupons, "C_ID", s(b, "cId"), "优惠券不存在");
        if (!"0".equals(s(c, "C_STATUS"))) throw bad("该优惠券已领取");
        JsonObject a = find(u.addresses, "ID", s(b, "addressId"), "请选择收货地址");
        if (!s(c, "C_UUB").equals(s(b, "uub").trim())) throw bad("优惠券信息不符");
        c.addProperty("C_STATUS", "1");
        String sn = orderSn();
        c.addProperty("_order_sn", sn);
        c.addProperty("_address_id", s(a, "ID"));
        c.addProperty("_claim_time", time(now()));
        return o("order_sn", sn);
    }

    private JsonObject myOrders(JsonObject b) {
        User u = me(b);
        String type = s(b, "cost_type");
        if ("1".equals(type)) return page(u.gasOrders, b, "orders");
        if ("2".equals(type)) return page(u.goodsOrders, b, "orders");
        throw bad("记录类型错误");
    }

    private void income(User u, int n, String details) {
        u.uub += n;
        u.coins.add(0, o("id", id(), "add_time", time(now()), "number", n, "details", details, "_type", "1"));
    }

    private void consume(User u, int n, String details) {
        u.uub -= n;
        u.coins.add(0, o("id", id(), "add_time", time(now()), "number", n, "details", details, "_type", "2"));
    }

    private void coupon(User u, String[] c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        u.coupons.add(0, o("C_ID", id(), "C_NAME", c[0], "C_CONTENT", c[1], "C_UUB", c[2], "C_GOODS_ID", c[3],
                "C_NUMBER", "YH" + String.format("%08d", rnd.nextInt(100_000_000)),
                "C_START_TIME", f.format(new Date(now())), "C_END_TIME", f.format(new Date(now() + 90 * DAY)),
                "C_STATUS", "0"));
    }

    // ---------------------------------------------------------------- files

    private byte[] picture(JsonObject b, byte[] file, String missing) {
        if (file != null && file.length > 0) return file;
        String photo = s(b, "photo").trim();
        if (photo.isEmpty()) throw bad(missing);
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(photo);
            if (bytes.length == 0) throw bad(missing);
            return bytes;
        } catch (IllegalArgumentException e) {
            throw bad("图片数据有误");
        }
    }

    private String store(byte[] bytes, String name) {
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        String file = name + "_" + Integer.toHexString(rnd.nextInt()) + (jpeg ? ".jpg" : ".png");
        uploads.put("/uploads/" + file, new Resource(bytes, jpeg ? "image/jpeg" : "image/png"));
        return FILES + "/uploads/" + file;
    }

    /** What a GET for this path serves, or null. */
    synchronized Resource resource(String path) {
        String page = Seed.PAGES.get(path);
        if (page != null) return new Resource(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        if (uploads.containsKey(path)) return uploads.get(path);
        if (path.equals("/download/CheYouYou-" + newestVersion + ".apk")) return new Resource(apk(), "application/vnd.android.package-archive");
        if (path.matches("/images/[a-z]+/\\w+\\.png")) return new Resource(png(path), "image/png");
        return null;
    }

    private byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(("CheYouYou " + newestVersion + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 16, 32, 32);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Boolean) j.addProperty((String) kv[i], (Boolean) v);
            else j.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return j;
    }

    static String s(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String v, double otherwise) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int pageNum(JsonObject b) { return Math.max(1, (int) num(s(b, "page_num"), 1)); }

    /** One page of rows (already newest first), without the server's own "_" fields. */
    private static JsonObject page(List<JsonObject> rows, JsonObject b, String key) {
        int size = Math.max(1, (int) num(s(b, "page_size"), 10)), n = pageNum(b);
        JsonArray arr = new JsonArray();
        for (int i = (n - 1) * size; i < Math.min(rows.size(), n * size); i++) arr.add(pub(rows.get(i)));
        return o("total_page", (rows.size() + size - 1) / size, key, arr);
    }

    private static JsonObject pub(JsonObject row) {
        JsonObject copy = row.deepCopy();
        for (String k : row.keySet()) if (k.startsWith("_")) copy.remove(k);
        return copy;
    }

    private static JsonArray defaultFirst(List<JsonObject> rows, String flag) {
        JsonArray arr = new JsonArray();
        for (JsonObject r : rows) if ("1".equals(s(r, flag))) arr.add(pub(r));
        for (JsonObject r : rows) if (!"1".equals(s(r, flag))) arr.add(pub(r));
        return arr;
    }

    private static JsonObject find(List<JsonObject> rows, String key, String value, String missing) {
        for (JsonObject r : rows) if (s(r, key).equals(value.trim())) return r;
        throw bad(missing);
    }

    private static Refuse bad(String msg) { return new Refuse(400, msg); }

    private static String mobile(String m) {
        m = m.trim();
        if (m.isEmpty()) throw bad("请输入手机号码");
        if (!m.matches("1\\d{10}")) throw bad("请输入正确的手机号码");
        return m;
    }

    private String id() { return String.valueOf(++seq); }

    private String orderSn() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + (++seq); }

    private String bankTn() { return String.format("%09d%012d", rnd.nextInt(1_000_000_000), Math.abs(rnd.nextLong()) % 1_000_000_000_000L); }

    private String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)); }

    private static double round2(double d) { return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    static String fmt(double d) {
        BigDecimal v = new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return v.signum() == 0 ? "0" : v.toPlainString();
    }
}
