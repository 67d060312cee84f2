/*
 * Redirects on access denial: a user holding ROLE_ADMIN goes to the admin index, and everyone else
 * goes to the denied page with a hint naming the area.
 */
package cn.com.ixvolio.online.authority;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.AccessDeniedHandler;

public class OnlineAccessDeniedHandler implements AccessDeniedHandler{
	private static final Logger log = Logger.getLogger(OnlineAccessDeniedHandler.class);
	@Override
	public void handle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			AccessDeniedException e) throws IOException, ServletException {
		
		// Requires an authentication in the context whose authorities collection is a List, or
		// this line throws.
		List<GrantedAuthority> authlst = (List<GrantedAuthority>) SecurityContextHolder.getContext().getAuthentication().getAuthorities();
		for(GrantedAuthority auth : authlst) {
			if(auth.getAuthority().equals("ROLE_ADMIN")) {
				log.info(SecurityContextHolder.getContext().getAuthentication().getAuthorities()+" jump to "+httpServletRequest.getContextPath() + "/admin/index");
				httpServletResponse.sendRedirect(httpServletRequest.getContextPath() + "/admin/index");
				// Returning here keeps the code below from issuing a second redirect on a response
				// that is already committed.
				return;
			}
		}
		
		String path = "";
		String url = httpServletRequest.getRequestURI();
		// Any URI containing "admin", e.g. /ctx/admin/user/list, gives
		// /ctx/access/denied?path=admin; other URIs give /ctx/access/denied?path= with an empty
		// value.
		if (url.indexOf("admin") != -1) {
			path = "admin";
		}
		String targetUrl = httpServletRequest.getContextPath() + "/access/denied?path=" + path;
		httpServletResponse.sendRedirect(targetUrl);
	}

}
