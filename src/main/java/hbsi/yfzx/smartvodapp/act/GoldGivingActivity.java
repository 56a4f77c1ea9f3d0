/*
 * Transfers coins from the signed-in user to another account, named by user name, through a chain
 * of three asynchronous POSTs. submitGiving checks the entry locally, getTransferService asks for
 * the service fee on that amount, isUser looks up the recipient to get a user id, and submitData
 * sends the from-id, to-id and points. Each network step starts the next only from its success
 * handler, so the order is fixed. The available balance comes from the "mypoints" extra shown in a
 * label, and both the local check and the fee check compare against it.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.User;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币转让
 */
public class GoldGivingActivity extends Activity {
	
	/**
	 * Kept so the anonymous response handlers can build an Intent, because inside them this refers
	 * to the handler, not the activity.
	 */
	private Context ctx;
	private EditText et_accountName;
	private EditText et_counts_giving;
	private TextView tv_mayCounts2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_giving);
		ctx = this;
		setTabBarTitle();
		et_accountName = (EditText) findViewById(R.id.et_accountName);
		et_counts_giving = (EditText) findViewById(R.id.et_counts_giving);
		tv_mayCounts2 = (TextView) findViewById(R.id.tv_mayCounts2);

		TextView tv_title = (TextView) findViewById(R.id.clude_title);
		tv_title.setText(R.string.wallet_ydzr);

		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		String pointString = getIntent().getStringExtra("mypoints");
		// Without a non-empty extra the label keeps its layout text, which submitGiving must still
		// parse as an integer.
		if (pointString!=null&&!pointString.equals("")) {
			tv_mayCounts2.setText(pointString);
		}
		
	}

	private void setTabBarTitle(){
		ImmersionBar.with(this).init();
	}
	/**
	 * Checks run in order: empty user name, empty amount, non-numeric amount or label, amount over
	 * the label, then a positive multiple of 100. For example, with 1000 available, 250 fails the
	 * multiple test and 1200 fails the limit test.
	 */
	public void submitGiving(View v) {
		String userName = et_accountName.getText().toString().trim();
		if (userName.equals("")) {
			Common.showToast("转让用户为空！", true);
		} else {
			String counts = et_counts_giving.getText().toString().trim();
			if (counts.equals("") || counts == null) {
				Common.showToast("转让金币为空！", true);
			} else {
				int counts_giving, mayPoint;
				try {
					counts_giving = Integer.parseInt(counts);
					mayPoint = Integer.parseInt(tv_mayCounts2.getText().toString().trim());
				} catch (NumberFormatException e) {
					Common.showToast("请输入正确的转让金币数！", true);
					return;
				}
				if (counts_giving > mayPoint) {
					Common.showToast("超过当前可转让金币！", true);
				} else {
					if (counts_giving > 0 && counts_giving % 100 == 0) {
						// The local limit leaves out the fee; getTransferService repeats the check
						// with the fee added.
						getTransferService(counts_giving, mayPoint, userName, SPUtil.getString(SysParam.TOKEN));
					} else {
						Common.showToast("必须是100的整数倍！", true);
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the recipient by user name. Only this step shows and cancels a loading dialog; the
	 * fee query before it and the transfer after it run without one.
	 */
	public void isUser(final String userName,final int counts,final String token){
		Common.Loading(GoldGivingActivity.this, Common.getStringById(R.string.submitting));
		RequestParams requestParams = new RequestParams();
		requestParams.put("userName", userName);
		HTTPSHelper.post(SysParam.getUserinfo, token, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.cancelLoading();
				String responseString = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(responseString);
					String UserinfoStr = json.getString("obj");
					// Any failure to read obj or map it to User, including a missing obj, is
					// caught below and reported as an unknown user, so submitData is reached only
					// with a parsed id.
					User user = JSON.parseObject(UserinfoStr, User.class);
					long userId = user.getUserId();
					submitData(userId,counts,SPUtil.getString(SysParam.TOKEN));
				}catch (Exception e) {
					e.printStackTrace();
					Common.showToast("该用户不存在！", true);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Common.cancelLoading();
				if (statusCode == 400) {
					JSONObject json;
					int code;
					String message;
					try {
						json = new JSONObject(new String(responseBody));
						code = json.getInt("code");
						// message is read before the code is checked, so a 400 body without a
						// message field throws and shows nothing, even for a known code.
						// Otherwise, unknown codes show the server's own message.
						message = json.getString("message");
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
						}else {
							Common.showToast(message, true);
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
	
	public void getTransferService(final int counts,final int mayPoint,final String userName,final String token){
		RequestParams requestParams = new RequestParams();
		// Only the amount is sent; the fee comes back in obj as a number.
		requestParams.put("transferCount", counts);
		HTTPSHelper.post(SysParam.getTransferService, token, requestParams, new AsyncHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseString = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(responseString);
					// the service fee plus the transferred coins must fit in the available coins
					int fee = (int) json.getDouble("obj") ;
					// The int cast truncates the fee, so 12.7 becomes 12. With 1000 available, 900
					// plus a fee of 50 gives 950 and proceeds, while 1000 plus 50 gives 1050 and
					// stops.
					if ((fee+counts)<=mayPoint) {

						isUser(userName,counts,SPUtil.getString(SysParam.TOKEN));
					} else {
						Common.showToast("金币不足支付服务费", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Same mapping as in isUser, except that codes outside the listed ones show
				// nothing.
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
	
	public void submitData(long toUserId,int counts,String token){
		RequestParams requestParams = new RequestParams();
		// The sender id comes from SPUtil and the recipient id comes from isUser's lookup.
		requestParams.put("fromUserId", SPUtil.getLong(SysParam.USERID));
		requestParams.put("toUserId", toUserId);
		requestParams.put("points", counts);
		HTTPSHelper.post(SysParam.transferedGold, token, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A successful transfer shows a toast and closes the screen; the response body is
				// not read.
				Common.showLongToast(Common.getStringById(R.string.giving_success));
				finish();
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Like getTransferService, this handler has no loading dialog to cancel before the
				// status checks.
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
