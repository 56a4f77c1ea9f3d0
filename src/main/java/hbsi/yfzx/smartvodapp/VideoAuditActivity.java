/*
 * Shows the review result of a single video. onCreate reads a serialized VideoInfo from the
 * launching Intent and stores its media id, then getAudit posts that id to the media-detail
 * endpoint and fills three labels from the reply's "obj" field. Failures are sorted first by HTTP
 * status and, for 400, by a JSON "code" field, which leads to a toast or to the login screen.
 * getAudit depends on mediaId having been set in onCreate beforehand.
 */
package hbsi.yfzx.smartvodapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.act.LoginActivity;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.VideoInfo;
import hbsi.yfzx.utils.HTTPSHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAuditActivity extends Activity {

	private Context ctx;
	/**
	 * Taken from the intent's VideoInfo; when the "videoInfo" extra is absent it keeps its default
	 * of 0 and no request is sent.
	 */
	private long mediaId;
	private TextView tv_auditStatus,tv_auditTime,tv_auditRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_audit);
		ctx = this;
		tv_auditStatus = (TextView) findViewById(R.id.tv_auditStatus);
		tv_auditTime = (TextView) findViewById(R.id.tv_auditTime);
		tv_auditRemark = (TextView) findViewById(R.id.tv_auditRemark);
		// The key "videoInfo" must match the one the caller used; a missing extra gives null, and
		// the labels keep their layout text.
		VideoInfo videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoInfo");
		if(videoInfo!=null) {
			mediaId = videoInfo.getMediaId();
			getAudit();
		}
	}
	
	/**
	 * Sends mediaId without a token; the labels are filled later on the response callbacks, not
	 * when this method returns.
	 */
	public void getAudit() {

		RequestParams requestParams = new RequestParams();
		requestParams.put("mediaId", this.mediaId);

		HTTPSHelper.post(SysParam.getMediaDetail, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String result = new String(responseBody);
				JSONObject jsonResulte;
				try {
					jsonResulte = new JSONObject(result);
					// "obj" holds a JSON string rather than a nested object, so it is parsed a
					// second time.
					String resultFinal = jsonResulte.getString("obj");
					JSONObject json = new JSONObject(resultFinal);
					
					// The status label gets fixed text, while the time and remark come from
					// "reviewDate" and "description". A missing key throws JSONException, which is
					// only logged and can leave some labels filled and others not.
					tv_auditStatus.setText("审核未通过");
					tv_auditTime.setText(json.getString("reviewDate"));
					tv_auditRemark.setText(json.getString("description"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// For a 400 the body carries a "code": 9000, 990, 991 and 992 each show their own
				// string resource, 999 opens LoginActivity, and any other code does nothing. A 500
				// shows net500, and every other status shows notnet.
				if (statusCode == 400) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						int resultCodeFromJsonObj = obj.getInt("code");
						if (resultCodeFromJsonObj == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (resultCodeFromJsonObj == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (resultCodeFromJsonObj == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (resultCodeFromJsonObj == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (resultCodeFromJsonObj == 999) {
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e1) {
						// A body that is null or not JSON ends here and is only logged, so the
						// user sees nothing.
						e1.printStackTrace();
					}
				} else if (statusCode == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}

		});

	}
}
