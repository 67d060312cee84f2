/*
 * Serves the admin certificate pages and runs a two-step enrolment chosen by the action parameter.
 * With action=pkcs10, the issue handler returns JSON settings for building a key pair and a
 * PKCS#10 request. With action=install, it sends the returned csr to a CA service configured from
 * a stored template and answers with the signing and encryption certificates. genkey packs the
 * encrypted key material from that answer into one Base64 blob for the ekeyblob field.
 */
package cn.com.ixvolio.online.controller.admin;

import cn.com.ixvolio.online.config.ShecaConfig;
import cn.com.ixvolio.online.controller.AbstractAccount;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.helper.NetonexUtil;
import cn.com.ixvolio.online.helper.SpringContextHolder;
import cn.com.ixvolio.online.helper.Util;
import cn.com.ixvolio.online.service.TemplateService;

import com.custle.ca.CAServiceFactory;
import com.custle.ca.ICAService;
import com.custle.ca.vo.ApplyCertVO;
import com.custle.ca.vo.retruninfo.CertAndKeyInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.postgresql.util.Base64;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value="/admin/cert")
public class CertificateController extends AbstractAccount {
	private Logger logger = Logger.getRootLogger();

    @RequestMapping(value={"/init"})
    public ModelAndView addApp(ModelMap modelMap,HttpServletRequest request){
    	// initData comes from AbstractAccount; NetonexUtil then adds its object to the same model
    	// before the index view renders.
    	initData(modelMap,request);
    	NetonexUtil.setNetonexObject(modelMap); 
        return new ModelAndView("/admin/cert/index");
    }
    
