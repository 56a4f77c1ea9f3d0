/*
 * Lets a logged-in user replace the phone number on their account. On creation it asks the server
 * for the current number and shows it in the old-phone field. The get-code button sends the new
 * number to request a verification code, and the code in the reply is kept in the code field. The
 * confirm button checks the typed code against that kept code, then posts the new number and the
 * typed code, and closes the screen on success. All three requests share one failure pattern: the
 * numeric code in a 400 reply picks a message or opens the login screen, and 500 or any other
 * status shows a fixed text.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;
import hbsi.yfzx.utils.TimeCountUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneActivity extends Activity {

	private EditText et_old_phone, et_new_phone, et_code;
	private Button btn_getUpCode;
	private Context ctx;
	/**
	 * Holds the code from the last successful getCode reply. It starts empty, so upOnclick rejects
	 * any typed code until a code request has succeeded, and each later success replaces it so
	 * only the newest code matches.
	 */
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_phone);
		ctx = this;
		
		et_old_phone = (EditText) findViewById(R.id.et_old_phone);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_getUpCode = (Button) findViewById(R.id.btn_getUpCode);

		// 获取之前的手机号码
		getMobile(SPUtil.getString(SysParam.TOKEN));
	}
	
	
	/**
	 * 获取之前的手机号码
	 */
	public void getMobile(String token) {
		// Sends the user id together with the token. The whole response body is taken as the phone
		// number text, without JSON parsing.
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		HTTPSHelper.post(SysParam.getMobile, token, params, new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String data = new String(responseBody);
						et_old_phone.setText(data);
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Common.cancelLoading();
						// A 400 reply carries a JSON body whose integer code picks the message:
						// 9000 and 990, 991 and 992 each have their own string, 999 opens
						// LoginActivity, and any other code shows nothing. A body that is not
						// JSON, or has no code, only prints the stack trace.
						if (statusCode == 400) {
							try {
								JSONObject o = new JSONObject(new String(responseBody));
								int code = o.getInt("code");
								if (code == 9000) {
									Common.showToastLong(Common
											.getStringById(R.string.net9000));
								} else if (code == 990) {
									Common.showToastLong(Common
											.getStringById(R.string.token990));
								} else if (code == 991) {
									Common.showToastLong(Common
											.getStringById(R.string.token991));
								} else if (code == 992) {
									Common.showToastLong(Common
											.getStringById(R.string.token992));
								} else if (code == 999) {
									Intent intent = new Intent(ctx,
											LoginActivity.class);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (statusCode == 500) {
							Common.showToastLong(Common
									.getStringById(R.string.net500));
						} else {
							Common.showToastLong(Common
									.getStringById(R.string.notnet));
						}
					}
				});
	}

	/**
	 * 获取验证码
	 */
	public void getUpCode(View view) {

		// The number is trimmed here, so spaces around it do not fail the format check.
		String phone = et_new_phone.getText().toString().trim();
		if (!Common.isMobileNO(phone)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_no));
			return;
		}
		if (phone.length() == 0) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
			return;
		}
		// Starts a 60000 ms countdown on the code button with a 1000 ms tick, which is 60
		// one-second ticks. It starts before the request is sent, so it runs whether or not the
		// request succeeds.
		TimeCountUtil timeCountUtil = new TimeCountUtil(this, 60000L, 1000L, btn_getUpCode);
		timeCountUtil.start();

		String token = SPUtil.getString(SysParam.TOKEN);
		getCode(phone, token);
	}

	public void getCode(String phone, String token) {

		RequestParams params = new RequestParams();
		params.put("phoneNo", phone);
		HTTPSHelper.post(SysParam.getEditCode, token, params, new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String data = new String(responseBody);
						try {
							JSONObject json = new JSONObject(data);
							// Keeps the reply's code field for upOnclick to compare. If the reply
							// is not JSON or has no code, the previous value stays and the code500
							// message is shown.
							code = json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
							Common.showToastLong(Common.getStringById(R.string.code500));
						}
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if (statusCode == 400) {
							try {
								JSONObject o = new JSONObject(new String(responseBody));
								int code = o.getInt("code");
								if (code == 9000) {
									Common.showToastLong(Common
											.getStringById(R.string.net9000));
								} else if (code == 990) {
									Common.showToastLong(Common
											.getStringById(R.string.token990));
								} else if (code == 991) {
									Common.showToastLong(Common
											.getStringById(R.string.token991));
								} else if (code == 992) {
									Common.showToastLong(Common
											.getStringById(R.string.token992));
								} else if (code == 999) {
									Intent intent = new Intent(ctx,
											LoginActivity.class);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (statusCode == 500) {
							Common.showToastLong(Common
									.getStringById(R.string.net500));
						} else {
							Common.showToastLong(Common
									.getStringById(R.string.notnet));
						}
					}

				});
	}

	/**
	 * 确定按钮事件
	 */
	public void upOnclick(View view) {
		
		String phone = et_new_phone.getText().toString();
		String newCode = et_code.getText().toString();

		// The checks run in order and stop at the first failure: empty number, bad format, empty
		// code, then a mismatch with the kept code. For example, typing 1234 before any code
		// request fails the last check, because code is still empty.
		if (phone.length() == 0) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
			return;
		}

		if (!Common.isMobileNO(phone)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_no));
			return;
		}

		if (newCode.length() == 0) {
			Common.showShortToast(Common.getStringById(R.string.reg_code_is_null));
			return;
		}

		if (!newCode.equals(code)) {
			Common.showShortToast(Common.getStringById(R.string.reg_code_is_equal));
			return;
		}

		String token = SPUtil.getString(SysParam.TOKEN);
		updatePhone(phone, token);
	}

	public void updatePhone(String phone, String token) {

		RequestParams params = new RequestParams();
		// The user id, the new number and the typed code are all sent. The code is read from the
		// field again here, which gives the same text upOnclick just compared.
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		params.put("mobile", phone);
		params.put("validateCode", et_code.getText().toString()); // 服务端校验验证码
		HTTPSHelper.post(SysParam.editMobile, token, params, new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Common.showLongToast(Common.getStringById(R.string.edit_Phone_success));
						finish();
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if (statusCode == 400) {
							try {
								JSONObject o = new JSONObject(new String(responseBody));
								int code = o.getInt("code");
								// Here 401 and 1003 have their own messages, and 1003 reuses the
								// code-mismatch text. 990 to 992 and 999 are handled as in the
								// other requests, but 9000 is not.
								if (code == 401) {
									Common.showToastLong(Common
											.getStringById(R.string.phone401));
								} else if (code == 1003) {
									Common.showToastLong(Common
											.getStringById(R.string.reg_code_is_equal));
								} else if (code == 990) {
									Common.showToastLong(Common
											.getStringById(R.string.token990));
								} else if (code == 991) {
									Common.showToastLong(Common
											.getStringById(R.string.token991));
								} else if (code == 992) {
									Common.showToastLong(Common
											.getStringById(R.string.token992));
								} else if (code == 999) {
									Intent intent = new Intent(ctx,
											LoginActivity.class);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (statusCode == 500) {
							Common.showToastLong(Common
									.getStringById(R.string.net500));
						} else {
							Common.showToastLong(Common
									.getStringById(R.string.notnet));
						}
					}
				});
	}
}
