/*
 * Stand-in for the Facebook Android SDK's share dialog (share service; not rebuilt): opens a share
 * screen, an ACTION_SEND activity, with the link content.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void show(ShareLinkContent content) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.contentTitle)
                .putExtra(Intent.EXTRA_TEXT, content.contentDescription + " " + content.contentUrl)
                .putExtra("imageUrl", String.valueOf(content.imageUrl));
        mActivity.startActivity(share);
    }
}
