package cn.com.ixvolio.netone.unixx.unira.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import standin.LocalCa;

/**
 * Stand-in for the outside RA server client SDK (Unira): RA description, client registration,
 * approval and issue. No network: the RA's registration form is the fixed subject field set below,
 * registered clients are kept in memory, and standin.LocalCa issues the certificates.
 */
public class UniraClientOnlineClient {

    /** The subject fields this RA certifies, as the RA describes them. */
    static final String ENTITY_SET = "["
            + "{\"type\":\"text\",\"name\":\"CN\",\"shortName\":\"CN\",\"label\":\"名称\",\"maxSize\":64},"
            + "{\"type\":\"text\",\"name\":\"O\",\"shortName\":\"O\",\"label\":\"组织\",\"maxSize\":64,\"optional\":true},"
            + "{\"type\":\"text\",\"name\":\"OU\",\"shortName\":\"OU\",\"label\":\"部门\",\"maxSize\":64,\"optional\":true},"
            + "{\"type\":\"text\",\"name\":\"E\",\"shortName\":\"E\",\"label\":\"电子邮件\",\"maxSize\":128,"
            + "\"regex\":\"^[^@ ]+@[^@ ]+$\",\"optional\":true},"
            + "{\"type\":\"select\",\"name\":\"C\",\"shortName\":\"C\",\"label\":\"国家\",\"value\":\"CN\","
            + "\"options\":[{\"value\":\"CN\",\"showAs\":\"中国\",\"default\":true}]}]";

    private static final Map<String, Map<String, String>> CLIENTS = new ConcurrentHashMap<>();
    private static final Set<String> APPROVED = ConcurrentHashMap.newKeySet();

    /** The URL only names the RA server this stands in for. */
    public UniraClientOnlineClient(String serviceUrl) {
    }

    public UniraResponseRA getRA(String raId) {
        JsonObject ra = new JsonObject();
        ra.addProperty("id", raId);
        ra.add("entitySet", JsonParser.parseString(ENTITY_SET));
        return new UniraResponseRA(ra.toString());
    }

    /** Registers a client from its {"name", "value"} entities. */
    public UniraResponseClient add(String raId, List<Map> entities) {
        if (entities == null || entities.isEmpty()) {
            return new UniraResponseClient(null, "1", "no entities");
        }
        Map<String, String> values = new HashMap<>();
        for (Map entity : entities) {
            values.put((String) entity.get("name"), (String) entity.get("value"));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        CLIENTS.put(id, values);
        return new UniraResponseClient(id, null, null);
    }

    public UniraResponseClient approve(String clientId) {
        if (!CLIENTS.containsKey(clientId)) {
            return new UniraResponseClient(clientId, "2", "unknown client " + clientId);
        }
        APPROVED.add(clientId);
        return new UniraResponseClient(clientId, null, null);
    }

    /**
     * Issues a certificate for an approved client from request "csr" (PKCS#10), valid for
     * validity ("Ny", N years). Subject: the client's C, O, OU, E and as CN its cert_alias (else CN).
     */
    public UniraResponseCrt issueAjax(String clientId, String validity, Map<String, Object> request, boolean flag) {
        Map<String, String> values = CLIENTS.get(clientId);
        if (values == null || !APPROVED.contains(clientId)) {
            return new UniraResponseCrt(null, "3", "client not approved: " + clientId);
        }
        try {
            PKCS10CertificationRequest csr = LocalCa.readCsr((String) request.get("csr"));
            String cn = values.get("cert_alias");
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            LocalCa.addRdn(subject, BCStyle.C, values.get("C"));
            LocalCa.addRdn(subject, BCStyle.O, values.get("O"));
            LocalCa.addRdn(subject, BCStyle.OU, values.get("OU"));
            LocalCa.addRdn(subject, BCStyle.CN, cn == null || cn.isEmpty() ? values.get("CN") : cn);
            LocalCa.addRdn(subject, BCStyle.E, values.get("E"));
            Date now = new Date();
            return new UniraResponseCrt(LocalCa.toBase64(LocalCa.issue(subject.build(), csr.getSubjectPublicKeyInfo(),
                    LocalCa.SIGN, now, validityEnd(now, validity))), null, null);
        } catch (GeneralSecurityException e) {
            return new UniraResponseCrt(null, "4", e.getMessage());
        }
    }

    /** End of a validity given as "Ny" (N years). */
    static Date validityEnd(Date from, String validity) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        calendar.add(Calendar.YEAR, Integer.parseInt(validity.substring(0, validity.length() - 1)));
        return calendar.getTime();
    }
}
