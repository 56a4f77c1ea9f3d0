/*
 * Plays one video from the "URI" extra in a VideoView titled from "TITLE". When tag is 1 and
 * playback completes, it posts deliveryId with the stored token; success shows a toast and closes
 * the screen, and failure maps status and server code to a message. With any other tag, completion
 * sends nothing and the screen stays open.
 */
package hbsi.yfzx.smartvodapp.vod.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.act.LoginActivity;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 播放视频：tag为1时播放完成后入库稿件，金币到账；tag为0为回放，不计金币
 */
public class PlayerActivity extends Activity {
	private Context ctx;
	/**
	 * Sent as the only parameter of the commitLock request.
	 */
	private long deliveryId;
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		ctx = this;
		ImmersionBar.with(this).init();

		Bundle bundle = getIntent().getExtras();
		deliveryId = bundle.getLong("deliveryId");
		// An absent extra reads as 0, so a missing tag means no request is sent on completion.
		tag = bundle.getInt("tag");
		((TextView) findViewById(R.id.tv_playerTitle)).setText(bundle.getString("TITLE"));
		VideoView videoView = (VideoView) findViewById(R.id.vv_player);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// tag is checked when playback ends, so only a video watched to the end triggers
				// the request.
				if (tag == 1) {
					commitLock(SPUtil.getString(SysParam.TOKEN));
				}
			}
		});
		videoView.setVideoURI(Uri.parse(bundle.getString("URI")));
		videoView.start();
	}

	//入库稿件，金币到账
	public void commitLock(String token) {
		RequestParams params = new RequestParams();
		params.put("deliveryId", deliveryId);
		HTTPSHelper.post(SysParam.commitLock, token, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.showToastLong(Common.getStringById(R.string.commitLock_success));
				// The screen closes only on success; on failure it stays open after the message.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A 400 answer carries a JSON body whose "code" picks the message; 999 opens the
				// login screen, other codes show nothing, and a body that fails to parse is only
				// printed.
				if (statusCode == 400) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						int code = json.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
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
