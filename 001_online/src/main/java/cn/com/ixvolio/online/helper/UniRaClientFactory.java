package cn.com.ixvolio.online.helper;

import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineClient;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraClientOnlineCrt;
import cn.com.ixvolio.netone.unixx.unira.sdk.UniraResponseRA;
import cn.com.ixvolio.online.entity.Ra;
import cn.com.ixvolio.online.service.RaService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Builds the Unira RA clients for the local RA record with the given id: its config JSON gives
 * the RA server's "serviceUrl", and Ra.raId is the RA's id at that server.
 */
public class UniRaClientFactory {

    private static Ra getRa(String raId) {
        return ((RaService) SpringContextHolder.getBean("raServiceImpl")).selectRa(raId);
    }

    private static String getServiceUrl(Ra ra) {
        return new Gson().fromJson(ra.getConfig(), JsonObject.class).get("serviceUrl").getAsString();
    }

    public static UniraResponseRA getUniraResponseRA(String raId) {
        Ra ra = getRa(raId);
        return new UniraClientOnlineClient(getServiceUrl(ra)).getRA(ra.getRaId());
    }

    public static UniraClientOnlineClient getUniraClientOnlineClient(String raId) {
        return new UniraClientOnlineClient(getServiceUrl(getRa(raId)));
    }

    public static UniraClientOnlineCrt getUniraClientOnlineCrt(String raId) {
        return new UniraClientOnlineCrt(getServiceUrl(getRa(raId)));
    }
}
