package com.talronia.msdk.api;

/**
 * What the platform is initialised with: the game's app key and the msdk game / platform ids.
 */
public class InitBean {
    private String appKey;
    private String gid;
    private String pid;

    public InitBean(String appKey, String gid, String pid) {
        this.appKey = appKey;
        this.gid = gid;
        this.pid = pid;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getGid() {
        return gid;
    }

    public String getPid() {
        return pid;
    }
}
