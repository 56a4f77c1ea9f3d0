/*
 * Shows the user's real-name record (name, ID number and two ID card images) and lets it be
 * edited. `onCreate` asks once for the cash-out count and stores it in `result`, while each
 * `onResume` refetches the identity and fills the views, `img1` and `img2`. The four edit handlers
 * act only while `result <= 0`. The name and ID number handlers use dialogs that write into their
 * `TextView`s and then call `editInfo`, which posts both current texts as JSON. The image handlers
 * hand `img1`/`img2` to `EditIdcardImgActivity`, and the identity is reloaded on return. All three
 * requests map errors the same way: 400 codes to toasts or the login screen, 500 to a server
 * message, anything else to no-network.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.Personal;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameActivity extends Activity {
    private TextView tv_trueName, tv_idcard;
    private SmartImageView iv_idcardImg1, iv_idcardImg2;
    /**
     * These hold the resized image URLs built in `getIdentity`; they stay null until the identity
     * response has a non-empty image.
     */
    private String img1 = null, img2 = null;
    private Context ctx;
    /**
     * The cash-out count from the server, 0 by default. Any positive value makes all four edit
     * handlers ignore taps. Until the count response arrives it stays 0, so editing is open.
     */
    private int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);

        ctx = this;

        setTabBarTitle();

        tv_trueName = (TextView) findViewById(R.id.tv_trueName);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);

        iv_idcardImg1 = (SmartImageView) findViewById(R.id.iv_idcardImg1);
        iv_idcardImg2 = (SmartImageView) findViewById(R.id.iv_idcardImg2);

        // 隐藏图标
        findViewById(R.id.clude_icon).setVisibility(View.GONE);
        // 隐藏返回键
        findViewById(R.id.go_back).setVisibility(View.GONE);
        // 标题
        TextView title = (TextView) findViewById(R.id.clude_title);
        title.setText("实名认证");

        // The count is fetched only here, once per activity instance, unlike the identity, which
        // reloads on each resume.
        checkRecord();
    }

    /**
     * 沉浸式状态栏
     */
    private void setTabBarTitle() {
        ImmersionBar.with(this).init();
    }

    /**
     * 查询提现次数：有提现记录时不允许修改实名信息
     */
    public void checkRecord() {
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        // This call passes no token, unlike the identity and update requests.
        HTTPSHelper.post(SysParam.getCashOutCount, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject json;
                try {
                    json = new JSONObject(new String(responseBody));
                    // `getInt` throws if "obj" is missing or not a number; `result` then keeps its
                    // previous value.
                    result = json.getInt("obj");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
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
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }

    public void getIdentity(String token) {
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.getIdentityInfo, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject js;
                try {
                    js = new JSONObject(str);
                    // "obj" is read as text and parsed into `Personal` with fastjson; a missing
                    // key throws and the views stay unchanged.
                    Personal personal = JSON.parseObject(js.getString("obj"), Personal.class);
                    tv_trueName.setText(personal.getName());
                    tv_idcard.setText(personal.getIdentity());
                    // A null or empty image leaves `img1` as that value and leaves the image view
                    // as it was.
                    img1 = personal.getIdCard1();
                    if (img1 != null && !"".equals(img1)) {
                        // 去掉原有参数，换成缩放参数
                        int query1 = img1.indexOf("?");
                        img1 = (query1 >= 0 ? img1.substring(0, query1) : img1) + "?x-oss-process=image/resize,w_300,h_300/quality,q_100";
                        //加载图片
                        iv_idcardImg1.setImageUrl(img1);
                    }
                    img2 = personal.getIdCard2();
                    if (img2 != null && !"".equals(img2)) {
                        int query2 = img2.indexOf("?");
                        img2 = (query2 >= 0 ? img2.substring(0, query2) : img2) + "?x-oss-process=image/resize,w_300,h_300/quality,q_100";
                        //加载图片
                        iv_idcardImg2.setImageUrl(img2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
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
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }

    /**
     * 修改用户真实姓名
     */
    public void trueNameOnclick(View v) {
        // With a positive cash-out count the tap is ignored and no message is shown.
        if (result <= 0) {
            //获取当前真实姓名并赋值
            final EditText et = new EditText(this);
            et.setText(tv_trueName.getText().toString().trim());
            et.setText(tv_trueName.getText().toString().trim());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("真实姓名")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(et)
                    .setNegativeButton("取消", null);
            // The entry is not checked, so an empty or unchanged value is still sent.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 点击“确认”后的操作
                    tv_trueName.setText(et.getText().toString());
                    // `editInfo` sends both the name and the ID number from the views, so the
                    // field not being edited is resent as currently shown.
                    editInfo(SPUtil.getString(SysParam.TOKEN));
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 修改用户身份证号
     */
    public void idcardOnclick(View v) {
        if (result <= 0) {
            //获取当前身份证并赋值
            final EditText et = new EditText(this);
            et.setText(tv_idcard.getText().toString().trim());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("身份证号")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(et)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 点击“确认”后的操作
                    tv_idcard.setText(et.getText().toString());
                    editInfo(SPUtil.getString(SysParam.TOKEN));
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 修改用户身份证正面照
     */
    public void idcardImg1Onclick(View v) {
        if (result <= 0) {
            Intent intent = new Intent(ctx, EditIdcardImgActivity.class);
            intent.putExtra("img", img1);
            // Type "01" goes with `img1` and "02" with `img2`; `img` may be null if the identity
            // has not loaded yet.
            intent.putExtra("type", "01");
            startActivity(intent);
        }
    }

    /**
     * 修改用户身份证反面照
     */
    public void idcardImg2Onclick(View v) {
        if (result <= 0) {
            Intent intent = new Intent(ctx, EditIdcardImgActivity.class);
            intent.putExtra("img", img2);
            intent.putExtra("type", "02");
            startActivity(intent);
        }
    }

    /**
     * Builds a body such as {"userId":12,"name":"…","identity":"…"} from the two `TextView`s and
     * posts it as UTF-8 JSON with the token.
     */
    public void editInfo(String token) {
        JSONObject jsonParam = new JSONObject();
        ByteArrayEntity entity = null;
        try {
            jsonParam.put("userId", SPUtil.getLong(SysParam.USERID));
            jsonParam.put("name", tv_trueName.getText().toString());
            jsonParam.put("identity", tv_idcard.getText().toString());
            // `getBytes("UTF-8")` declares `UnsupportedEncodingException`, which is why it has its
            // own catch before the general one.
            entity = new ByteArrayEntity(jsonParam.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // `JsonHttpResponseHandler` parses the reply; this `onSuccess` overload receives it only
        // when the body is a JSON object.
        HTTPSHelper.post(SysParam.updateUserIdentity, token, entity, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Common.showLongToast(Common.getStringById(R.string.sub_success));
            }

            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                if (statusCode == 400) {
                    try {
                        // Any failure reading "code" from the error body is caught and only
                        // logged.
                        int code = errorResponse.getInt("code");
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
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes the activity; auto-repeats of a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        // The identity is refetched on every resume, so returning from `EditIdcardImgActivity`
        // shows the new images.
        getIdentity(SPUtil.getString(SysParam.TOKEN));
        super.onResume();
    }
}
