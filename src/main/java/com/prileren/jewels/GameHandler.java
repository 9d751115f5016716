package com.prileren.jewels;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the effects asked for outside a level.
 */
public class GameHandler extends Handler {

	public GameHandler(JewelsActivity activity) {
		super(activity.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 11121314) {
			// +15 s outside a level: kept for later as one fifteen-seconds item
			JewelsActivity.addItem(13, 1);
		}
	}
}
