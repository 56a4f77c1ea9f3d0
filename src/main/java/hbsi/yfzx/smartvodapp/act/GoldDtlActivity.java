/*
 * Loads the signed-in user's coin transaction history from SysParam.getBillDetail and shows it as
 * a list. onCreate prepares the inflater, an empty list and the adapter, then starts getBillDtl.
 * The response handler fills the list with BillInfo objects and attaches the adapter only when at
 * least one row was parsed. MyAdapter reads that shared list and turns each record's type and
 * incomeType pair into a title and a signed amount, reusing row views through ViewCache. Failures
 * are reported with the same status and code handling used by the other coin screens.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.BillInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云豆收支明细
 */
public class GoldDtlActivity extends Activity{
	/**
	 * Kept so the anonymous response handler can build an Intent, because inside the handler this
	 * refers to the handler, not the activity.
	 */
	private Context ctx;
	private ListView listview;
	/**
	 * Filled only by getBillDtl's success handler. MyAdapter reads it directly, so it must exist
	 * before the adapter is attached, which onCreate ensures by creating it before the request
	 * starts.
	 */
	private List<BillInfo> list;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_dtl);
		ctx = this;
		setTabBarTitle();
		// Created once so getView can inflate rows without looking up the service each time.
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		adapter = new MyAdapter();
		list = new ArrayList<BillInfo>();
		
		listview = (ListView) findViewById(R.id.listview_dtl);

		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.clude_title);
		tv_title.setText("收支明细");
		getBillDtl(SPUtil.getString(SysParam.TOKEN));
	}

	private void setTabBarTitle(){
		ImmersionBar.with(this).init();
	}
	
	/**
	 * Sends only the stored user id. Rows are appended to list without clearing it, so each call
	 * adds to whatever earlier calls loaded.
	 */
	public void getBillDtl(final String token){
		Common.Loading(GoldDtlActivity.this, Common.getStringById(R.string.loading));
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", SPUtil.getLong(SysParam.USERID));
		HTTPSHelper.post(SysParam.getBillDetail, token, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.cancelLoading();
				String string = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(string);
					// obj is read as a string and parsed again, which works whether the server
					// sends it as a JSON array or as a string holding one.
					String objStr = json.getString("obj");
					JSONArray jsonArray = new JSONArray(objStr);
					// Every field is read with a strict getter, so one missing or mistyped field
					// in any row throws. That skips the rest of the loop and leaves the adapter
					// unset, even if earlier rows were already added.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						BillInfo billInfo = new BillInfo();
						billInfo.setSerialNumber(jsonObject.getInt("serialNumber"));
						billInfo.setTradingDate(jsonObject.getString("tradingDate"));
						billInfo.setCoinPoints(jsonObject.getInt("coinPoints"));
						billInfo.setIncomeType(jsonObject.getString("incomeType"));
						billInfo.setValidateCode(jsonObject.getString("validateCode"));
						billInfo.setDate1(jsonObject.getString("date1"));
						billInfo.setDate2(jsonObject.getString("date2"));
						billInfo.setType(jsonObject.getString("type"));
						list.add(billInfo);
					}
					// An empty obj array gives the no-bills toast and leaves the list view without
					// an adapter.
					if (list.size()>0) {
						listview.setAdapter(adapter);
					} else {
						Common.showToast("没有账单信息！", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Common.cancelLoading();
				// Only a 400 response is read for a server code. Codes 9000, 990, 991 and 992 each
				// pick a string resource, 999 opens LoginActivity, and any other code or an
				// unparsable body shows nothing.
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
	
	
	/**
	 * Index-based adapter over list; getItemId returns the position, so ids follow row order
	 * rather than any BillInfo field.
	 */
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
			
			TextView title;
			TextView time;
			TextView points;
			
			// A new row is inflated and its three TextViews are stored in a ViewCache tag. A
			// recycled row gets them back from the tag instead of searching the view tree again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_wallert_dtl, null);	
				title = (TextView) convertView.findViewById(R.id.tv_billTitle);
				time = (TextView) convertView.findViewById(R.id.tv_billTime);
				points = (TextView) convertView.findViewById(R.id.tv_billPonits);
				ViewCache viewCache = new ViewCache();
				viewCache.title = title;
				viewCache.time = time;
				viewCache.points = points;
				convertView.setTag(viewCache);
			}else {
				ViewCache viewCache = (ViewCache) convertView.getTag();
				title = viewCache.title;
				time = viewCache.time;
				points = viewCache.points;
			}
			
			BillInfo billInfo = list.get(position);
			String type = billInfo.getType();
			String inComeid = billInfo.getIncomeType();
			
			// type 01 入账,02 出账 ; inComeId 01 充值，02 推荐奖励，03 观看广告奖励，04 提成，05 受让。06转存奖励，07充值奖励,08被推荐人充值，,09转账汇款
			// type= 01时,入账,正值
			// type= 02时,出账 inComeId 01 提现，02 播放广告，03 转让，04 转让服务费，05 提现服务费，06 广告投放服务费，07 转存,负值
			if (type.equals("01")&&inComeid.equals("01")) {
				title.setText("充值");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("02")) {
				title.setText("推荐奖励");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("03")) {
				title.setText("观看广告奖励");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("04")) {
				title.setText("提成");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("05")) {
				title.setText("受让");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("06")) {
				title.setText("转存奖励");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("07")) {
				title.setText("充值奖励");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("08")) {
				title.setText("被推荐人充值奖励");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("01")&&inComeid.equals("09")) {
				title.setText("转账汇款");
				points.setText("+"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("01")) {
				title.setText("提现");
				points.setText("-"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("02")) {
				title.setText("播放广告");
				points.setText("-"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("03")) {
				title.setText("转让");
				points.setText("-"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("04")) {
				title.setText("转让金币服务费");
				points.setText("-"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("05")) {
				title.setText("提现服务费");
				points.setText("-"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("06")) {
				title.setText("广告投放服务费");
				points.setText("-"+billInfo.getCoinPoints());
			}else if (type.equals("02")&&inComeid.equals("07")) {
				title.setText("转存");
				points.setText("-"+billInfo.getCoinPoints());
			}
			
			// The trading date is shown exactly as the server sent it, with no reformatting.
			time.setText(billInfo.getTradingDate());
			
			return convertView;
		}	
	}
	
	/**
	 * Holder stored as a row's tag so getView can reach that row's labels when the row is reused.
	 */
	public final class ViewCache{
		public TextView title;
		public TextView time;
		public TextView points;
	}
}
