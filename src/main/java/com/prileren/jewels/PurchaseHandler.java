package com.prileren.jewels;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the message of what was bought or used.
 */
public class PurchaseHandler extends Handler {

	public PurchaseHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(JewelsActivity.getContext(), JewelsActivity.messages[msg.what],
				Toast.LENGTH_SHORT).show();
	}
}
