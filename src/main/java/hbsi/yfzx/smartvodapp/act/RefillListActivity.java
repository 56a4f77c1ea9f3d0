/*
 * Shows the signed-in user's cash detail records as a list and opens a detail screen when a row is
 * tapped. onCreate prepares the inflater, adapter and an empty list, then calls getRefillDtl with
 * the stored token. The asynchronous response fills that shared list, and only a non-empty result
 * attaches the adapter and click listener. MyAdapter reads the same list for its count, items and
 * row views. Failed responses become toasts, or open the login screen for server code 999.
 */
package hbsi.yfzx.smartvodapp.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.RefillListInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RefillListActivity extends Activity {
	private Context ctx;
	private List<RefillListInfo> list;
	private MyAdapter adapter;
	private ListView listview;
	private LayoutInflater inflater;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refill_list);
		
		// The activity is kept as a Context so the anonymous callbacks below can build the loading
		// dialog and intents with it.
		ctx= this;
		ImmersionBar.with(this).init();   //初始化沉浸式状态栏
		
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new MyAdapter();
		// The list starts empty and only the success callback fills it. The adapter is not
		// attached until then, so creating it first reads nothing early.
		list = new ArrayList<RefillListInfo>();
		
		listview = (ListView) findViewById(R.id.refill_dtl_list);
		
		// The token comes from shared preferences and is passed with the request instead of as a
		// form parameter.
		String token = SPUtil.getString(SysParam.TOKEN);
		getRefillDtl(token);
		
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		
		TextView txv = (TextView) findViewById(R.id.clude_title);
		txv.setText(R.string.show_list);
		
	}
	
	/**
	 * Shows a loading dialog, then posts the stored user id with the token. On success each
	 * element of the response's "obj" array becomes a RefillListInfo appended to list. The list is
	 * not cleared first, so each call adds to what is already there.
	 */
	public void getRefillDtl(String token) {
		Common.Loading(ctx, Common.getStringById(R.string.loading));
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		HTTPSHelper.post(SysParam.getUserCashDetail,token, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// The dialog is dismissed before parsing, so a parse failure below does not leave
				// it on screen.
				Common.cancelLoading();
				String data = new String(body);
				try {
					JSONObject json = new JSONObject(data);
					// "obj" is read as text and parsed a second time as a JSON array.
					String obj = json.getString("obj");
					JSONArray array = new JSONArray(obj);
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject refill_json = (JSONObject) array.get(i);
						RefillListInfo refill = new RefillListInfo();
						// Every key is required, because getString, getInt and getDouble throw
						// when a key is absent. That jumps to the catch below, so this response
						// never sets the adapter, even for rows already added.
						refill.setSerialNumberStr(refill_json.getString("serialNumber"));
						refill.setCoinPoints(refill_json.getInt("coinPoints"));
						refill.setAmountOfMoney(refill_json.getDouble("amountOfMoney"));
						refill.setIncomeType(refill_json.getString("incomeType"));
						refill.setMonthCount(refill_json.getInt("monthCount"));
						refill.setCoefficient(refill_json.getInt("coefficient"));
						refill.setStatus(refill_json.getString("status"));
						refill.setTradingDate(refill_json.getString("tradingDate"));
						refill.setPayoutDate(refill_json.getString("payoutDate"));
						refill.setRemarks(refill_json.getString("remarks"));
						list.add(refill);
					}
					// The adapter and click handler are attached only when at least one row
					// parsed. Otherwise a toast says there is no withdrawal information.
					if (list.size() > 0) {
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								 RefillListInfo refill = list.get(position);
								 Intent intent = new Intent(ctx, RefillDtlActivity.class);
								 // putExtra takes the object only as Serializable or Parcelable,
								 // so RefillListInfo must stay one of those for RefillDtlActivity
								 // to receive it.
								 intent.putExtra("refill", refill);
								 startActivity(intent);
							}
						});
					} else {
						Common.showToast(
								"没有提现信息！", true);
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A 400 status carries a JSON body whose "code" picks the message: 9000, 990, 991 and
			// 992 show their string resources, and 999 opens LoginActivity without finishing this
			// screen. Any other code shows nothing. A 500 status and every other status each show
			// one fixed message.
			@Override
			public void onFailure(int stateCode, Header[] headers, byte[] body,
					Throwable error) {
				Common.cancelLoading();
				if (stateCode == 400) {
					try {
						JSONObject obj = new JSONObject(new String(body));
						int code = obj.getInt("code");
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
					
				} else if (stateCode == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}
	
	/**
	 * Holds a row's three TextViews as the view's tag, so a recycled row can skip findViewById.
	 */
	public final class ViewCache {
		public TextView no;
		public TextView time;
		public TextView gold;
	}
	
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView no = null;
			TextView time = null;
			TextView gold = null;
			RefillListInfo info = null;
			if (convertView == null) {
				//取得设定在layout里的元件
				convertView = inflater.inflate(R.layout.item_refill_list, null);
				no = (TextView)convertView.findViewById(R.id.tv_refillNo);
				time = (TextView)convertView.findViewById(R.id.tv_refillTime);
				gold = (TextView)convertView.findViewById(R.id.tv_refillGold);
				
				
				
				ViewCache cache = new ViewCache();
				cache.no = no;
				cache.time = time;
				cache.gold = gold;
				
				convertView.setTag(cache);
			} else {
				//直接取得cache里的元件
				ViewCache cache = (ViewCache)convertView.getTag();
				no = cache.no;
				time = cache.time;
				gold = cache.gold;
				
			}
			
			//取得要显示的数据資訊 
			info = list.get(position);
			//给各个元件赋值
			no.setText(info.getSerialNumberStr());
			String status = info.getStatus();
			// Status "01" appends a pending label to the trading date, "02" a success label and
			// "03" a failure label. Any other status sets no text on time.
			if (status.equals("01")) {
				time.setText(info.getTradingDate() + "(申请中)");
			} else if (status.equals("02")) {
				time.setText(info.getTradingDate() + "（成功）");
			} else if (status.equals("03")) {
				time.setText(info.getTradingDate() + "（失败）");
			}
			
			
			// Coin points are shown with a plus sign, for example 50 shows as "+50".
			gold.setText("+" + info.getCoinPoints());
			
			return convertView;
		}
		
	}

}
