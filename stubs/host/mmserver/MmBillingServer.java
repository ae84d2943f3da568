package mmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.purchasesdk.util.Validator;

/**
 * Stand-in for the China Mobile MM billing server, on this machine (loopback, a free port). It
 * speaks the XML of mm.purchasesdk.protocol: /auth (is this paycode authorised for the device),
 * /query (order, query, SMS code) and /copyright. It checks each signed request's RSA signature
 * against the certificate it carries, and a pad's certificate against the SMS code it sent to that
 * phone (which it prints). Answers are signed with the session key the request carries. It
 * answers unpaid: an order is refused unless a test's own call sets it paid.
 */
public class MmBillingServer {
    private final HttpServer server;
    private final Map<String, String[]> products = new HashMap<String, String[]>();
    /** The order id of each paycode a device bought, by "app/paycode/IMSI/device". */
    private final Map<String, String> owned = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private boolean paid = false;
    private int orders = 0;

    public MmBillingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For a test: take orders (true) or refuse them (false, the default). */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized void addProduct(String paycode, String name, String price) {
        products.put(paycode, new String[] {name, price});
    }

    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String request = new String(readAll(exchange.getRequestBody()), "utf-8");
        String path = exchange.getRequestURI().getPath();
        String type = tag(request, "Type");
        String answer;
        if (path.endsWith("/copyright")) {
            answer = "<Response><ReturnCode>1</ReturnCode><Message>ok</Message><Copyright>MM billing stand-in</Copyright></Response>";
        } else if ("sms".equals(type)) {
            answer = sms(tag(request, "Phone"));
        } else {
            answer = signed(request, type);
        }
        byte[] body = answer.getBytes("utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String sms(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return "<Response><ReturnCode>6</ReturnCode><Message>手机号码格式错误</Message></Response>";
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("MM server: SMS to " + phone + ": 授权码 " + code);
        System.out.flush();
        return "<Response><ReturnCode>0</ReturnCode></Response>";
    }

    private String signed(String request, String type) {
        String key = tag(request, "SessionKey");
        String paycode = tag(request, "PayCode");
        String certificate = tag(request, "Certificate");
        if (key == null) {
            return "<Response><ReturnCode>5</ReturnCode></Response>";
        }
        if (certificate == null || !signatureValid(request, certificate)) {
            return sign("<Response><ReturnCode>14</ReturnCode>", key);
        }
        String[] product = products.get(paycode);
        if (product == null) {
            return sign("<Response><ReturnCode>3</ReturnCode>", key);
        }
        String holder = tag(request, "AppID") + "/" + paycode + "/" + tag(request, "IMSI") + "/" + tag(request, "DeviceID");
        if ("order".equals(type) && paid) {
            owned.put(holder, "MM" + (++orders));
        } else if ("order".equals(type)) {
            return sign("<Response><ReturnCode>2</ReturnCode>", key);
        }
        String orderId = owned.get(holder);
        if (orderId == null) {
            return sign("<Response><ReturnCode>1</ReturnCode><ProductName>" + product[0] + "</ProductName><Price>"
                    + product[1] + "</Price>", key);
        }
        String content = tag(request, "AppID") + "," + paycode + "," + orderId;
        return sign("<Response><ReturnCode>0</ReturnCode><OrderID>" + orderId + "</OrderID><TradeID>T" + orderId
                + "</TradeID><SessionID>" + tag(request, "SessionID") + "</SessionID><ProductName>" + product[0]
                + "</ProductName><Price>" + product[1] + "</Price><OrderType>1</OrderType><AuthFile>" + content + ","
                + Validator.sign(content, key) + "</AuthFile>", key);
    }

    /** The signature over SignedData checks out with the certificate's key; a pad's phone got that SMS code. */
    private boolean signatureValid(String request, String certificate) {
        try {
            String[] parts = certificate.split(",");
            if (parts[0].equals("pad") && !parts[2].equals(smsCodes.get(parts[1]))) {
                return false;
            }
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(parts[parts.length - 1])));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(tag(request, "SignedData").getBytes("utf-8"));
            return verifier.verify(Base64.getDecoder().decode(tag(request, "Signature")));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String content, String key) {
        return content + "<Sign>" + Validator.sign(content, key) + "</Sign></Response>";
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
