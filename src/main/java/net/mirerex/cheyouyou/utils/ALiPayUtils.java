/*
 * Builds the text of a mobile payment order. getOrderInfo joins quoted key=value pairs taken from
 * the caller and a ZhifubaoInfo. getOutTradeNo makes a 15-character order number from the clock
 * and a random int. sign passes text to SignUtils with the given key, and getSignType supplies the
 * sign_type pair.
 */
package net.mirerex.cheyouyou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.mirerex.cheyouyou.domain.ZhifubaoInfo;

public class ALiPayUtils {
    /**
     * Each value is wrapped in double quotes and inserted exactly as given; every pair after
     * notify_url is fixed text.
     */
    public static String getOrderInfo(String subject, String body, String price, String orderNum, ZhifubaoInfo zhifuInfo) {
        String orderInfo = "partner=" + "\"" + zhifuInfo.getPartner() + "\"";

        orderInfo += "&seller_id=" + "\"" + zhifuInfo.getSeller() + "\"";

        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

        orderInfo += "&subject=" + "\"" + subject + "\"";

        orderInfo += "&body=" + "\"" + body + "\"";

        orderInfo += "&total_fee=" + "\"" + price + "\"";

        orderInfo += "&notify_url=" + "\"" + zhifuInfo.getCallBackUrl() + "\"";

        orderInfo += "&service=\"mobile.securitypay.pay\"";


        orderInfo += "&payment_type=\"1\"";

        orderInfo += "&_input_charset=\"utf-8\"";

        orderInfo += "&it_b_pay=\"30m\"";


        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }

    /**
     * 返回15位长度的订单号
     * 时间月份+日期+小时+分钟+秒钟+随机数
     */
    public static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        // The 10-character MMddHHmmss stamp is followed by the first five characters of the random
        // int, so stamp 0102030405 with int 123456789 gives 010203040512345.
        return (key + r.nextInt()).substring(0, 15);
    }

    public static String sign(String content, String rsa) {
        return SignUtils.sign(content, rsa);
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

}
