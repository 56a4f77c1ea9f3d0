// SPUtil: reads and writes the app's preferences file SysParam.CONFIG.
package hbsi.yfzx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import hbsi.yfzx.smartvodapp.common.MyApp;
import hbsi.yfzx.smartvodapp.common.SysParam;

public class SPUtil {
	/**
	 * Gets the preferences file again on every call from the application instance. Every read and
	 * write in this class therefore uses the same private file.
	 */
	private static SharedPreferences sp() {
		return MyApp.getInstance().getSharedPreferences(SysParam.CONFIG, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// commit() writes before it returns, so a read made right after sees the new value.
		sp().edit().putString(key, value).commit();
	}

	public static void putLong(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	/**
	 * A missing key reads as an empty string here, and as 0 in getLong.
	 */
	public static String getString(String key) {
		return sp().getString(key, "");
	}

	public static long getLong(String key) {
		return sp().getLong(key, 0);
	}
}
