/*
 * Sends HTTP requests and checks network state for the app. postAccessServer posts a UTF-8 body
 * and reads the whole response into a string. It keeps the connection and its streams in instance
 * fields, which killConnection shares and closes from postAccessServer's finally block.
 * getInstance lazily creates one shared instance. The static helpers each open their own
 * connection: getStreamFromURL returns an open response stream, netFileIsExists checks for a
 * positive Content-Length, and postHuiDiao posts text and joins the response lines.
 */
package hbsi.yfzx.smartvodapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hbsi.yfzx.smartvodapp.common.Common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {

	/**
	 * Used for both the connect and read timeouts in postAccessServer: 30 * 1000 = 30000 ms.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Created on the first getInstance call; the context passed on later calls is ignored.
	 */
	private static HttpUtil instance = null;

	private static String tag = "HttpUtil";

	private Context context;
	/**
	 * These three fields are shared with killConnection so it can close whatever postAccessServer
	 * left open.
	 */
	private HttpURLConnection conn = null;
	private OutputStream os = null;
	private InputStream is = null;

	/**
	 * Not synchronized; the context from the first call is kept for every later caller.
	 */
	public static HttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtil(context);
		}
		return instance;
	}

	public HttpUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns the response body decoded as UTF-8, or null when any exception is caught, including
	 * the IOException that getInputStream throws for an error status.
	 */
	public String postAccessServer(String url, String requestJSONStr) {
		Common.log("url = " + url);
		Common.log("requestJSONStr = " + requestJSONStr);
		// Clearing conn here makes the null check below always open a new connection.
		conn = null;
		os = null;
		String result = null;
		try {
			URL u = new URL(url);
			if (conn == null) {
				conn = (HttpURLConnection) u.openConnection();
			}

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			conn.setUseCaches(false);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");

			// A null body sends nothing, so os stays null and is skipped when closing.
			if (requestJSONStr != null) {
				byte[] requestData = requestJSONStr.getBytes("UTF-8");
				os = conn.getOutputStream();
				os.write(requestData);
			}
			// Reads in 256-byte chunks until read returns -1; for example, a 600-byte body takes
			// reads of 256, 256 and 88 bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			is = conn.getInputStream();
			byte[] buffer = new byte[256];
			int count;
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			byte[] data = baos.toByteArray();
			Common.log("data Length = " + data.length);
			if (data == null && "".equals(data)) {
				result = null;
			} else {
				result = new String(data, "UTF-8");
			}

			is.close();
			is = null;

			if (os != null) {
				os.close();
				os = null;
			}
			conn = null;
		} catch (MalformedURLException e) {
			Common.log("MalformedURLException = " + e.toString());
		} catch (IOException e) {
			Common.log("IOException = " + e.toString());
		} catch (Exception e) {
			Common.log("Exception = " + e.toString());
		} finally {
			// Runs on success and failure alike; after success the fields are already null, so it
			// has nothing left to close.
			killConnection(); // 出错时关闭流并断开连接
		}
		Common.log("result = " + result);

		Common.log("Stop At HttpUtil");
		return result;
	}

	/**
	 * True only when an active network exists and reports itself available; an exception during
	 * the query leaves the result false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean connState = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			try {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					connState = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connState;
	}

	/**
	 * Closes the input stream, then the output stream, then disconnects; if a close throws, it
	 * returns false and the later fields stay untouched.
	 */
	public boolean killConnection() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when opening fails; otherwise the caller owns the open stream and must close
	 * it, and this connection is never disconnected here.
	 */
	public static InputStream getStreamFromURL(String imageURL) {
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			in = httpURLConnection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	public static boolean netFileIsExists(String imageURL) {
		boolean flag = false;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// A missing header gives null, and Long.valueOf then throws; the catch turns that into
			// false.
			String length = httpURLConnection.getHeaderField("Content-Length");
			httpURLConnection.disconnect();
			if (Long.valueOf(length) > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	

	
	/**
	 * Uses a 4000 ms connect timeout and a 5000 ms read timeout; each line gets a leading newline,
	 * so lines "a" and "b" give "\na\nb".
	 */
	public static String postHuiDiao(String mURL,String msg) {
		String result="";
		try {
			URL url = new URL(mURL);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(4000);
			con.setReadTimeout(5000);
			OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(), "UTF8");
			out.write(msg);
			out.flush();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF8"));
			String line;
			while ((line = in.readLine()) != null) {
				result += "\n";
				result += line;
			}
			out.close();
			in.close();
			return result;
		} catch (Exception e) {
			// On failure it returns whatever was read so far, which is "" if nothing was read.
			e.printStackTrace();
		}
		return result;
	}
}
