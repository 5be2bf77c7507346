package com.rallerel.utils;

import com.adobe.air.BaseContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR context of the device-utils extension: ActionScript reaches RalleRelUtilsFunction by the
 * name "RalleRelUtils".
 */
public class RalleRelUtilsContext extends BaseContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("RalleRelUtils", RalleRelUtilsFunction.getInstance());
        return functionMap;
    }
}
