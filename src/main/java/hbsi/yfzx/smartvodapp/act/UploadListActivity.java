/*
 * Fetches the current user's uploaded videos from the server and shows each one in a list with its
 * cover, name, size in seconds and review status. initView creates the shared list and finds the
 * ListView, and it must run before initData, because getVideoList uses list, ctx and upload_list.
 * initData reads the stored token and calls getVideoList, which posts the user id and parses the
 * response into VideoInfo beans. It attaches PutVideoAdapter only when at least one video came
 * back. The adapter and the item click listener both read the same list field by position. Failed
 * requests become toasts, or open the login screen when the server returns code 999.
 */
package hbsi.yfzx.smartvodapp.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.VideoAuditActivity;
import hbsi.yfzx.smartvodapp.base.BaseActivity;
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
 * 上传列表
 */
public class UploadListActivity extends BaseActivity {
	/**
	 * Replaced by a new instance on each successful load that returns one or more videos.
	 */
	private PutVideoAdapter adapter;
	private ListView upload_list;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Shared by the response callback that fills it, the adapter that draws it and the click
	 * listener that reads it.
	 */
	private List<VideoInfo> list;

	@Override
	public void initView() {
		ctx = this;
		list = new ArrayList<VideoInfo>();
		// Used by the adapter to inflate each row layout.
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		upload_list = (ListView) findViewById(R.id.upload_list);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initData() {
		String token = SPUtil.getString(SysParam.TOKEN);
		getVideoList(token);
	}

	/**
	 * 获得视频列表
	 * 
	 * @param token
	 */
	public void getVideoList(String token) {
		// Clearing first means a repeated call replaces the earlier results instead of appending
		// to them.
		list.clear();
		Common.Loading(ctx, Common.getStringById(R.string.loading));
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		// The call returns at once, and the result arrives in one of the two callbacks below; each
		// one dismisses the loading indicator before doing anything else.
		HTTPSHelper.post(SysParam.getMediaList, token, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Common.cancelLoading();
				String str = new String(responseBody);
				try {
					JSONObject obj = new JSONObject(str);
					// The response object's "obj" field holds the video array; it is read as a
					// string and then parsed as a JSONArray.
					String obj2 = obj.getString("obj");
					JSONArray arr = new JSONArray(obj2);

					// Any missing key throws JSONException; the catch below logs it and shows the
					// server-error toast, and no adapter is set.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jo = (JSONObject) arr.get(i);
						VideoInfo bean = new VideoInfo();
						bean.setMediaId(jo.getLong("mediaId"));
						bean.setMediaName(jo.getString("mediaName"));
						bean.setMediaUrl(jo.getString("mediaUrl"));
						bean.setCover(jo.getString("cover"));
						bean.setSize(jo.getDouble("size"));
						bean.setStatus(jo.getString("status"));
						list.add(bean);
					}
					// With an empty array no adapter is set, and the user gets a toast asking them
					// to upload a video first.
					if (list.size() > 0) {
						adapter = new PutVideoAdapter();
						upload_list.setAdapter(adapter);
						upload_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Positions match list indexes because the adapter was built over
								// this same list. Only status "03", shown as review failed, opens
								// the audit screen; a tap on any other row does nothing.
								VideoInfo vbean = list.get(position);
								String vstatus = vbean.getStatus();
								if ("03".equals(vstatus)) {
									Intent intent = new Intent(ctx, VideoAuditActivity.class);
									intent.putExtra("videoInfo", vbean);
									startActivity(intent);
								}
							}
						});
					} else {
						Common.showToast("暂无视频，请先投放！", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Common.showToastLong(Common.getStringById(R.string.net500));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Common.cancelLoading();
				// A 400 body carries a JSON "code": 9000 and 990–992 map to toasts and 999 opens
				// LoginActivity. Any other code, or a body that fails to parse, only prints the
				// stack trace.
				if (statusCode == 400) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						int code = obj.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							Intent i = new Intent(ctx, LoginActivity.class);
							startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (statusCode == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					// Every status other than 400 and 500 gets the no-network message.
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});
	}

	class PutVideoAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			ImageView vodCover = null;
			TextView vodName = null;
			TextView vodSize = null;
			TextView vodStatus = null;

			VideoInfo vbean = list.get(position);

			// A new row is inflated and its child views are looked up once, then kept in a
			// ViewCache in the tag. A recycled row gets them back from the tag instead.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.upload_list_item, null);
				vodCover = (ImageView) convertView.findViewById(R.id.upload_list_icon);
				vodName = (TextView) convertView.findViewById(R.id.upload_list_name);
				vodSize = (TextView) convertView.findViewById(R.id.upload_list_explain);
				vodStatus = (TextView) convertView.findViewById(R.id.upload_list_status);
				viewCache = new ViewCache();
				viewCache.vodCover = vodCover;
				viewCache.vodName = vodName;
				viewCache.vodSize = vodSize;
				viewCache.vodStatus = vodStatus;
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
				vodCover = viewCache.vodCover;
				vodName = viewCache.vodName;
				vodSize = viewCache.vodSize;
				vodStatus = viewCache.vodStatus;
			}

			String cover = vbean.getCover();
			if (cover != null && !"".equals(cover)) {
				// The appended query asks the image host for a 100×100 thumbnail at quality 90.
				ImageLoader.getInstance().displayImage(cover + "?x-oss-process=image/resize,w_100,h_100/quality,q_90", vodCover);
			} else {
				// Cancelling the pending load and clearing the image stops a recycled row from
				// showing the previous row's cover.
				ImageLoader.getInstance().cancelDisplayTask(vodCover);
				vodCover.setImageDrawable(null);
			}

			vodName.setText(vbean.getMediaName());
			// The double size is concatenated as is, so 12 becomes "12.0秒".
			vodSize.setText(vbean.getSize() + "秒");

			String status = vbean.getStatus();
			// Status values other than "01", "02" and "03" leave the status text empty.
			vodStatus.setText("");
			if (status != null && !status.equals("")) {
				if (status.equals("01")) {
					vodStatus.setText("未审核");
				} else if (status.equals("02")) {
					vodStatus.setText("已审核");
				} else if (status.equals("03")) {
					vodStatus.setText("审核未通过");
				}
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that getView avoids repeated findViewById calls.
	 */
	public final class ViewCache {
		public ImageView vodCover;
		public TextView vodName;
		public TextView vodSize;
		public TextView vodStatus;
	}

	@Override
	public int getLayoutId() {
		// Tells the base class which layout to use for this screen.
		return R.layout.activity_upload_list;
	}
}
