/*
 * Builds the API base URL once, at class load, as the host plus the version path.
 */
package com.jalvizo.imoji.config;

import com.jalvizo.imoji.Constants;

public class ServerConfig {

    /**
     * Setting the imoji.api.url system property replaces the default host.
     */
    public static final String API_URL = System.getProperty("imoji.api.url", "https://api.imoji.io") + Constants.apiVersionPath;

}
