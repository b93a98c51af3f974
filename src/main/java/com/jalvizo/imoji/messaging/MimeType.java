/*
 * Defines the mime-type strings used for message parts. One set goes on the wire between clients,
 * and an internal set appears only in serialized messages that MessageUtil later converts or
 * splits. mimeTypes registers each known type as mapping to itself.
 */
package com.jalvizo.imoji.messaging;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class MimeType {

    // external (on the wire mime types)
    public static final String IMOJI_REF = "application/x-imoji-ref";
    public static final String IMOJI = "application/x-imoji-contents";
    public static final String PLAIN_TEXT = "text/plain";
    public static final String IMOJI_LINK = "application/imoji-link";
    /**
     * Has the same value as IMOJI, so a part of either name matches both checks.
     */
    public static final String IMOJI_IMAGE = "application/x-imoji-contents";
    public static final String IMOJI_LINK_SHORT = "application/imoji-link-short";

    public static final String IMOJI_IMAGE_REF = "application/imoji-image-ref";
    public static final String IMOJI_VIDEO_REF = "application/imoji-video-ref";

    // internal (only serialized and sent from the client mime types)
    // for sending (to be serialized)
    public static final String TEMP_UUID = "internal/imoji-uid";
    public static final String IMOJI_TEXT = "internal/imoji-text";
    public static final String IMOJI_IMAGE_INTERNAL = "internal/imoji-image";
    public static final String IMOJI_VIDEO_INTERNAL = "internal/imoji-video";
    public static final String IMOJI_INTERNAL = "internal/imoji";
    public static final String IMOJI_REF_INTERNAL = "internal/imoji-ref";

    public static final String IMOJI_LINK_INTERNAL = "internal/imoji-link";
    /**
     * Registered in mimeTypes, but none of the MessageUtil code checks for it.
     */
    public static final String IMOJI_LINK_REF_INTERNAL = "internal/imoji-link-ref";

    /**
     * IMOJI_IMAGE is not added, since it equals IMOJI and Guava's builder throws on duplicate keys
     * when build() runs.
     */
    public static final Map<String, String> mimeTypes = new ImmutableMap.Builder<String, String>()
            .put(PLAIN_TEXT, PLAIN_TEXT)
            .put(IMOJI, IMOJI)
            .put(IMOJI_REF, IMOJI_REF)
            .put(IMOJI_LINK, IMOJI_LINK)
            .put(IMOJI_LINK_SHORT, IMOJI_LINK_SHORT)

            .put( IMOJI_IMAGE_REF, IMOJI_IMAGE_REF )
            .put( IMOJI_VIDEO_REF, IMOJI_VIDEO_REF )

            .put(TEMP_UUID, TEMP_UUID)
            .put(IMOJI_TEXT, IMOJI_TEXT)
            .put(IMOJI_IMAGE_INTERNAL, IMOJI_IMAGE_INTERNAL)
            .put(IMOJI_LINK_INTERNAL, IMOJI_LINK_INTERNAL)
            .put( IMOJI_VIDEO_INTERNAL, IMOJI_VIDEO_INTERNAL)
            .put(IMOJI_INTERNAL, IMOJI_INTERNAL)
            .put(IMOJI_REF_INTERNAL, IMOJI_REF_INTERNAL)
            .put(IMOJI_LINK_REF_INTERNAL, IMOJI_LINK_REF_INTERNAL)
            .build();

}
