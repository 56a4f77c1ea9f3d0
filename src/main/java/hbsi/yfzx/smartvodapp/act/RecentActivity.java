/*
 * Shows the user's recently played videos and opens the player when one is tapped. Each time the
 * screen resumes, it reads the stored token and starts an HTTPS GET. On success, the JSON array in
 * the response is parsed into VideoInfo objects held in the shared list. A fresh adapter is then
 * attached and renders each entry from that list, with cover, title, points and size. The failure
 * handler turns HTTP status and server error codes into toasts, or into a jump to LoginActivity
 * when the token has expired.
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
import com.loopj.android.image.SmartImageView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.VideoInfo;
import hbsi.yfzx.smartvodapp.vod.video.PlayerActivity;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近访问
 * 
 */
public class RecentActivity extends Activity {
	private ListView listview;
	private RecentListAdapter adapter;
	private List<VideoInfo> list;
	/**
	 * Scratch holder reused while parsing; each array element gets a new VideoInfo, so the entries
	 * added to the list are distinct objects.
	 */
	private VideoInfo vi;

	/**渲染布局管理器*/
	private LayoutInflater inflater;

	/**
	 * The activity itself, kept so the anonymous HTTP handler can build Intents and loading
	 * dialogs.
	 */
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent);

		ctx = this;
		
		setTabBarTitle();

		//隐藏头部组件
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);

		((TextView) findViewById(R.id.clude_title)).setText("最近播放");

		// The one data source read by the adapter, the click listener and the parser; the adapter
		// holds no copy of its own.
		list = new ArrayList<VideoInfo>();

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built before any data exists, so it reports zero rows until the list is filled.
		adapter = new RecentListAdapter();

		listview = (ListView) findViewById(R.id.lv_recent);

	}

	private void setTabBarTitle() {
		ImmersionBar.with(this).init();
	}

	/**
	 * Empties the list and reattaches the adapter, so the old rows disappear before a new request
	 * starts.
	 */
	private void clearData() {
		list.clear();

		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);
	}

	/**
	 * 获取最近访问记录
	 * 
	 * @param token
	 */
	public void getRecentList(String token) {
		this.clearData();

		// Both onSuccess and onFailure cancel this dialog first, so it is dismissed whether the
		// request or the parsing fails.
		Common.Loading(ctx, Common.getStringById(R.string.loading));

		HTTPSHelper.get(SysParam.recentPlayedMediaList, token, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				Common.cancelLoading();

				// The body is decoded with the platform default charset.
				String res = new String(arg2);

				try {
					// The response must be a top-level JSON array; a wrapped object throws here
					// and ends in the net500 toast.
					JSONArray jsonArr = new JSONArray(res);
					list.clear(); // 先后到达的多个应答只保留最后一个

					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArr.get(i);

						// A missing or mistyped key throws a JSONException. The catch below logs it
						// and shows the server-error toast; the rest of the array and the list setup
						// are skipped.
						vi = new VideoInfo();
						vi.setDeliveryId(jsonObj.getLong("deliveryId"));//播放ID
						vi.setMediaId(jsonObj.getLong("mediaId"));//媒资ID
						vi.setFileKey(jsonObj.getString("fileKey"));//媒资编码
						vi.setMediaName(jsonObj.getString("mediaName"));//媒资名称
						vi.setMediaUrl(jsonObj.getString("mediaUrl"));//媒资URL
						vi.setCover(jsonObj.getString("cover"));//封面URL
						vi.setUrl(jsonObj.getString("url"));//播放路径
						vi.setSize(jsonObj.getDouble("size"));//文件大小
						vi.setPeriods(jsonObj.getInt("periods"));//播放集数
						vi.setPoints(jsonObj.getInt("points"));//点数

						list.add(vi);
					}

					if (list.size() > 0) { //视频有数据

						// A new adapter instance replaces the one attached by clearData, which
						// forces the ListView to rebuild all rows from the filled list.
						adapter = new RecentListAdapter();
						listview.setAdapter(adapter);

						//列表视频的监听
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								// The row position indexes the list directly, because the adapter
								// maps position to list index one to one.
								VideoInfo vi = list.get(position);

								RecentActivity.this.startPlayer(vi);
							}
						});
					} else {

						// An empty array is a valid response and only shows this toast.
						Common.showToast("没有 播放记录！", true);
					}

				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					Common.showToastLong(Common.getStringById(R.string.net500));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				Common.cancelLoading();

				// A 400 body must be JSON with "code" and "message". Code 9000 toasts every string
				// in "detailMessage", 999 opens the login screen, and any other code toasts
				// "message". If the body cannot be parsed, the stack trace is printed and no toast
				// is shown.
				if (arg0 == 400) {
					try {
						JSONObject json = new JSONObject(new String(arg2));
						int errNo = json.getInt("code");
						String errMsg = json.getString("message");

						if (errNo == 9000) {
							JSONArray jsonArr = json.getJSONArray("detailMessage");
							for (int i = 0; i < jsonArr.length(); i++) {
								Common.showToastLong(jsonArr.getString(i));
							}
						} else {
							if (errNo == 999) { //token失效，需要重新登陆
								Intent intent = new Intent(ctx, LoginActivity.class);
								startActivity(intent);
							} else {
								Common.showToastLong(errMsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (arg0 == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					// Every status other than 400 or 500 falls through to the no-network message.
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}

	/**
	 * 提取播放地址播放视频
	 * @param vi
	 */
	private void startPlayer(VideoInfo vi) {

		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The title matches the list row; for example, mediaName "News" with periods 3 gives
		// "News-第3期".
		b.putString("TITLE", vi.getMediaName() + "-第" + vi.getPeriods() + "期");
		// URI carries mediaUrl and jumpUrl carries url; decode_type 1 and tag 0 are fixed values
		// for every launch.
		b.putString("URI", vi.getMediaUrl());
		b.putString("jumpUrl", vi.getUrl());
		b.putInt("decode_type", 1);
		b.putLong("deliveryId", vi.getDeliveryId());
		b.putLong("mediaId", vi.getMediaId());
		b.putInt("tag", 0);
		intent.putExtras(b);
		intent.setClass(this, PlayerActivity.class);
		this.startActivity(intent);

	}

	/**
	 * 最近访问列表适配器
	 * 
	 *
	 */
	class RecentListAdapter extends BaseAdapter {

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
			SmartImageView mivAdCover;
			TextView tvAdName;
			TextView tvAdSize;
			TextView tvAdPoints;

			VideoInfo vi = list.get(position);

			// On the first inflation, the four child views are stored in a ViewCache tag; recycled
			// rows read them back instead of calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_recent, null);

				mivAdCover = convertView.findViewById(R.id.ivAdCover);
				tvAdName = convertView.findViewById(R.id.tvAdName);
				tvAdSize = convertView.findViewById(R.id.tvAdSize);
				tvAdPoints = convertView.findViewById(R.id.tvAdPoints);

				viewCache = new ViewCache();
				viewCache.mediaCover = mivAdCover;
				viewCache.mediaName = tvAdName;
				viewCache.mediaPoints = tvAdPoints;
				viewCache.mediaSize = tvAdSize;

				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
				mivAdCover = viewCache.mediaCover;
				tvAdName = viewCache.mediaName;
				tvAdPoints = viewCache.mediaPoints;
				tvAdSize = viewCache.mediaSize;
			}

			String mediaCover = vi.getCover();

			if (mediaCover != null && !"".equals(mediaCover)) {
				// The appended query asks the image server for a 100×100 image at quality 90, for
				// example "a.jpg" becomes
				// "a.jpg?x-oss-process=image/resize,w_100,h_100/quality,q_90".
				mivAdCover.setImageUrl(mediaCover + "?x-oss-process=image/resize,w_100,h_100/quality,q_90");
			} else {
				// Clearing the image keeps a recycled row from showing the previous entry's cover.
				mivAdCover.setImageDrawable(null);
			}

			tvAdName.setText(vi.getMediaName() + "-第" + vi.getPeriods() + "期");
			tvAdPoints.setText(vi.getPoints() + "");
			// A double is concatenated here, so a size of 12 is shown as "12.0秒".
			tvAdSize.setText(vi.getSize() + "秒");

			return convertView;
		}

	}

	/**
	 * 缓存
	 * 
	 *
	 */
	public final class ViewCache{
		public SmartImageView mediaCover;//媒体封面
		public TextView mediaName;//媒体名称
		public TextView mediaSize;//影片时长
		public TextView mediaPoints;//点数
	}

	@Override
	protected void onResume() {
		// The token is read again on every resume, so a login finished in another screen takes
		// effect when the user returns here.
		String token = SPUtil.getString(SysParam.TOKEN);
		this.getRecentList(token);
		adapter.notifyDataSetChanged();

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The adapter is detached before the activity is torn down.
		listview.setAdapter(null);

		super.onDestroy();
	}
}
