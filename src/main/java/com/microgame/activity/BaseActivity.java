/*
 * Runs the libGDX Android application with no members of its own.
 */
package com.microgame.activity;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class BaseActivity extends AndroidApplication {
}
