package com.bytedance.applog;

/** Stand-in for AppLog's init settings: it only holds what the caller sets. */
public class InitConfig {

    private final String appId;
    private final String channel;
    private int uriConfig;
    private ILogger logger;
    private boolean enablePlay, abEnable, autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }

    public void setLogger(ILogger logger) { this.logger = logger; }

    public void setEnablePlay(boolean enablePlay) { this.enablePlay = enablePlay; }

    public void setAbEnable(boolean abEnable) { this.abEnable = abEnable; }

    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    public String getAppId() { return appId; }

    public String getChannel() { return channel; }

    public ILogger getLogger() { return logger; }
}
