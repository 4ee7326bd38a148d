package app.pay;

/**
 * Each PayCallbackManager notification calls exactly one of these on every registered listener.
 */
public interface PayResultListener {

	/**
	 * 支付成功
	 */
	void onSuccess();

	/**
	 * 支付失败
	 * 
	 * @param errordesc 支付的错误信息
	 */
	void onFailure(String errordesc);

	/**
	 * 取消支付
	 */
	void onCancel();
}
