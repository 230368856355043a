package com.sellarel.input.supporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes MainActivity's buttons when the "com.sellarel.input.created" broadcast arrives; other
 * actions are ignored.
 */
final class CreatedReceiver extends BroadcastReceiver {
	
	final MainActivity owner;
	
	CreatedReceiver(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.sellarel.input.created".equals(intent.getAction())) {
			owner.refreshButtonStates();
		}
	}
}
