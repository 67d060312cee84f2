/*
 * Checks that the root path redirects to /index and that /index renders the configured portal
 * heading and a link to the anonymous template list.
 */
package cn.com.ixvolio.online;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.hamcrest.CoreMatchers.containsString;

import org.junit.Test;

import cn.com.ixvolio.online.config.GlobalConfig;

public class IndexTest extends WebTestBase {

    @Test
    public void homePageShowsThePortalTexts() throws Exception {
        mvc.perform(get("/")).andExpect(redirectedUrl("/index"));
        // The expected heading is read from GlobalConfig, which WebTestBase reloads from the
        // freshly seeded database before each test, so it follows the seed row rather than a
        // literal.
        mvc.perform(get("/index")).andExpect(status().isOk())
                .andExpect(content().string(containsString(GlobalConfig.getInstance().getPortalSetup().getPageHead())))
                .andExpect(content().string(containsString("/anonymous/template/list")));
    }
}
