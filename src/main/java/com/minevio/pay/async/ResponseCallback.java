/*
 * Hooks here do nothing, except that onSuccess and onError end in onFinish; the constructor itself
 * calls onStart.
 */
package com.minevio.pay.async;

public class ResponseCallback {
	public ResponseCallback() {
		onStart();
	}

	public void onError(Object error) {
		onFinish();
	}

	public void onProgress(int progress) {}

	public void onFinish() {}

	public void onStart() {}

	public void onSuccess(Object result) {
		onFinish();
	}
}
