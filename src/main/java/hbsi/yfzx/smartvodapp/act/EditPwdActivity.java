/*
 * Lets a user change their password after confirming a phone verification code. On creation it
 * sets up the status bar and the header and fills the phone field from the server. getEditCode
 * requests a code for the typed number and keeps the server's reply in code. editPwdOnclick
 * validates the three password fields, the phone and the typed code against that kept reply, and
 * then editPwd posts the old and new passwords with the typed code while a loading indicator
 * shows. Success sends the user to the login screen and closes this one, and failures turn the
 * server's status and error code into messages.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;
import hbsi.yfzx.utils.TimeCountUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditPwdActivity extends Activity {

	private EditText et_pwdOld,et_pwdNew,et_pwdNew2,et_editPhone,et_editCode;
	private Button btn_editCode;
	/**
	 * Holds the whole body of the last successful code reply. It is null until then, and
	 * editPwdOnclick treats null like empty and rejects with reg_code_is_error.
	 */
	private String code;
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		ctx = this;
		//初始化沉浸式状态栏
		setTabBarTitle();
		// Hides the shared header's back button and icon and sets its title, so this screen shows
		// no back arrow in the header.
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.clude_title)).setText("修改密码");

		et_pwdOld = (EditText) findViewById(R.id.et_pwdOld);
		et_pwdNew = (EditText) findViewById(R.id.et_pwdNew);
		et_pwdNew2 = (EditText) findViewById(R.id.et_pwdNew2);
		et_editPhone = (EditText) findViewById(R.id.et_editPhone);
		et_editCode = (EditText) findViewById(R.id.et_editCode);
		btn_editCode = (Button) findViewById(R.id.btn_editCode);

		// 获取之前的手机号码
		getMobile(SPUtil.getString(SysParam.TOKEN));
	}
	

	//初始化沉浸式状态栏
	private void setTabBarTitle(){
		ImmersionBar.with(this).init();
	}
	/**
	 * 确定按钮
	 */
	public void editPwdOnclick(View view) {
		String oldPwd = et_pwdOld.getText().toString();
		String pwd1 = et_pwdNew.getText().toString();
		String pwd2 = et_pwdNew2.getText().toString();
		String phone = et_editPhone.getText().toString();
		String newCode = et_editCode.getText().toString();

		// 判断密码合法性
		if (oldPwd.length() < 6) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_short1));
			return;
		}
		// 判断密码合法性
		if (pwd1.length() < 6) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_short1));
			return;
		}
		// 判断密码合法性
		if (pwd2.length() < 6) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_short2));
			return;
		}
		// 判断两次密码是否一致
		if (!pwd1.equals(pwd2)) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_no_equal));
			return;
		}
		// Phone and code only need to be non-empty here. The phone's format is checked only when a
		// code is requested.
		if ("".equals(phone)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
			return;
		}
		if ("".equals(newCode)) {
			Common.showShortToast(Common.getStringById(R.string.reg_code_is_null));
			return;
		}
		// The kept reply must be present and must equal the typed code exactly. A missing reply
		// shows a different message from a mismatch.
		if (code != null && !code.equals("")) {
			if (!code.equals(newCode)) {
				Common.showShortToast(Common.getStringById(R.string.reg_code_is_equal));
				return;
			}
		} else {
			Common.showShortToast(Common.getStringById(R.string.reg_code_is_error));
			return;
		}

		String token = SPUtil.getString(SysParam.TOKEN);
		// Only the old and new passwords are passed on. The phone is not sent, and editPwd reads
		// the typed code from the field again.
		editPwd(oldPwd, pwd1, token);
	}


	/**
	 * 获取验证码
	 */
	public void getEditCode(View view) {

		String phone = et_editPhone.getText().toString().trim();
		if (!Common.isMobileNO(phone)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_no));
			return;
		}
		if (phone.equals("")) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
			return;
		}

		// Starts a 60000 ms countdown on the code button with a 1000 ms tick. It starts before the
		// request, so it runs even if the request fails.
		TimeCountUtil timeCountUtil = new TimeCountUtil(this, 60000L, 1000L, btn_editCode);
		timeCountUtil.start();

		RequestParams params = new RequestParams();
		params.put("phoneNo", phone);
		// This post is made without the token, unlike the other requests in this class.
		HTTPSHelper.post(SysParam.getEditCode, params, new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stores the raw body as the code, without JSON parsing, so editPwdOnclick
						// compares the typed code with the whole reply text.
						code = new String(responseBody);
						Common.showToastLong(Common
								.getStringById(R.string.codeSuccess));
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// In a 400 body, code 9000 shows code9000, other codes show nothing, and a
						// body that cannot be parsed only prints the stack trace. 500 and any
						// other status show fixed messages.
						if (statusCode == 400) {
							String data = new String(responseBody);
							try {
								JSONObject json = new JSONObject(data);
								int code = json.getInt("code");
								if (code == 9000) {
									Common.showToastLong(Common
											.getStringById(R.string.code9000));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (statusCode == 500) {
							Common.showToastLong(Common.getStringById(R.string.code500));
						} else {
							Common.showToastLong(Common.getStringById(R.string.notnet));
						}
						
					}
				});
	}

	public void getMobile(String token) {
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		// Writes the response body straight into the phone field. The 400 codes 9000, 990 to 992
		// and 999 are mapped the same way as in editPwd's shared token handling.
		HTTPSHelper.post(SysParam.getMobile, token, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String data = new String(responseBody);
				et_editPhone.setText(data);
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				Common.cancelLoading();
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
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}

	public void editPwd(String oldPwd, String pwd1, String token) {

		// Both callbacks cancel this loading indicator first, before any toast or navigation.
		Common.Loading(this, Common.getStringById(R.string.submitting));
		RequestParams params = new RequestParams();
    	params.put("userId", SPUtil.getLong(SysParam.USERID));
		params.put("oldPassword", oldPwd);
		params.put("password", pwd1);
		params.put("validateCode", et_editCode.getText().toString()); // 服务端校验验证码
		HTTPSHelper.post(SysParam.editPassword, token, params, new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Common.cancelLoading();
						Common.showLongToast(Common
								.getStringById(R.string.edit_success));
						// After a successful change the user is sent to LoginActivity, and this
						// screen finishes so it does not stay on the back stack.
						Intent intent = new Intent(EditPwdActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Common.cancelLoading();
						if (statusCode == 400) {
							try {
								JSONObject o = new JSONObject(new String(responseBody));
								int code = o.getInt("code");
								// 201 and 1003 have their own messages, and 1003 reuses the
								// code-mismatch text. 990 to 992 show the token messages and 999
								// opens the login screen.
								if (code == 201) {
									Common.showToastLong(Common
											.getStringById(R.string.pwd201));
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
