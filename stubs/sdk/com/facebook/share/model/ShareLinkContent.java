/* Stand-in for the Facebook Android SDK (share service; not rebuilt): the content of a link share. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * build() returns the builder's one mutable object, so later setter calls change content already
 * built; the SDK's content is immutable.
 */
public class ShareLinkContent {
    public String contentTitle;
    public String contentDescription;
    public Uri contentUrl;
    public Uri imageUrl;

    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentTitle(String contentTitle) {
            mContent.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContent.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContent.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mContent.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return mContent;
        }
    }
}
