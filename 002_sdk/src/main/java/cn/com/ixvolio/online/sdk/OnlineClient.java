/*
 * Client for a remote service that sends verification codes, serves registration templates,
 * records registration data, and issues or renews certificates. Each public call builds a string
 * map of request fields, adds a random nonce and a millisecond timestamp, and signs the map with
 * sign(). It then adds app_key and the signature, which therefore stay outside the signed text.
 * The map is posted as a form through a fresh HttpClientHandler, Gson reads the JSON reply, and
 * any reply that is empty or whose ret is not 0 becomes an OnlineServiceException.
 */
package cn.com.ixvolio.online.sdk;

import cn.com.ixvolio.jcee.common.base.http.HttpException;
import cn.com.ixvolio.online.sdk.http.HttpClientHandler;
import cn.com.ixvolio.online.sdk.util.DigestUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineClient {
    /**
     * Base URL; each call appends a path that begins with "/", so a value ending in "/" gives a
     * doubled slash.
     */
    private String tsmpUrl;
    private String appKey;
    /**
     * Key for sign(); it is put in front of the signed text and is never placed in the request map
     * itself.
     */
    private String appSecret;
    /**
     * Static, so every client instance draws its nonces from this one generator.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Keeps callers from creating a client without the URL and credentials.
     */
    private OnlineClient() {
    }

    public OnlineClient(String tsmpUrl, String appKey, String appSecret) {
        this.tsmpUrl = tsmpUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * 获取验证码
     */
    public OnlineResponse getVCode(String telephone) throws HttpException, OnlineServiceException, IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);

        params.put("nonce", genNonce());
        // Nonce and time must be in the map before sign() runs, so that both are covered by the
        // signature.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String signature = sign(this.appSecret, params);

        // app_key and signature go in only after signing; adding them earlier would change the
        // signed text.
        params.put("app_key", appKey);
        params.put("signature", signature);

        String result = new HttpClientHandler().request4String(tsmpUrl + "/api/v1/get/vcode", params, HttpClientHandler.METHOD_POST);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        OnlineResponse resp = gson.fromJson(result, OnlineResponse.class);
        // A reply without "ret", or an empty body that Gson turns into null, is an error too.
        if (resp != null && Integer.valueOf(0).equals(resp.getRet())) {
            return resp;
        }

        throw new OnlineServiceException("获取验证码失败，错误:" + (resp == null ? "empty reply" : resp.getRet() + " " + resp.getMsg()));
    }

    /**
     * 获取注册证书模板
     */
    public OnlineTemplateResponse getTemplate(String templateId) throws HttpException, OnlineServiceException, IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("templateId", templateId);

        params.put("nonce", genNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String signature = sign(this.appSecret, params);

        params.put("app_key", appKey);
        params.put("signature", signature);

        String result = new HttpClientHandler().request4String(tsmpUrl + "/api/v1/get/template", params, HttpClientHandler.METHOD_POST);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        OnlineTemplateResponse resp = gson.fromJson(result, OnlineTemplateResponse.class);
        if (resp != null && Integer.valueOf(0).equals(resp.getRet())) {
            return resp;
        }

        throw new OnlineServiceException("获取证书注册模板失败，错误:" + (resp == null ? "empty reply" : resp.getRet() + " " + resp.getMsg()));
    }

    /**
     * 提交注册信息
     */
    public OnlineApplyResponse apply(String templateId, String vcode, List<RegProperty> regProperties) throws HttpException, OnlineServiceException, IOException {
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty templateId or vcode is left out entirely, so it is neither sent nor
        // signed.
        if (templateId != null && !"".equals(templateId)) {
            params.put("templateId", templateId);
        }
        if (vcode != null && !"".equals(vcode)) {
            params.put("vcode", vcode);
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The property list travels as one JSON array string under applyInfo and is signed like
        // any other field.
        params.put("applyInfo", new Gson().toJson(regProperties));

        params.put("nonce", genNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String signature = sign(this.appSecret, params);

        params.put("app_key", appKey);
        params.put("signature", signature);

        String result = new HttpClientHandler().request4String(tsmpUrl + "/api/v1/register", params, HttpClientHandler.METHOD_POST);
        System.out.println(result);
        OnlineApplyResponse resp = gson.fromJson(result, OnlineApplyResponse.class);
        if (resp != null && Integer.valueOf(0).equals(resp.getRet())) {
            return resp;
        }

        // Unlike getVCode and getTemplate, this message carries only msg, not ret.
        throw new OnlineServiceException("注册信息失败，错误:" + (resp == null ? "empty reply" : resp.getMsg()));
    }


    /**
     * 申请证书
     */
    public OnlineIssueResponse issue(String applyId, String pkcs10) throws HttpException, OnlineServiceException, IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("applyId", applyId);
        params.put("pkcs10", pkcs10);

        params.put("nonce", genNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String signature = sign(this.appSecret, params);

        params.put("app_key", appKey);
        params.put("signature", signature);

        String result = new HttpClientHandler().request4String(tsmpUrl + "/api/v1/issue", params, HttpClientHandler.METHOD_POST);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        OnlineIssueResponse resp = gson.fromJson(result, OnlineIssueResponse.class);
        if (resp != null && Integer.valueOf(0).equals(resp.getRet())) {
            return resp;
        }

        throw new OnlineServiceException("签发证书失败，错误:" + (resp == null ? "empty reply" : resp.getMsg()));
    }

    /**
     * 更新证书
     */
    public OnlineIssueResponse renew(String clientcert) throws HttpException, OnlineServiceException, IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientcert", clientcert);

        params.put("nonce", genNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String signature = sign(this.appSecret, params);

        params.put("app_key", appKey);
        params.put("signature", signature);

        String result = new HttpClientHandler().request4String(tsmpUrl + "/api/v1/renew", params, HttpClientHandler.METHOD_POST);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        OnlineIssueResponse resp = gson.fromJson(result, OnlineIssueResponse.class);
        if (resp != null && Integer.valueOf(0).equals(resp.getRet())) {
            return resp;
        }

        throw new OnlineServiceException("签发证书失败，错误:" + (resp == null ? "empty reply" : resp.getMsg()));
    }

    /**
     * 签名
     */
    private String sign(String appSecret, Map<String, String> params) {
        // Keys are sorted in natural String order, so the signed text does not depend on HashMap
        // iteration order.
        String[] keys = params.keySet().toArray(new String[params.size()]);
        Arrays.sort(keys);

        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            // Each key is followed directly by its value, with no separators; for {time=5,
            // nonce=42, telephone=13} the sorted text is "nonce42telephone13time5", and the hash
            // input is appSecret followed by that text.
            query.append(key).append(params.get(key));
        }
        // Returns the SHA-256 digest of that string as hex, computed by DigestUtils.
        return DigestUtils.sha256Hex(appSecret + query);
    }


    /**
     * 随机数
     */
    public String genNonce() {
        random.setSeed(System.currentTimeMillis());
        // Drops the first character of the signed decimal text, which for a negative value is the
        // minus sign, so the nonce is digits only and its length varies; for example -9081726354
        // becomes "9081726354" and 4512 becomes "512".
        return String.valueOf(random.nextLong()).substring(1);
    }

}
