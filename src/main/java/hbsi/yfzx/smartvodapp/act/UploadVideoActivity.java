/*
 * Uploads a chosen video through a chain of steps, each started from the previous step's success:
 * pick a file, fetch temporary STS credentials and build the OSS client, ask the server for a
 * bucket and object key, push the bytes to OSS on a worker thread, then report name, key and size
 * to the server. videoUri, videoName and oss carry the state between steps. A loading dialog opens
 * at the start, and each handled outcome (success, JSON error, HTTP failure or upload exception)
 * dismisses it.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频：取临时凭证，取存储桶和对象名，上传到阿里云，再转码入库
 */
public class UploadVideoActivity extends Activity {
	private EditText etVideoName;
	private TextView tvVideoFile;
	private Context ctx;
	private OSS oss;    //阿里云OSS客户端
	/**
	 * Set by the picker and cleared after a successful save; while null, the upload button only
	 * shows a message.
	 */
	private Uri videoUri = null;
	/**
	 * Trimmed name read when the upload starts and sent again in saveVideoInfo.
	 */
	private String videoName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		ctx = this;
		ImmersionBar.with(this).init();

		etVideoName = (EditText) findViewById(R.id.et_videoName);
		tvVideoFile = (TextView) findViewById(R.id.tv_videoFile);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		findViewById(R.id.go_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.clude_title)).setText("上传视频");
	}

	/**
	 * 选择视频文件
	 */
	public void btnPickOnclick(View view) {
		// The picker returns a content Uri, which putVideo later reads through the ContentResolver
		// rather than as a file path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			videoUri = data.getData();
			// The last path segment is shown as the file name and is later sent as fileName in
			// getVideoKey.
			tvVideoFile.setText(videoUri.getLastPathSegment());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传视频
	 */
	public void btnUploadOnclick(View view) {
		videoName = etVideoName.getText().toString().trim();
		// The name is checked before the file, so a missing name is the one reported first.
		if (videoName.equals("")) {
			Common.showToastLong(Common.getStringById(R.string.video_name_null));
		} else if (videoUri == null) {
			Common.showToastLong(Common.getStringById(R.string.video_file_null));
		} else {
			Common.Loading(ctx, Common.getStringById(R.string.submitting));
			// The stored login token authorizes each server request in the chain.
			getSTSToken(SPUtil.getString(SysParam.TOKEN));
		}
	}

	//获取sts上传授权
	public void getSTSToken(final String token) {
		HTTPSHelper.get(SysParam.stsToken, token, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					String accessKeyId = json.getString("accessKeyId");
					String accessKeySecret = json.getString("accessKeySecret");
					String endpoint = json.getString("endpoint");
					String securityToken = json.getString("securityToken");
					// The client exists only after the credentials arrive, so getVideoKey, and
					// through it putVideo, is started from here to keep that order.
					oss = new OSSClient(getApplicationContext(), endpoint, new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken));
					getVideoKey(videoUri.getLastPathSegment(), token);
				} catch (JSONException e) {
					e.printStackTrace();
					Common.cancelLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showError(statusCode, responseBody);
			}
		});
	}

	//获取待转码文件存储桶和对象名
	public void getVideoKey(String fileName, String token) {
		RequestParams params = new RequestParams();
		params.put("fileName", fileName);
		HTTPSHelper.post(SysParam.transcodePresignedUrl, token, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The payload is a JSON string under "obj", so it is parsed a second time.
					JSONObject obj = new JSONObject(new JSONObject(new String(responseBody)).getString("obj"));
					final String bucketName = obj.getString("bucketName");
					final String objectKey = obj.getString("objectKey");
					//耗时操作新建线程完成
					new Thread(new Runnable() {
						@Override
						public void run() {
							putVideo(bucketName, objectKey);
						}
					}).start();
				} catch (JSONException e) {
					e.printStackTrace();
					Common.cancelLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showError(statusCode, responseBody);
			}
		});
	}

	/**
	 * 读取选中的视频并上传到阿里云（在子线程中执行）
	 */
	public void putVideo(String bucketName, String objectKey) {
		try {
			InputStream in = getContentResolver().openInputStream(videoUri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the stream into memory in chunks of up to 8192 bytes; a 20000-byte file, for
			// example, could take reads of 8192, 8192 and 3616 before read returns -1.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// putObject blocks until the upload ends; any failure, including a bad stream, lands
			// in the catch below.
			oss.putObject(new PutObjectRequest(bucketName, objectKey, out.toByteArray()));
			// out.size() is the byte count sent as fileSize.
			saveVideoInfo(objectKey, out.size(), SPUtil.getString(SysParam.TOKEN));
		} catch (Exception e) {
			e.printStackTrace();
			Common.cancelLoading();
			// Common.showToastLong posts to the main thread, so it can be called from this worker
			// thread.
			Common.showToastLong(Common.getStringById(R.string.upload_fail));
		}
	}

	//视频转码入库
	public void saveVideoInfo(String objectKey, long fileSize, String token) {
		RequestParams params = new RequestParams();
		params.put("mediaName", videoName);
		params.put("objectKey", objectKey);
		params.put("fileSize", fileSize);
		// Called from the upload thread; the main looper delivers the answer on the UI thread.
		HTTPSHelper.post(SysParam.videoTranscodeUploadInfor, token, params, new AsyncHttpResponseHandler(ctx.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.cancelLoading();
				Common.showToastLong(Common.getStringById(R.string.upload_success));
				// Clearing the fields and videoUri means the next upload needs a fresh name and
				// file.
				etVideoName.setText("");
				tvVideoFile.setText("");
				videoUri = null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showError(statusCode, responseBody);
			}
		});
	}

	//请求失败时的提示
	private void showError(int statusCode, byte[] responseBody) {
		Common.cancelLoading();
		// A 400 answer carries a JSON body whose "code" picks the message; 999 opens the login
		// screen instead of a toast, other codes show nothing, and a body that fails to parse is
		// only printed.
		if (statusCode == 400) {
			try {
				JSONObject json = new JSONObject(new String(responseBody));
				int code = json.getInt("code");
				if (code == 205) {
					Common.showToastLong(Common.getStringById(R.string.stsToken205));
				} else if (code == 9000) {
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
}
