/*
 * Shows a login form prefilled from saved preferences, checks the server for a newer app build at
 * start, and signs the user in. onCreate fills the fields and calls getServiceCode, which compares
 * the server's versionCode with the installed one and, when the server's is higher, passes the
 * download URL to downLoadApp. A finished download is kept only if isSignedUpdate matches its
 * package name and signatures against the installed app; installApk then offers to open it.
 * loginOnclick checks both fields before login posts them as JSON, stores the tokens and the user
 * id read from the refresh token, and opens the main menu.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.MyApp;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	private EditText et_loginNum;
	private EditText et_loginPwd;
	private SharedPreferences sp;
	private Context ctx;
	private PackageInfo packageInfo;
	/**
	 * Latest build number reported by the server; set in getServiceCode and shown in the progress
	 * dialog title text.
	 */
	private int remoteVersionCode;
	private int nativeVersionCode;
	/**
	 * Absolute path of the downloaded package, written by downLoadApp and read later by the
	 * download callback and by installApk.
	 */
	private String target;
	/**
	 * Shared progress dialog, created in getServiceCode before any download starts so the download
	 * callbacks always have an instance to update or dismiss.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ctx = this;
		et_loginNum = (EditText) findViewById(R.id.et_loginNum);
		et_loginPwd = (EditText) findViewById(R.id.et_loginPwd);
		sp = getSharedPreferences(SysParam.CONFIG, Context.MODE_PRIVATE);
		// Saved credentials from the last successful login prefill the form; with nothing saved
		// both fields start empty.
		if(sp!=null){
			et_loginNum.setText(sp.getString(SysParam.USERNAME, ""));
			et_loginPwd.setText(sp.getString(SysParam.PASSWORD, ""));
		}
		// The update check runs on every creation of this screen, independent of whether the user
		// logs in.
		getServiceCode();
	}

	

	public void getServiceCode(){
		dialog = new ProgressDialog(ctx);
		PackageManager pm = this.getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}finally{
			// The installed versionCode is the baseline the server value must exceed before an
			// update is offered.
			nativeVersionCode = packageInfo.versionCode;
		}
		HTTPSHelper.get(SysParam.getAndroidInfo, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// The reply nests its payload as a string under "obj", so it is parsed a
					// second time to reach versionCode and uploadUrl.
					JSONObject obj = new JSONObject(json.getString("obj"));
					remoteVersionCode = obj.getInt("versionCode");
					String uploadUrl = obj.getString("uploadUrl");
					// Strictly greater only: server 5 against installed 4 starts a download, while
					// 4 against 4 does nothing and shows no message.
					if(remoteVersionCode>nativeVersionCode){
						Common.showToast("请安装最新的版本", true);
						downLoadApp(uploadUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed check only shows the no-network message; login stays available.
				Common.showToastLong(Common.getStringById(R.string.notnet));
			}
		});
	}
	
	public void loginOnclick(View v){
		// Both inputs are trimmed, so a field holding only spaces counts as empty and is rejected
		// below.
		final String users_name=et_loginNum.getText().toString().trim();
		final String users_pwd=et_loginPwd.getText().toString().trim();
		if("".equals(users_name)){
			Common.showShortToast(Common.getStringById(R.string.usersNameNull));
			return;
		}
		if("".equals(users_pwd)){
			Common.showShortToast(Common.getStringById(R.string.usersPwdNull));
			return;
		}
		login(users_name, users_pwd);
	}
	
	public void forgetPwdOnclick(View v){
		Intent intent = new Intent(ctx, ResetPwdActivity.class);
		startActivity(intent);
	}
	
	public void registOnclick(View v){
		Intent intent = new Intent(ctx, RegisterActivity.class);
		startActivity(intent);
	}
	

    public void login(final String users_name, final String users_pwd){
		// The loading indicator shown here is cancelled first thing in both callbacks of the
		// request below.
		Common.Loading(LoginActivity.this, Common.getStringById(R.string.logining));
		JSONObject json = new JSONObject();
		ByteArrayEntity entity=null;
		try {
			json.put("userName", users_name);
			json.put("password", users_pwd);
			// Request body is {"userName":...,"password":...} encoded as UTF-8 and sent as
			// application/json.
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HTTPSHelper.post(SysParam.login, entity, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Common.cancelLoading();
				String result = response.toString();
				try {
					JSONObject object = new JSONObject(result);
					// getString throws if either token is missing; the catch at the end turns that
					// into the server-error toast.
					String refreshToken = object.getString("refreshToken");
					String token = object.getString("token");
					//保存token
					SPUtil.putString(SysParam.REFRESHTOKEN, refreshToken);
					SPUtil.putString(SysParam.TOKEN, token);
					
					//得到userId
					String[] split = refreshToken.split("\\.");
					// A JWT is header.payload.signature; the dot is escaped because split takes a
					// regex, so "a.b.c" yields three parts and index 1 is the payload decoded
					// here.
					String payload = new String(Base64.decode(split[1].getBytes(), Base64.URL_SAFE)); // JWT用URL安全的Base64
					JSONObject json = new JSONObject(payload);
					String userId = json.getString("sub");
					System.out.println(userId);
					// The subject claim must be a decimal number; anything else throws
					// NumberFormatException and ends in the error toast without saving
					// credentials.
					SPUtil.putLong(SysParam.USERID, Long.parseLong(userId));
					
					// Credentials are saved only after the token and user id were stored, so the
					// next onCreate prefills values that worked.
					SharedPreferences.Editor edit = sp.edit();
					edit.putString(SysParam.USERNAME, users_name);
					edit.putString(SysParam.PASSWORD, users_pwd);
					edit.commit();
					Intent intent1 = new Intent(LoginActivity.this,MainMenuActivity.class);
					startActivity(intent1);
				} catch (Exception e) {
					e.printStackTrace();
					Common.showToastLong(Common.getStringById(R.string.login500));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Common.cancelLoading();
				// A 400 body carries code and message; code 9000 shows every entry of
				// detailMessage as its own toast, any other code shows message once.
				if(statusCode==400){
					try{
						int code = errorResponse.getInt("code");
						String msg = errorResponse.getString("message");
						if(code==9000){
							JSONArray jsonArray = errorResponse.getJSONArray("detailMessage");
							for(int i = 0; i < jsonArray.length(); i ++ ){
								Common.showToastLong(jsonArray.getString(i));
							}
						}else {
							Common.showToastLong(msg);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(statusCode==500){
					Common.showToastLong(Common.getStringById(R.string.login500));
				}else{
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}
    
    protected void downLoadApp(String uploadUrl) {
    	// The package always goes to one fixed file at the external storage root, so each download
    	// replaces the previous one.
    	target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/中软云播.apk";
    	Common.showToast("target="+target, true);
    	HttpUtils httpUtils = new HttpUtils();
    	httpUtils.download(uploadUrl, target,new RequestCallBack<File>() {
    		@Override
    		public void onFailure(HttpException e, String s) {
    			dialog.dismiss();
    			Common.showToast("下载失败",true);
    		}
    		
    		@Override
    		public void onSuccess(ResponseInfo<File> arg0) {
    			dialog.dismiss();
    			// A package that fails the signature check is deleted and reported as a failed
    			// download, so installApk is never offered for it.
    			if(!isSignedUpdate(target)){
    				new File(target).delete();
    				Common.showToast("下载失败",true);
    				return;
    			}
    			Common.showToast("下载成功", true);
    			installApk();
    		}
    		
    		@Override
    		public void onLoading(long total, long current, boolean isUploading) {
    			super.onLoading(total, current, isUploading);
    			// Every progress callback reconfigures and shows the same dialog, so the first
    			// callback is what makes it appear.
    			initProgressDialog(total, current);
    		}
    	});
    }
    /**
     * Returns true only when the archive parses, declares this app's package name, carries at
     * least one signature, and its signature array equals the installed app's element by element.
     */
    private boolean isSignedUpdate(String apkPath) {
    	PackageManager pm = getPackageManager();
    	PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    	if(archive == null || !getPackageName().equals(archive.packageName)
    			|| archive.signatures == null || archive.signatures.length == 0){
    		return false;
    	}
    	try {
    		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    		return Arrays.equals(installed.signatures, archive.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
   /**
    *确定要安装吗？ 
    */
   protected void installApk() {
   	// The dialog cannot be cancelled, so the user must choose; both buttons finish this activity.
   	new AlertDialog.Builder(ctx).setTitle("版本更新").setMessage("最新版本正在更新中...").setCancelable(false)
   	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
   		public void onClick(DialogInterface arg0, int arg1) {
   			Intent intent = new Intent();
   			intent.setAction(Intent.ACTION_VIEW);
   			intent.addCategory(Intent.CATEGORY_DEFAULT);
   			// The installer is opened with a file URI that points at the path chosen in
   			// downLoadApp.
   			intent.setDataAndType(Uri.parse("file://"+target), "application/vnd.android.package-archive");
   			startActivity(intent);
   			finish();
   		}
   	}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface arg0, int arg1) {
       			finish();
       		}
   	}).show();
   }
   
   /**
    *初始化进度条 
    */
   protected void initProgressDialog(long total, long current) {
   	dialog.setTitle("下载更新");
   	dialog.setMessage("版本号：  "+remoteVersionCode);
   	dialog.setIcon(R.drawable.ic_launcher);
   	dialog.setCancelable(false);
   	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   	// total and current are the byte counts reported by the downloader, so the bar fills as bytes
   	// arrive.
   	dialog.setMax((int) total);
   	dialog.setProgress((int)current);
   	dialog.show();
   }
	
    @Override
    protected void onStart() {
    	MyApp.getInstance().addActivity(this);
    	super.onStart();
    }

	@Override
	protected void onDestroy() {
		// Releases the shared loading indicator tied to this context before the activity goes
		// away.
		Common.DestroyLoading(ctx);
		finish();
		super.onDestroy();
	}
}
