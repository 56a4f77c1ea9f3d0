/*
 * Resets a password through a phone verification code, in the same way as registration but without
 * a user type or agreement box. getResetCode checks the number, starts a 60-second countdown on
 * the code button and requests a code. reset_ok checks the fields, posts them as JSON to the reset
 * endpoint and closes the screen on success. A 400 failure shows the server's message or each
 * detailMessage entry, while 500 and other failures show fixed strings.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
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
import hbsi.yfzx.utils.TimeCountUtil;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPwdActivity extends Activity {

	private EditText et_resetNum,et_resetCode,et_resetPwd,et_resetPwd2;
	private Button btn_resetCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		
		et_resetNum = (EditText) findViewById(R.id.et_resetNum);
		et_resetCode = (EditText) findViewById(R.id.et_resetCode);
		et_resetPwd = (EditText) findViewById(R.id.et_resetPwd);
		et_resetPwd2 = (EditText) findViewById(R.id.et_resetPwd2);
		btn_resetCode = (Button) findViewById(R.id.btn_resetCode);
		
		ImmersionBar.with(this).init();   //初始化沉浸式状态栏
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		
		TextView txv = (TextView) findViewById(R.id.clude_title);
		// The header title is set from a literal string here, not from a string resource.
		txv.setText("重置密码");
	}
	
	/**
	 * 执行获取验证码操作
	 * @param v
	 */
	public void getResetCode(View v){
		// The number is trimmed before checking, and the format check runs before the empty check.
		String num = et_resetNum.getText().toString().trim();
		if (!Common.isMobileNO(num)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_no));
		}else if (num.equals("")) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
		}else {
			// The countdown gets 60,000 ms in 1,000 ms steps on the code button and starts before
			// the request is sent.
			new TimeCountUtil(this, 60000, 1000, btn_resetCode).start();//启动计时器
			RequestParams params = new RequestParams();
			params.put("mobile", num);
			// The trimmed number is sent as a form parameter, not as a JSON body.
			HTTPSHelper.post(SysParam.sendResetPasswordCode, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					Common.cancelLoading();
					Common.showToastLong(Common.getStringById(R.string.codeSuccess));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					Common.cancelLoading();
					if (statusCode == 400) {
						String data = new String(responseBody);
						try {
							JSONObject json = new JSONObject(data);
							int code = json.getInt("code");
							String message = json.getString("message");
							if (code == 9000) {
								JSONArray array = json.getJSONArray("detailMessage");
								for (int i = 0; i < array.length(); i++) {
									Common.showToastLong(array.getString(i));
								}
							}else {
								Common.showToastLong(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (statusCode == 500) {
						Common.showToastLong(Common.getStringById(R.string.code500));
					}else {
						Common.showToastLong(Common.getStringById(R.string.notnet));
					}
				};
			});
		}
	}
	
	/**
	 * 重置密码
	 * @param v
	 */
	public void reset_ok(View v){
		// Unlike getResetCode, the number is not trimmed here, so surrounding spaces reach
		// isMobileNO and the server exactly as typed.
		String num = et_resetNum.getText().toString();
		String pwd1 = et_resetPwd.getText().toString();
		String pwd2 = et_resetPwd2.getText().toString();
		String code = et_resetCode.getText().toString();
		// Checks stop at the first failure, in this order: empty phone, password lengths of at
		// least 6, equal passwords, phone format, then code present. For example, "123456" and
		// "123457" pass both length checks and stop at the equality check.
		if (num.length() == 0) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
		}else if (pwd1.length() < 6) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_short1));
		}else if (pwd2.length() < 6) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_short2));
		}else if (!pwd1.equals(pwd2)) {
			Common.showShortToast(Common.getStringById(R.string.user_pwd_no_equal));
		}else if (!Common.isMobileNO(num)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_no));
		}else if (code.length() == 0) {
			Common.showShortToast(Common.getStringById(R.string.reg_code_is_null));
		}else {
			//提交后台
			Common.Loading(this,Common.getStringById(R.string.submitting));
			JSONObject json = new JSONObject();
			ByteArrayEntity entity = null;
			try {
				json.put("mobile", num);	
				json.put("password", pwd1);
				json.put("confirmPassword", pwd2);
				json.put("validateCode", code);
				
				// The same JSON shape as registration without userType, sent as UTF-8 with a JSON
				// content type.
				entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HTTPSHelper.post(SysParam.resetPassword, entity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Common.cancelLoading();
					Common.showLongToast(Common.getStringById(R.string.resetSuccess));
					// A successful reset shows a toast and closes this screen without reading the
					// response body.
					ResetPwdActivity.this.finish();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Common.cancelLoading();
					if (statusCode == 400) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							int code = json.getInt("code");
							// "message" is read before the code branch, so a body lacking it
							// throws, even for 9000, and the catch below shows nothing.
							String message = json.getString("message");
							if (code == 9000) {
								JSONArray array = json.getJSONArray("detailMessage");
								for (int i = 0; i < array.length(); i++) {
									Common.showToastLong(array.getString(i));
								}
							}else {
								Common.showToastLong(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (statusCode == 500) {
						// A 500 status gets a reset-specific message. Every other non-400 status
						// gets the generic network message.
						Common.showToastLong(Common.getStringById(R.string.reset500));
					}else {
						Common.showToastLong(Common.getStringById(R.string.notnet));
					}
				};
			});
		}
	}
}
