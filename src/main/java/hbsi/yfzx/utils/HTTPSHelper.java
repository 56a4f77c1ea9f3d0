// HTTPSHelper: the app's GET and POST calls on one android-async-http client; a token goes as "Authorization: Bearer <token>".
package hbsi.yfzx.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HTTPSHelper {
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A context per request: requests in flight together must not share one connection's state.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
		}
	};

	private static Header[] bearer(String token) {
		return new Header[]{new BasicHeader("Authorization", "Bearer " + token)};
	}

	public static void get(String url, ResponseHandlerInterface handler) {
		client.get(url, handler);
	}

	public static void get(String url, String token, ResponseHandlerInterface handler) {
		client.get(null, url, bearer(token), null, handler);
	}

	public static void get(String url, String token, RequestParams params, ResponseHandlerInterface handler) {
		client.get(null, url, bearer(token), params, handler);
	}

	/**
	 * The token GET for callers on a worker thread without a Looper: their handler is answered on
	 * the client's own thread.
	 */
	public static void get2(String url, String token, ResponseHandlerInterface handler) {
		handler.setUsePoolThread(true);
		get(url, token, handler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	/**
	 * Posts the entity with its own content type.
	 */
	public static void post(String url, HttpEntity entity, ResponseHandlerInterface handler) {
		client.post(null, url, entity, null, handler);
	}

	public static void post(String url, String token, RequestParams params, ResponseHandlerInterface handler) {
		client.post(null, url, bearer(token), params, null, handler);
	}

	public static void post(String url, String token, HttpEntity entity, ResponseHandlerInterface handler) {
		client.post(null, url, bearer(token), entity, null, handler);
	}
}
