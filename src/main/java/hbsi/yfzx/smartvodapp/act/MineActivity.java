/*
 * Builds the account page: a header with the user's name and avatar, and a list of rows that each
 * open another screen. Every onResume reloads the profile through getUser with the saved token and
 * user id, so changes made on the child screens show when the user returns. onCreate also calls
 * checkRecord once, which stores a count from the server in result. Both requests handle failures
 * the same way, mapping the code in a 400 body to a message or, for one code, back to the login
 * screen.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.view.Displayer;
import hbsi.yfzx.smartvodapp.vod.model.Personal;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends Activity implements View.OnClickListener {
	private ImageView img_mycard_icon;
	private TextView tv_loginName;
	private LinearLayout walletOnclick;
	private LinearLayout realNameOnclick;
	private LinearLayout recommendOnclick;
	private LinearLayout pwdEditOnclick;
	private LinearLayout phoneEditOnclick;
	private LinearLayout myVideoOnclick;
	private LinearLayout myPutOnclick;
	private LinearLayout helpOnclick;
	private LinearLayout aboutOnclick;
	private DisplayImageOptions options;
	private LinearLayout nameOnclick;
	private LinearLayout user_edit_ll;
	private Context ctx;
	/**
	 * Holds the "obj" value from checkRecord; stays 0 until a successful reply arrives.
	 */
	private int result = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		ctx = this;
		img_mycard_icon = (ImageView) findViewById(R.id.img_mycard_icon);
		tv_loginName = (TextView) findViewById(R.id.tv_loginName);
		walletOnclick = (LinearLayout) findViewById(R.id.walletOnclick);
		realNameOnclick = (LinearLayout) findViewById(R.id.realNameOnclick);
		recommendOnclick = (LinearLayout) findViewById(R.id.recommendOnclick);
		pwdEditOnclick = (LinearLayout) findViewById(R.id.pwdEditOnclick);
		phoneEditOnclick = (LinearLayout) findViewById(R.id.phoneEditOnclick);
		myVideoOnclick = (LinearLayout) findViewById(R.id.myVideoOnclick);
		myPutOnclick = (LinearLayout) findViewById(R.id.myPutOnclick);
		helpOnclick = (LinearLayout) findViewById(R.id.helpOnclick);
		aboutOnclick = (LinearLayout) findViewById(R.id.aboutOnclick);
		nameOnclick = (LinearLayout) findViewById(R.id.nameOnclick);
		
		walletOnclick.setOnClickListener(this);
		realNameOnclick.setOnClickListener(this);
		recommendOnclick.setOnClickListener(this);
		pwdEditOnclick.setOnClickListener(this);
		phoneEditOnclick.setOnClickListener(this);
		myVideoOnclick.setOnClickListener(this);
		myPutOnclick.setOnClickListener(this);
		helpOnclick.setOnClickListener(this);
		aboutOnclick.setOnClickListener(this);
		nameOnclick.setOnClickListener(this);
		// Runs once per creation, unlike getUser, which repeats on every resume.
		checkRecord();
	}
	
	private void getUser(String token) {
		Common.Loading(ctx, Common.getStringById(R.string.loading));
		RequestParams params = new RequestParams();
		// The user id is the one LoginActivity decoded from the refresh token and stored.
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		HTTPSHelper.post(SysParam.userinfo, token, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.cancelLoading();
				String str = new String(responseBody);
				try{
					JSONObject json = new JSONObject(str);
					// The profile arrives as a JSON string under "obj" and is mapped onto Personal
					// with fastjson.
					String obj = json.getString("obj");
					// Personal解析
					Personal personal = JSON.parseObject(obj, Personal.class);
					// users_name不可编辑
					tv_loginName.setText(personal.getUserName());
					// A null or empty head image URL falls back to the bundled default picture
					// instead of calling the image loader.
					if (personal.getHeadImg() != null && !personal.getHeadImg().equals("")) {
						// The options are rebuilt on each reply; RGB_565 uses two bytes per pixel,
						// half of ARGB_8888, and the fallback icon covers both empty URIs and
						// failed loads.
						options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.user_icon)
								.showImageOnFail(R.drawable.user_icon)// 加载图片时或图片加载失败后显示的图片
								.cacheInMemory(true).cacheOnDisc(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new Displayer(0))
								.build();
						ImageLoader.getInstance().displayImage(personal.getHeadImg(),
								img_mycard_icon, options);
					} else {
						img_mycard_icon.setImageBitmap(Common.readBitMap(ctx, R.drawable.default_user));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				Common.cancelLoading();
				// For a 400 reply, codes 9000, 990, 991 and 992 each show their own string, 999
				// reopens the login screen, and any other code shows nothing; for example code 991
				// shows token991.
				if(statusCode==400){
					try{
						// A body that is not JSON or has no code is caught below and ignored.
						int code = new JSONObject(new String(responseBody)).getInt("code");
						if(code==9000){
							Common.showToastLong(Common.getStringById(R.string.net9000));
						}else if(code==990){
							Common.showToastLong(Common.getStringById(R.string.token990));
						}else if(code==991){
							Common.showToastLong(Common.getStringById(R.string.token991));
						}else if(code==992){
							Common.showToastLong(Common.getStringById(R.string.token992));
						}else if(code==999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(statusCode==500){
					Common.showToastLong(Common.getStringById(R.string.net500));
				}else{
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		// The token is read afresh on every resume, so a new login is picked up without recreating
		// this screen.
		String token = SPUtil.getString(SysParam.TOKEN);
		getUser(token);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id for the ten rows registered in onCreate; each opens its own screen
		// and leaves this one running.
		switch (v.getId()) {
		case R.id.walletOnclick:
			Intent intent = new Intent(ctx, GoldActivity.class);
			startActivity(intent);
			break;
		case R.id.recommendOnclick:
			Intent intent1 = new Intent(ctx, RecommendActivity.class);
			startActivity(intent1);
			break;
		case R.id.realNameOnclick:
			Intent intent2 = new Intent(ctx, RealNameActivity.class);
			startActivity(intent2);
			break;
		case R.id.pwdEditOnclick:
			Intent intent3 = new Intent(ctx, EditPwdActivity.class);
			startActivity(intent3);
			break;
		case R.id.phoneEditOnclick:
			Intent intent9 = new Intent(ctx, EditPhoneActivity.class);
			startActivity(intent9);
			break;
		case R.id.nameOnclick:
			Intent intent4 = new Intent(ctx, InfoPersonActivity.class);
			startActivity(intent4);
			break;
		case R.id.myVideoOnclick:
			Intent intent5 = new Intent(ctx, VideoListActivity.class);
			startActivity(intent5);
			break;
		case R.id.myPutOnclick:
			Intent intent6 = new Intent(ctx, PutManagerListActivity.class);
			startActivity(intent6);
			break;
		case R.id.helpOnclick:
			Intent intent7 = new Intent(ctx, HelpActivity.class);
			startActivity(intent7);
			break;
		case R.id.aboutOnclick:
			Intent intent8 = new Intent(ctx, AboutActivity.class);
			startActivity(intent8);
			break;
		default:
			break;
		}
	}
	
	//查询转款记录
	public void checkRecord() {
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		// This request uses the post overload without the token argument and shows no loading
		// indicator, so no cancelLoading is needed in its callbacks.
		HTTPSHelper.post(SysParam.getCashOutCount, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// Only the integer under "obj" is kept; a reply with obj 3 sets result to 3,
					// and a parse failure leaves the previous value.
					result = json.getInt("obj");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Same status and code mapping as getUser: 400 reads the body's code, 500 shows
				// the server message, anything else the no-network message.
				if(statusCode==400){
					try{
						int code = new JSONObject(new String(responseBody)).getInt("code");
						if(code==9000){
							Common.showToastLong(Common.getStringById(R.string.net9000));
						}else if(code==990){
							Common.showToastLong(Common.getStringById(R.string.token990));
						}else if(code==991){
							Common.showToastLong(Common.getStringById(R.string.token991));
						}else if(code==992){
							Common.showToastLong(Common.getStringById(R.string.token992));
						}else if(code==999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(statusCode==500){
					Common.showToastLong(Common.getStringById(R.string.net500));
				}else{
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}
}
