// Stand-in for the ByteDance (toutiao) ad attribution SDK's InitConfig: keeps what it was set to.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "appId=" + appId + ",channel=" + channel + ",uriConfig=" + uriConfig + ",enablePlay=" + enablePlay;
    }
}
