/*
 * Lists the user's delivered videos, fetching them from the server each time the screen resumes
 * and showing them through an inner BaseAdapter backed by the list field. getManagerList empties
 * the list, posts the user ID, and parses the reply's obj array into VideoInfo objects. It
 * attaches a new adapter only when at least one video came back. Failures map server codes and
 * HTTP statuses to string resources, and code 999 sends the user to login.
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
import com.loopj.android.image.SmartImageView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.VideoInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
* 已投放视频列表
*/
public class PutManagerListActivity extends Activity {
	private Context ctx;
	/**
	 * Backs every adapter created here; getManagerList clears and refills this same list.
	 */
	private List<VideoInfo> list;
	private LayoutInflater inflater;
	/**
	 * Replaced by a new instance after each non-empty load.
	 */
	private PutManAdapter adapter;
	private ListView lv_putList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_manager_list);
		ctx = this;
		setTabBarTitle();
		list = new ArrayList<VideoInfo>();
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created but not attached, so lv_putList has no adapter until a load returns at least one
		// video.
		adapter = new PutManAdapter();	
		lv_putList = (ListView) findViewById(R.id.lv_putList);
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.clude_title)).setText("已投放列表");
	}
	
	private void setTabBarTitle() {
        //这个bar是系统顶部栏
        ImmersionBar.with(this).init();
	}
	
	public void btnPutOnclick(View view){
		startActivity(new Intent(ctx, PutVideoListActivity.class));
	}
	
	/**
	* 获取投放列表
	*/
	public void getManagerList(String token){
		// Clearing and notifying first empties any rows already shown while the request is
		// running.
		list.clear();
		adapter.notifyDataSetChanged();
		Common.Loading(ctx,
				Common.getStringById(R.string.loading));
		RequestParams params = new RequestParams();
		// userId is the long stored under SysParam.USERID; the token is passed separately to
		// HTTPSHelper.
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		HTTPSHelper.post(SysParam.getDeliveryList, token, params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					Common.cancelLoading();
					String result = new String(bytes);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Reading obj with getString and then parsing it with JSONArray accepts it
						// whether the server sends an array or a string holding one.
						String obj = jsonObject.getString("obj");
						JSONArray videoJa = new JSONArray(obj);
						list.clear(); // 先后到达的多个应答只保留最后一个
						for (int j = 0; j < videoJa.length(); j++) {
							// Every field is read with a throwing getter, so one missing key
							// aborts the parse and jumps to the catch, leaving the videos added so
							// far in list.
							JSONObject videoObject = (JSONObject) videoJa.get(j);
							VideoInfo video = new VideoInfo();
							video.setMediaId(videoObject.getLong("mediaId"));
							video.setDeliveryId(videoObject.getLong("deliveryId"));
							video.setMediaUrl(videoObject.getString("mediaUrl"));
							video.setTotalCount(videoObject.getInt("totalCount"));
							video.setCurrentCount(videoObject.getInt("currentCount"));
							video.setPoints(videoObject.getInt("points"));
							video.setPeriods(videoObject.getInt("periods"));
							video.setFileKey(videoObject.getString("fileKey"));
							video.setStatus(videoObject.getString("status"));
							video.setCover(videoObject.getString("cover"));
							video.setStartDate(videoObject.getString("startDate"));
							video.setMediaName(videoObject.getString("mediaName"));
							video.setEndDate(videoObject.getString("endDate"));
							list.add(video);
						}

						// With an empty result no adapter is set, so the rows cleared earlier stay
						// empty and a toast asks the user to deliver a video first.
						if(list.size() > 0){
							adapter = new PutManAdapter();
							lv_putList.setAdapter(adapter);
						}else{
							Common.showToast("暂无视频，请先投放！", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse error refreshes the current adapter and shows the server-error
						// string.
						adapter.notifyDataSetChanged();
						Common.showToastLong(Common.getStringById(R.string.net500));
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
									  Throwable throwable) {
					Common.cancelLoading();

					// A 400 body is parsed for a numeric code. 9000, 990, 991 and 992 each have
					// their own string resource, 999 opens login, and any other code shows
					// nothing.
					if (i == 400) {
						try {
							String strResult = new String(bytes);
							JSONObject jsonObject = new JSONObject(strResult);
							int code = jsonObject.getInt("code");
							if (code == 9000) {
								Common.showToastLong(Common.getStringById(
										R.string.net9000));
							} else if (code == 990) {
								Common.showToastLong(Common.getStringById(
										R.string.token990));
							} else if (code == 991) {
								Common.showToastLong(Common.getStringById(
										R.string.token991));
							} else if (code == 992) {
								Common.showToastLong(Common.getStringById(
										R.string.token992));
							} else if (code == 999) {
								// token过期
								Intent it = new Intent(
										ctx,
										LoginActivity.class);
								startActivity(it);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (i == 500) {
						Common.showToastLong(Common.getStringById(
								R.string.net500));
					} else {
						Common.showToastLong(Common.getStringById(
								R.string.notnet));
					}
				}
			});
	}
	
	/**
	 * Holds one row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	public final class ViewCache {
		public SmartImageView cover;
		public TextView name;
		public TextView status;
		public TextView endDate;
		public TextView counts;
	}
	
	class PutManAdapter extends BaseAdapter {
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
			// The row position serves as the ID, so IDs change when the list is reloaded.
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VideoInfo video = list.get(position);

			ViewCache cache = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_put_manager_list, null);
				SmartImageView iv_videoCover= (SmartImageView)convertView.findViewById(R.id.iv_videoCover);
				TextView tv_videoName = (TextView)convertView.findViewById(R.id.tv_videoName);
				TextView tv_videoEndDate = (TextView)convertView.findViewById(R.id.tv_videoEndDate);
				TextView tv_videoCounts = (TextView)convertView.findViewById(R.id.tv_videoCounts);
				TextView tv_videoStatus = (TextView)convertView.findViewById(R.id.tv_videoStatus);
				
				cache = new ViewCache();
				cache.cover = iv_videoCover;
				cache.name = tv_videoName;
				cache.status = tv_videoStatus;
				cache.endDate = tv_videoEndDate;
				cache.counts = tv_videoCounts;
				convertView.setTag(cache);
			}else{
				cache = (ViewCache) convertView.getTag();
			}
			
			//显示视频封面
			String cover = video.getCover();
			if(cover != null && !"".equals(cover)){
				// A non-empty cover URL gets a resize and quality query appended before loading.
				// An empty one clears the drawable so a recycled row does not keep the previous
				// cover.
				cache.cover.setImageUrl(cover + "?x-oss-process=image/resize,w_100,h_100/quality,q_90");
	        }else{
				cache.cover.setImageDrawable(null);
			}
			// The title joins name and period; name Demo with periods 3 shows Demo-第3期.
			cache.name.setText(video.getMediaName() + "-" + "第" + video.getPeriods() + "期");
			cache.endDate.setText("结束日期：" + video.getEndDate());
			// Remaining plays are totalCount minus currentCount, so 10 and 4 show 剩余播放：6次.
			cache.counts.setText("剩余播放：" + (video.getTotalCount()-video.getCurrentCount()) + "次");
			
			String status = video.getStatus();
			// Clearing first stops a recycled row from keeping an old status when the code is
			// neither 01 nor 02.
			cache.status.setText("");
	    	if("01".equals(status)){
	    		cache.status.setText("使用中");
	    	}else if("02".equals(status)){
	    		cache.status.setText("已结束");
	    	}
			return convertView;
		}
		
	}

	@Override
	protected void onResume() {
		// Reloading here refreshes the list every time the screen comes back, including after
		// returning from the screen opened by btnPutOnclick.
		getManagerList(SPUtil.getString(SysParam.TOKEN));

		super.onResume();
	}

}
