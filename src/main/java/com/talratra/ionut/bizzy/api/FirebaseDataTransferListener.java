/*
 * Callback pair for one transfer: a success signal, or a failure with a message.
 */
package com.talratra.ionut.bizzy.api;

public interface FirebaseDataTransferListener {
	void onTransferComplete();

	void onTransferFailed(String message);
}
