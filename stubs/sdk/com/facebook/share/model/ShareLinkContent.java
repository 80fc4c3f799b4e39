/* Stand-in for the Facebook Android SDK (share service; not rebuilt): the content of a link share. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final String contentTitle;
    public final String contentDescription;
    public final Uri contentUrl;
    public final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.mContentTitle;
        contentDescription = builder.mContentDescription;
        contentUrl = builder.mContentUrl;
        imageUrl = builder.mImageUrl;
    }

    public static class Builder {
        private String mContentTitle;
        private String mContentDescription;
        private Uri mContentUrl;
        private Uri mImageUrl;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
