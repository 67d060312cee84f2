/*
 * Handles the three Alipay callbacks for certificate application payments: the asynchronous refund
 * notice, the asynchronous payment notice and the browser return after paying. Each handler copies
 * every request parameter into a map, re-decodes the values as UTF-8 and checks the signature with
 * AlipayNotify.verify before it touches any data. A verified notice is matched to an Apply record,
 * by trade number for refunds and by out_trade_no for payments, and the record is updated through
 * ApplyService. The two notice handlers answer by writing "success" straight to the response. The
 * return handler fills the model and renders the "prompt" view.
 */
package cn.com.ixvolio.online.controller;

import cn.com.ixvolio.online.entity.Apply;
import cn.com.ixvolio.online.service.ApplyService;
import cn.com.ixvolio.online.service.UserService;

import com.alipay.util.AlipayNotify;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class PayController extends AbstractAccount {
	
	private Logger logger = Logger.getRootLogger();

	@Autowired
	private ApplyService applyService;
	@Autowired
	private UserService userService;
	
	/**
	 * 退款成功回调
	 */
	@RequestMapping("/refund/notify_url.do")
	public String refundNotifyCall(HttpServletRequest request, HttpServletResponse response) {
		// The map must hold every parameter Alipay sent before verify runs, because the signature
		// covers the whole parameter set.
		Map<String, String> params = new HashMap<String, String>();
		@SuppressWarnings("rawtypes")
		Enumeration enu = request.getParameterNames();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement().toString();
			String value = request.getParameter(key);
			try {
				// The container decoded the raw bytes as ISO-8859-1. Getting those bytes back and
				// reading them as UTF-8 restores any non-ASCII text. If the conversion throws, the
				// value as the container decoded it is kept.
				value = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage());
			}
			params.put(key, value);
		}
		boolean b = AlipayNotify.verify(params);
		if (b) {
			try {
				System.out.println("refund>>" + params);
				if (params.get("result_details") != null) {//处理成功
					// The split takes a regex, so "^" is escaped to split on the literal caret.
					// For "T1^X^SUCCESS", result[0] is "T1", the trade number used for the lookup,
					// and result[2] is "SUCCESS".
					String[] result = params.get("result_details").split("\\^");
					if ("SUCCESS".equals(result[2])) {//退款成功
						Map<String, Object> queryMap = new HashMap<String, Object>();
						queryMap.put("tradeNo", result[0]);
						List<Apply> applyList = applyService.selectApplys(queryMap);
						// Only the first Apply with this trade number is refunded. When none
						// matches, nothing is updated and no "success" is written.
						if (applyList.size()>0) {
							Apply a = applyList.get(0);
							// A refunded record is closed, marked APPLY_REFUNDED and has its paid
							// amount reset to 0.0.
							a.setTradeStatus("TRADE_CLOSE");
							a.setStatus(ApplyService.APPLY_REFUNDED);
							a.setPayAmount(0.0);
							a.setPayType("在线支付");
							applyService.updateApply(a);
							// The literal "success" is the reply Alipay expects as acknowledgement
							// of an asynchronous notice.
							response.getWriter().print("success");
						}
					}
				}
			} catch (Exception e) {
				StackTraceElement[] stackElements=e.getStackTrace();
      			if(stackElements!=null){
      			 for(int i=0;i <stackElements.length;i++){
      					logger.error(stackElements[i].toString()); 
      				}
      			}
					
			}
		} else {
			logger.error("b >>"+b +"  params "+params);
		}

		return null;
	}

	/**
	 * 支付异步回调处理
	 */
	@RequestMapping("/notify_url.do")
	public String notifyCall(HttpServletRequest request, HttpServletResponse response) {
		Map<String, String> params = new HashMap<String, String>();
		@SuppressWarnings("rawtypes")
		Enumeration enu = request.getParameterNames();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement().toString();
			String value = request.getParameter(key);
			try {
				value = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage());
			}
			params.put(key, value);
		}
		boolean b = AlipayNotify.verify(params);
		if (b) {

			if (params.get("trade_status") != null) {
				String tradeStatus = params.get("trade_status");
				if ("TRADE_SUCCESS".equals(tradeStatus)) {// 添加支付额度操作
					String id = params.get("out_trade_no");
					Apply apply = applyService.selectApplyById(id);
					// The record moves from APPLY_PAY to APPLY only once. A repeated TRADE_SUCCESS
					// notice for a record that has already moved skips the update and the
					// "success" reply.
					if (apply.getStatus()==ApplyService.APPLY_PAY) {
						apply.setStatus(ApplyService.APPLY);
						apply.setTradeStatus(tradeStatus);
						apply.setTradeNo(params.get("trade_no"));
						// The paid amount is taken from the stored price of the application.
						apply.setPayAmount(apply.getPrice());
						apply.setPayType("在线支付");
						apply.setPayDescr("交易单号:" + params.get("trade_no"));
						apply.setDescr("交易单号:" + params.get("trade_no"));
						applyService.updateApply(apply);// 更改支付状态
						try {
							response.getWriter().print("success");
						} catch (Exception e) {
							StackTraceElement[] stackElements = e.getStackTrace();
							if (stackElements != null) {
								for (int i = 0; i < stackElements.length; i++) {
									logger.error(stackElements[i].toString());
								}
							}
							logger.error(e.getMessage());
						}
						
					}
					
				}
				// TRADE_FINISHED only records the new trade status and leaves the application
				// status as it is.
				if ("TRADE_FINISHED".equals(tradeStatus)) {// 交易成功，不可退款
					String id = params.get("out_trade_no");
					Apply apply = applyService.selectApplyById(id);
					apply.setTradeStatus(tradeStatus);
					applyService.updateApply(apply);
					try {
						response.getWriter().print("success");
					} catch (Exception e) {
						StackTraceElement[] stackElements = e.getStackTrace();
						if (stackElements != null) {
							for (int i = 0; i < stackElements.length; i++) {
								logger.error(stackElements[i].toString());
							}
						}
						logger.error(e.getMessage());
					}
					
				}
			}
		} else {
			logger.error("b >>"+b+" params "+params);
		}

		return null;
	}

	/**
	 * 支付同步返回处理
	 */
	@RequestMapping("/return_url.do")
	public String returnCall(ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) {

		initData(modelMap, request);
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		@SuppressWarnings("rawtypes")
		Enumeration enu = request.getParameterNames();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement().toString();
			String value = request.getParameter(key);
			// A "+" in a query string is decoded as a space, so spaces in the base64 signature are
			// turned back into "+" before verifying.
			if (key.equals("sign")) {
				value = value.replaceAll(" ", "+");
			}
			try {
				value = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage());
			}
			params.put(key, value);
			// params2 is a second candidate for verification, in which notify_id is URL-encoded
			// and the value is run through the charset conversion a second time. The signature is
			// accepted if either map verifies.
			if (key.equals("notify_id")) {
				try {
					value = URLEncoder.encode(value, "utf-8");
				} catch (UnsupportedEncodingException e) {
					logger.error(e.getMessage());
				}
			}
			try {
				value = new String(value.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage());
			}
			params2.put(key, value);
		}
		logger.error("params "+ params+"");
		// A return without trade_status skips verification and falls through to the failure
		// prompt.
		if (params.get("trade_status") != null) {
			boolean b = AlipayNotify.verify(params);
			boolean b2 = AlipayNotify.verify(params2);
			if (b || b2) {

				String tradeStatus = params.get("trade_status");
				if ("TRADE_SUCCESS".equals(tradeStatus)) {// 添加支付额度操作
					String id = params.get("out_trade_no");

					Apply apply = applyService.selectApplyById(id);
					logger.error("apply status:>>:>>"+apply.getStatus());
					if (apply.getStatus()==ApplyService.APPLY_PAY) {
						apply.setStatus(ApplyService.APPLY);
						apply.setTradeNo(params.get("trade_no"));
						apply.setTradeStatus(params.get("trade_status"));
						apply.setPayAmount(apply.getPrice());
						apply.setPayType("在线支付");
						apply.setPayDescr("交易单号:" + params.get("trade_no"));
						apply.setDescr("交易单号:" + params.get("trade_no"));
						applyService.updateApply(apply);// 更改支付状态

					}
					// This is checked after the possible update. A record that the asynchronous
					// notice already moved to APPLY still shows the success page.
					if (apply.getStatus() == ApplyService.APPLY) {
						modelMap.put("redirectionUrl", request.getContextPath() + "/user/list");
						modelMap.put("prompt", "s");
						modelMap.put("msg", "您的证书 " + apply.getSubject() + " 付款" + apply.getPrice() + "元，支付成功，请耐心等待审核！");

						return "prompt";
					}

				}
			} else {
				logger.error("b >>"+b+"params "+params);
				logger.error("b2 >>"+b2+"params2 "+params2);
			}
		}
		// Every path that does not return the success prompt ends here: a failed verification,
		// another trade status, or a record in some other status.
		modelMap.put("redirectionUrl", request.getContextPath() + "/user/list");
		modelMap.put("prompt", "e");
		modelMap.put("msg", "支付失败，请联系客服！");

		return "prompt";
	}

}
