/*
 * Bootstraps the first administrator account through a certificate signature. A client first
 * fetches a challenge from /random/number, which is also stored in the session. The client signs
 * it and posts the signature and its Base64 certificate to /initialize, which verifies them
 * against the session challenge and, only while no role-3 user exists, stores the certificate's
 * holder with role 3. /init shows the setup page under that same condition and otherwise redirects
 * home; /initialize answers with plain text "1" on success and "-1" on failure.
 */
package cn.com.ixvolio.online.controller;

import cn.com.ixvolio.jcee.common.sdk.SparkSignature;
import cn.com.ixvolio.jcee.common.sdk.identifier.SparkAlgorithmIdentifier;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateStandardizedUtil;
import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.DNStringUtil;
import cn.com.ixvolio.online.helper.NetonexUtil;
import cn.com.ixvolio.online.helper.RandomValueNumGenerator;
import cn.com.ixvolio.online.helper.UUIDTools;
import cn.com.ixvolio.online.service.UserService;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class InitializeController extends AbstractAccount{
    private Logger log = Logger.getLogger(InitializeController.class);

    @Autowired
    private UserService userService ;

    @RequestMapping("/init")
    public ModelAndView initAdmin(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) {
        // Role 3 is the role initialize assigns before reloading the admin list, so a zero count
        // means setup has not happened yet.
        Map<String , Object> qparam = new HashMap<String , Object>();
        qparam.put("role" , 3);
        if ( userService.countUsers(qparam) == 0 ){
            initData(modelMap, request);
            NetonexUtil.setNetonexObject(modelMap);
            return new ModelAndView("initialize");
        }
        return new ModelAndView("redirect:/index");
    }

    @RequestMapping("/random/number")
    public String random(HttpServletRequest request , HttpServletResponse response){
        log.info("Enter  /random/number...");
        try {
            RandomValueNumGenerator challengeGenerator = new RandomValueNumGenerator();
            String challenge = challengeGenerator.generate();
            // The challenge is kept in the session so initialize can check the signature against
            // the exact value issued to this client.
            request.getSession().setAttribute("adminsign10086", challenge);
            response.getWriter().println(challenge);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }


    @RequestMapping("/initialize")
    public String initialize(ModelMap modelMap ,
                             @RequestParam(value = "signature", required = true) String signature,
                             @RequestParam(value = "certValue", required = true) String certValue,
                             @RequestParam(value = "openid", required = true) String openid,
                             HttpServletRequest request , HttpServletResponse response) throws IOException{
        log.info("Enter /initialize...signature:"+signature);
        log.info("Enter /initialize...certValue:"+certValue);
        initData(modelMap, request);
        try {
            X509Certificate x509 = CertificateConverter.fromBase64(certValue);

            // The certificate's signature OID picks the verification algorithm: one specific OID
            // is mapped through SparkAlgorithmIdentifier, and every other certificate is verified
            // with SHA1withRSA.
            String algorithm = "SHA1withRSA";
            if(x509.getSigAlgOID().equals("1.2.156.10197.1.501")){
                algorithm = SparkAlgorithmIdentifier.getAlgorithmName(x509.getSigAlgOID());
            }
            SparkSignature sparkSignature = SparkSignature.getInstance(algorithm);
            sparkSignature.initVerify(x509.getPublicKey());
            Object num = request.getSession().getAttribute("adminsign10086");
            // Without a prior call to /random/number there is nothing to verify, so the handler
            // returns without writing any body.
            if(num==null){
                return null;
            }
            // getBytes() uses the platform default charset, so the client must sign the challenge
            // encoded the same way.
            sparkSignature.update(num.toString().getBytes());
            boolean result = sparkSignature.verify(org.apache.commons.codec.binary.Base64.decodeBase64(signature.getBytes()));
            if(!result){
                response.getWriter().print("-1");
                return null;
            }
            Map<String , Object> map = new HashMap<String , Object>();
            // Users are keyed by certificate serial number in decimal, e.g. a serial of 0x1F is
            // looked up as "31"; an existing user with this serial also blocks setup.
            map.put("sn" , x509.getSerialNumber().toString(10));
            List<User> uList = userService.selectUsers(map);
            Map<String , Object> qparam = new HashMap<String , Object>();
            qparam.put("role" , 3);
            // 只在尚无管理员时初始化，与 /init 相同
            if ( uList.size() == 0 && userService.countUsers(qparam) == 0 ){
                User user  = new User();
                user.setId(UUIDTools.generatorUUID());
                user.setRole(3);
                user.setCertificate( CertificateConverter.toPEMString(certValue) );
                // The username is the CN of the subject DN; a DN without CN throws here, and the
                // catch reports that as "-1".
                String dn = CertificateStandardizedUtil.getSubject(x509);
                Map dnMap = DNStringUtil.getMapFromDN(dn);
                user.setUsername(dnMap.get("CN").toString());

                userService.insertUser(user);
                // Reloading the cached admin list makes the new administrator visible to
                // GlobalConfig's admin list, which the OAuth callback reads.
                GlobalConfig.getInstance().loadAdminList();
                response.getWriter().print("1");
                return null;
            }


            response.getWriter().print("-1");
            return null;
        } catch (Exception e) {
            log.error(e.getMessage());
            response.getWriter().print("-1");
        }

        return null;
    }

}
