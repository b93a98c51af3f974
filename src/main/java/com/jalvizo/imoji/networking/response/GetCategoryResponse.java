/*
 * Reply holding a list of imoji categories beside the inherited status.
 */
package com.jalvizo.imoji.networking.response;

import com.jalvizo.imoji.models.ImojiCategoryV2;

import java.util.List;

public class GetCategoryResponse extends BasicResponse {
    public List<ImojiCategoryV2> categories;
}
