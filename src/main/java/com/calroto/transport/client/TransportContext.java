package com.calroto.transport.client;

import java.util.UUID;

/**
 * Who is talking to the messaging server: the app id, this device's id, the SDK version and the
 * HTTP user agent.
 */
public class TransportContext {
    private final UUID appId;
    private final String deviceId;
    private final String sdkVersion;
    private final String userAgent;

    public TransportContext(UUID appId, String deviceId, String sdkVersion, String userAgent) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.sdkVersion = sdkVersion;
        this.userAgent = userAgent;
    }

    public UUID getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
