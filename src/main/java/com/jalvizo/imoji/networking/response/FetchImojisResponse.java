/*
 * Reply holding fetched imojis in a map that keeps them in the order read.
 */
package com.jalvizo.imoji.networking.response;

import com.jalvizo.imoji.models.Imoji;

import java.util.LinkedHashMap;

public class FetchImojisResponse extends BasicResponse {
    /**
     * Keyed by imoji id.
     */
    public LinkedHashMap<String, Imoji> results;
}
