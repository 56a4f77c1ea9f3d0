/*
 * Loads the signed-in user's videos from the server and lists them, with a cover, name, length and
 * review status for each. Each `onResume` posts the stored user id and token, clears the shared
 * `list`, and fills it from the JSON array under "obj". Only a non-empty result gets a fresh
 * `PutVideoAdapter` and click listener bound to the `ListView`. The adapter and the click handler
 * both read `list` by position, so they always reflect the latest response. A tap opens
 * `PutVideoActivity` for status "02" only, and request failures are turned into toasts or a jump
 * to `LoginActivity`.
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
 * 可投放视频列表
 */
public class PutVideoListActivity extends Activity {
    private ListView lv_putVideoList;
    private PutVideoAdapter adapter;
    /**
     * Shared state: the response handler fills it and the adapter and click listener read it, so
     * it must only change together with a `notifyDataSetChanged` or a new adapter.
     */
    private List<VideoInfo> list;
    /**
     * Used by `getView`; it is set in `onCreate`, before any row can be built.
     */
    private LayoutInflater inflater;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_video_list);

        ctx = this;

        setTabBarTitle();

        list = new ArrayList<VideoInfo>();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This adapter is not attached to the `ListView` here; the first attachment happens only
        // after a response with at least one video.
        adapter = new PutVideoAdapter();
        lv_putVideoList = (ListView) findViewById(R.id.lv_putVideoList);
        // 隐藏返回按钮
        findViewById(R.id.go_back).setVisibility(View.GONE);
        // 隐藏图标
        findViewById(R.id.clude_icon).setVisibility(View.GONE);
        // 标题
        TextView title = (TextView) findViewById(R.id.clude_title);
        title.setText("投放视频");
    }

    /**
     * 沉浸式状态栏
     */
    private void setTabBarTitle() {
        ImmersionBar.with(this).init();
    }

    /**
     * 获取可投放视频列表
     * @param token
     */
    public void getVideoList(String token) {
        // Cleared first so that each onResume reload replaces the items instead of appending to
        // them; the list is told at once, so it no longer shows the old rows.
        list.clear();
        adapter.notifyDataSetChanged();
        //显示加载框
        Common.Loading(ctx, Common.getStringById(R.string.loading));
        RequestParams params = new RequestParams();
        // The user id comes from shared preferences; the token is passed separately to
        // `HTTPSHelper.post`.
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.getMediaList, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //取消加载框
                Common.cancelLoading();
                // This decodes the body with the platform default charset.
                String str = new String(responseBody);
                JSONObject js;
                try {
                    js = new JSONObject(str);
                    // The array under "obj" is read as text and parsed again as a `JSONArray`; a
                    // missing key throws and lands in the catch below.
                    String obj = js.getString("obj");
                    JSONArray array = new JSONArray(obj);
                    list.clear(); // 先后到达的多个应答只保留最后一个
                    // A missing key makes getLong, getString or getDouble throw. The catch below
                    // then skips the adapter setup and shows the server-error toast.
                    for (int i = 0; i < array.length(); i++) {
                        // The cast throws `ClassCastException` if an element is not an object;
                        // this is caught below like a missing key.
                        JSONObject json = (JSONObject) (array.get(i));
                        VideoInfo vodInfo = new VideoInfo();
                        vodInfo.setMediaId(json.getLong("mediaId"));
                        vodInfo.setMediaName(json.getString("mediaName"));
                        vodInfo.setMediaUrl(json.getString("mediaUrl"));
                        vodInfo.setCover(json.getString("cover"));
                        vodInfo.setSize(json.getDouble("size"));
                        vodInfo.setStatus(json.getString("status"));
                        list.add(vodInfo);
                    }
                    // On an empty result no adapter is set, so after an earlier load the old
                    // adapter stays attached over the now-empty `list` and shows no rows.
                    if (list.size() > 0) {
                        // A new adapter and a new click listener are bound on every non-empty
                        // load, replacing the previous ones.
                        adapter = new PutVideoAdapter();
                        lv_putVideoList.setAdapter(adapter);

                        //设置视频列表点击事件
                        lv_putVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // 获取视频信息对象，已审核的进入投放页面
                                final VideoInfo vodInfo = list.get(position);
                                // Status "02" opens the put screen with the whole `VideoInfo` as
                                // an extra; "01" and "03" show toasts, and any other value does
                                // nothing.
                                if ("02".equals(vodInfo.getStatus())) {
                                    Intent it = new Intent(ctx, PutVideoActivity.class);
                                    it.putExtra("vodInfo", vodInfo);
                                    startActivity(it);
                                } else if ("01".equals(vodInfo.getStatus())) {
                                    Common.showToast("未审核", true);
                                } else if ("03".equals(vodInfo.getStatus())) {
                                    Common.showToast("审核未通过", true);
                                }
                            }
                        });

                    } else {
                        Common.showToast("暂无视频，请先上传！", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Items parsed before the failing element stay in `list`, and the current
                    // adapter is told about them.
                    adapter.notifyDataSetChanged();
                    Common.showToastLong(Common.getStringById(R.string.net500));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                //取消加载框
                Common.cancelLoading();
                //进行异常处理
                if (statusCode == 400) {
                    try {
                        int code = new JSONObject(new String(responseBody)).getInt("code");
                        if (code == 9000) {
                            Common.showToastLong(Common.getStringById(R.string.net9000));
                        } else if (code == 990) {
                            Common.showToastLong(Common.getStringById(R.string.token990));
                        } else if (code == 991) {
                            Common.showToastLong(Common.getStringById(R.string.token991));
                        } else if (code == 992) {
                            Common.showToastLong(Common.getStringById(R.string.token992));
                        } else if (code == 999) {
                            Intent intent = new Intent(ctx, LoginActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    Common.showToastLong(Common.getStringById(R.string.net500));
                } else {
                    // Every status other than 400 and 500 is reported with the no-network message.
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }

    protected void onResume() {
        // Runs on every resume, including the first one after `onCreate` and each return from
        // `PutVideoActivity`, so the list is always refetched.
        getVideoList(SPUtil.getString(SysParam.TOKEN));
        super.onResume();
    }

    /**
     * The count and items come straight from `list`; the item id is just the row position.
     */
    class PutVideoAdapter extends BaseAdapter {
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // 获取当前内容对象
            final VideoInfo vodInfo = list.get(position);
            SmartImageView vodCover;
            TextView vodName, vodSize, vodStatus;
            // On first use a row is inflated and its four child views are stored in a `ViewCache`
            // tag. Recycled rows take them from the tag instead of calling `findViewById` again.
            if (convertView == null) {
                // The row is inflated without a parent, so the layout parameters on the XML root
                // are not applied.
                convertView = inflater.inflate(R.layout.item_put_video_list, null);
                vodCover = (SmartImageView) convertView
                        .findViewById(R.id.iv_put_vodCover);
                vodName = (TextView) convertView.findViewById(R.id.tv_put_vodName);
                vodSize = (TextView) convertView.findViewById(R.id.tv_put_vodSize);
                vodStatus = (TextView) convertView.findViewById(R.id.tv_put_vodStatus);
                ViewCache cache = new ViewCache();
                cache.vodCover = vodCover;
                cache.vodName = vodName;
                cache.vodSize = vodSize;
                cache.vodStatus = vodStatus;
                convertView.setTag(cache);
            } else {
                ViewCache cache = (ViewCache) convertView.getTag();
                vodCover = cache.vodCover;
                vodName = cache.vodName;
                vodSize = cache.vodSize;
                vodStatus = cache.vodStatus;
            }

            // 视频封面
            String cover = vodInfo.getCover();
            System.out.println(cover + "可投放列表==");
            // A null or empty cover clears the image, so a recycled row does not keep the previous
            // video's picture.
            if (cover != null && !"".equals(cover)) {
                vodCover.setImageUrl(cover + "?x-oss-process=image/resize,w_100,h_100/quality,q_90");
            } else {
                vodCover.setImageDrawable(null);
            }
            // 视频名称
            vodName.setText(vodInfo.getMediaName());
            // 视频时长
            vodSize.setText(vodInfo.getSize() + "秒");
            // 视频状态
            String status = vodInfo.getStatus();
            // Only "01", "02" and "03" set a label; any other value leaves it empty.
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
     * Holds one row's child views; it is stored as the row's tag in `getView`.
     */
    public final class ViewCache {
        public SmartImageView vodCover;
        public TextView vodName;
        public TextView vodSize;
        public TextView vodStatus;
    }
}
