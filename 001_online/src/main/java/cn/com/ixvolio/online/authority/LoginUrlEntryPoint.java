/*
 * Redirects every unauthenticated request to the portal root, whatever the exception.
 */
package cn.com.ixvolio.online.authority;

import cn.com.ixvolio.online.config.GlobalConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public class LoginUrlEntryPoint implements AuthenticationEntryPoint {

	@Override
	public void commence(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			AuthenticationException e) throws IOException, ServletException {
		String targetUrl = GlobalConfig.getPortalBasePath() + "/";
		httpServletResponse.sendRedirect(targetUrl);
	}
}
