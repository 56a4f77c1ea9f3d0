/*
 * Installs OkHttp's hostname verifier as the default for HttpsURLConnection and starts the
 * replacement server. It then asks the package manager for the app's launch intent and builds that
 * activity through its full setup. Finally it drains the main looper repeatedly, so work posted
 * back from other threads can run before the screen and the application class are printed.
 */
package hbsi.yfzx.smartvodapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import stubserver.VodServer;

/** The host's part and no more: starts the manifest's launcher activity under MyApp against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
		VodServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the package declares no launcher activity,
		// and the next line would then throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Fifty rounds of a 20 ms sleep followed by a looper idle give background requests about a
		// second to post their results.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Started " + screen.getClass().getName() + " under " + app.getClass().getName());
	}
}
