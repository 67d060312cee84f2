/*
 * Picks the post-login redirect from the current user's roles, read through UserManager rather
 * than the authentication argument, and prefixes the portal base path from GlobalConfig.
 */
package cn.com.ixvolio.online.authority;

import cn.com.ixvolio.online.config.GlobalConfig;
import cn.com.ixvolio.online.entity.Resource;
import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.helper.UserManager;
import cn.com.ixvolio.online.service.UserService;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

public class OnlineLoginAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler{

	@Autowired
	private UserService userService;
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws IOException, ServletException {
		
		Iterator<GrantedAuthority> iter = UserManager.getCurrentUser().getAuthorities().iterator();
		String url = GlobalConfig.getPortalBasePath();
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		while (iter.hasNext()) {
			GrantedAuthority item = iter.next();
			if (item.getAuthority().equals("ROLE_ADMIN")) {
				response.sendRedirect(url + "/admin/user/list");
			}
			if(item.getAuthority().equals("ROLE_USER")) {
				// The default target URL comes from the inherited
				// SavedRequestAwareAuthenticationSuccessHandler setting and is appended to the
				// base.
				response.sendRedirect(url+""+this.getDefaultTargetUrl());
			}
			if(item.getAuthority().equals("ROLE_AUDITOR")) {
				User u = UserManager.getCurrentUser();
				// An auditor with no group gets no redirect from this branch; otherwise the group
				// must hold at least one resource, since get(0) on an empty list throws, and its
				// first URL, e.g. /auditor/data/list, becomes the target.
				if(u.getGroup()!=null) {
					List<Resource> resources = u.getGroup().getResourceList();
					Resource resource = resources.get(0);
					response.sendRedirect(url+""+resource.getUrl());
				}
			}
		}

	}

}
