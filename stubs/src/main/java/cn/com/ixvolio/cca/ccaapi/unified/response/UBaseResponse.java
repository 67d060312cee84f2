package cn.com.ixvolio.cca.ccaapi.unified.response;

// Stand-in for the outside CA server client SDK (CCA): response, see ccasdk.CCAClient.
public class UBaseResponse {
    /** 0 success, otherwise the failure code. */
    private final int ret;

    public UBaseResponse(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }
}
