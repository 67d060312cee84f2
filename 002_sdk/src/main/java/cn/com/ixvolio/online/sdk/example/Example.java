/*
 * Runs the online registration service end to end once. It prints the template's fields, asks for
 * an SMS code for a fixed phone number, applies with three hand-built fields, then makes an RSA
 * key, sends a PKCS#10 request for the subject the apply answer returned, and renews the
 * certificate it gets back. Each step feeds the next: the apply id and subject drive the issue,
 * and the issued signing certificate drives the renewal.
 */
package cn.com.ixvolio.online.sdk.example;

import cn.com.ixvolio.online.sdk.OnlineApplyResponse;
import cn.com.ixvolio.online.sdk.OnlineClient;
import cn.com.ixvolio.online.sdk.OnlineIssueResponse;
import cn.com.ixvolio.online.sdk.OnlineServiceException;
import cn.com.ixvolio.online.sdk.RegProperty;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Walks the API once: template fields, SMS code, register, issue, renew.
 * Arguments: service URL, appKey, appSecret, templateId.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The argument order is service URL, appKey, appSecret; args[3] is the template id for
        // both getTemplate and apply. With fewer than four arguments, main ends with
        // ArrayIndexOutOfBoundsException, which the catch below does not handle.
        OnlineClient client = new OnlineClient(args[0], args[1], args[2]);
        // The same number is used for the SMS request and for the TelephoneNumber field.
        String phone = "13800000000";
        try {
            for (RegProperty field : client.getTemplate(args[3]).getTemplate()) {
                System.out.println("template field: " + field.getShortName() + " " + field.getLabel());
            }
            System.out.println("getVCode: " + client.getVCode(phone).getMsg());

            // Only name, shortName and value are filled in; type, label and the other RegProperty
            // fields stay unset.
            List<RegProperty> info = new ArrayList<RegProperty>();
            info.add(property("commonName", "CN", "Zhang San"));
            info.add(property("paperNo", "PNO", "350100199001011234"));
            info.add(property("telephone", "TelephoneNumber", phone));
            System.out.print("SMS code: ");
            // Blocks until a line is typed; trim drops stray spaces around the code.
            String vcode = new Scanner(System.in).nextLine().trim();
            OnlineApplyResponse applied = client.apply(args[3], vcode, info);
            System.out.println("apply: " + applied.getApplyId() + " status " + applied.getStatus() + " " + applied.getSubject());

            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            // The request's subject is the DN string from the apply answer, and it is signed with
            // the new private key. Its DER form is Base64 without line breaks.
            String p10 = Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(
                    new X500Name(applied.getSubject()), keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded());
            OnlineIssueResponse issued = client.issue(applied.getApplyId(), p10);
            System.out.println("issue: " + issued.getMsg() + "\n" + issued.getSignCert());

            OnlineIssueResponse renewed = client.renew(issued.getSignCert());
            System.out.println("renew: " + renewed.getMsg() + "\n" + renewed.getSignCert());
        } catch (OnlineServiceException e) {
            // Only service errors are caught here; key or CSR failures leave main as exceptions.
            System.out.println("OnlineServiceException: " + e.getMessage());
        }
    }

    private static RegProperty property(String name, String shortName, String value) {
        RegProperty property = new RegProperty();
        property.setName(name);
        property.setShortName(shortName);
        property.setValue(value);
        return property;
    }
}
