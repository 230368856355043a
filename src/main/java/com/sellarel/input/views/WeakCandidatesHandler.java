/*
 * Delivers messages to a BaseCandidates that the handler holds only weakly, so queued messages do
 * not keep it reachable. Code 1 calls handleRefresh, code 3 calls handleUpdate, and other codes
 * are ignored.
 */
package com.sellarel.input.views;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakCandidatesHandler extends Handler {
	private WeakReference candidatesRef;

	public WeakCandidatesHandler(BaseCandidates candidates) {
		this.candidatesRef = new WeakReference(candidates);
	}

	public final void handleMessage(Message msg) {
		BaseCandidates candidates = (BaseCandidates) this.candidatesRef.get();
		// Candidates already collected have nothing left to refresh.
		if (candidates == null) {
			return;
		}
		switch (msg.what) {
		case 1:
			candidates.handleRefresh();
			break;
		case 3:
			candidates.handleUpdate();
			break;
		}
	}
}
