/* Stand-in for the JPush client SDK (push service; not rebuilt): the notification layout to use. */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    final int layout;
    final int iconId;
    final int titleId;
    final int textId;
    public int statusBarDrawable;
    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
        this.layout = layout;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
