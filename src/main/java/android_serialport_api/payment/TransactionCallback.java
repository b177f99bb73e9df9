package android_serialport_api.payment;

/**
 * Progress and outcome of PaymentManager.performTransaction, called on the thread that runs it.
 */
public interface TransactionCallback {
	void onProgress(String message);

	void onResult(String result);

	void onError(Exception e);
}
