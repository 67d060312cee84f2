/*
 * Turns every exception raised by a Spring MVC handler into an error page. It logs the exception
 * with its stack trace, exposes it to the view under the model key "ex", and chooses the view by
 * the exception's type. Because it always returns a ModelAndView and never null, no later resolver
 * sees the exception.
 */
package cn.com.ixvolio.online.handler;

import cn.com.ixvolio.online.exception.BusinessException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自定义异常记录日志
 */
public class OnlineExceptionHandler implements HandlerExceptionResolver {
    private Logger logger     = Logger.getLogger(OnlineExceptionHandler.class);

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse httpServletResponse, Object handler, Exception ex) {

        logger.error("[HANDLER-EXCEPTION-INTERCEPTED]:", ex);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("ex", ex);
        // BusinessException subclasses such as ShecaEnvsnException also map to business_exception.
        // Anything that is neither a business exception nor a NullPointerException falls to the
        // generic error view.
        if (ex instanceof BusinessException) {
            return new ModelAndView("business_exception", model);
        } else if( ex instanceof  NullPointerException){
            return new ModelAndView("nullpointer_exception", model);
        }
        return new ModelAndView("error", model);
    }
}
