/*
 * Gives the admin tests a session logged in as a fresh role-3 user. JUnit 4 runs WebTestBase's
 * @Before first, so the user is created after the database reset. page() runs a request in that
 * session and returns the body, and has/lacks assert substrings of it.
 */
package cn.com.ixvolio.online.admin;

import org.junit.Before;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import cn.com.ixvolio.online.WebTestBase;
import cn.com.ixvolio.online.entity.User;

/** An admin logged in as s, and page checks for the admin tests. */
public abstract class AdminWebBase extends WebTestBase {

    protected User admin;
    protected MockHttpSession s;

    @Before
    public void loginAdmin() throws Exception {
        admin = newUser("admin", 3);
        s = login(admin);
    }

    protected String page(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.session(s)).andReturn().getResponse().getContentAsString();
    }

    protected static void has(String page, String... parts) {
        check(page, true, parts);
    }

    protected static void lacks(String page, String... parts) {
        check(page, false, parts);
    }

    /**
     * Stops at the first part that breaks the expectation and puts the whole page in the
     * AssertionError message. An empty parts list always passes.
     */
    private static void check(String page, boolean present, String... parts) {
        for (String part : parts) {
            if (page.contains(part) != present) {
                throw new AssertionError((present ? "missing \"" : "unexpected \"") + part + "\" in\n" + page);
            }
        }
    }
}
