/*
 * Lists the users the current user has recommended, fetched once when the screen is created. The
 * stored user id and token are posted over HTTPS. The response's "obj" field holds a JSON array
 * that is parsed into RecommendInfo entries in the shared list. MyAdapter renders each entry as a
 * name, a registration date and a fixed "+10". Failure statuses and server error codes are mapped
 * to string-resource toasts, or to LoginActivity when the token has expired.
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
import hbsi.yfzx.smartvodapp.vod.model.RecommendInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的推荐
 * 
 */
public class RecommendActivity extends Activity {
	private ListView listview;

	/**渲染布局管理器*/
	private LayoutInflater inflater;

	private MyAdapter adapter;
	private List<RecommendInfo> list;
	/**
	 * The activity itself, used for the inflater lookup and for Intents built inside the HTTP
	 * handler.
	 */
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		ctx = this;

		setTabBarTitle();

		// Creating the adapter before the list is harmless, because getCount is only called after
		// the adapter is attached on success.
		adapter = new MyAdapter();
		list = new ArrayList<RecommendInfo>();

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listview = (ListView) findViewById(R.id.lv_tuijian);

		//隐藏头部组件
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.clude_title)).setText("我的推荐");

		//获取推荐人列表
		this.getRecommend(SPUtil.getString(SysParam.TOKEN));
	}

	private void setTabBarTitle() {
		ImmersionBar.with(this).init();
	}

	/**
	 * 获取推荐人记录
	 * 
	 */
	public void getRecommend(String token) {
		RequestParams params = new RequestParams();
		// The user id comes from stored preferences as a long and is sent as a form parameter.
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		HTTPSHelper.post(SysParam.getMyRecommands, token, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);

				try {
					//转化成json对象
					JSONObject jsonObj = new JSONObject(res);

					//获取返回对象
					String obj = jsonObj.getString("obj");
					// JSONObject.getString turns an array value into its text, so "obj" parses
					// here whether the server sends a real array or a string that holds one.
					JSONArray jsonArray = new JSONArray(obj);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);

						RecommendInfo info = new RecommendInfo();
						// A missing key throws and is only printed by the catch below; the adapter
						// is then never attached, so nothing is shown.
						info.setUserName(json.getString("userName"));//推荐人名称
						info.setMobile(json.getString("mobile"));//推荐人手机号
						info.setRegisterDate(json.getString("registerDate"));//注册时间

						list.add(info);
					}

					if (list.size() > 0) {
						//有记录
						adapter = new MyAdapter();
						// A new adapter instance makes the ListView read the list that was just
						// filled.
						listview.setAdapter(adapter);
					} else {
						//无记录
						Common.showToast("暂无推荐人！", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On 400, code 9000 and codes 990, 991 and 992 map to their own string resources,
				// and 999 opens login. Any other code, or a body that cannot be parsed, shows
				// nothing.
				if (arg0 == 400) {
					try {
						JSONObject json = new JSONObject(new String(arg2));
						int errNo = json.getInt("code");

						if (errNo == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (errNo == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (errNo == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (errNo == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (errNo == 999) { //token失效，需要重新登陆
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (arg0 == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					// Every status other than 400 or 500 gets the no-network message.
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}

		});
	}

	/**
	 * 列表适配器
	 * 
	 *
	 */
	class MyAdapter extends BaseAdapter {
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

			ViewCache viewCache;
			TextView title;
			TextView time;
			TextView points;

			// Row views are cached in a ViewCache tag on first inflation and reused when the row
			// is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_recommend, null);

				title = convertView.findViewById(R.id.tv_tuijianName);
				time = convertView.findViewById(R.id.tv_tuijianTime);
				points = convertView.findViewById(R.id.tv_tuijianMoney);

				viewCache = new ViewCache();
				viewCache.title = title;
				viewCache.time = time;
				viewCache.points = points;

				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
				title = viewCache.title;
				time = viewCache.time;
				points = viewCache.points;
			}

			RecommendInfo info = list.get(position);

			// When the user name is the same as the mobile number, the display text is passed
			// through Common.settingPhone; otherwise the name is shown as is.
			if (info.getUserName().equals(info.getMobile())) {
				title.setText(Common.settingPhone(info.getUserName()));
			} else {
				title.setText(info.getUserName());
			}
			time.setText(info.getRegisterDate());
			// The points column is always "+10" and is not read from the entry.
			points.setText("+10");

			return convertView;
		}

	}

	/**
	 * 缓存
	 * 
	 *
	 */
	public final class ViewCache{
		public TextView title;//名称
		public TextView time;//时间
		public TextView points;//点数
	}

}
