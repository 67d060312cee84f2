/*
 * Implements CommonCertService against a remote RA, using clients obtained from UniRaClientFactory
 * by the template's RA id. getTemplateContent turns the RA's "text" and "select" entity
 * definitions into RegProperty form fields and puts a cert_alias field first. genSubjectDn later
 * reads that alias back from the filled-in properties. issue registers an RA client from the
 * submitted name/value pairs, approves it, requests a certificate for the apply's P10 value, and
 * copies the results onto the Apply and into the returned map. renew renews the stored certificate
 * and saves the Apply through ApplyService. issue reports failure through an "ex" map entry;
 * getTemplateContent and renew throw BusinessException.
 */
package cn.com.ixvolio.online.service.impl;

import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineCrt;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseCrt;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntity;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntityOption;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntitySelect;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseEntityText;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseRA;
import cn.com.ixvolio.netone.unixx.unira.sdk.exception.UniraClientException;
import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.entity.Option;
import cn.com.ixvolio.online.entity.RaEntity;
import cn.com.ixvolio.online.entity.RegProperty;
import cn.com.ixvolio.online.entity.Template;
import cn.com.ixvolio.online.exception.BusinessException;
import cn.com.ixvolio.online.helper.CertUtil;
import cn.com.ixvolio.online.helper.UniRaClientFactory;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.CommonCertService;
import cn.com.ixvolio.online.service.TemplateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UnicaServiceImpl implements CommonCertService {

	private static Logger logger = Logger.getLogger(UnicaServiceImpl.class);

	@Autowired
	private TemplateService templateService;

	@Autowired
	private ApplyService applyService;

	@Override
	public boolean isInit() {
		return true;
	}

	@Override
	public void setConfig(String configString) {

	}

	@Override
	public String genSubjectDn(Apply apply) {

		List<RegProperty> regPropertyList = apply.getCertPropertyList();
		String ret = "C=CN,CN=";
		for (RegProperty reg : regPropertyList) {
			if ("cert_alias".equals(reg.getShortName())) {
				ret += reg.getValue();
				break;
			}
		}
		return ret;
	}

	@Override
	public List<RegProperty> getTemplateContent(String templateId) throws BusinessException {
		try {
			// A template id with no match gives a null template. The NullPointerException that
			// follows is caught below and rethrown as BusinessException.
			Template template = templateService.selectTemplate(templateId);
			UniraResponseRA ura = UniRaClientFactory.getUniraResponseRA(template.getRa().getId());
			List<UniraResponseEntity> entitySet = ura.getEntitySet();
			List<RaEntity> raEntityList = new ArrayList<>();
			// Only entities typed "text" or "select" are kept, in the RA's order; other types are
			// skipped.
			for (UniraResponseEntity en : entitySet) {
				if ("text".equals(en.getType())) {
					// The raw message is parsed again into the text-specific view to reach fields
					// such as hint, maxsize and regex. The readonly and optional flags come from
					// the generic entity.
					UniraResponseEntityText text = new UniraResponseEntityText(en.getRawMsg());
					RaEntity raEntity = new RaEntity();
					raEntity.setRaId(template.getRa().getId());
					raEntity.setType(text.getType());
					raEntity.setName(text.getName());
					raEntity.setLabel(text.getLabel());
					raEntity.setValue(text.getValue());
					raEntity.setShortname(text.getShortName());
					raEntity.setHint(text.getHint());
					raEntity.setMaxsize(text.getMaxSize());
					raEntity.setRegex(text.getRegex());
					raEntity.setReadonly(en.isReadOnly());
					raEntity.setOptional(en.isOptional());
					raEntityList.add(raEntity);
				}
				if ("select".equals(en.getType())) {
					// Select entities are handled the same way, and their options are also
					// converted. Each option keeps its order, display text, value and default
					// flag.
					UniraResponseEntitySelect select = new UniraResponseEntitySelect(en.getRawMsg());
					RaEntity raEntity = new RaEntity();
					raEntity.setRaId(template.getRa().getId());
					raEntity.setType(select.getType());
					raEntity.setName(select.getName());
					raEntity.setLabel(select.getLabel());
					raEntity.setValue(select.getValue());
					raEntity.setShortname(select.getShortName());
					raEntity.setHint(select.getHint());
					raEntity.setReadonly(en.isReadOnly());
					raEntity.setOptional(en.isOptional());

					List<UniraResponseEntityOption> options = select.getOptions();
					List<Option> optionList = new ArrayList<>();
					for (UniraResponseEntityOption entityOption : options) {
						Option option = new Option();
						option.setIs_default(entityOption.isDefault());
						option.setShowAs(entityOption.getShowAs());
						option.setValue(entityOption.getValue());
						optionList.add(option);
					}
					raEntity.setOptionList(optionList);
					raEntityList.add(raEntity);
				}

			}

			List<RegProperty> contentList = new ArrayList<>();
			// The second pass copies each RaEntity into a RegProperty marked with flag 1, which is
			// the list the caller receives.
			for (RaEntity raEntity : raEntityList) {
				RegProperty regProperty = new RegProperty();
				regProperty.setType(raEntity.getType());
				regProperty.setName(raEntity.getName());
				regProperty.setLabel(raEntity.getLabel());
				regProperty.setValue(raEntity.getValue());
				regProperty.setShortName(raEntity.getShortname());
				regProperty.setOptionList(raEntity.getOptionList());
				regProperty.setReadonly(raEntity.isReadonly());
				regProperty.setOptional(raEntity.isOptional());
				regProperty.setRegexp(raEntity.getRegex());
				regProperty.setFlag(1);
				contentList.add(regProperty);
			}
			// The alias field is inserted at index 0 so it comes before all RA fields. Its
			// shortName cert_alias is the key genSubjectDn looks for.
			RegProperty aliasProperty = new RegProperty();
			aliasProperty.setType("text");
			aliasProperty.setFlag(1);
			aliasProperty.setShortName("cert_alias");
			aliasProperty.setName("cert_alias");
			aliasProperty.setLabel("别名");
			contentList.add(0, aliasProperty);
			return contentList;
		} catch (Exception e) {
			// Every exception, checked or not, becomes a BusinessException that carries only the
			// original message.
			throw new BusinessException(e.getMessage());
		}
	}

	@Override
	public Map<String, String> apply(Apply apply) {
		return null;
	}

	@Override
	public Map<String, String> issue(Apply apply) {
		Map<String, String> resultMap = new HashMap<>();
		try {
			// The RA definition is looked up by the template's RA object id, while the online
			// clients below use the template's raId value.
			UniraResponseRA ura = UniRaClientFactory.getUniraResponseRA(apply.getTemplate().getRa().getId());
			List<Map> enList = new ArrayList<>();
			// Each property is sent as a map holding only its name and value, in list order.
			for (RegProperty reg : apply.getCertPropertyList()) {
				Map entity = new HashMap<String, String>();
				entity.put("name", reg.getName());
				entity.put("value", reg.getValue());
				enList.add(entity);
			}
			logger.debug(enList);
			UniraClientOnlineClient ucoClient = UniRaClientFactory
					.getUniraClientOnlineClient(apply.getTemplate().getRaId());
			UniraResponseClient uniraResponseClient = ucoClient.add(ura.getId(), enList);
			if (uniraResponseClient.isFailed()) {
				logger.error(apply.getId() + " register user failure!!!" + uniraResponseClient.getErrorNo() + ":"
						+ uniraResponseClient.getErrorMessages());
				resultMap.put("ex", "register user failure!!");
				return resultMap;
			}
			ucoClient.approve(uniraResponseClient.getId());
			UniraClientOnlineClient proxy = UniRaClientFactory
					.getUniraClientOnlineClient(apply.getTemplate().getRaId());
			Map<String, Object> requestMap = new HashMap<>();
			requestMap.put("clientId", uniraResponseClient.getId());
			if ("SM2".equals(apply.getAlgorithm())) {
				requestMap.put("api", "csp");
			} else {
				requestMap.put("api", "csp");
			}
			requestMap.put("csr", apply.getP10());
			// The validity string is the year limit followed by "y", so a limit of 2 becomes "2y".
			UniraResponseCrt responseCrt = proxy.issueAjax(uniraResponseClient.getId(), apply.getYearLimit() + "y",
					requestMap, true);
			if (responseCrt.isFailed()) {
				logger.error(apply.getId() + " issueAjax cert failure!!!" + responseCrt.getErrorNo() + ":"
						+ responseCrt.getErrorMessages());
				resultMap.put("ex", "issue cert failure!!");
			} else {
				// On success the Apply's signing certificate is stored in PEM form from CertUtil.
				// The map keeps the value exactly as the RA returned it.
				apply.setStatus(ApplyService.APPLY_SIGNATRUE);
				apply.setCertificate(CertUtil.toPemString(responseCrt.getSigCertificate()));
				resultMap.put("signCert", responseCrt.getSigCertificate());
				resultMap.put("encCert", responseCrt.getEncCertificate());
				resultMap.put("encKey", responseCrt.getEncKey());
				apply.setEncKey(responseCrt.getEncKey());
				apply.setEncCertificate(responseCrt.getEncCertificate());
			}
			// The client id is recorded whether issuing succeeded or failed, so a failed issue
			// still links the Apply to its registered RA client.
			apply.setClientId(uniraResponseClient.getId());
		} catch (Exception e) {
			// Any exception ends up only as an "ex" message. Callers tell failure apart by that
			// key. issue never calls ApplyService, so saving the Apply is left to the caller.
			resultMap.put("ex", e.getMessage());
		}

		return resultMap;
	}

	@Override
	public Map<String, String> renew(Apply apply) throws BusinessException {
		Map<String, String> resultMap = new HashMap<>();
		UniraResponseCrt urc = null;
		try {
			UniraClientOnlineCrt ucrt = UniRaClientFactory.getUniraClientOnlineCrt(apply.getTemplate().getRaId());
			urc = ucrt.renew(apply.getCertificate(), "1y");
		} catch (UniraClientException e) {
			e.printStackTrace();
			throw new BusinessException("renew certificate failure!!" + e.getMessage());
		}
		// urc is non-null here, because the only path that leaves it unassigned throws.
		if (urc.isFailed()) {
			logger.error(apply.getId() + "renew certificate failure!!");
			throw new BusinessException("renew certificate failure!!" + urc.getErrorMessages());
		} else {
			apply.setStatus(ApplyService.APPLY_SIGNATRUE);
			apply.setCertificate(urc.getSigCertificate());
			resultMap.put("signCert", urc.getSigCertificate());
			resultMap.put("encCert", urc.getEncCertificate());
			resultMap.put("encKey", urc.getEncKey());
		}
		// Reached only on success, so the Apply is saved only with the renewed certificate and
		// status.
		applyService.updateApply(apply);
		return resultMap;
	}

	@Override
	public void revoke(Apply apply) throws BusinessException {

	}

}
