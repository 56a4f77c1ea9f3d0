/*
 * Shows the signed-in user's profile and saves each edit to the server. onCreate binds the views
 * and calls getUser, which fills the fields, keeps the saved codes, turns codes into names through
 * lookup requests and loads the choice lists for education, industry, position and province. Each
 * tap handler opens a dialog, writes the choice into a view or a code field, then calls editUser,
 * which posts every current value as one JSON body. A background thread fetches temporary OSS
 * credentials every 30 minutes; after the avatar editor returns, getImgKey gets a bucket and
 * object key, the file is uploaded with those credentials, and editUser then saves the new key.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.view.Displayer;
import hbsi.yfzx.smartvodapp.vod.model.EducationInfo;
import hbsi.yfzx.smartvodapp.vod.model.IndustryInfo;
import hbsi.yfzx.smartvodapp.vod.model.Personal;
import hbsi.yfzx.smartvodapp.vod.model.RegionsInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class InfoPersonActivity extends Activity{
	private Context ctx;
	private ImageView iv_user_icon;//头象
	private TextView tv_user_name, tv_user_sex, tv_user_birth, //综合
								tv_user_marry, tv_user_address,
								tv_user_qq, tv_user_wechat, tv_user_alipay,
								tv_user_school, tv_user_industry, tv_user_position,
								tv_user_province, tv_user_city;
	/**
	 * Province options, filled by getRegions; a tapped index in cityOnclick is read against this
	 * list, so the dialog order and list order must match.
	 */
	private List<RegionsInfo> list;//省市
	/**
	 * Education options from getSchool, appended once per getUser call and never cleared.
	 */
	private List<EducationInfo> listEdu;//学业
	private List<IndustryInfo> listIndus;//行业
	/**
	 * Position options for the current industry; cleared and refilled by industryOnclick through
	 * getPosition.
	 */
	private List<IndustryInfo> listPosi;//职业
	/**
	 * Avatar URL from the profile; passed to EditHeadImgActivity and used only for display, not
	 * for saving.
	 */
	private String headImg = "";
	private String province = "";
	private String provinceId = "";
	private String city = "";
	private String cityId = "";
	/**
	 * The code fields, not the view texts, are what editUser sends for school, industry, position,
	 * province and city, so a change shown in a view but not written here is not saved.
	 */
	private String schoolId = "";
	private String industryId = "";
	private String positionId = "";
	/**
	 * City code kept from the profile so getRegionsByCd can look up the city name only after the
	 * province name has arrived.
	 */
	String shi;
	private DisplayImageOptions options;// 图像缓存、显示配置
	private Bitmap bitmap = null;//接收返回图片的bitmap
	private OSS oss;//阿里云对象存储OSS
	/**
	 * Set by getImgKey and sent by every editUser call; it stays empty until an upload starts in
	 * this screen, so earlier saves send an empty headImg.
	 */
	private String headImgkey = "";//用户头象图片的key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_personal);
		setTabBarTitle();// 设置Windows标题栏样式
		ctx=this;
		// The lists are made before init, because init starts the requests whose callbacks append
		// to them.
		list = new ArrayList<>();
		listEdu = new ArrayList<>();
		listIndus = new ArrayList<>();
		listPosi = new ArrayList<>();

		init();
		// isRunning must be true before the thread starts. Its initializer leaves it false, and the
		// loop checks it first, so starting without this line would end the thread at once.
		isRunning = true;
		thread.start();
	}

	private void setTabBarTitle() {
		ImmersionBar.with(this).init();
	}

	@Override
	protected void onDestroy() {
		// 停止令牌刷新线程：清除标识并打断其休眠
		isRunning = false;
		// thread can be null here, since getSTSToken sets it to null when the server answers code
		// 999.
		if (thread != null) thread.interrupt();
		super.onDestroy();
	}

	private void init(){
		iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_birth = (TextView) findViewById(R.id.tv_user_birth);
		tv_user_marry = (TextView) findViewById(R.id.tv_user_marry);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		tv_user_qq = (TextView) findViewById(R.id.tv_user_qq);
		tv_user_wechat = (TextView) findViewById(R.id.tv_user_wechat);
		tv_user_alipay = (TextView) findViewById(R.id.tv_user_alipay);
		tv_user_school = (TextView) findViewById(R.id.tv_user_school);
		tv_user_industry = (TextView) findViewById(R.id.tv_user_industry);
		tv_user_position = (TextView) findViewById(R.id.tv_user_position);
		tv_user_province = (TextView) findViewById(R.id.tv_user_province);
		tv_user_city = (TextView) findViewById(R.id.tv_user_city);
		/*标题栏设置*/
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoPersonActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.clude_title)).setText("个人资料");

		// The stored token authorizes the profile request; the lookups it then starts are posted
		// without it.
		getUser(SPUtil.getString(SysParam.TOKEN));
	}

	/**
	 * Posts the stored user id and, on success, fills the screen from the "obj" member. Every
	 * lookup and list request below is started from this callback, so none of them run if the
	 * profile request fails or its parsing throws.
	 */
	private void getUser(final String token){
		RequestParams rp = new RequestParams();
		rp.put("userId", SPUtil.getLong(SysParam.USERID));

		HTTPSHelper.post(SysParam.userinfo, token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					// fastjson maps the nested "obj" JSON string onto Personal; any missing field
					// comes back null, and a throw anywhere in this block stops all later fields
					// and requests.
					Personal personal = JSON.parseObject(jsobj.getString("obj"), Personal.class);
					tv_user_name.setText(personal.getUserName());

					headImg = personal.getHeadImg();
					if(headImg != null && !headImg.equals("")){
						// These options are built only when a URL exists; otherwise a bundled
						// default image is shown instead.
						options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.user_icon)// 设置图片Uri为空或是错误的时候显示的图片
								.showImageOnFail(R.drawable.user_icon)// 设置图片加载或解码过程中发生错误显示的图片
								.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
								.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
								.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
								.displayer(new Displayer(0))// 是否圆角处理 图片圆角角度
								.build(); // 创建配置过得DisplayImageOption对象

						ImageLoader.getInstance().displayImage(personal.getHeadImg(), iv_user_icon, options);// 显示图片的配置
					}else {
						iv_user_icon.setImageBitmap(Common.readBitMap(ctx, R.drawable.default_user));
					}
					tv_user_sex.setText(personal.getSex());
					tv_user_birth.setText(personal.getBirth());
					// Only "Y" and "N" change the view; any other value leaves its text as it was,
					// and editUser then sends an empty marriage value.
					String marriage = personal.getMarriage();
					if(marriage != null && !"".equals(marriage)){
						if(marriage.equals("Y"))
							tv_user_marry.setText("已婚");
						else if(marriage.equals("N"))
							tv_user_marry.setText("未婚");
					}
					tv_user_address.setText(personal.getDefaultAddr());
					tv_user_qq.setText(personal.getQq());
					tv_user_wechat.setText(personal.getWechatNo());
					tv_user_alipay.setText(personal.getAliNo());
					//学历
					String school = personal.getSchool();
					schoolId = personal.getSchool();
					if(school != null && !"".equals(school)){
						getSchoolByCd(school);
					}
					getSchool();
					//所属行业
					String industry = personal.getIndustry();
					industryId = personal.getIndustry();
					// The code "00" is shown as a blank name, and the request also leaves the name
					// blank, which in turn keeps positionOnclick from opening.
					if(industry != null && !industry.equals("")){
						if(industry.equals("00"))
							tv_user_industry.setText("");
						else
							getIndustryByCd(industry);
					}
					getIndustrys();
					//所属职业
					String position = personal.getPosition();
					positionId = personal.getPosition();
					if(position != null && !position.equals("")){
						if(position.equals("00"))
							tv_user_position.setText("");
						else
							getPositionByCd(position);
					}
					// Positions are requested with the user's industry code as parent, so listPosi
					// stays empty when the profile has no industry.
					if(industry != null && !industry.equals(""))
						getPosition(industry);
					//省市
					String province = personal.getProvince();
					// shi and cityId hold the same code; shi drives the chained name lookup,
					// cityId is what editUser sends.
					shi = personal.getCity();
					provinceId = personal.getProvince();
					cityId = personal.getCity();
					if(province != null && !province.equals("")){
						if(province.equals("00"))
							tv_user_province.setText("");
						else
							getRegionsByCd(province);
					}
					// Provinces are loaded whether or not the profile has a province, so
					// cityOnclick has options either way.
					getRegions();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				// A 400 carries a JSON body whose "code" picks the message; 500 and all other
				// statuses, including no response, get a fixed message.
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
						else if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							// Code 999 opens the login screen without finishing this one.
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	public void goBack(View view){
		finish();
	}

	/**
	 * 根据编码获取学历名称
	 */
	public void getSchoolByCd(final String cd){
		RequestParams rp = new RequestParams();
		rp.put("cd", cd);

		HTTPSHelper.post(SysParam.getEducationByCd, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					String nm = jsobj.getString("obj");
					tv_user_school.setText(nm);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 根据编码获取行业名称
	 */
	public void getIndustryByCd(String cd){
		RequestParams rp = new RequestParams();
		rp.put("cd", cd);

		HTTPSHelper.post(SysParam.getIndustryByCd, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					String nm = jsobj.getString("obj");
					tv_user_industry.setText(nm);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 根据编码获取职业名称
	 */
	public void getPositionByCd(String cd){
		RequestParams rp = new RequestParams();
		rp.put("cd", cd);

		// Position names are looked up through the same URL as industry names, with the position
		// code as cd.
		HTTPSHelper.post(SysParam.getIndustryByCd, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					String nm = jsobj.getString("obj");
					tv_user_position.setText(nm);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
						else if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 根据编码获取地区名称
	 */
	public void getRegionsByCd(String cd){
		RequestParams rp = new RequestParams();
		rp.put("cd", cd);

		HTTPSHelper.post(SysParam.getRegionByCd, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					String nm = jsobj.getString("obj");
					tv_user_province.setText(nm);
					// The city lookup waits for the province name to arrive, so a failed province
					// lookup also leaves the city blank; "00" shows as blank without a request.
					if(shi != null && !shi.equals("")){
						if(shi.equals("00"))
							tv_user_city.setText("");
						else
							getRegions2ByCd(shi);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
						else if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 根据编码获取地区名称
	 */
	public void getRegions2ByCd(String cd){
		RequestParams rp = new RequestParams();
		rp.put("cd", cd);

		HTTPSHelper.post(SysParam.getRegionByCd, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					String nm = jsobj.getString("obj");
					tv_user_city.setText(nm);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
						else if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 跳转到头像编辑界面
	 */
	public void imgOnclick(View v){
		// Request code 101 is sent here, but onActivityResult tests the result code for 101, so
		// the editor must set that result code.
		Intent intent = new Intent(ctx, EditHeadImgActivity.class);
		intent.putExtra("headImg", headImg);
		startActivityForResult(intent, 101);
	}

	/**
	 * 调转到二维码界面
	 */
	public void qrCodeOnclick(View v){
		Intent intent = new Intent(ctx, MyQrcodeActivity.class);
		startActivity(intent);
	}

	/********************** Server select Android Native UI BEGIN *********************/
	/**
	 * 性别
	 */
	public void sexOnclick(View v){
		String sex = tv_user_sex.getText().toString();
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setTitle("性别");
		final String[] items = { "男" , "女"};
		// -1 means no preselected item, used when the view holds neither choice, for example right
		// after loading an empty sex.
		int sexId = -1;
		if(sex.equals("男"))
			sexId = 0;
		else if(sex.equals("女"))
			sexId = 1;
		singleChoiceDialog.setSingleChoiceItems(items, sexId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each choice is saved at once; there is no separate save button.
				tv_user_sex.setText(items[which]);
				editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
				dialog.dismiss();
			}
		});
		singleChoiceDialog.show();
	}

	/**
	 * 生日
	 */
	public void birthOnclick(View v){
		// An empty view starts the picker at today; otherwise the text is read as year-month-day.
		Calendar c = Calendar.getInstance();
		String birth = tv_user_birth.getText().toString();
		int year = 0;
		int month = 0;
		int day = 0;
		if(birth.equals("")){
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}else {
			// For "1990-5-7" the parts give year 1990, month 4 and day 7, because Calendar months
			// run from 0; a text with fewer than three parts or non-digits throws here.
			String[] buff = birth.split("-");
			for(int i = 0; i < buff.length; i++){
				year = Integer.parseInt(buff[0]);
				month = Integer.parseInt(buff[1]) - 1;
				day = Integer.parseInt(buff[2]);
			}
		}

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The month is shifted back to 1-based and not zero-padded, so picking 7 May 1990
				// writes "1990-5-7", the same form the parsing above reads.
				tv_user_birth.setText(year + "-" +(month + 1) + "-" + day);
				editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
			}
		}, year, month, day);
		datePickerDialog.show();
	}

	/**
	 * 婚姻情况
	 */
	public void marryOnclick(View v){
		String marriage = tv_user_marry.getText().toString();
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setTitle("婚姻情况");
		final String[] items = { "已婚" , "未婚"};
		int marryId = -1;
		if(marriage.equals("已婚"))
			marryId = 0;
		else if(marriage.equals("未婚"))
			marryId = 1;
		singleChoiceDialog.setSingleChoiceItems(items, marryId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_user_marry.setText(items[which]);
				editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
				dialog.dismiss();
			}
		});
		singleChoiceDialog.show();
	}

	/**
	 * 家庭住址
	 */
	public void addressOnclick(View v){
		// The negative button has no listener, so cancelling leaves the view and the server
		// untouched; only the positive button saves.
		final EditText edit = new EditText(this);
		edit.setText(tv_user_address.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("家庭住址")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit).setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The view stores the raw text, while the dialog was filled with a trimmed
						// copy.
						tv_user_address.setText(edit.getText().toString());
						editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * QQ号
	 */
	public void qqOnclick(View v){
		final EditText edit = new EditText(this);
		edit.setText(tv_user_qq.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("QQ号")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit).setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_user_qq.setText(edit.getText().toString());
						editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 微信号
	 */
	public void weixinOnclick(View v){
		final EditText edit = new EditText(this);
		edit.setText(tv_user_wechat.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("微信号")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit).setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_user_wechat.setText(edit.getText().toString());
						editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 支付宝账号
	 */
	public void payOnclick(View v){
		final EditText edit = new EditText(this);
		edit.setText(tv_user_alipay.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付宝账号")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit).setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_user_alipay.setText(edit.getText().toString());
						editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 选择学历
	 */
	public void schoolOnclick(View v){
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(ctx);
		singleChoiceDialog.setTitle("选择学历");
		// The names are copied when the dialog opens, so if getSchool has not answered yet the
		// dialog shows no items.
		final String[] schools = new String[listEdu.size()];
		for(int i = 0; i < listEdu.size(); i++){
			schools[i] = listEdu.get(i).getNm();
		}
		singleChoiceDialog.setItems(schools, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index chosen matches listEdu because schools was filled from it in the same
				// order.
				schoolId = listEdu.get(which).getCd();

				tv_user_school.setText(schools[which]);
				editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
			}
		});
		singleChoiceDialog.show();
	}

	/**
	 * 选择行业
	 */
	public void industryOnclick(View v){
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(ctx);
		singleChoiceDialog.setTitle("选择行业");
		final String[] industrys = new String[listIndus.size()];
		for(int i = 0; i < listIndus.size(); i++){
			industrys[i] = listIndus.get(i).getNm();
		}
		singleChoiceDialog.setItems(industrys, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name and code change together, and both are used by the save below.
				industryId = listIndus.get(which).getCd();

				tv_user_industry.setText(industrys[which]);
				// The old position belongs to the previous industry, so it is saved as not set.
				positionId = "00";
				editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户

				// The position view is blanked and listPosi emptied before the new positions
				// arrive, so the position dialog shows only the new industry's options once
				// getPosition answers.
				tv_user_position.setText("");
				listPosi.clear();
				getPosition(industryId);
			}
		});
		singleChoiceDialog.show();
	}
	
	/**
	 * 选择职位
	 */
	public void positionOnclick(View v){
		// The blank-industry test reads the view text, so an industry code "00" from the profile
		// also blocks this dialog.
		if(!tv_user_industry.getText().toString().equals("")){
			AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(ctx);
			singleChoiceDialog.setTitle("选择职位");
			final String[] positions = new String[listPosi.size()];
			for(int i = 0; i < listPosi.size(); i++){
				positions[i] = listPosi.get(i).getNm();
			}
			singleChoiceDialog.setItems(positions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					positionId = listPosi.get(which).getCd();

					tv_user_position.setText(positions[which]);
					editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
				}
			});
			singleChoiceDialog.show();
		}else
			Common.showToast("请先选择行业！", true);
	}

	/**
	 * 地区
	 */
	public void cityOnclick(View v){
		AlertDialog.Builder singleChoiceDialog2 = new AlertDialog.Builder(ctx);
		singleChoiceDialog2.setTitle("选择省份");
		final String[] provinces = new String[list.size()];
		for(int i = 0; i < list.size(); i++){
			provinces[i] = list.get(i).getNm();
		}
		singleChoiceDialog2.setItems(provinces, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a province is not saved on its own; provinceId is sent only when
				// editUser runs after a city is picked in getRegions2.
				province = provinces[which];
				provinceId = list.get(which).getCd();

				tv_user_province.setText(province);

				getRegions2(provinceId);
			}
		});
		// Neither the province dialog nor the city dialog can be dismissed with back or an outside
		// tap, so a province pick leads on to the city dialog once it opens.
		singleChoiceDialog2.setCancelable(false);
		singleChoiceDialog2.show();
	}

	/**
	 * 获取学业
	 */
	public void getSchool(){
		RequestParams rp = new RequestParams();

		// Sent with no parameters; every returned item becomes one EducationInfo of cd and nm.
		HTTPSHelper.post(SysParam.getEducation, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					JSONArray js = new JSONArray(jsobj.getString("obj"));
					for(int i = 0; i < js.length(); i++)
					{
						JSONObject job = (JSONObject) js.get(i);
						EducationInfo ei = new EducationInfo();
						ei.setCd(job.getString("cd"));
						ei.setNm(job.getString("nm"));
						listEdu.add(ei);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 获取行业
	 */
	public void getIndustrys(){
		RequestParams rp = new RequestParams();
		// Industries are the entries under parent "0"; the same endpoint with an industry code as
		// parent returns that industry's positions.
		rp.put("parent", "0");

		HTTPSHelper.post(SysParam.getIndustrys, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					JSONArray js = new JSONArray(jsobj.getString("obj"));
					for(int i = 0; i < js.length(); i++)
					{
						JSONObject job = (JSONObject) js.get(i);
						IndustryInfo ii = new IndustryInfo();
						ii.setCd(job.getString("cd"));
						ii.setNm(job.getString("nm"));
						listIndus.add(ii);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 获取职位
	 */
	public void getPosition(String parent){
		RequestParams rp = new RequestParams();
		// Results are appended, so callers clear listPosi first when switching industry.
		rp.put("parent", parent);

		HTTPSHelper.post(SysParam.getIndustrys, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					JSONArray js = new JSONArray(jsobj.getString("obj"));
					for(int i = 0; i < js.length(); i++)
					{
						JSONObject job = (JSONObject) js.get(i);
						IndustryInfo ii = new IndustryInfo();
						ii.setCd(job.getString("cd"));
						ii.setNm(job.getString("nm"));
						listPosi.add(ii);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 获取省份
	 */
	public void getRegions(){
		RequestParams rp = new RequestParams();
		// Provinces are the entries under parent "00"; a province's cd is then the parent sent by
		// getRegions2 for its cities.
		rp.put("parent", "00");

		HTTPSHelper.post(SysParam.getRegions, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					JSONArray js = new JSONArray(jsobj.getString("obj"));
					for(int i = 0; i < js.length(); i++)
					{
						JSONObject job = (JSONObject) js.get(i);
						RegionsInfo ii = new RegionsInfo();
						ii.setCd(job.getString("cd"));
						ii.setNm(job.getString("nm"));
						list.add(ii);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 获取城市
	 */
	public void getRegions2(String parent){
		// Cities are held in a fresh local list per call, so repeated province picks never mix
		// cities from different provinces.
		final List<RegionsInfo> list2 = new ArrayList<>();
		RequestParams rp = new RequestParams();
		rp.put("parent", parent);

		HTTPSHelper.post(SysParam.getRegions, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject jsobj = new JSONObject(json);
					JSONArray js = new JSONArray(jsobj.getString("obj"));
					for(int i = 0; i < js.length(); i++)
					{
						JSONObject job = (JSONObject) js.get(i);
						RegionsInfo ii = new RegionsInfo();
						ii.setCd(job.getString("cd"));
						ii.setNm(job.getString("nm"));
						list2.add(ii);
					}

					// The city dialog is built inside the success callback because its items exist
					// only after the response; on failure the province is shown but no city dialog
					// opens and nothing is saved.
					AlertDialog.Builder singleChoiceDialog2 = new AlertDialog.Builder(ctx);
					singleChoiceDialog2.setTitle("选择城市");
					final String[] citys2 = new String[list2.size()];
					for(int i = 0; i < list2.size(); i++){
						citys2[i] = list2.get(i).getNm();
					}
					singleChoiceDialog2.setItems(citys2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							city = citys2[which];
							cityId = list2.get(which).getCd();

							tv_user_city.setText(city);
							// This single save carries both the new provinceId and the new cityId.
							editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
						}
					});
					singleChoiceDialog2.setCancelable(false);
					singleChoiceDialog2.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}
	/********************** Server select Android Native UI END ***********************/

	/**
	 * 编辑个人信息
	 * @param token
	 */
	public void editUser(String token){
		// Maps the marriage text back to "Y" or "N"; any other text, including empty, sends "".
		String maritalStatus = "";
		if(tv_user_marry.getText().toString().equals("已婚")){
			maritalStatus = "Y";
		}else if(tv_user_marry.getText().toString().equals("未婚")){
			maritalStatus = "N";
		}

		JSONObject jsonObj = new JSONObject();
		ByteArrayEntity entity = null;
		try {
			// The whole profile is sent on every call, mixing view texts for free-text fields with
			// stored codes for the chosen ones.
			jsonObj.put("userId", SPUtil.getLong(SysParam.USERID));
			jsonObj.put("sex", tv_user_sex.getText().toString());
			jsonObj.put("birth", tv_user_birth.getText().toString());
			jsonObj.put("marriage", maritalStatus);
			jsonObj.put("province", provinceId);
			jsonObj.put("city", cityId);
			jsonObj.put("defaultAddr", tv_user_address.getText().toString());
			jsonObj.put("industry", industryId);
			jsonObj.put("position", positionId);
			jsonObj.put("school", schoolId);
			jsonObj.put("headImg", headImgkey);
			jsonObj.put("qq", tv_user_qq.getText().toString());
			jsonObj.put("wechatNo", tv_user_wechat.getText().toString());
			jsonObj.put("aliNo", tv_user_alipay.getText().toString());

			System.out.println(jsonObj.toString());
			// The body is UTF-8 JSON so Chinese text in fields such as the address survives.
			entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		// The handler is given the main looper, so its toasts run on the main thread whichever
		// thread calls editUser, including the upload completion callback.
		HTTPSHelper.post(SysParam.updateUserinfo, token, entity, new AsyncHttpResponseHandler(ctx.getMainLooper()){
			@Override
			public void onSuccess(int arg0, org.apache.http.Header[] arg1, byte[] arg2) {
				Common.showToastLong(Common.getStringById(R.string.sub_success));
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable e) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 9000)
							Common.showToastLong(Common.getStringById(R.string.net9000));//网络异常400
						else if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}
	//监听按下返回键返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the screen; key repeats from holding the button
		// go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edited bitmap is shown at once, before the upload, and the upload starts only when
		// both the bitmap and the file path came back.
		if(resultCode == 101){
			bitmap = data.getParcelableExtra("dataImg");
			String path = data.getStringExtra("path");//图片的存储路径
			if(bitmap != null && path != null){
				iv_user_icon.setImageBitmap(bitmap);//显示图片
				iv_user_icon.invalidate();
				// The key request uses only the file name; the full path is kept for the later
				// upload.
				getImgKey(Common.getFileName(path), path, SPUtil.getString(SysParam.TOKEN));//获取图片的key提交到业务平台
			}
		}
	}

	//30分钟获取一次令牌
	Thread thread = new Thread(new Runnable(){
		@Override
		public void run() {
			while (isRunning){
				// Runs once right after start, then again after each 30-minute sleep; each success
				// replaces oss, so an upload uses whichever client was built last.
				getSTSToken(SPUtil.getString(SysParam.TOKEN));//获取阿里云直传令牌

				try {
					// 1800000 ms = 30 × 60 × 1000, i.e. 30 minutes. An interrupt is only logged;
					// the loop goes on while isRunning is true.
					Thread.sleep(1800000);//30分钟请求一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});
	/**
	 * Set true in onCreate. It is cleared when the STS request returns code 999, where the loop
	 * sees the change after its current sleep, and in onDestroy, which also interrupts the sleep.
	 */
	private boolean isRunning = false;//线程标识，true，表示线程运行，false表示线程停止

	/**
	 * 获取阿里云STS临时访问令牌
	 * @param token
	 */
	public void getSTSToken(String token){
		// Reads the temporary key id, secret, endpoint and security token from the top level of
		// the response and builds the OSS client from them.
		HTTPSHelper.get2(SysParam.stsToken, token, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject data = new JSONObject(new String(responseBody));
					String accessKeyId = data.getString("accessKeyId");
					String accessKeySecret = data.getString("accessKeySecret");
					String endpoint = data.getString("endpoint");
					String securityToken = data.getString("securityToken");

					ClientConfiguration conf = new ClientConfiguration();
					// 5 × 60 × 1000 = 300000 ms, a five-minute limit for both connecting and
					// socket reads.
					conf.setConnectionTimeout(5 * 60 * 1000); // 连接超时
					conf.setSocketTimeout(5 * 60 * 1000); // socket超时
					conf.setMaxConcurrentRequest(5); // 最大并发请求数
					conf.setMaxErrorRetry(2); // 失败后最大重试次数
					OSSLog.enableLog();
					OSSStsTokenCredentialProvider credentialProvider =
							new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret,securityToken);
					// The application context is used so the client does not hold this activity.
					oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
				}catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable arg3) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 205)
							Common.showToastLong(Common.getStringById(R.string.stsToken205));
						else if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							// Clearing the flag ends the loop after its current sleep, and thread
							// is set to null, which onDestroy checks before interrupting.
							isRunning = false;
							thread = null;
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 提交图片信息到业务平台获取阿里云图片的保存路径
	 * @param fileName,图片名称
	 * @param filePath,图片路径
	 */
	public void getImgKey(String fileName, final String filePath, String token){
		// Asks the server where to store the file: the response gives the bucket and object key
		// that the upload and the later editUser call both use.
		RequestParams rp = new RequestParams();
		rp.put("fileName", fileName);
		HTTPSHelper.get(SysParam.uploadPicFileInfor, token, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				try {
					JSONObject data = new JSONObject(new String(responseBody));
					final String bucket = data.getString("bucket");//阿里云存储区域
					if (oss == null) { // 上传凭证尚未取得
						Common.showToastLong(Common.getStringById(R.string.stsToken205));
						return;
					}
					// The key is stored only once a client exists, and the upload runs on a new
					// thread that reads this field, so editUser later sends the same key.
					headImgkey = data.getString("objKey");//阿里云图片的存储路径
					System.out.println("objKey" + headImgkey);

					//耗时操作新建线程完成
					new Thread(new Runnable(){
						@Override
						public void run() {
							asyncPutObjectFromLocalFileIMG(oss, bucket, headImgkey, filePath);
						}
					}).start();
				}catch (JSONException jsone) {
					jsone.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if(statusCode == 400){
					try {
						JSONObject js = new JSONObject(new String(responseBody));
						int code = js.getInt("code");
						if(code == 990)
							Common.showToastLong(Common.getStringById(R.string.token990));
						else if(code == 991)
							Common.showToastLong(Common.getStringById(R.string.token991));
						else if(code == 992)
							Common.showToastLong(Common.getStringById(R.string.token992));
						else if(code == 999){
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(statusCode == 500){
					Common.showToastLong(Common.getStringById(R.string.net500));//网络异常500
				}else {
					Common.showToastLong(Common.getStringById(R.string.notnet));//网络请求异常
				}
			}
		});
	}

	/**
	 * 异步上传图片
	 * @param bucketName,上传bucket名称
	 * @param filePath,文件本地存储路径
	 */
	public void asyncPutObjectFromLocalFileIMG(OSS oss, String bucketName, String objectKey, String filePath) {
		// The upload sends the local file at filePath to bucketName under objectKey; progress is
		// only logged.
		PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

		// 异步上传时可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});

		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The profile is saved only after the upload succeeds, so the server never
				// receives a key whose object was not stored; on failure nothing is saved or
				// shown.
				editUser(SPUtil.getString(SysParam.TOKEN));//编辑用户
				Log.d("PutObject", "UploadSuccess");

				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

}
