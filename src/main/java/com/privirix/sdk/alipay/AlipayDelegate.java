/*
 * Loads merchant settings from the app manifest, then turns a purchase request into a signed order
 * string and hands it to the Alipay SDK. purchase looks up the item, builds a transaction and has
 * PurchaseUtil pre-register it; on success, charge starts a worker thread that signs the order,
 * and a second thread runs the blocking PayTask.pay call. The result comes back through mHandler,
 * which reports it to AdditionManager and to Lua on the GL thread. init must run before purchase,
 * because the order fields and the signing key come from the static fields it fills.
 */
package com.privirix.sdk.alipay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AlipayDelegate extends QCAddition implements IPurchaseSupport {
	private static String TAG = "AlipayDelegate";

	// 商户PID
	public static String DEFAULT_PARTNER = "";

	// 商户收款账号
	public static String DEFAULT_SELLER = "";

	// 商户私钥
	public static String PRIVATE = "";

	public static String NOTIFY_URL = "";

	public static String RETURN_URL = "";
	public static String PAYMETHOD = "";

	ProgressDialog pd;

	/**
	 * Reads six manifest keys into the static fields. Only RETURN_URL gets a fallback when it is
	 * missing or empty; the others keep whatever FindManifestData returns.
	 */
	public void init() {
		DEFAULT_PARTNER = ToolUtil.FindManifestData("Alipay_Partner");
		DEFAULT_SELLER = ToolUtil.FindManifestData("Alipay_Seller");
		PRIVATE = ToolUtil.FindManifestData("Alipay_Private");
		NOTIFY_URL = ToolUtil.FindManifestData("Alipay_NotifyURL");
		RETURN_URL = ToolUtil.FindManifestData("Alipay_ReturnURL");
		PAYMETHOD = ToolUtil.FindManifestData("Alipay_PayMethod");
		if (RETURN_URL == null || RETURN_URL.length() == 0)
		{
			RETURN_URL = "m.alipay.com";
		}
		QCLogger.d(DEFAULT_PARTNER);
		QCLogger.d(DEFAULT_SELLER);
		QCLogger.d(NOTIFY_URL);

		PurchaseUtil.init();
	}

	@Override
	public void purchase(Map<String, String> params) {
		String userName = params.get("account");
		String roleName = params.get("role");
		String server = params.get("server");
		String productId = params.get("sku");
		// The merchant order number is the server plus a random id. For example, server "s1" gives
		// "s1_" followed by 32 hex characters, because the 36-character UUID string loses its four
		// hyphens.
		String preCharge = server + "_" + UUID.randomUUID().toString().replace("-", "");
		String payType = "alipay";
		String platform = params.get("platform");

		PurchaseItem p = PurchaseUtil.findPurchase(productId);
		// An unknown sku returns here without firing any event, so the caller gets no purchase
		// callback.
		if (p == null) {
			return;
		}

		final PurchaseTransaction trans = new PurchaseTransaction(userName, roleName, server, preCharge, p);
		PurchaseUtil.PrePurchase(platform, payType, trans, new PrePurchaseHandler() {
			@Override
			public void handle(int error, PurchaseTransaction trans) {
				// A pre-purchase error code is forwarded unchanged. charge runs only after
				// success, so the order number is registered before payment starts.
				if (error != QCErrorCode.SUCCESS.ordinal()) {
					AdditionManager.handleEvent("purchase", error);
				} else {
					charge(trans);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Object[] object = (Object[]) msg.obj;
				if (object.length == 2) {
					Result resultObj = new Result((String) object[0]);
					final PurchaseTransaction trans = (PurchaseTransaction) object[1];

					String resultStatus = resultObj.resultStatus;

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast
								.makeText(ToolUtil.currentActivity, "支付成功", Toast.LENGTH_SHORT)
								.show();

						AdditionManager.handleEvent("purchase", QCErrorCode.SUCCESS.ordinal(), trans.toMap());
						final String sku = trans.item.sku;
						((Cocos2dxActivity)ToolUtil.currentActivity).runOnGLThread(new Runnable(){
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onRechargeOk",sku);
							}});
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							// The pending-confirmation case only shows a toast and fires no
							// AdditionManager event. Like the failure case, it still reaches the
							// onRechargeFail call below.
							Toast
									.makeText(ToolUtil.currentActivity, "支付结果确认中", Toast.LENGTH_SHORT)
									.show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

							Toast
									.makeText(ToolUtil.currentActivity, "支付失败", Toast.LENGTH_SHORT)
									.show();
							AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());

						}
						// Both the pending case and the failure case notify Lua through
						// onRechargeFail.
						final String sku = trans.item.sku;
						((Cocos2dxActivity)ToolUtil.currentActivity).runOnGLThread(new Runnable(){
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onRechargeFail",sku);
							}});
					}
				}

			} catch (Exception e) {
				// Any exception is logged and the message is dropped with no callback. This covers
				// a null obj, a bad cast, or an activity that is not a Cocos2dxActivity.
				QCLogger.i(e);
			}
		}
	};

	/**
	 * 充值
	 */
	public void charge(final PurchaseTransaction trans) {
		// The work is posted to the main looper and then moved to a fresh thread, so _charge never
		// runs on the main thread, whatever thread calls charge.
		new Handler(Looper.getMainLooper()).post(
				new Runnable() {
					public void run() {
						new Thread() {
							public void run() {
								_charge(trans);
							}
						}.start();
					}
				}
		);
	}
	/**
	 * Exceptions here are only printed, so a failure while building or signing the order produces
	 * no purchase event.
	 */
	private void _charge(final PurchaseTransaction trans) {
		try {
			Log.i("alipay", "*** 准备开始充值");
			String orderInfo = getOrderInfo(trans.item.name, trans.preOrder, trans.item.desc, trans.item.price);
            QCLogger.d(orderInfo);

			String sign = sign(orderInfo);
			try {
				/**
				 * 仅需对sign 做URL编码
				 */
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the raw signature is used in payInfo.
				e.printStackTrace();
			}

			/**
			 * 完整的符合支付宝参数规范的订单信息
			 */
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(ToolUtil.currentActivity);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					// This two-element layout is what mHandler checks for.
					msg.obj = new Object[]{result,trans};
					mHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(String subject, String preCharge,
							   String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + DEFAULT_PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + DEFAULT_PARTNER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + preCharge + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=" + "\"" + RETURN_URL + "\"";

		// paymethod is added only when the manifest supplies a non-empty value.
		if (PAYMETHOD != null && PAYMETHOD.length() > 0) {
			orderInfo += "&paymethod=" + "\"" + PAYMETHOD + "\"";
		}

		// The same string is both signed and sent, so any field change flows into both.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 *
	 * @param content 待签名订单信息
	 */
	public String sign(String content) {
		// Signs with the key that init loaded into PRIVATE.
		return SignUtils.sign(content, PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		return "sign_type=\"" + "RSA" + "\"";
	}
}
