/*
 * Lets the user schedule a paid push of one video: it shows the video name, start and end times, a
 * view count and gold per view, and derives the total gold and a service fee from them. onCreate
 * fills the form and asks the server for the fee rate. The four picker handlers edit two shared
 * Calendar fields, c1 for the start and c2 for the end. checkInput recomputes the totals whenever
 * either number changes, and again when the rate arrives. putOnclick checks the same number rules,
 * disables the button and hands the form text to myPut, which posts it as JSON and closes the
 * screen on success.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.VideoInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class PutVideoActivity extends Activity {
	private Context ctx;
	private EditText et_vodName,et_startDt,et_endDt,et_putCount,et_putGold,et_putAllCounts,et_putMoney;
	private Button btn_push;
	/**
	 * Set from the "vodInfo" extra; stays 0 when that extra is absent, and 0 is then sent as
	 * mediaId.
	 */
	private long mediaId;
	//服务费率
	double putService;
	/**
	 * These targeting values start empty or 0 and are sent unchanged by myPut as province, city,
	 * industry, position, user type, school, store type, sex and the two age bounds.
	 */
	private String cdPro="";
	private String cdCity="";
	private String cdIndu="";
	private String cdPosi="";
	private String cdType="";
	private String cdGood="";
	private String cdSchool="";
	private String cdSex="";
	private int cdAge1=0;
	private int cdAge2=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_video);
		ctx = this;
		ImmersionBar.with(this).init();
		
		et_vodName = (EditText) findViewById(R.id.et_vodName);
		et_startDt = (EditText) findViewById(R.id.et_startDt);
		et_endDt = (EditText) findViewById(R.id.et_endDt);
		et_putCount = (EditText) findViewById(R.id.et_putCount);
		et_putGold = (EditText) findViewById(R.id.et_putGold);
		et_putAllCounts = (EditText) findViewById(R.id.et_putAllCounts);
		et_putMoney = (EditText) findViewById(R.id.et_putMoney);
		btn_push = (Button) findViewById(R.id.btn_push);
		
		((TextView)findViewById(R.id.clude_title)).setText("投放视频");
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		
		// getSerializableExtra returns null when the launching Intent carries no "vodInfo", so the
		// name field stays empty in that case.
		VideoInfo videoInfo = (VideoInfo) getIntent().getSerializableExtra("vodInfo");
		if(videoInfo!=null){
			mediaId = videoInfo.getMediaId();
			et_vodName.setText(videoInfo.getMediaName());
		}
		// The rate request runs asynchronously, so the lines below execute before putService is
		// known.
		getPutVideoService();
		// c1 and c2 are field initializers, so they already hold the moment the activity was
		// built. The default start is that moment, and the default end is 15 days later: built on
		// 2024-03-01 10:00:00, the end shows 2024-03-16 10:00:00.
		et_startDt.setText(Common.dateTimeFormat(c1.getTime(), "yyyy-MM-dd HH:mm:ss"));
		c2.add(Calendar.DATE,15);
		et_endDt.setText(Common.dateTimeFormat(c2.getTime(), "yyyy-MM-dd HH:mm:ss"));
		
		// Both number fields call checkInput after every edit, so the two derived fields track
		// each keystroke.
		et_putCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {  
            	checkInput();
        		
            }});
		
		et_putGold.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	checkInput();
            }});
	}
	
	/**
     * 选择开始日期事件
     * @param v
     */
    public void startDateOnclick(View v) {
    	DatePickerDialog dateDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				// set(year, month, day) keeps c1's existing hour, minute and second, so a past
				// time of day can survive a date change.
				c1.set(year, monthOfYear, dayOfMonth);
				String startDt = Common.dateTimeFormat(c1.getTime(), "yyyy-MM-dd HH:mm:ss");
				String currentTime = Common.getCurrentTime();
				// A start that Common.timeCompare ranks as 1 against now is accepted as is. The
				// end field is cleared so that the end has to be picked again against the new
				// start.
				if(Common.timeCompare(startDt, currentTime)==1){
					et_startDt.setText(Common.dateTimeFormat(c1.getTime(), "yyyy-MM-dd HH:mm:ss"));
					et_endDt.setText("");
				}else{
					String[] s = startDt.split(" ");
					String[] c = currentTime.split(" ");
					// When the picked day is today but its kept time has already passed, the
					// current time string replaces it, so a start of today is never earlier than
					// now.
					if(s[0].equals(c[0])){
						et_startDt.setText(currentTime);
						et_endDt.setText("");
					}else{
						Common.showToast("只能选择未来日期！",true);
					}
				}
			}},c1.get(Calendar.YEAR),c1.get(Calendar.MONTH),c1.get(Calendar.DATE));
    	dateDialog.show();
    }
    
    /**
     * 选择开始时间事件
     * @param v
     */
	public void startTimeOnclick(View v){
		TimePickerDialog timeDialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				view.setIs24HourView(true);
				// Seconds are reset to 0, so a start picked in the current minute can compare
				// below the current time and fall through to the same-day check.
				c1.set(c1.get(Calendar.YEAR),c1.get(Calendar.MONTH),c1.get(Calendar.DATE),hourOfDay,minute,0);
				String startDt = Common.dateTimeFormat(c1.getTime(), "yyyy-MM-dd HH:mm:ss");
				String currentTime = Common.getCurrentTime();
				if(Common.timeCompare(startDt, currentTime)==1){
					et_startDt.setText(startDt);
					et_endDt.setText("");
				}else{
					String[] s = startDt.split(" ");
					String[] c = currentTime.split(" ");
					if(s[0].equals(c[0])){
						// time is today with the picked hour and minute, keeping the seconds and
						// milliseconds of its own creation. Because it is created after cur,
						// picking the current minute still passes the <= check: at 14:20:30,
						// picking 14:20 is accepted.
						Date cur = new Date();
						Date time = new Date();
						time.setHours(hourOfDay);
						time.setMinutes(minute);
						if(cur.getTime()<=time.getTime()){
							et_startDt.setText(Common.dateTimeFormat(c1.getTime(), "yyyy-MM-dd HH:mm:ss"));
							et_endDt.setText("");
						}else{
							Common.showToast("只能选择未来时间！",true);
						}
					}else{
						Common.showToast("只能选择未来日期！",true);
					}
				}
			}
		},c1.get(Calendar.HOUR_OF_DAY),c1.get(Calendar.MINUTE),true);
		
		timeDialog.show();
    }
    
    /**
     * 选择结束日期事件
     * @param v
     */
	public void endDateOnclick(View v) {
		DatePickerDialog dateDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			// As with the start, only the date parts of c2 change, and its time of day is kept.
			c2.set(year, monthOfYear, dayOfMonth);
			String endDt = Common.dateTimeFormat(c2.getTime(), "yyyy-MM-dd HH:mm:ss");
			String currentTime = Common.getCurrentTime();
			if(Common.timeCompare(endDt, currentTime)==1){
				et_endDt.setText(Common.dateTimeFormat(c2.getTime(), "yyyy-MM-dd HH:mm:ss"));
			}else{
				String[] e = endDt.split(" ");
				String[] c = currentTime.split(" ");
				// An end dated today whose kept time has passed becomes the current time string.
				if(e[0].equals(c[0])){
					et_endDt.setText(currentTime);
				}else{
					Common.showToast("只能选择未来日期！",true);
				}
			}
			
		}},c2.get(Calendar.YEAR),c2.get(Calendar.MONTH),c2.get(Calendar.DATE));
		dateDialog.show();
	}
	
    /**
     * 选择结束时间事件
     * @param v
     */
	public void endTimeOnclick(View v){
		TimePickerDialog timeDialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The end time is rebuilt on c2's current date with seconds cleared.
				c2.set(c2.get(Calendar.YEAR),c2.get(Calendar.MONTH),c2.get(Calendar.DATE),hourOfDay,minute,0);
				String endDt = Common.dateTimeFormat(c2.getTime(), "yyyy-MM-dd HH:mm:ss");
				String currentTime = Common.getCurrentTime();
				if(Common.timeCompare(endDt, currentTime)==1){
					et_endDt.setText(endDt);
				}else{
					String[] e = endDt.split(" ");
					String[] c = currentTime.split(" ");
					if(e[0].equals(c[0])){
						Date cur = new Date();
						Date time = new Date();
						time.setHours(hourOfDay);
						time.setMinutes(minute);
						if(cur.getTime()<=time.getTime()){
							// A same-day end is moved 30 minutes past the picked time. Date
							// normalizes minute overflow, so picking 23:45 shows 00:15 of the next
							// day.
							time.setMinutes(minute+30);
							et_endDt.setText(Common.dateTimeFormat(time, "yyyy-MM-dd HH:mm:ss"));
						}else{
							Common.showToast("只能选择未来时间！",true);
						}
					}else{
						Common.showToast("只能选择未来日期！",true);
					}
				}
				
			}
		},c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE),true);
		timeDialog.show();
	}
	
	
	/**
	 * Shared by the start handlers (c1) and end handlers (c2), and also by onCreate for the
	 * default values.
	 */
	Calendar c1 = Calendar.getInstance(); // 当前日期
	Calendar c2 = Calendar.getInstance(); // 当前日期
	
	int flag = 0;
	/**
	 * It fills the total gold and the fee only for a count that is a positive multiple of 100 and
	 * gold from 1 to 50. An empty count or gold clears both results. Any other invalid entry
	 * returns early and leaves the previous results on screen, so "250" keeps whatever "200"
	 * produced.
	 */
	public void checkInput(){
		String putCount = et_putCount.getText().toString().trim();
		String putGold = et_putGold.getText().toString().trim();
		if(putCount==null||"".equals(putCount)){
			et_putAllCounts.setText("");
			et_putMoney.setText("");
		}else{
			
			int counts;
			try {
				counts = Integer.parseInt(putCount);
			} catch (NumberFormatException e) {
				return; // 超出int范围，与不合规的数量一样不计算
			}
			// With 300 the check passes (300 % 100 == 0). With 150 or 50 it returns silently, so
			// no message is shown while the user is still typing.
			if(counts<100||(counts%100)!=0){
				return ;
			}else{
				if(putGold==null||"".equals(putGold)){
					et_putAllCounts.setText("");
					et_putMoney.setText("");
				}else{
					int gold;
					try {
						gold = Integer.parseInt(putGold);
					} catch (NumberFormatException e) {
						// A parse failure here means the text is too large for an int, since the
						// input is digits, so it is reported as more than 50.
						Common.showToast("悬赏金币超过50！",true);
						return ;
					}
					if(gold<1){
						Common.showToast("悬赏金币需大于0！",true);
						return ;
					}
					if(gold>50){
						Common.showToast("悬赏金币超过50！",true);
						return ;
					}
					if(counts==0||gold==0){
						return ;
					}
					// The cast to long comes before the multiply. A count near Integer.MAX_VALUE
					// times 50 would overflow int, but it fits in a long.
					long putAllGold = (long) counts*gold;
					
					et_putAllCounts.setText(putAllGold+"");
					// The fee is truncated toward zero: 300 views at 5 gold give 1500, and a rate
					// of 0.1 gives 150. Until the rate request succeeds, putService is 0 and the
					// fee shows 0; its answer computes the fee again.
					long putMoney = (long) (putAllGold*putService);
					et_putMoney.setText(""+putMoney);
				}
				
			}
		}
	}
	//获取投放视频金币比率
	public void getPutVideoService() {
		// The rate request carries no parameters; the rate is read from the "obj" field of the
		// JSON reply.
		RequestParams params = new RequestParams();
		HTTPSHelper.post(SysParam.getDeliveryRadio, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {
					JSONObject json = new JSONObject(response);
					putService = json.getDouble("obj");
					checkInput(); // 比率到达前已填写的数量和金币，重新计算服务费
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				// Only a 400 reply is parsed for a "code". Each known code shows its string
				// resource, 999 opens LoginActivity, and any other code shows nothing. Status 500
				// and every other failure status each show a fixed network message.
				if (statusCode == 400) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						int code = json.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							Intent intent = new Intent(ctx,LoginActivity.class);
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
	
	/**
	 * The count and gold rules mirror checkInput but report every failure with a toast. The dates
	 * and the fee are sent as the fields show them and are not checked here.
	 */
	public void putOnclick(View v){
		String startDate = et_startDt.getText().toString().trim();
		String endDate = et_endDt.getText().toString().trim();
		String totalCount = et_putCount.getText().toString().trim();
		String points = et_putGold.getText().toString().trim();
		String servicePay = et_putMoney.getText().toString().trim();
		if(totalCount==null||"".equals(totalCount)){
			Common.showToast("投放数量为空！",true);
			return ;
		}
		int tCount;
		try {
			// An integer overflow on parsing is shown as a count that is too large, just as an
			// overflowing gold value is shown as more than 50.
			tCount = Integer.parseInt(totalCount);
		} catch (NumberFormatException e) {
			Common.showToast("投放数量过大！",true);
			return ;
		}
		if(tCount<100||(tCount%100)!=0){
			Common.showToast("投放数量必须是100的整数倍！",true);
			return ;
		}
		if(points==null||"".equals(points)){
			Common.showToast("悬赏金币为空！",true);
			return ;
		}
		int pts;
		try {
			pts = Integer.parseInt(points);
		} catch (NumberFormatException e) {
			Common.showToast("悬赏金币大于50！",true);
			return ;
		}
		if(pts<1){
			Common.showToast("悬赏金币小于1！",true);
			return ;
		}
		if(pts>50){
			Common.showToast("悬赏金币大于50！",true);
			return ;
		}
		// The button is greyed and made unclickable before the request, so a second tap cannot
		// post twice. Only myPut's failure handler enables it again, and success closes the
		// activity.
		btn_push.setBackgroundResource(R.drawable.button_gray);
		btn_push.setClickable(false);		
		// The token comes from SPUtil storage and is passed separately from the JSON body.
		myPut(startDate,endDate,totalCount,points,servicePay,SPUtil.getString(SysParam.TOKEN));
	}
	
	public void myPut(String startDate,String endDate,String totalCount,String points,String servicePay,String token) {
		JSONObject json = new JSONObject();
		ByteArrayEntity entity = null;
		try {
			json.put("userId", SPUtil.getLong(SysParam.USERID));
			json.put("mediaId", mediaId);
			json.put("startDate", startDate);
			json.put("endDate", endDate);
			// totalCount, points and servicePay are put as the strings read from the form, not as
			// numbers, while userId and mediaId are put as longs.
			json.put("totalCount", totalCount);
			json.put("points", points);
			json.put("servicePay", servicePay);
			
			json.put("province",cdPro);//推送区域
			json.put("city", cdCity);
			json.put("industry", cdIndu);
			json.put("position", cdPosi);
			json.put("userType", cdType);
			json.put("school", cdSchool);
			json.put("age1", cdAge1);//年龄范围
			json.put("age2", cdAge2);
			json.put("storeType", cdGood);
			json.put("sex", cdSex);
			System.out.println(json.toString());
			// The body is the JSON text encoded as UTF-8 bytes, with a JSON content type set on
			// the entity.
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HTTPSHelper.post(SysParam.delivery, token, entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// On success a toast is shown and finish() returns to the previous screen. The
				// button is left disabled because the activity is closing.
				Common.showToastLong(Common.getStringById(R.string.myputSuccess));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				// The button is restored before the error is examined, so the user can retry after
				// any failure.
				btn_push.setBackgroundResource(R.drawable.button_blue);
				btn_push.setClickable(true);
				// This uses the same status and code mapping as the rate request, and adds three
				// codes that show their own string resources.
				if (statusCode == 400) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						int code = json.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (code == 302) {
							Common.showToastLong(Common.getStringById(R.string.put302));
						} else if (code == 303) {
							Common.showToastLong(Common.getStringById(R.string.put303));
						} else if (code == 304) {
							Common.showToastLong(Common.getStringById(R.string.put304));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							Intent intent = new Intent(ctx,LoginActivity.class);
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
	
}