    /**
     * Each branch writes its JSON reply straight to the response and returns null. A missing or
     * unknown action, or any exception in either branch, yields the view name index instead.
     */
    @RequestMapping(value={"/issue"})
    public String issue(ModelMap modelMap,HttpServletRequest request,HttpServletResponse response){
    	try {
	    	String action=request.getParameter("action");
	    	if("pkcs10".equals(action))
	    	{
	    		// dnxml is pasted into the JSON text without escaping, so it must hold no double
	    		// quotes or backslashes for the reply to stay valid JSON.
	    		String dnxml="<p10><subject><item><oid>C</oid><val>CN</val> </item> <item> <oid>CN</oid> <val>测试证书</val> </item> <item><oid>O</oid>  <val>组织</val></item> </subject></p10>";
	    		String ajaxResp="{\"containername\":\"ECC\",\"devauthkey\":\"\",\"keytype\":\"1\",\"keybits\":\"256\",\"userpin\":\"111111\",\"dnxml\":\""+dnxml+"\"}";
	    		ajaxResp="{\"id\":\"d9b57a6c37a1488e84676c79d93ab97b\",\"keytype\":2,\"keybits\":256,\"containername\":\"d9b57a6c37a1488e84676c79d93ab97b\",\"uniqid\":\"16a44f1aad2e510ce59e4aebe247a97b\",\"devauthkey\":\"1234567812345678\",\"userpin\":\"111111\",\"status\":0,\"dnxml\":\""+dnxml+"\"}";
	    		System.out.println(ajaxResp);
				response.setContentType("text/plain");
				PrintWriter writer = response.getWriter();
				writer.write(ajaxResp);
				writer.flush();
				return null;
	    	}else if("install".equals(action)) {
	    		String csr=request.getParameter("csr");
	    		System.out.println("csr:"+csr);
	    		// The subject set below repeats the C, CN and O values of the pkcs10 branch's
	    		// dnxml.
	    		ApplyCertVO applyVo = new ApplyCertVO();
	    		applyVo.setPkcs10(csr);
	    		applyVo.setCountry("CN");
				applyVo.setCommonName("测试证书");
				applyVo.setOrgName("组织");
				applyVo.setEnvSn("001170524357144");
				applyVo.setValidMonth(3);
				applyVo.setNotBefore(new Date());
				applyVo.setCertType("2");
				applyVo.setPublicKeySource("2");
				applyVo.setIsNewSubscriber(true);
				applyVo.setPaperType("身份证");				
				applyVo.setPaperNo("12345678-9");
				CertAndKeyInfo certAndKeyInfo=null;
				applyVo.setCertAppType("单位身份证书II_SHECA_SM2"); 
				TemplateService templateService = (TemplateService) SpringContextHolder.getBean("templateServiceImpl");
				// The template id is fixed, so every install uses that one template's RA settings;
				// its config is a JSON string mapped onto ShecaConfig.
				Template template =templateService.selectTemplate("d9b57a6c37a1488e84676c79d93ab97b");
				Gson gson= new GsonBuilder().create();
				ShecaConfig config=gson.fromJson(template.getRa().getConfig(), ShecaConfig.class );
				ICAService caService=CAServiceFactory.getCAService(CAServiceFactory.SHECA);
				caService.init(config.getRaNumber(),config.getRaCert(),config.getRaCertPin(),config.getCommnunicateCert(),config.getServiceUrl());
				certAndKeyInfo = caService.applyCertSM2(applyVo);
				System.out.println("sheca apply servcie return code:"+(certAndKeyInfo == null ? null : certAndKeyInfo.getReturnCode()));
				Map<String, Object> param=new HashMap<String, Object>();
				// Without a signing certificate the map stays empty, and the client receives {}
				// with no status field.
				if(certAndKeyInfo != null && certAndKeyInfo.getSignCert() != null ){
					param.put("certificatea", certAndKeyInfo.getSignCert());
					param.put("certificatee", certAndKeyInfo.getEncCert());
					param.put("ekeyblob", genkey(certAndKeyInfo.getEncPrivateKey(), certAndKeyInfo.getEncPulicKeyX(), certAndKeyInfo.getEncPulicKeyY(), certAndKeyInfo.getEncSessionKey()));
					param.put("status", 0); 
				}
				String crtAjaxResponse=gson.toJson(param);
				System.out.println(crtAjaxResponse);
				response.setContentType("text/plain");
				PrintWriter writer = response.getWriter();
				writer.write(crtAjaxResponse);
				writer.flush();
				return null;
	    	}else {
	    		return "index";
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			return "index";
		}
    }
    
    /**
     * Assembles the encrypted key pair blob (version, algorithm, bits, private key,
     * public key blob and the session key cipher) and returns it Base64 encoded.
     */
    public static String genkey(String EncPrivateKey,String EncPulicKeyX, String EncPulicKeyY,String SessionKey)    {
		// Four bytes are taken from each header array, so intToBytes must yield at least four. The
		// header holds version 1 at bytes 0-3, 1025 at 4-7 and 256 at 8-11.
		byte[] vestion=Util.intToBytes(1);
		byte[] ByteSymmAlgID=Util.intToBytes(1025);
		byte[] Bits=Util.intToBytes(256);
		
		// Only a 32-byte decoded key is kept, right-aligned at bytes 32-63 of the 64-byte field;
		// any other length leaves the field all zeros.
		byte[] pPrivateKey = new byte[64];
		byte[] PrivateKey = Base64.decode(EncPrivateKey);
		if (PrivateKey.length == 32) {
			System.arraycopy(PrivateKey, 0, pPrivateKey, (64 - PrivateKey.length), PrivateKey.length);
		}
		
		// A 132-byte blob: a 4-byte length field holding 32, then X and Y in 64-byte slots at
		// offsets 4 and 68.
		byte[] ByteECPublicKeyBlob = new byte[4 + 64 + 64];
        byte[] bitlen = Util.intToBytes(32);
        
        byte[] p = new byte[64];
		byte[] x = Base64.decode(EncPulicKeyX);
		// A 32-byte coordinate fills bytes 32-63 of its slot; more than 32 bytes throws
		// IndexOutOfBoundsException.
		System.arraycopy(x, 0, p, 32, x.length);
		
		byte[] q = new byte[64];
		byte[] y = Base64.decode(EncPulicKeyY);
		System.arraycopy(y, 0, q, 32, y.length);
        
        System.arraycopy(bitlen, 0, ByteECPublicKeyBlob, 0, bitlen.length);
        System.arraycopy(p, 0, ByteECPublicKeyBlob, bitlen.length, p.length);
        System.arraycopy(q, 0, ByteECPublicKeyBlob, bitlen.length+p.length, q.length);

		byte[] pSession=Base64.decode(SessionKey);
		
		// The size 208 + L + 64 equals 336 + (L - 64), the end of the last copy below. For
		// example, L = 180 gives 452 bytes: header and keys at 0-207, session bytes 0-31 at 240,
		// bytes 32-63 at 304, and the remaining 116 bytes at 336-451.
		byte[] ByteECCCipherBlob = new byte[208+pSession.length+64];		
		System.arraycopy(vestion, 0, ByteECCCipherBlob, 0, 4);
		System.arraycopy(ByteSymmAlgID, 0, ByteECCCipherBlob, 4, 4);
		System.arraycopy(Bits, 0, ByteECCCipherBlob, 8, 4);
		System.arraycopy(pPrivateKey, 0, ByteECCCipherBlob, 12, 64);
		System.arraycopy(ByteECPublicKeyBlob, 0, ByteECCCipherBlob, 76, 132);
		
		// The three copies write disjoint ranges, so bytes 208-239 and 272-303 stay zero. A
		// session key under 64 bytes gives a negative length here and throws.
		System.arraycopy(pSession, 64, ByteECCCipherBlob,  4+4+4+64+132+128, pSession.length-64);
		System.arraycopy(pSession, 0, ByteECCCipherBlob,  4+4+4+64+132+32, 32);
		System.arraycopy(pSession, 32, ByteECCCipherBlob,  4+4+4+64+132+64+32, 32);
		
		return Base64.encodeBytes(ByteECCCipherBlob);
	}
}
