/*
 * Progress callbacks for multi-item syncs: a maximum value, then progress steps with a completion
 * flag.
 */
package com.talratra.ionut.bizzy.api;

public interface FirebaseDataTransferProgressListener {
	void onTransferStarted(int maxProgress);

	void onTransferProgress(int progress, boolean completed);
}
