// Server stand-in for the app's backend: its own catalogue (car types, goods, discount rules, shops, slogans, services, pages).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {

    static final class Brand {
        final String id, name, letter;
        final List<Model> models = new ArrayList<>();
        Brand(String id, String name, String letter) { this.id = id; this.name = name; this.letter = letter; }
    }

    static final class Model {
        final String id, name;
        final Brand brand;
        final List<Variant> variants = new ArrayList<>();
        Model(Brand brand, String id, String name) { this.brand = brand; this.id = id; this.name = name; }
    }

    /** A displacement of a model: its id is the app's car_model_id. */
    static final class Variant {
        final String id, pailiang, grade;
        final int oilVolume;
        final Model model;
        Variant(Model model, String id, String pailiang, int oilVolume, String grade) {
            this.model = model; this.id = id; this.pailiang = pailiang; this.oilVolume = oilVolume; this.grade = grade;
        }
    }

    /** One engine oil of one maker and grade, sold as a 4 L and a 1 L item. */
    static final class Goods {
        final String bid, name, grade, id4, id1;
        final int price4, price1;
        Goods(String bid, String name, String grade, String id4, String id1, int price4, int price1) {
            this.bid = bid; this.name = name; this.grade = grade; this.id4 = id4; this.id1 = id1;
            this.price4 = price4; this.price1 = price1;
        }
    }

    static final class Shop {
        final String id, name, address, payServiceId, payMoney;
        final double lat, lng;
        final Map<String, String> services = new LinkedHashMap<>();
        Shop(String id, String name, String address, double lat, double lng, String payServiceId, String payMoney) {
            this.id = id; this.name = name; this.address = address; this.lat = lat; this.lng = lng;
            this.payServiceId = payServiceId; this.payMoney = payMoney;
        }
    }

    static final List<Brand> BRANDS = new ArrayList<>();
    static final Map<String, Variant> VARIANTS = new LinkedHashMap<>();
    static final List<Goods> GOODS = new ArrayList<>();
    static final Map<String, Goods> GOODS_BY_ITEM = new LinkedHashMap<>();
    static final List<Shop> SHOPS = new ArrayList<>();
    static final Map<String, String> SHOP_SERVICES = new LinkedHashMap<>();

    /** R_ID, R_DISCOUNT (折), R_MONTH (months paid at once), R_MSG. */
    static final String[][] RULES = {
            {"1", "9.8", "1", "单月充值，享9.8折优惠"},
            {"2", "9.5", "3", "连续充值3个月，享9.5折优惠"},
            {"3", "9.2", "6", "连续充值6个月，享9.2折优惠"},
            {"4", "8.8", "12", "连续充值12个月，享8.8折优惠"},
    };

    /** title, describe: gasoline, engine oil, insurance. */
    static final String[][] SLOGANS = {
            {"加油更优惠", "油卡充值最低8.8折，优优币还能抵现金"},
            {"机油送到家", "按车型推荐正品机油，保养省心又省钱"},
            {"平安车险", "在线投保，理赔快速，出行更安心"},
    };

    /** id, name, is_login. */
    static final String[][] SERVICES = {
            {"1", "保养提醒", "true"},
            {"2", "保养预约", "true"},
    };

    /** Welcome coupons of a new account, and the one each paid order adds: name, content, uub, goods id. */
    static final String[][] WELCOME_COUPONS = {
            {"机油滤芯兑换券", "凭券免费兑换机油滤芯一个", "20", "2001"},
            {"免费洗车券", "凭券到合作门店免费洗车一次", "10", "2002"},
    };
    static final String[] ORDER_COUPON = {"保养代金券", "到店保养抵扣50元", "50", "2003"};

    static final double DEFAULT_LAT = 39.9087, DEFAULT_LNG = 116.3975;

    static {
        Object[][] cars = {
                {"11", "大众", "D", new Object[][]{
                        {"111", "朗逸", new String[][]{{"1101", "1.6L", "4", "5W-40"}, {"1102", "1.4T", "4", "5W-30"}}},
                        {"112", "帕萨特", new String[][]{{"1103", "1.8T", "5", "5W-30"}, {"1104", "2.0T", "5", "5W-40"}}}}},
                {"12", "丰田", "F", new Object[][]{
                        {"121", "卡罗拉", new String[][]{{"1201", "1.2T", "4", "0W-20"}, {"1202", "1.8L", "4", "0W-20"}}},
                        {"122", "凯美瑞", new String[][]{{"1203", "2.0L", "5", "0W-20"}, {"1204", "2.5L", "5", "0W-20"}}}}},
                {"13", "本田", "B", new Object[][]{
                        {"131", "思域", new String[][]{{"1301", "1.5T", "4", "0W-20"}, {"1302", "1.8L", "4", "0W-20"}}},
                        {"132", "雅阁", new String[][]{{"1303", "2.0L", "5", "0W-20"}, {"1304", "2.4L", "5", "5W-30"}}}}},
                {"14", "别克", "B", new Object[][]{
                        {"141", "英朗", new String[][]{{"1401", "1.5L", "4", "5W-30"}, {"1402", "1.3T", "4", "5W-30"}}},
                        {"142", "君威", new String[][]{{"1403", "2.0T", "5", "5W-40"}}}}},
                {"15", "日产", "R", new Object[][]{
                        {"151", "轩逸", new String[][]{{"1501", "1.6L", "4", "0W-20"}}},
                        {"152", "天籁", new String[][]{{"1502", "2.0L", "5", "0W-20"}, {"1503", "2.5L", "5", "5W-30"}}}}},
        };
        for (Object[] c : cars) {
            Brand brand = new Brand((String) c[0], (String) c[1], (String) c[2]);
            BRANDS.add(brand);
            for (Object[] m : (Object[][]) c[3]) {
                Model model = new Model(brand, (String) m[0], (String) m[1]);
                brand.models.add(model);
                for (String[] v : (String[][]) m[2]) {
                    Variant variant = new Variant(model, v[0], v[1], Integer.parseInt(v[2]), v[3]);
                    model.variants.add(variant);
                    VARIANTS.put(variant.id, variant);
                }
            }
        }
        BRANDS.sort((a, b) -> a.letter.compareTo(b.letter));

        String[] makers = {"美孚一号", "壳牌超凡喜力", "嘉实多极护", "道达尔快驰", "长城金吉星", "昆仑天润"};
        int[] base = {458, 428, 398, 338, 288, 258};
        String[] grades = {"0W-20", "5W-30", "5W-40"};
        int n = 0;
        for (int g = 0; g < grades.length; g++) {
            for (int m = 0; m < makers.length; m++) {
                n++;
                int price4 = base[m] + g * 20;
                int price1 = price4 * 3 / 10;
                Goods goods = new Goods(String.valueOf(300 + n), makers[m] + " " + grades[g] + " 全合成机油", grades[g],
                        String.valueOf(5000 + n * 2 - 1), String.valueOf(5000 + n * 2), price4, price1);
                GOODS.add(goods);
                GOODS_BY_ITEM.put(goods.id4, goods);
                GOODS_BY_ITEM.put(goods.id1, goods);
            }
        }

        SHOP_SERVICES.put("11", "洗车");
        SHOP_SERVICES.put("12", "保养");
        SHOP_SERVICES.put("13", "更换机油");
        SHOP_SERVICES.put("14", "补胎");
        Object[][] shops = {
                {"1", "车油优汽车服务中心(东城店)", "北京市东城区东直门南大街12号", 39.9342, 116.4345, "11", "30", "11,12,13,14"},
                {"2", "优优汽车养护(西城店)", "北京市西城区西直门外大街88号", 39.9407, 116.3550, "12", "200", "11,12,13"},
                {"3", "快修快保(朝阳店)", "北京市朝阳区建国路66号", 39.9087, 116.4670, "13", "150", "12,13"},
                {"4", "途虎合作门店(海淀店)", "北京市海淀区中关村大街27号", 39.9812, 116.3120, "14", "40", "11,14"},
                {"5", "安心车管家(丰台店)", "北京市丰台区南三环西路16号", 39.8580, 116.3680, "11", "25", "11,12"},
        };
        for (Object[] s : shops) {
            Shop shop = new Shop((String) s[0], (String) s[1], (String) s[2], (Double) s[3], (Double) s[4],
                    (String) s[5], (String) s[6]);
            for (String id : ((String) s[7]).split(",")) shop.services.put(id, SHOP_SERVICES.get(id));
            SHOPS.add(shop);
        }
    }

    static Shop shop(String id) {
        for (Shop s : SHOPS) if (s.id.equals(id)) return s;
        return null;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    static final Map<String, String> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put("/api/help.html", page("常见问题",
                "<h4>1. 油卡充值多久到账？</h4><p>支付成功后1至3个工作日内到账，请到加油站圈存。</p>"
                        + "<h4>2. 什么是优优币？</h4><p>优优币是车油优的积分，10个优优币可抵1元，可用于加油和扫码支付。</p>"
                        + "<h4>3. 如何获得优优币？</h4><p>新用户注册赠送1000个优优币，购买机油也会赠送优优币。</p>"
                        + "<h4>4. 机油如何配送？</h4><p>可选择快递到家或到合作门店兑换。</p>"));
        PAGES.put("/api/reginfo.html", page("车油优用户协议",
                "<p>欢迎使用车油优。注册即表示您同意本协议。</p>"
                        + "<p>一、用户应提供真实有效的手机号码，并妥善保管验证码。</p>"
                        + "<p>二、优优币仅限本平台使用，不可提现、不可转让。</p>"
                        + "<p>三、平台将依法保护用户个人信息，不会向第三方泄露。</p>"));
        PAGES.put("/api/insurance.html", page("平安车险",
                "<p>平安车险，在线报价，快速投保。</p><p>出险报案：拨打客服电话，专人全程协助理赔。</p>"
                        + "<p>车油优用户投保可获赠优优币。</p>"));
    }

    private Seed() {
    }
}
