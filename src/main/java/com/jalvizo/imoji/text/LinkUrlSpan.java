/*
 * URL span that also carries a ShareLink, set after construction; click handling is inherited from
 * URLSpan.
 */
package com.jalvizo.imoji.text;

import android.text.style.URLSpan;

import com.jalvizo.imoji.models.ShareLink;

public class LinkUrlSpan extends URLSpan {

    public LinkUrlSpan(String url) {
        super(url);
    }

    private ShareLink shareLink;

    public ShareLink getShareLink() {
        return shareLink;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }


}
