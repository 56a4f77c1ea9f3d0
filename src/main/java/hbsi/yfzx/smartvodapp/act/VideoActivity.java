/*
 * Loads the list of video deliveries from the server each time the screen resumes, shows them in a
 * ListView, and on a tap posts a lock request before opening the player. onResume calls
 * getMediaList, which empties the shared list, shows a loading dialog and sends an HTTPS GET with
 * the token. Its success handler fills the list from a JSON array and binds a new HomeListAdapter
 * with a click listener. The adapter and the listener both read the same list field, so rows
 * change only after notifyDataSetChanged or setAdapter. Failure handlers turn HTTP 400 body codes,
 * 500 and any other status into toasts or the login screen.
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
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class VideoActivity extends Activity {
	private Context ctx;
	private ListView listview;
	/**
	 * Assigned once in onCreate and afterwards only cleared and refilled, so every adapter created
	 * later reads this same object.
	 */
	private List<VideoInfo> list;
	/**
	 * Replaced on each non-empty response; the field and the ListView then hold the newest
	 * adapter.
	 */
	private HomeListAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Each loop pass assigns a new VideoInfo, so the list entries are distinct objects; afterwards
	 * the field keeps only the last one built.
	 */
	private VideoInfo vi;
	 
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		ctx = this;
		setTabBarTitle();
		list = new ArrayList<VideoInfo>();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created before any request so that clearData and the catch block in getMediaList have an
		// adapter to notify before data arrives.
		adapter = new HomeListAdapter();
		listview = (ListView) this.findViewById(R.id.listview);
		findViewById(R.id.go_back).setVisibility(View.GONE ); 
		findViewById(R.id.clude_icon).setVisibility(View.GONE ); 
		((TextView)findViewById(R.id.clude_title)).setText("广告列表");
	}
	private void setTabBarTitle() {
		// Takes ctx as the activity, so ctx must be set before setTabBarTitle runs.
		ImmersionBar.with((Activity) ctx).init();

	}
	/**
	 * The list is emptied, then the current adapter is notified and rebound, so old rows disappear
	 * while the new request is pending.
	 */
	private void clearData(){
		 list.clear();
		 adapter.notifyDataSetChanged();
		 listview.setAdapter(adapter);
	}
	
	
	
	/**
	 * The request is asynchronous: the list is filled in onSuccess after this method has returned.
	 * The body must be a bare JSON array, because a JSON object makes the JSONArray constructor
	 * throw.
	 */
	public void getMediaList(String token) {
		 clearData();// 清空数据
		 // Both onSuccess and onFailure call cancelLoading, so the dialog closes on either
		 // outcome.
		 Common.Loading(ctx, Common.getStringById(R.string.loading));
		 HTTPSHelper.get(SysParam.deliveryList, token, new AsyncHttpResponseHandler() {
			 @SuppressWarnings("static-access")
			@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				 Common.cancelLoading();
				 // new String(byte[]) decodes with the platform default charset.
				 String result = new String(response);
				 try {
		                JSONArray list_result_obj = new JSONArray(result);
		                list.clear(); // 先后到达的多个应答只保留最后一个
		                // Every field is read with a strict getter, so one missing key throws
		                // JSONException. The catch below prints the stack trace and shows the
		                // server-error toast.
		                for (int i = 0; i < list_result_obj.length(); i++) {
		                	JSONObject item = (JSONObject) list_result_obj.get(i);
		                	vi=new VideoInfo();
		                	vi.setDeliveryId(item.getLong("deliveryId"));
		                	vi.setMediaId(item.getLong("mediaId"));
		                	vi.setFileKey(item.getString("fileKey"));
		                	vi.setMediaName(item.getString("mediaName"));
		                	vi.setMediaUrl(item.getString("mediaUrl"));  
		                	vi.setCover(item.getString("cover"));
		                	vi.setUrl(item.getString("url"));
		                	vi.setSize(item.getDouble("size"));
		                	vi.setPeriods(item.getInt("periods"));
		                	vi.setPoints(item.getInt("points"));
		                	list.add(vi);
		                }
		                // An empty array gets no new adapter. The adapter bound by clearData
		                // already shows no rows, and a toast is shown.
		                if (list.size() > 0) {
		                	adapter = new HomeListAdapter();
		                	listview.setAdapter(adapter);
		                	// 为ListView添加点击事件
		                	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                		@Override
		                		public void onItemClick(AdapterView<?> parent,
		                				View view, int position, long id) {
		                			// 获取用户点击列表里的选项
		                			VideoInfo video = list.get(position);
		                			// The token is read again from SPUtil at click time, not taken
		                			// from the getMediaList argument.
		                			getStartMedia(video, SPUtil.getString(SysParam.TOKEN));
		                		}
		                	});
		                	
		                }
		                else {
		                	Common.showToast("没有广告信息！", true);
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		                // The list was cleared and may be partly refilled before the exception.
		                // This shows whatever items were parsed up to that point.
		                adapter.notifyDataSetChanged();
		                Common.showToastLong(Common.getStringById(R.string.net500));
		            }
					
				}
			 @Override
				public void onFailure(int statusCode, Header[] headers, byte[] response,
						Throwable throwable) {
			      Common.cancelLoading();
			      // The body must hold code and message, because message is read before code is
			      // checked. Code 9000 shows each detailMessage entry as its own toast, 999 opens
			      // LoginActivity, and any other code shows message. A body that does not parse is
			      // only logged.
			      if(statusCode == 400){
			    	  try{
			    		    String result = new String(response);
			    		    JSONObject data = new JSONObject(result);
			  				int code = data.getInt("code");//返回响应状态码
			  				String message = data.getString("message");//返回提示信息
			  				if (code==9000) {
			  					   JSONArray mArray = data.getJSONArray("detailMessage");
			  					   for (int j = 0; j < mArray.length(); j++) {//遍历JSONArray
			  						   String strMsg=mArray.getString(j);
			  						   Common.showToastLong(strMsg);
			  					   }
				  			}
				  			else if (code==999) {
				  					    Intent intent=new Intent(ctx,LoginActivity.class);
				  					    startActivity(intent);
				  			}
				  			else {
				  				Common.showToastLong(message);
				  			}
			    	  }
			    	  catch(Exception e){
				    	    e.printStackTrace();
				      }
			      }
			      else if(statusCode == 500){
						Common.showToastLong(Common.getStringById(R.string.net500));
				  }
				  else {
						Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}
	
	/*****************************************************************************************
	 * 方法名: getStartMedia()
	 * 返回值类型：  void 
	 * 参  数：  @param video 
	 * 参  数：  @param token 
	 * 功  能： 启动视频  
	 ******************************************************************************************
	 */
	public void getStartMedia(final VideoInfo video,String token){
		 RequestParams params = new RequestParams();
		 params.put("deliveryId", video.getDeliveryId());
		 HTTPSHelper.post(SysParam.lock, token, params, new AsyncHttpResponseHandler() {
			 @Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			      startPlayer(video);// 不接收服务器返回的结果，直接播放视频
		    }
			 @Override
				public void onFailure(int statusCode, Header[] headers, byte[] response,
						Throwable throwable) {
			      if(statusCode == 400){
			    	  try{
			    		    String result = new String(response);
			    		    JSONObject data = new JSONObject(result);
			  				int code = data.getInt("code");//返回响应状态码
			  				String message = data.getString("message");//返回提示信息
			  				// Unlike getMediaList, code 9000 gets no special handling here: every
			  				// code except 999 shows message.
			  				if (code==999) {
			  					    Intent intent=new Intent(ctx,LoginActivity.class);
			  					    startActivity(intent);
			  				 }
			  				else{
			  					    Common.showToastLong(message);
			  				 } 
			    	  }
			    	  catch(Exception e){
				    	    e.printStackTrace();
				      }
			      }
			      else if(statusCode == 500){
						Common.showToastLong(Common.getStringById(R.string.net500));
				  }
				  else {
						Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}

	/**
	 * 播放视频
	 */
	private void startPlayer(VideoInfo video) {
				// Title is the media name plus the period, e.g. "A" with periods 3 gives "A-第3期".
				// decode_type and tag are always 1.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("TITLE", video.getMediaName()+"-第"+video.getPeriods()+"期"); 
				bundle.putString("URI", video.getMediaUrl());
				bundle.putString("jumpUrl",video.getUrl());
				bundle.putInt("decode_type", 1);
				bundle.putLong("deliveryId", video.getDeliveryId());
				bundle.putLong("mediaId", video.getMediaId());
				bundle.putInt("tag", 1);
				intent.putExtras(bundle);
				intent.setClass(ctx, PlayerActivity.class);
				ctx.startActivity(intent);
	}
	   @Override
	    protected void onResume() {
			  //初始化数据
		       this.getMediaList(SPUtil.getString(SysParam.TOKEN));
		       // Runs as soon as the request is sent, before any response, so it only reflects the
		       // list emptied by clearData.
		       adapter.notifyDataSetChanged();
	    	   super.onResume();
	    }
	    @Override
	    public void onDestroy() {
	        listview.setAdapter(null);
	    	super.onDestroy();
	    }
	  	/**
	  	 * Stored as each row's tag so that a recycled row reuses its child views without calling
	  	 * findViewById again.
	  	 */
	  	public final class ViewCache {
	  		public SmartImageView mediaCover;
	  		public TextView mediaName;
	  		public TextView mediaPoints;
	  		public TextView mediaSize;
		}
	class HomeListAdapter extends BaseAdapter {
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
			// The id is the row position, not deliveryId or mediaId.
			return position;
		}
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
            VideoInfo info = list.get(position);// 获取列表项的行对象
			// A null convertView means no recycled row is available. Inflate item_home and cache
			// its views; otherwise take the cached ViewCache from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_home, null);
				SmartImageView mediaCover=(SmartImageView) convertView.findViewById(R.id.iv_mediaCover);
				TextView mediaName=(TextView) convertView.findViewById(R.id.tv_mediaName);
				TextView mediaPoints=(TextView) convertView.findViewById(R.id.tv_mediaPoints);
				TextView mediaSize=(TextView) convertView.findViewById(R.id.tv_mediaSize);
				viewCache=new ViewCache();
				viewCache.mediaCover=mediaCover;
				viewCache.mediaName=mediaName;
				viewCache.mediaPoints=mediaPoints;
				viewCache.mediaSize=mediaSize;
				convertView.setTag(viewCache);
				
			}else {
				viewCache=(ViewCache) convertView.getTag();
			}
			SmartImageView mediaCover=viewCache.mediaCover;
			TextView mediaName=viewCache.mediaName;
			TextView mediaPoints=viewCache.mediaPoints;
			TextView mediaSize=viewCache.mediaSize;
			String cover = info.getCover();
			// A non-empty cover gets a query asking for a 100x100 resize at quality 90. Otherwise
			// any pending load on this recycled ImageView is cancelled and the image is cleared,
			// so a previous row's picture does not remain.
			if (cover !=null && !"".equals(cover)) {
				
				ImageLoader.getInstance().displayImage(cover+"?x-oss-process=image/resize,w_100,h_100/quality,q_90", mediaCover);
			}else {
				ImageLoader.getInstance().cancelDisplayTask(mediaCover);
				mediaCover.setImageDrawable(null);
			}
			mediaName.setText(info.getMediaName()+"-第"+info.getPeriods()+"期");
			mediaName.setSelected(true);
			// Concatenating with "" turns the int into text. setText(int) would treat it as a
			// resource id.
			mediaPoints.setText(info.getPoints()+"");
			// size is a double, so a value of 15 prints as "15.0秒".
			mediaSize.setText(info.getSize()+"秒");
			return convertView;
		}
	}
	
	
	
}
