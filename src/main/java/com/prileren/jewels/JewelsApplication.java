package com.prileren.jewels;

import android.app.Application;

import com.prileren.jewels.data.VerConfig;

public class JewelsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before JewelsActivity's constructor, which reads the version
		VerConfig.init(this);
	}
}
