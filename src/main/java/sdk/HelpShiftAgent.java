/*
 * Connects the game to the Helpshift support SDK through the Activity it is given. init reads the
 * API key, domain and app id from the app's manifest meta-data and installs Helpshift with in-app
 * notifications on; showFAQs packs player state into custom metadata and opens the FAQ screen. The
 * stored context is cast to Activity in init and to Cocos2dxActivity in showFAQs, so it must be a
 * Cocos2dxActivity for both to work. SdkMgr builds one instance and calls init right away.
 */
package sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.helpshift.Helpshift;
import com.helpshift.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class HelpShiftAgent {

    private final String TAG = "HelpShiftAgent";
    private final Context mContext;

    public HelpShiftAgent(Context pContext) {
        mContext = pContext;
    }

    public void init() {
        try {
            Activity appAct = (Activity) mContext;
            // GET_META_DATA is what fills info.metaData; any failure here or below, such as a
            // missing meta-data block or a context that is not an Activity, ends in the catch,
            // which only prints the trace and leaves Helpshift uninstalled.
            ApplicationInfo info =  appAct.getPackageManager().getApplicationInfo(appAct.getPackageName(), PackageManager.GET_META_DATA);
            String apiKey = info.metaData.getString("com.helpshift.ApiKey");
            String domain = info.metaData.getString("com.helpshift.domain");
            String appId = info.metaData.getString("com.helpshift.AppId");
            HashMap<String, Boolean> configs = new HashMap<String, Boolean>();
            configs.put("enableInAppNotification", true);
            Helpshift.install(appAct.getApplication(), apiKey, domain, appId, configs);
            Log.d(TAG, "HelpShift SDK init done!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is stored as given, so the Lua caller decides its format; tags go under the key
     * hs-tags as a String array. Contact-us is always offered and the name and email fields are
     * hidden.
     */
    public void showFAQs(String rid, String level, String gems, String coins, String gem_spend, String reg_time,
                         String language, String error_log, String[] tags, String pet_id, String dungeon_id, String layer, String version) {
        Map<String, Object> customMetadata = new HashMap<String, Object>();
        customMetadata.put("rid", rid);
        customMetadata.put("level", level);
        customMetadata.put("gems", gems);
        customMetadata.put("coins", coins);
        customMetadata.put("gem_spend", gem_spend);
        customMetadata.put("reg_time", reg_time);
        customMetadata.put("language", language);
        customMetadata.put("error_log", error_log);
        customMetadata.put("pet_id", pet_id);
        customMetadata.put("dungeon_id", dungeon_id);
        customMetadata.put("layer", layer);
        customMetadata.put("version", version);
        customMetadata.put("hs-tags", tags);
        HashMap<String, Serializable> configs = new HashMap<String, Serializable>();
        configs.put("enableContactUs", Helpshift.ENABLE_CONTACT_US.ALWAYS);
        configs.put("hideNameAndEmail", true);
        configs.put("hs-custom-metadata", (Serializable) customMetadata);

        try {
            Helpshift.showFAQs((Cocos2dxActivity)mContext, configs);
        }
        catch (Exception e) {
            // Lua is told of the failure through its global onShowFAQsError with an empty string,
            // posted to the GL thread where Cocos2d-x runs Lua.
            Log.w(TAG, "Show FAQs error: "+e.getMessage());
            final Cocos2dxActivity appAct = (Cocos2dxActivity) mContext;
            appAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onShowFAQsError", "");
                }
            });
        }

    }
}
