/*
 * Shows the signed-in user's QR code image and lets them share a referral link to QQ, Qzone,
 * WeChat chat or WeChat timeline. onCreate starts two separate requests with the stored token. One
 * downloads the image bytes into the ImageView and the bitmap field; the other stores the returned
 * link in url. The four public share handlers take a View, as click handlers do, and each checks
 * url first, so sharing works only after the link request has succeeded. Long-pressing the image
 * offers to save a redrawn copy of the view as a JPEG in the app directory. The file is written on
 * an IO thread and the result is toasted on the main thread.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.Tencent;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.qq.BaseUIListener;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的二维码
 */
public class MyQrcodeActivity extends Activity {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Same object as this, kept so anonymous listeners can pass the Activity where a Context is
     * needed.
     */
    private Context ctx;
    private Tencent mTencent;
    private IWXAPI api;
    private ImageView iv_myQrCode;
    /**
     * Holds the decoded download and is set only on a successful, non-empty response; saving does
     * not read it but redraws the ImageView instead.
     */
    private Bitmap bitmap;
    /**
     * Referral link from getQrCodeUrl with its quotes removed. It stays null until that request
     * succeeds, and every share handler refuses to share while it is null or empty.
     */
    private String url = null;
    /**
     * App directory from Common.getAppDir; the save step appends qrcode.jpg to it by plain string
     * concatenation.
     */
    String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_qrcode);
        ctx = this;
        iv_myQrCode = (ImageView) this.findViewById(R.id.iv_myQrCode);
        path = Common.getAppDir(ctx);
        setTabBarTitle();
        // The shared title bar's back button and icon are hidden here, so only its title text is
        // used.
        findViewById(R.id.go_back).setVisibility(View.GONE);
        findViewById(R.id.clude_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.clude_title)).setText("我的二维码");

        // The QQ and WeChat SDK handles are created once and reused by every share call;
        // onActivityResult forwards to mTencent.
        mTencent = Tencent.createInstance(QQ_APP_ID, this.getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);

        // Registers the WeChat app ID before any sendReq call in wxShare can run.
        api.registerApp(WECHAT_APP_ID);

        // Both requests use the same saved token and run at the same time, so the image may appear
        // before or after url is set.
        getQrCode(SPUtil.getString(SysParam.TOKEN));
        getQrCodeUrl(SPUtil.getString(SysParam.TOKEN));

        // Long press opens a dialog with a single save item; returning true consumes the event so
        // no normal click follows.
        iv_myQrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                String[] items = new String[]{getResources().getString(R.string.save_picture)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //保存图片
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // The saved picture is a new render of the ImageView at its current
                            // on-screen size, not the downloaded bitmap, so it matches what the
                            // user sees.
                            saveImageView(getViewBitmap(iv_myQrCode));
                        } else {
                            Common.showToastShort("sd卡不能使用，无法保存照片");
                        }
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    private void setTabBarTitle() {
        //这个bar是系统顶部栏
        ImmersionBar.with(this).init();
    }

    public void qqShare(View v) {
        // If the link reply was empty or the request failed, url stays empty or null and this
        // branch shows the failure toast instead of sharing.
        if (url != null && !"".equals(url)) {
            shareToQQ();
        } else {
            Common.showToast("链接获取失败！", true);
        }
    }

    public void wxShare(View v) {
        if (url != null && !"".equals(url)) {
            // 0 selects the WeChat chat scene in wxShare(int); any other value, such as 1 below,
            // selects the timeline.
            wxShare(0);
        } else {
            Common.showToast("链接获取失败！", true);
        }
    }

    public void wxFriendsShare(View v) {
        if (url != null && !"".equals(url)) {
            wxShare(1);
        } else {
            Common.showToast("链接获取失败！", true);
        }
    }

    public void qzoneShare(View v) {
        if (url != null && !"".equals(url)) {
            shareToQZone();
        } else {
            Common.showToast("链接获取失败！", true);
        }
    }

    /**
     * 获取个人二维码
     */
    private void getQrCode(String token) {
        // The loading indicator stays visible until one of the two callbacks cancels it.
        Common.Loading(ctx, Common.getStringById(R.string.loading));
        AsyncHttpClient client = new AsyncHttpClient();
        // The response Content-Type is matched against this list; a response with a non-matching
        // type goes to onFailure.
        String[] allowedTypes = new String[]{"image/jpeg;charset=UTF-8"};
        // The token is sent as a Bearer Authorization header on this client directly, not through
        // HTTPSHelper.
        client.addHeader("Authorization", "Bearer " + token);
        client.get(SysParam.myqrcode, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                Common.cancelLoading();
                // A 200 with an empty body leaves both the ImageView and bitmap unchanged.
                if (statusCode == 200 && binaryData != null && binaryData.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    iv_myQrCode.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Common.cancelLoading();
                // Only a 400 body is parsed as JSON with code and message. Code 999 opens the
                // login screen and other codes toast the server message. Any other status shows
                // the no-network string, and parse errors are only printed.
                if (statusCode == 400) {
                    try {
                        String userInfo = new String(binaryData);
                        JSONObject jsonObject = new JSONObject(userInfo);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        if (code == 999) {
                            //token过期
                            Intent it = new Intent(MyQrcodeActivity.this, LoginActivity.class);
                            startActivity(it);

                        } else {
                            Common.showToastLong(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });

    }

    /**
     * 获取个人推荐码链接
     */
    private void getQrCodeUrl(String token) {
        // HTTPSHelper sends the GET with the token; the reply body is the link written as a JSON
        // string literal.
        HTTPSHelper.get(SysParam.shareUrl, token,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = null;
                        result = new String(bytes);
                        //返回内容即推荐链接，去掉引号
                        url = new String(result);
                        // Removing every double quote turns a body of "abc" into abc.
                        url = url.replace("\"", "");
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes,
                                          Throwable throwable) {
                        if (i == 400) {
                            try {
                                String strResult = new String(bytes);
                                JSONObject jsonObject = new JSONObject(strResult);
                                int code = jsonObject.getInt("code");
                                String message = jsonObject
                                        .getString("message");
                                // Code 9000 carries a detailMessage array, and each entry is
                                // toasted in turn.
                                if (code == 9000) {
                                    JSONArray jsonmessage = jsonObject
                                            .getJSONArray("detailMessage");
                                    for (int j = 0; j < jsonmessage.length(); j++) {
                                        String messagej = jsonmessage
                                                .getString(j);
                                        Common.showToastLong(messagej);
                                    }
                                } else if (code == 999) {
                                    //token过期
                                    Intent it = new Intent(ctx, LoginActivity.class);
                                    startActivity(it);

                                } else {
                                    Common.showToastLong(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 500) {
                            Common.showToastLong(Common
                                    .getStringById(R.string.net500));
                        } else {
                            Common.showToastLong(Common
                                    .getStringById(R.string.notnet));
                        }
                    }
                });

    }

    public void recommendOnclick(View view) {
        startActivity(new Intent(MyQrcodeActivity.this, RecommendActivity.class));
    }

    /**
     * Builds the QQ share bundle: req_type 1, title, summary, the referral url as target, and a
     * single image URL string. The SDK call is posted to the QQ SDK's main-thread handler.
     */
    private void shareToQQ() {
        final Bundle params = new Bundle();
        final BaseUIListener listener = new BaseUIListener(this);
        params.putInt("req_type", 1);
        params.putString("title", SysParam.TITLE);
        params.putString("summary", SysParam.CONTENT);
        params.putString("targetUrl", url);
        params.putString("imageUrl", SysParam.IMG_URL);
        //显示应用名
        params.putString("appName", SysParam.TITLE);
        // The source label is the title string joined directly to the QQ app ID.
        params.putString("PARAM_APP_SOURCE", SysParam.TITLE + QQ_APP_ID);
        ThreadManager.getMainHandler().post(new Runnable() {
            public void run() {
                mTencent.shareToQQ(MyQrcodeActivity.this, params, listener);
            }
        });

    }

    /**
     * Works like shareToQQ, but imageUrl is a one-element ArrayList, no appName is set, and it
     * calls shareToQzone.
     */
    private void shareToQZone() {
        final Bundle params = new Bundle();
        final BaseUIListener listener = new BaseUIListener(this);
        params.putInt("req_type", 1);
        params.putString("title", SysParam.TITLE);
        params.putString("summary", SysParam.CONTENT);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(SysParam.IMG_URL);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("PARAM_APP_SOURCE", SysParam.TITLE + QQ_APP_ID);
        ThreadManager.getMainHandler().post(new Runnable() {
            public void run() {
                mTencent.shareToQzone(MyQrcodeActivity.this, params, listener);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the Tencent SDK so it can report share outcomes to the
        // BaseUIListener given in the share calls.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    private void wxShare(int flag) {
        // If the WeChat client is not installed, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Common.showToast("您还未安装微信客户端", true);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = SysParam.TITLE;
            msg.description = SysParam.CONTENT;
            // The thumbnail is the bundled logoshare drawable, not the QR image.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logoshare);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so each request gets
            // a different value unless two are sent in the same millisecond.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    /**
     * JPEG encoding and file writing run on an RxJava IO thread; the subscriber's toasts are
     * delivered on the main thread.
     */
    private void saveImageView(Bitmap bitmap) {
        Observable.create(new SaveObservable(bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveSubscriber());
    }

    /**
     * Emits the saved file path once and then completes; a null bitmap or an IOException is
     * reported through onError instead.
     */
    private class SaveObservable implements Observable.OnSubscribe<String> {

        private Bitmap drawingCache = null;

        public SaveObservable(Bitmap bitmap) {
            drawingCache = bitmap;
        }

        @Override
        public void call(Subscriber<? super String> subscriber) {
            if (drawingCache == null) {
                subscriber.onError(new NullPointerException("imageview的bitmap获取为null,请确认imageview显示图片了"));
            } else {
                try {
                    // mkdir creates only the last directory level; if the folder still does not
                    // exist, opening the output stream throws and the error reaches onError.
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir(); //创建应用目录
                    }
                    // Every save writes to the same qrcode.jpg and replaces the previous one.
                    File fileImage = new File(path + "qrcode.jpg");
                    // 保存为jpg
                    FileOutputStream out = new FileOutputStream(fileImage); //创建图片文件

                    // 100 is the highest JPEG quality setting.
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    subscriber.onNext(fileImage.getPath());
                    subscriber.onCompleted();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }
    }

    /**
     * Every callback shows a toast. onNext shows the path and onCompleted a success message, so a
     * successful save produces two toasts.
     */
    private class SaveSubscriber extends Subscriber<String> {
        @Override
        public void onCompleted() {
            Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Throwable e) {
            // getClass here is SaveSubscriber, so that is the log tag.
            Log.i(getClass().getSimpleName(), e.toString());
            Toast.makeText(getApplicationContext(), "保存失败——> " + e.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNext(String s) {
            Toast.makeText(getApplicationContext(), "保存路径为：-->  " + s, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取当前ImageView视图的截屏
     */
    private Bitmap getViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        // Uses the view's current laid-out size; createBitmap throws if the view has not been
        // measured and its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the view's background and content onto the new ARGB_8888 bitmap.
        view.draw(canvas);

        return bitmap;
    }
}
