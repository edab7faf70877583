/*
 * Tests the client side of the server protocol end to end. JsonUtils.makeJson builds a request
 * whose data field holds the encrypted body, and HttpHelper.sendPost posts it. JsonUtils then
 * reads the head status code, the message and the decoded body from the answer. post turns the two
 * asynchronous callbacks into a blocking call, so each test reads its answers in order.
 */
package net.mirerex.cheyouyou;

import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.utils.EncryptionUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server protocol through HttpHelper and JsonUtils: encoded request, encoded answer, status and msg. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends AppTest {

    private static String post(String action, JSONObject body) {
        AtomicReference<String> answer = new AtomicReference<>();
        // Both callbacks write the same reference: success stores the raw body, and failure stores
        // a string prefixed "failure ". Either way, waitFor stops waiting and the assertions see
        // the outcome.
        HttpHelper.sendPost(action, body, (ResponseInfo<String> r) -> answer.set(r.result),
                (e, msg) -> answer.set("failure " + msg));
        return waitFor(action, answer::get);
    }

    @Test
    public void encodedRoundTripCarriesStatusAndMessage() throws Exception {
        // makeJson takes alternating keys and values and wraps them as an encrypted data field.
        JSONObject request = JsonUtils.makeJson("mobile", "13800000000", "type", "2");
        String sent = request.get("data").toString();
        // Strips brackets, quotes and commas from the data value's string form and turns escaped
        // newlines back into real ones, so that deEncrypt can decode it. The mobile must come back
        // unchanged from the body.
        assertTrue(new JSONObject(EncryptionUtils.deEncrypt(sent.replaceAll("[\\[\\]\",]", "").replace("\\n", "\n")))
                .getJSONObject("body").getString("mobile").equals("13800000000"));

        String answer = post("sendSms", request);
        // An unregistered number is answered with status 400 and a message, both read from the
        // encoded answer without decoding the body first.
        assertEquals(400, JsonUtils.getHeadStatusCode(answer));
        assertEquals("该手机号未注册", JsonUtils.getMsg(answer));

        String signs = post("appSigns", JsonUtils.makeJson());
        assertEquals(200, JsonUtils.getHeadStatusCode(signs));
        // deEncryptJson decodes the whole answer, so the info array in its body can be counted.
        assertEquals(3, JsonUtils.deEncryptJson(signs).getJSONObject("body").getJSONArray("info").length());
    }

    @Test
    public void unknownTokenAnswers417() {
        String answer = post("myInfo", JsonUtils.makeJson("token", "no-such-token"));
        assertEquals(417, JsonUtils.getHeadStatusCode(answer));
    }
}
