package com.custle.ca;

// Stand-in for the outside CA SDK (Custle, SHECA): hands out the CA service, see CAServiceImpl.
public class CAServiceFactory {

    public static final String SHECA = "SHECA";

    public static ICAService getCAService(String type) {
        return new CAServiceImpl();
    }
}
