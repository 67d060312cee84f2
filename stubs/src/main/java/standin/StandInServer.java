// Stand-in for the outside HTTP services that 001_online reaches by URL: the real-name check
// (/realname), the sign-in platform's SMS send and check (/sms/send, /sms/verify) and the FJCA
// certificate endpoint (/fjca, issuing with the local test CA). Listens on 127.0.0.1, port from
// system property standin.port (8091).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.util.io.Streams;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

    /** Seed values: realname_service_config appSecret and the FJCA ra row's appKey. */
    private static final String REALNAME_SECRET = System.getProperty("standin.realname.secret", "online");
    private static final String FJCA_SECRET = System.getProperty("standin.fjca.secret", "online");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static HttpServer server;

    private interface Service {
        String answer(Map<String, String> form) throws Exception;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", 8091);
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve(s, "/realname", StandInServer::realname);
        serve(s, "/sms/send", StandInServer::smsSend);
        serve(s, "/sms/verify", StandInServer::smsVerify);
        serve(s, "/fjca", StandInServer::fjca);
        s.start();
        server = s;
    }

    /** The last code sent to the phone, or null. */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    private static void serve(HttpServer s, String path, Service service) {
        s.createContext(path, ex -> {
            int status = 200;
            String body;
            try {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : new String(Streams.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                body = service.answer(form);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Pass: status "2001", data.code "1000"; a bad ID number gives code "1001". */
    private static String realname(Map<String, String> form) {
        Map<String, String> signed = new HashMap<String, String>(form);
        String signature = signed.remove("signature");
        signed.remove("app_key");
        Map<String, Object> reply = new HashMap<String, Object>();
        if (!sign(REALNAME_SECRET, signed).equals(signature)) {
            reply.put("status", "4001");
            reply.put("message", "bad signature");
            return GSON.toJson(reply);
        }
        String name = form.get("realname");
        // A pass needs only a non-blank name and an ID number of the right form with a correct
        // check character; the name is never matched against the ID number, as a real-name service
        // would do.
        boolean pass = name != null && !name.trim().isEmpty() && idValid(form.get("idcard"));
        reply.put("status", "2001");
        reply.put("data", Collections.singletonMap("code", pass ? "1000" : "1001"));
        return GSON.toJson(reply);
    }

    /** GB 11643: 17 digits and a mod-11 check character. */
    private static boolean idValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static String smsSend(Map<String, String> form) {
        String phone = form.get("phoneNumber");
        if (phone == null || !phone.matches("\\+?\\d{5,15}")) {
            return ret(1, "bad phone number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        // The code is only kept in CODES and printed to standard output, where a real SMS service
        // would deliver it to the phone; lastCode lets a caller read it back.
        System.out.println("SMS code for " + phone + ": " + code);
        return ret(0, "ok");
    }

    private static String smsVerify(Map<String, String> form) {
        String code = CODES.get(String.valueOf(form.get("phoneNumber")));
        return code != null && code.equals(form.get("code")) ? ret(0, "ok") : ret(1, "wrong code");
    }

    private static String ret(int ret, String message) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("ret", ret);
        reply.put("message", message);
        return GSON.toJson(reply);
    }

    /**
     * Form "data": Base64 JSON {app_id, nonce, data_type, time, data, signature}. Answers Base64
     * JSON: ret "0" with response.certificate (Base64 DER), else ret "1" with message.
     */
    private static String fjca(Map<String, String> form) {
        Map<String, Object> reply = new HashMap<String, Object>();
        try {
            JsonObject in = JsonParser.parseString(new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data = in.getAsJsonObject("data");
            Map<String, String> signed = new HashMap<String, String>();
            signed.put("algorithm", str(data, "algorithm"));
            signed.put("certType", str(data, "certType"));
            signed.put("publicKey", str(data, "publicKey"));
            signed.put("userName", str(data, "userName"));
            signed.put("time", str(in, "time"));
            signed.put("nonce", str(in, "nonce"));
            if (!sign(FJCA_SECRET, signed).equals(str(in, "signature"))) {
                throw new IllegalArgumentException("bad signature");
            }
            PKCS10CertificationRequest csr = LocalCa.readCsr(str(data, "publicKey"));
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            LocalCa.addRdn(subject, BCStyle.CN, str(data, "userName"));
            LocalCa.addRdn(subject, BCStyle.C, str(data, "country"));
            Calendar until = Calendar.getInstance();
            Date from = until.getTime();
            until.add(Calendar.MONTH, Integer.parseInt(str(data, "month")));
            X509CertificateHolder cert = LocalCa.issue(subject.build(), csr.getSubjectPublicKeyInfo(), LocalCa.SIGN, from, until.getTime());
            reply.put("ret", "0");
            reply.put("response", Collections.singletonMap("certificate", LocalCa.toBase64(cert)));
        } catch (Exception e) {
            reply.put("ret", "1");
            reply.put("message", e.getMessage());
        }
        return Base64.getEncoder().encodeToString(GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The callers' scheme: keys sorted, key+value pairs, secret prefixed, SHA-256 hex. */
    private static String sign(String secret, Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[params.size()]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(params.get(key));
        }
        return DigestUtils.sha256Hex(secret + sb);
    }
}
