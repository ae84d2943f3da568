package mm.purchasesdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.norvono.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Deque;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.protocol.CopyrightResponse;
import mm.purchasesdk.protocol.QueryResponse;
import mm.purchasesdk.protocol.ResponseParser;
import mm.purchasesdk.protocol.SignedRequest;
import mm.purchasesdk.protocol.SmsRequest;
import mm.purchasesdk.session.Session;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.util.Validator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** AuthClient against a server on loopback that gives canned answers, signed with the session key "k". */
public class AuthClientTest extends AppTest {
    private final Deque<String> answers = new ArrayDeque<String>();
    private int requests = 0;
    private HttpServer server;
    private final AuthClient client = new AuthClient();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            String answer = answers.isEmpty() ? "500" : answers.poll();
            byte[] body = answer.getBytes("utf-8");
            exchange.sendResponseHeaders(answer.equals("500") ? 500 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        start.app.getSharedPreferences("mmiap", Context.MODE_PRIVATE).edit()
                .putString(Config.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        Config.setContext(start.app);
        Config.setAppInfo("300008888888", "key");
        Config.setPaycode("300008888888001");
        Config.setSessionKey("k");
        Session.getSession().info.key = "k";
        MMClientSDK_ForPhone.initialMMSDK(start.app, "key");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String signed(String fields) {
        return signedWith(fields, "k");
    }

    private static String signedWith(String fields, String key) {
        String content = "<Response>" + fields;
        return content + "<Sign>" + Validator.sign(content, key) + "</Sign></Response>";
    }

    private static String authFile(String orderId) {
        String content = "300008888888,300008888888001," + orderId;
        return "<OrderID>" + orderId + "</OrderID><AuthFile>" + content + "," + Validator.sign(content, "k") + "</AuthFile>";
    }

    private int checkAuth(String answer, boolean authorised) {
        answers.add(answer);
        assertEquals(authorised, client.checkAuth(new SignedRequest("auth"), new QueryResponse()));
        return PurchaseCode.getCode();
    }

    @Test
    public void checkAuthMapsTheServersCodes() {
        assertEquals(244, checkAuth(signed("<ReturnCode>2</ReturnCode>"), false));
        assertEquals(121, checkAuth(signedWith("<ReturnCode>2</ReturnCode>", "forged"), false));
        assertEquals(266, checkAuth(signed("<ReturnCode>37</ReturnCode>"), false));
        assertEquals(246, checkAuth(signed("<ReturnCode>1</ReturnCode>"), false));
        assertEquals(104, checkAuth(signed("<ReturnCode>0</ReturnCode>" + authFile("MM1")), true));
        assertEquals(242, checkAuth(signed("<ReturnCode>0</ReturnCode>" + authFile("MM1").replace("<OrderID>MM1", "<OrderID>MM2")), false));
        assertEquals(241, checkAuth(signed("<ReturnCode>0</ReturnCode>"), false));
    }

    private String queryOrderId(String answer) {
        answers.add(answer);
        return client.queryOrderId(new QueryResponse());
    }

    @Test
    public void queryOrderIdMapsTheServersCodes() {
        assertNull(queryOrderId(signed("<ReturnCode>11</ReturnCode>")));
        assertEquals(503, PurchaseCode.getCode());
        queryOrderId(signed("<ReturnCode>5</ReturnCode>"));
        assertEquals(502, PurchaseCode.getCode());
        assertEquals("MM1", queryOrderId(signed("<ReturnCode>0</ReturnCode>" + authFile("MM1") + "<TradeID>T1</TradeID>")));
        assertEquals(101, PurchaseCode.getCode());
        assertEquals("T1", Config.getTradeId());
        queryOrderId(signed("<ReturnCode>0</ReturnCode>" + authFile("MM1").replace(",MM1,", ",MM3,")));
        assertEquals(242, PurchaseCode.getCode());
        assertNull(queryOrderId(signed("<ReturnCode>0</ReturnCode>" + authFile("MM1")).replace("MM1", "MM9")));
        assertEquals(121, PurchaseCode.getCode());
    }

    @Test
    public void postsRetryThenFailWithTheirCodes() {
        try {
            client.requestAuth(new SignedRequest("auth"), new QueryResponse());
            fail();
        } catch (PurchaseException e) {
            assertEquals(115, e.getCode());
            assertEquals(3, requests);
        }
        answers.add("not xml");
        assertNull(client.requestAuth(new SignedRequest("auth"), new QueryResponse()));
        assertEquals(119, PurchaseCode.getCode());
        answers.add("not xml");
        assertPostAndVerifyFails(232);
        assertPostAndVerifyFails(115);
        answers.add("<Response><ReturnCode>1</ReturnCode><Copyright>c</Copyright></Response>");
        assertEquals("c", client.getCopyright());

        shadowOf((ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertPostAndVerifyFails(115);
        try {
            client.requestAuth(new SignedRequest("auth"), new QueryResponse());
            fail();
        } catch (PurchaseException e) {
            assertEquals(110, e.getCode());
        }
    }

    private static void assertPostAndVerifyFails(int code) {
        try {
            AuthClient.postAndVerify("<Request/>", Config.getCopyrightUrl(), new CopyrightResponse());
            fail();
        } catch (PurchaseException e) {
            assertEquals(code, e.getCode());
            assertEquals(code, PurchaseCode.getCode());
        }
    }

    @Test
    public void requestSmsCodeSaysWhatWentWrong() {
        ResponseParser response = new ResponseParser();
        answers.add("<Response><ReturnCode>0</ReturnCode></Response>");
        assertEquals("0", client.requestSmsCode(new SmsRequest("13800138000"), response));
        answers.add("garbled");
        assertNull(client.requestSmsCode(new SmsRequest("13800138000"), response));
        assertEquals("短信验证码获取失败，响应解析错误", response.getErrorMessage());
        server.stop(0);
        assertNull(client.requestSmsCode(new SmsRequest("13800138000"), response));
        assertEquals("短信验证码获取失败，请检查网络连接是否正常", response.getErrorMessage());
        assertFalse(Validator.verify(signed("<ReturnCode>0</ReturnCode>").replace(">0<", ">1<")));
        assertTrue(Validator.verify(signed("<ReturnCode>0</ReturnCode>")));
    }
}
