package com.jalvizo.imoji.networking.response;

import com.jalvizo.imoji.models.Imoji;

import java.util.List;

public class ImojiSearchResponse extends BasicResponse {
    public List<Imoji> results;
    public List<Imoji> data;
    /**
     * The term to search next for more results, or null when there is none.
     */
    public String followupSearchTerm;
}
