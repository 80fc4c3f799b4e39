/*
 * Adds SdkMgr's calls to each lifecycle step of the engine's activity. The create, start and
 * resume steps call SdkMgr after the engine's own work, and pause, stop and destroy call it
 * before. The SDKs therefore start on an activity that is ready and stop while it still stands.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.privirix.sdk.Toolkit.ToolUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdk.SdkMgr;

/** The game's start: the engine's activity with the SDKs that SdkMgr runs. */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before SdkMgr.init, because ToolUtil's manifest lookup, item loading and exit all
        // read this field.
        ToolUtil.currentActivity = this;
        SdkMgr.init(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkMgr.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkMgr.onResume();
    }

    @Override
    protected void onPause() {
        SdkMgr.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkMgr.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SdkMgr.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkMgr.onActivityResult(requestCode, resultCode, data);
    }
}
