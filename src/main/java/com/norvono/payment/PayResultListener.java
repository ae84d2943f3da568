/*
 * Callback contract for a payment outcome, given as a pay id and an int result.
 */
package com.norvono.payment;

public interface PayResultListener {
	void onPayResult(int payId, int result);
}
