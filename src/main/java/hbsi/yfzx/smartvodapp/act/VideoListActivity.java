/*
 * Lists the current user's uploaded videos with their review status, reloading on every resume,
 * and opens an upload screen from a button handler. onResume calls getVideoList, which empties the
 * shared list and posts userId with the token. On success it parses the array held as text in the
 * response's obj field into VideoInfo items, which PutVideoAdapter draws. Tapping a row opens
 * VideoAuditActivity only when its status is "03". Failures map HTTP 400 body codes, 500 and any
 * other status to toasts or the login screen.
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

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.VideoAuditActivity;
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

public class VideoListActivity extends Activity {
	private Context ctx;
	private ListView lv_videoList;
	/**
	 * Assigned once in onCreate and only cleared and refilled afterwards; the adapter and the
	 * click listener read it directly.
	 */
	private List<VideoInfo> list;
	private PutVideoAdapter adapter;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		ctx = this;
		setTabBarTitle();
		list = new ArrayList<VideoInfo>();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Not attached to lv_videoList here. Until a non-empty response sets an adapter, notifying
		// this one updates no view.
		adapter = new PutVideoAdapter();
		lv_videoList = (ListView) this.findViewById(R.id.lv_videoList);
		findViewById(R.id.go_back).setVisibility(View.GONE ); 
		findViewById(R.id.clude_icon).setVisibility(View.GONE ); 
		((TextView)findViewById(R.id.clude_title)).setText("视频列表");
	}
	private void setTabBarTitle() {
		ImmersionBar.with((Activity) ctx).init();
		
	}
    /**
     * 新建投放
     */
    public void btnNewUploadOnclick(View view) {
    	     Intent intent=new Intent(ctx,UploadVideoActivity.class);
    	     startActivity(intent);
    }
    
	public void getVideoList(String token) {
		// Once an adapter is attached, this empties the visible rows while the new request runs.
		list.clear();// 清空数据
		adapter.notifyDataSetChanged();
		Common.Loading(ctx, Common.getStringById(R.string.loading));
		RequestParams params = new RequestParams();
		// userId comes from saved preferences; the token travels separately through HTTPSHelper.
		params.put("userId",SPUtil.getLong(SysParam.USERID));
		 HTTPSHelper.post(SysParam.getMediaList, token, params, new AsyncHttpResponseHandler() {
			 @SuppressWarnings("static-access")
			@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				 Common.cancelLoading();
				 String result = new String(response);
				 try {
					    JSONObject  retobj = new JSONObject(result);
		                // obj is read as text and parsed again as a JSONArray. A missing key or a
		                // wrong type throws, and the catch shows the server-error toast.
		                String list_result = retobj.getString("obj");
		                // obj holds the array as text, so it is parsed a second time. A missing
		                // obj or text that is not a JSON array ends in the catch block.
		                JSONArray list_result_obj = new JSONArray(list_result);
		                list.clear(); // 先后到达的多个应答只保留最后一个
		                for (int i = 0; i < list_result_obj.length(); i++) {
		                	JSONObject item = (JSONObject) list_result_obj.get(i);
		                	VideoInfo vi=new VideoInfo();
		                	// Strict getters are used, so an item missing any of these six keys
		                	// throws and ends the parse.
		                	vi.setMediaId(item.getLong("mediaId"));
		                	vi.setMediaName(item.getString("mediaName"));
		                	vi.setMediaUrl(item.getString("mediaUrl"));  
		                	vi.setCover(item.getString("cover"));
		                	vi.setSize(item.getDouble("size"));
		                	vi.setStatus(item.getString("status"));
		                	list.add(vi);
		                }
		                // An empty result attaches no new adapter. The rows were already emptied
		                // before the request, and a toast is shown.
		                if (list.size() > 0) {
		                	adapter = new PutVideoAdapter();
		                	lv_videoList.setAdapter(adapter);
		                	// 为ListView添加点击事件
		                	lv_videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                		@Override
		                		public void onItemClick(AdapterView<?> parent,
		                				View view, int position, long id) {
		                			// 获取用户点击列表里的选项
		                			VideoInfo vi = list.get(position);
		                			String status=vi.getStatus();
		                			// Rows with status "01", "02" or anything else ignore the tap.
		                			if ("03".equals(status)) {
		                				Intent intent= new Intent(ctx, VideoAuditActivity.class);
		                				// Passing VideoInfo as an extra requires it to be
		                				// Serializable or Parcelable.
		                				intent.putExtra("videoInfo",vi);
		                				startActivity(intent);
		                			
									}

		                		}
		                	});
		                }
		                else {
		                	Common.showToast("暂无视频，请先投放！", true);
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		                adapter.notifyDataSetChanged();
		                Common.showToastLong(Common.getStringById(R.string.net500));
		            }
				}
			 @Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable throwable) {
				  Common.cancelLoading();
			      // Codes 9000, 990, 991 and 992 each show their own string resource, and 999
			      // opens LoginActivity. Any other code shows nothing, and a body that fails to
			      // parse is only logged.
			      if(statusCode == 400){
					  try{
						  String result = new String(response);
						  JSONObject data = new JSONObject(result);
						  int code = data.getInt("code");//返回响应状态码
						  if (code==9000) {
							  Common.showToastLong(Common.getStringById(R.string.net9000));
						  }
						  else if (code==990) {
							  Common.showToastLong(Common.getStringById(R.string.token990));
						  }
						  else if (code==991) {
							  Common.showToastLong(Common.getStringById(R.string.token991));
						  }
						  else if (code==992) {
							  Common.showToastLong(Common.getStringById(R.string.token992));
						  }
						  else if (code==999) {
							  Intent intent=new Intent(ctx,LoginActivity.class);
							  startActivity(intent);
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
	 @Override
	    protected void onResume() {
			// Reloads on every resume, so returning from UploadVideoActivity or VideoAuditActivity
			// refreshes the statuses.
			getVideoList(SPUtil.getString(SysParam.TOKEN)); 
	    	super.onResume();
	    }
	  
	/**
	 * Kept as the row's tag so that recycled rows skip findViewById.
	 */
	public final class ViewCache {
		public SmartImageView vodCover;
		public TextView vodName;
		public TextView vodSize;
		public TextView vodStatus;
	}
	
	class PutVideoAdapter extends BaseAdapter{
		 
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
			// The id is the row position, not mediaId.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			VideoInfo vi=list.get(position);
			// A null convertView means no recycled row is available. Inflate item_video_list and
			// cache its four views; otherwise reuse the tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_video_list, null);
				SmartImageView vodCover=(SmartImageView) convertView.findViewById(R.id.iv_vodCover);
				TextView vodName=(TextView) convertView.findViewById(R.id.tv_vodName);
				TextView vodSize=(TextView) convertView.findViewById(R.id.tv_vodSize);
			    TextView vodStatus=(TextView) convertView.findViewById(R.id.tv_vodStatus);
				viewCache=new ViewCache();
				viewCache.vodCover=vodCover;
				viewCache.vodName=vodName;
				viewCache.vodSize=vodSize;
				viewCache.vodStatus=vodStatus;
				convertView.setTag(viewCache);
			}
			else {
				viewCache = (ViewCache)convertView.getTag();
			}
			SmartImageView vodCover=viewCache.vodCover;
			TextView vodName=viewCache.vodName;
			TextView vodSize=viewCache.vodSize;
			TextView vodStatus=viewCache.vodStatus;
			String cover=vi.getCover();
			if (cover !=null && !"".equals(cover)) {
				// A non-empty cover gets the same 100x100, quality 90 resize query. An empty or
				// null cover clears the image so a recycled row does not keep an old picture.
				vodCover.setImageUrl(cover+"?x-oss-process=image/resize,w_100,h_100/quality,q_90"); 
			}
			else {
				vodCover.setImageDrawable(null);
			}
			vodName.setText(vi.getMediaName());
			// size is a double, so 30 prints as "30.0秒".
			vodSize.setText(vi.getSize()+"秒");
		    //状态转换
		    String status= vi.getStatus();
		    // Only "01", "02" and "03" set the status label. Null, empty or any other value leaves
		    // it empty.
		    vodStatus.setText("");
		    if (status !=null && !status.equals("")) {
			 	if (status.equals("01")) {
			 		vodStatus.setText("未审核");
				}
			 	else  if (status.equals("02")) {
				 		vodStatus.setText("已审核");
				}
			 	else  if (status.equals("03")) {
				 		vodStatus.setText("审核未通过");
				}
			}
			return convertView;
		}
		
	}

	
}
