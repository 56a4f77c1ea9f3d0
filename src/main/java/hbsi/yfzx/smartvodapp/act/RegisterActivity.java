/*
 * Registers a new account from a phone number, a password typed twice, a verification code, a user
 * type and consent to the user agreement. getCode checks the phone number, starts a 60-second
 * countdown on the code button and asks the server to send a code. regist_ok checks all fields in
 * a fixed order and shows only the first failing message. It then posts the data as a JSON body.
 * userType is shared by the radio listener and regist_ok, and both requests turn a 400 body into
 * its message or each detailMessage entry.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class RegisterActivity extends Activity {
	
	private EditText mEt_regNum,mEt_regPwd,mEt_regPwd2,mEt_regCode;
	private RadioGroup mRg;
	private RadioButton mRb1,mRb2;
	private Button btn_getCode;
	private TextView user_agreement;
	private CheckBox checkBox;
	private String userType="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		ImmersionBar.with(this).init();   //初始化沉浸式状态栏
		
		mEt_regNum = (EditText) findViewById(R.id.et_regNum);
		mEt_regPwd = (EditText) findViewById(R.id.et_regPwd);
		mEt_regPwd2 = (EditText) findViewById(R.id.et_regPwd2);
		mEt_regCode = (EditText) findViewById(R.id.et_regCode);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		user_agreement = (TextView)findViewById(R.id.register_user_agreement);
		
		mRg = (RadioGroup) findViewById(R.id.rg);
		mRb1 = (RadioButton) findViewById(R.id.rb1);
		mRb2 = (RadioButton) findViewById(R.id.rb2);
		
		// The default type "01" belongs to rb1, so rb1 gets the highlight color here. The listener
		// below keeps the colors and userType in step after that.
		userType = "01";
		mRb1.setTextColor(getResources().getColor(R.color.bt_green));
		
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only two choices exist: rb1 checked gives "01", and any other state gives "02"
				// and moves the highlight to rb2.
				if (mRb1.isChecked()) {
					mRb1.setTextColor(getResources().getColor(R.color.bt_green));
					mRb2.setTextColor(Color.BLACK);
					userType="01";
				} else {
					mRb1.setTextColor(Color.BLACK);
					mRb2.setTextColor(getResources().getColor(R.color.bt_green));
					userType = "02";
				}
				
			}
		});
		user_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://app.example/smartvod/view/PhoneDisclaimer.html");
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
				// Passing 0 for both animations removes the transition when the browser opens.
				overridePendingTransition(0,0);
			}
		});
		
		
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty phone, each password at least 6
	 * characters, passwords equal, phone format, code present, then agreement checked. For
	 * example, "abc12" (5 characters) fails the length check before equality is ever compared.
	 * Only when every check passes is the JSON built and posted.
	 */
	public void regist_ok(View v){
		String num = mEt_regNum.getText().toString();
		String pwd1 = mEt_regPwd.getText().toString();
		String pwd2 = mEt_regPwd2.getText().toString();
		String code = mEt_regCode.getText().toString();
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
		}else if (!checkBox.isChecked()) {
			Common.showShortToast(Common.getStringById(R.string.reg_code_is_agree));
		}
		else {
			//提交后台
			Common.Loading(this,Common.getStringById(R.string.submitting));
			JSONObject json = new JSONObject();
			ByteArrayEntity entity = null;
			try {
				json.put("mobile", num);	
				json.put("password", pwd1);
				json.put("confirmPassword", pwd2);
				json.put("validateCode", code);
				json.put("userType", userType);
				// The body is sent as UTF-8 bytes with an explicit JSON content type. This request
				// uses the entity overload of HTTPSHelper.post and passes no token.
				entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HTTPSHelper.post(SysParam.register, entity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Any successful response shows the success toast and closes the screen. The
					// response body is not read.
					Common.cancelLoading();
					Common.showLongToast(Common.getStringById(R.string.regSuccess));
					RegisterActivity.this.finish();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Common.cancelLoading();
					if (statusCode == 400) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							int code = json.getInt("code");
							// "message" is read before the code is checked, so a body without it
							// throws even when the code is 9000. The catch below then swallows the
							// error and no toast is shown.
							String message = json.getString("message");
							// Code 9000 means the body holds a detailMessage array, and each entry
							// gets its own long toast. Every other code shows the single message.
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
						// A 500 status gets a registration-specific message. Every other non-400
						// status gets the generic network message.
						Common.showToastLong(Common.getStringById(R.string.reg500));
					}else {
						Common.showToastLong(Common.getStringById(R.string.notnet));
					}
				};
			});
		}
	}
	
	/**
	 * 执行获取验证码操作
	 * @param v
	 */
	public void getCode(View v){
		// The number is trimmed here before the empty and format checks.
		String phone = mEt_regNum.getText().toString().trim();
		if (phone.equals("")) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_null));
		}else if (!Common.isMobileNO(phone)) {
			Common.showShortToast(Common.getStringById(R.string.reg_phone_is_no));
		}else {
			// TimeCountUtil is given 60,000 ms in 1,000 ms steps together with the code button. It
			// starts before the request, so it runs whatever the request's outcome.
			new TimeCountUtil(this, 60000, 1000, btn_getCode).start();//启动计时器
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			HTTPSHelper.post(SysParam.sendRegCode, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					// No loading dialog is shown for this request, so neither callback cancels
					// one.
					Common.showToastLong(Common.getStringById(R.string.codeSuccess));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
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
}
