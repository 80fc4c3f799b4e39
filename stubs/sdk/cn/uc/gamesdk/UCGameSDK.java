/*
 * Stand-in for the UC game SDK (sign-in and billing service; not rebuilt): the members this game
 * calls. Init answers 0; login makes a new sid; logout clears it and tells the logout listener 0;
 * exit answers -702 (exit confirmed). Pay answers -500 (user left, unpaid) unless a test's own
 * call to setPayAnswersPaid(true) makes it pay.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

/**
 * Keeps sign-in, payment and float-button state in one shared instance and answers each call at
 * once, where the real SDK opens its own screens for login, payment and exit.
 */
public class UCGameSDK {
    private static final String TAG = "UCGameSDK";
    private static UCGameSDK sInstance = null;

    private UCCallbackListener<String> mLogoutListener = null;
    private boolean mInited = false;
    private String mSid = null;
    private boolean mPayAnswersPaid = false;
    private PaymentInfo mLastPayment = null;
    private boolean mFloatButtonCreated = false;
    private boolean mFloatButtonShown = false;

    public static synchronized UCGameSDK defaultSDK() {
        if (sInstance == null) {
            sInstance = new UCGameSDK();
        }
        return sInstance;
    }

    private static void check(Object listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        mLogoutListener = listener;
    }

    /**
     * Empty in this stub; the real SDK uses the orientation for its own screens.
     */
    public void setOrientation(UCOrientation orientation) {
    }

    public void setLoginUISwitch(UCLoginFaceType type) {
    }

    public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
                        UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        Log.d(TAG, "initSDK: " + info + ", debug = " + debug);
        mInited = true;
        listener.callback(0, "init ok");
    }

    public synchronized String getSid() {
        return mSid;
    }

    /**
     * No login screen is shown here; a new sid is made at once, and the only thing needed first is
     * a successful initSDK.
     */
    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        if (!mInited) {
            listener.callback(-10, "not inited");
            return;
        }
        synchronized (this) {
            mSid = UUID.randomUUID().toString().replace("-", "");
        }
        listener.callback(0, "login ok");
    }

    public void logout() throws UCCallbackListenerNullException {
        check(mLogoutListener);
        synchronized (this) {
            mSid = null;
        }
        mLogoutListener.callback(0, "logout ok");
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        check(listener);
        Log.d(TAG, "pay: " + info);
        mLastPayment = info;
        if (!mPayAnswersPaid) {
            listener.callback(-500, null);
            return;
        }
        listener.callback(0, new OrderInfo(UUID.randomUUID().toString(), info.getAmount(), 1, "stand-in"));
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        listener.callback(-702, "exit");
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        check(listener);
        if (!mInited) {
            throw new UCFloatButtonCreateException("not inited");
        }
        mFloatButtonCreated = true;
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible)
            throws UCCallbackListenerNullException {
        mFloatButtonShown = mFloatButtonCreated && visible;
    }

    public void destoryFloatButton(Activity activity) {
        mFloatButtonCreated = false;
        mFloatButtonShown = false;
    }

    /** For tests: whether the float button is on screen. */
    public boolean isFloatButtonShown() {
        return mFloatButtonShown;
    }

    /** For tests: the last payment asked for. */
    public PaymentInfo getLastPayment() {
        return mLastPayment;
    }

    /** For tests only: makes pay() answer paid. */
    public void setPayAnswersPaid(boolean paid) {
        mPayAnswersPaid = paid;
    }
}
