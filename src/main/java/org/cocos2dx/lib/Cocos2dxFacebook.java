/*
 * Wraps the Facebook SDK calls that the game makes. Sign-in asks only for the public profile, and
 * hasLogin looks at the SDK's current access token. logout clears the SDK's session, and the share
 * dialog posts a link with a title, a text and an image.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/** The game's Facebook part: sign-in and share through the Facebook SDK. */
public class Cocos2dxFacebook {
    private static final String TAG = "Cocos2dxFacebook";
    private final Activity mActivity;

    public Cocos2dxFacebook(Activity activity) {
        mActivity = activity;
    }

    public void handleLoginRequest() {
        Log.d(TAG, "handleLoginRequest()");
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    public boolean hasLogin() {
        // True while the SDK holds any current token, whether or not handleLoginRequest produced
        // it.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void logout() {
        Log.d(TAG, "logout()");
        LoginManager.getInstance().logOut();
    }

    public void showShareDialog(String title, String message, String link, String imgurl, int shareType) {
        // shareType is only logged; the dialog always shares the same kind of link content.
        Log.d(TAG, String.format("showShareDialog(): title = %s, url = %s, shareType = %d", title, link, shareType));
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(message)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(imgurl))
                .build();
        new ShareDialog(mActivity).show(content);
    }
}
