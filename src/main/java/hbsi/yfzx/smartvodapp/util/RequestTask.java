/*
 * Keeps one app-wide AsyncTask slot so that killTask can cancel whatever request is stored there.
 * TaskBase posts its url through HttpUtil's shared instance on a background thread.
 */
package hbsi.yfzx.smartvodapp.util;

import android.content.Context;
import android.os.AsyncTask;

public class RequestTask {

	private static RequestTask instance = null; 
	
	public AsyncTask currentTask = null; 
	
	public static RequestTask getInstance() { 
		if (instance == null) { 
			instance = new RequestTask(); 
		} 
		return instance;
	} 
	
	private RequestTask() {} 
	
	public final boolean killTask() { 
		try {
			if (currentTask != null) {
				// Passing true allows a running request thread to be interrupted; false is
				// returned only if cancel throws.
				currentTask.cancel(true);
				currentTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	class TaskBase extends AsyncTask<String, String, String> {
		private Context context;
		private String url;

		public TaskBase(Context context, String url) {
			this.context = context;
			this.url = url;
		}

		@Override
		protected String doInBackground(String... requestJSONStr) {
			if (url == null) {
				return null;
			}
			// Only the first execute argument is used as the body; executing with no arguments
			// throws.
			return HttpUtil.getInstance(context).postAccessServer(url, requestJSONStr[0]);
		}
		
	}
	
}
