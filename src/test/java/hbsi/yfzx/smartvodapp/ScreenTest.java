package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.InetAddresses;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;
import stubserver.State;
import stubserver.VodServer;

/** Runs screens under Robolectric against the replacement server of stubs/server, as a user does. */
@RunWith(ScreenTest.Runner.class)
@Config(shadows = ScreenTest.NumericAddresses.class)
public abstract class ScreenTest {
	/** Robolectric's check resolves host names (to 127.0.0.1 here), so the OSS SDK took the OSS host for an IP and refused it. */
	@Implements(InetAddresses.class)
	public static class NumericAddresses {
		@Implementation
		protected static boolean isNumericAddress(String address) {
			return address.matches("[0-9.]+|.*:.*");
		}
	}

	/** Keeps the server's classes out of Robolectric's sandboxes, so that every sandbox shares the one server on port 443. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubserver.").build();
		}
	}

	protected State server;

	@Before
	public void startServer() {
		// Android's own default host name check, which the OSS SDK asks for; the JVM's default refuses every host.
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
		VodServer.start();
		server = VodServer.state();
		server.reset();
	}

	/** Lets the app's requests end and answer within the test, so that no late answer reaches the next one. */
	@After
	public void letRequestsEnd() throws Exception {
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HTTPSHelper.class, "client");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A user who is logged in, as LoginActivity leaves it. */
	protected State.User signedIn(String mobile) {
		State.User u = server.addUser(mobile, "123456");
		SPUtil.putString(SysParam.TOKEN, server.issueToken(u));
		SPUtil.putLong(SysParam.USERID, u.id);
		return u;
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Brings the screen back while the server holds its answer: the list lets go of the rows it no longer holds. */
	protected void resumeDropsTheOldRows(ActivityController<?> c, int list) throws Exception {
		final ListView lv = (ListView) c.get().findViewById(list);
		waitUntil(new Callable<Boolean>() { // the covers have come, so that nothing else lays the list out meanwhile
			public Boolean call() {
				for (int i = 0; i < lv.getChildCount(); i++) if (!covered(lv.getChildAt(i))) return false;
				return true;
			}
		});
		synchronized (server) {
			c.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, lv.getChildCount());
		}
	}

	private static boolean covered(View v) {
		if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (!covered(((ViewGroup) v).getChildAt(i))) return false;
		return true;
	}

	/** Runs the main looper until the condition holds: the replies of the server arrive there. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			Thread.sleep(20);
		}
	}

	protected void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected void waitForToast(int id) throws Exception {
		waitForToast(RuntimeEnvironment.getApplication().getString(id));
	}

	/** The next screen the activity started, waiting for it. */
	protected Intent waitForStart(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Taps the view that shows the text (or the row holding it), as a user does. */
	protected void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) fail("no view shows " + text);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row showing the text, once it shows (rows have no click listener of their own, so tap() misses them). */
	protected void tapRow(Activity a, int list, final String text) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		final View[] row = new View[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < lv.getChildCount(); i++) if (shows(lv.getChildAt(i), text)) row[0] = lv.getChildAt(i);
				return row[0] != null;
			}
		});
		lv.performItemClick(row[0], lv.getPositionForView(row[0]), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
