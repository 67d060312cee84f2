/*
 * Loads a user for Spring Security by account id through UserService and returns the User entity
 * itself as the UserDetails.
 */
package cn.com.ixvolio.online.authority;

import cn.com.ixvolio.online.entity.User;
import cn.com.ixvolio.online.service.UserService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class OnlineTokenDetailsService implements UserDetailsService{

	private static final Logger log = Logger.getRootLogger();
	@Autowired
	private UserService userService;
	@Override
	public UserDetails loadUserByUsername(String accountId) throws UsernameNotFoundException {
		log.info("accountId>>"+accountId);
		User user = userService.selectUserByAccountId(accountId);
		// A missing account becomes UsernameNotFoundException, the signal Spring Security's
		// authentication flow expects, instead of a null return.
		if (user == null) {
			throw new UsernameNotFoundException("not found user");
		}
		return user;
	}

}
