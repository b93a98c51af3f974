/*
 * Reply to creating an imoji: its id, the addresses of its images and the pixel sizes the server
 * reports.
 */
package com.jalvizo.imoji.networking.response;

public class CreateImojiResponse extends BasicResponse {
    public String imojiId;
    public String thumbImageUrl;
    public String fullImageUrl;
    public String originalImageUrl;
    public int fullImageResizeWidth;
    public int fullImageResizeHeight;
    public int resizeWidth;
    public int resizeHeight;
}
