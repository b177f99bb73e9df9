/*
 * The three kinds of transaction that PaymentManager.performTransaction is asked to run.
 */
package android_serialport_api.payment;

public enum TransactionType {
	CHECKIN, QUERY_BALANCE, CONSUME
}
