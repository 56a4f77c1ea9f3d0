/*
 * Lets the user move coins to the platform through a POST to SysParam.platTransfer, as a positive
 * multiple of 1000 that is no more than the amount passed in the "mypoints" extra. submitArchived
 * checks the typed amount against the displayed limit and only then calls commitData. commitData
 * shows a loading dialog and sends the user id and amount with the stored token. On success it
 * finishes the activity; on failure it turns the HTTP status and the server's code into a toast or
 * a login screen.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转存金币
 */
public class GoldArchivedActivity extends Activity{
	
	/**
	 * Kept so the anonymous response handler can build an Intent, because inside the handler this
	 * refers to the handler, not the activity.
	 */
	private Context ctx;
	private EditText et_counts;
	private TextView tv_mayCounts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_archived);
		ctx = this;
		
		et_counts = (EditText) findViewById(R.id.et_counts);
		tv_mayCounts = (TextView) findViewById(R.id.tv_mayCounts);
		
		String pointString = getIntent().getStringExtra("mypoints");
		
		// Without a non-empty extra the label keeps its layout text, which submitArchived must
		// still parse as an integer.
		if (pointString!=null&&!pointString.equals("")) {
			tv_mayCounts.setText(pointString);
		}
		

	}
	
	public void submitArchived(View v){
		String counts = et_counts.getText().toString().trim();
		if (counts.equals("")||counts==null) {
			Common.showToast("转存金币为空", true);
		} else {
			int count, mayCount;
			try {
				count = Integer.parseInt(counts);
				// The limit is read back from the label, so a non-numeric label fails here and
				// shows the same bad-input toast as a bad entry.
				mayCount = Integer.parseInt(tv_mayCounts.getText().toString().trim());
			} catch (NumberFormatException e) {
				Common.showToast("请输入正确的转存金币数！", true);
				return;
			}
			if (count>mayCount) {
				Common.showToast("超过当前可转存金币！", true);
				return;
			}
			
			// Zero and negative entries fail count > 0. For example, 2500 fails the modulo test
			// with remainder 500, while 3000 passes if the limit is at least 3000.
			if (count > 0 && count % 1000 == 0) {
				commitData(count,SPUtil.getString(SysParam.TOKEN));
			} else {
				Common.showToast("必须是1000的倍数！", true);
			}
			
		}
	}
	
	public void commitData(int count,String token){
		Common.Loading(GoldArchivedActivity.this, Common.getStringById(R.string.submitting));
		long userId = SPUtil.getLong(SysParam.USERID);
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("points", count);
		HTTPSHelper.post(SysParam.platTransfer, token, requestParams, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.cancelLoading();
				Common.showLongToast(Common.getStringById(R.string.archived_success));
				finish();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Common.cancelLoading();
				// Only a 400 body is parsed as JSON with a code field; if that parse fails, the
				// exception is printed and no toast appears.
				if (statusCode == 400) {
					JSONObject json;
					int code;
					try {
						json = new JSONObject(new String(responseBody));
						code = json.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						}else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						}else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						}else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						}else if (code == 999) {
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (statusCode == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				}else{
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}		
			}
		});
	}
	

}
