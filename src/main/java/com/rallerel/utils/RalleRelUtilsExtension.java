package com.rallerel.utils;

import com.adobe.air.BaseExtension;
import com.adobe.fre.FREContext;

/**
 * The device-utils extension AIR loads by this class name; every context it creates is a new
 * RalleRelUtilsContext.
 */
public class RalleRelUtilsExtension extends BaseExtension {
    @Override
    public FREContext createContext(String s) {
        return new RalleRelUtilsContext();
    }
}
