/*
 * Reply holding web image search results beside the inherited status.
 */
package com.jalvizo.imoji.networking.response;

import com.jalvizo.imoji.models.WebImage;

import java.util.ArrayList;

public class WebSearchResponse extends BasicResponse {
    public ArrayList<WebImage> results;
}
