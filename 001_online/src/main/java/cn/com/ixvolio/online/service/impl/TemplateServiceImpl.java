/*
 * Reads and writes templates through TemplateMapper, with inserts and updates each run in a Spring
 * transaction. The list query also enriches each template's RA. It parses the RA's operator
 * certificate and CA root certificate into UserCert summaries (subject, issuer, CN, decimal serial
 * and validity dates) and attaches them, so callers get certificate details ready to show.
 * getDefaultTemplate reuses that list query with a mode filter of 0 and accepts the result only
 * when exactly one template matches.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.jcee.common.sdk.utils.CertificateConverter;
import cn.com.ixvolio.jcee.common.sdk.utils.CertificateStandardizedUtil;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.entity.UserCert;
import cn.com.ixvolio.online.helper.DNStringUtil;
import cn.com.ixvolio.online.mapper.TemplateMapper;
import cn.com.ixvolio.online.service.TemplateService;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TemplateServiceImpl implements TemplateService {

    private Logger errlogger = Logger.getLogger("spark-error");
    @Autowired
    private TemplateMapper templateMapper;

    @Transactional
    @Override
    public void insertTemplate(Template template) {
        this.templateMapper.insert(template);
    }

    @Override
    public Template selectTemplate(String templateId) {
        return templateMapper.selectByPrimaryKey(templateId);
    }

    @Transactional
    @Override
    public void updateTemplate(Template template) {
        this.templateMapper.updateByPrimaryKey(template);
    }

    @Override
    public int countTemplate(Map map) {
        return this.templateMapper.countByMap(map);
    }

    @Override
    public List<Template> selectTemplateList(Map map) {
        List<Template> templateList = templateMapper.selectByMap(map);
        for (Template template : templateList) {
        	// The try covers all parsing for one template. Any exception is swallowed and the loop
        	// moves on, including a null RA, a null CA root or an unparsable certificate. If the
        	// CA root fails after the operator summary was set, the template keeps the operator
        	// summary and has no CA summary.
        	try{
        	    String certificate = template.getRa().getCertificate();
        	    // Parsing starts only for a non-null certificate longer than 100 characters;
        	    // shorter values leave both summaries unset.
        	    if(certificate != null && certificate.length()>100){
        	        UserCert uc = new UserCert();
                    String subject = CertificateStandardizedUtil.getSubject(template.getRa().getCertificate());
                    String issuer = CertificateStandardizedUtil.getIssuer(template.getRa().getCertificate());
                    // Stored subject and issuer have commas turned into semicolons, e.g.
                    // "C=CN,CN=x" becomes "C=CN;CN=x". The CN below is still read from the
                    // original comma-separated subject.
                    uc.setSubject(subject.replaceAll(",", ";"));
                    uc.setIssuer(issuer.replaceAll(",", ";"));
                    X509Certificate x509Certificate = CertificateConverter.fromBase64(template.getRa().getCertificate());
                    uc.setCertCn(DNStringUtil.getMapFromDN(subject).get("CN"));
                    // The serial number is written in base 10.
                    uc.setCertSn(x509Certificate.getSerialNumber().toString(10));
                    uc.setCertNotAfter(x509Certificate.getNotAfter());
                    uc.setCertNotBefore(x509Certificate.getNotBefore());
                    template.getRa().setOperator(uc);
                    
                    UserCert ca = new UserCert();
                    // The CA root is parsed only inside the operator-certificate branch. It gets a
                    // summary only when the operator certificate passes the length check.
                    subject = CertificateStandardizedUtil.getSubject(template.getRa().getCaRoot());
                    issuer = CertificateStandardizedUtil.getIssuer(template.getRa().getCaRoot());
                    ca.setSubject(subject.replaceAll(",", ";"));
                    ca.setIssuer(issuer.replaceAll(",", ";"));
                    x509Certificate = CertificateConverter.fromBase64(template.getRa().getCaRoot());
                    ca.setCertCn(DNStringUtil.getMapFromDN(subject).get("CN"));
                    ca.setCertSn(x509Certificate.getSerialNumber().toString(10));
                    ca.setCertNotAfter(x509Certificate.getNotAfter());
                    ca.setCertNotBefore(x509Certificate.getNotBefore());
                    template.getRa().setCa(ca);  
        	    }
        	}catch(Exception e){
        	  //不处理解析证书异常问题，仅仅用于模板的标注  
        	}
        	
        }
        return templateList;
    }
    
    @Override
    public Template getDefaultTemplate(){
    	Map<String, Object> query = new HashMap<>();
    	query.put("mode", 0);   //有且只能存在唯一一个default租户
    	List<Template> list = this.selectTemplateList(query);
    	// Returns null both when no template has mode 0 and when two or more do.
    	if(list != null && list.size()==1 ){
    		return list.get(0);
    	}else{
    		return null;
    	}
    }


}
