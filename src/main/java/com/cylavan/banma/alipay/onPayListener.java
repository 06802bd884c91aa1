package com.cylavan.banma.alipay;

/**
 * The outcome of a payment, on the main thread.
 */
public interface onPayListener {
	void onSuccess();

	/**
	 * msg is the text to show the user.
	 */
	void onFailed(String msg);
}
