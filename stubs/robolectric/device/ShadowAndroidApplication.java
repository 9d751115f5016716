package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Device stand-in under Robolectric: the device's libgdx.so can't load on this JVM, so no native library is loaded.
 */
@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {

	@Implementation
	protected static void __staticInitializer__() {
	}
}
