/*
 * Starts Alipay and WeChat payments from an Activity. getInstance must be called with an Activity
 * before paying, since it stores the context statically and casts it to Activity for both SDKs.
 * For Alipay, payV2 runs on a new thread and its result map is posted to a Handler under
 * ALI_PAY_FLAG. The handler turns the result status into a PayCallbackManager notification. WeChat
 * payments only send the request; their outcome does not come back through this class.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import app.lib.alipay.model.PayResult;

public class PayHelper {

	private static Context context;
	private static Activity activity;
	private static PayHelper instance;

	private static String logTag = "c";

	private PayHelper() {
	};

	public static PayHelper getInstance(Context _context) {
		if (instance == null) {
			instance = new PayHelper();
		}
		// Each call replaces the shared context and activity, so later payments and the result
		// handler use the most recent caller.
		context = _context;
		activity = (Activity) context;
		return instance;
	}

	private static void showToast(String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	static final int ALI_PAY_FLAG = 1001;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * initializes PayHelper; that thread must have a Looper.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 9000 maps to success and 6001 maps to cancel. Any other value, for example a
				// null or empty status, reaches listeners as a failure with an empty description.
				if (TextUtils.equals(resultStatus, "9000")) {
					PayCallbackManager.getInstance(context).notifySuccess();
				} else {
					if (TextUtils.equals(resultStatus, "6001")) {
						PayCallbackManager.getInstance(context).notifyCancel();
					} else {
						PayCallbackManager.getInstance(context).notifyFailure("");
					}
				}
			}
				break;
			}
		};
	};

	public void payWithAlipay(final String aliPayInfoString) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
				// and hands the map back through the handler.
				Map<String, String> result = alipay.payV2(aliPayInfoString, true);

				Message msg = new Message();
				msg.what = ALI_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
				Log.i(logTag, "aliresult--->" + result);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Registers appid with the WeChat API, then sends a PayReq filled from the order fields, with
	 * sign_method used as signType.
	 */
	public void payWithWechat(String appid, String partnerid, String prepayid, String sign,
			String nonce, String timestamp, String sign_method, String packageValue) {

		// 注册微信
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appid, false);
		api.registerApp(appid);

		// 调起微信
		PayReq request = new PayReq();
		request.appId = appid;
		request.partnerId = partnerid;
		request.prepayId = prepayid;
		request.packageValue = packageValue;
		request.nonceStr = nonce;
		request.timeStamp = timestamp;
		request.signType = sign_method;
		request.sign = sign;
		Log.e("sign1", sign);

		api.sendReq(request);
	}
}
