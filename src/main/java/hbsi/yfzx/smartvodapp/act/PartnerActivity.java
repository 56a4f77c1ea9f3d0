/*
 * Hosts a web page in a JavaScript-enabled WebView and gives that page the stored user ID through
 * a bridge object named android. Links with the same scheme, host and port as the page load inside
 * the WebView; any other link is handed to an outside app through ACTION_VIEW.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.SPUtil;

public class PartnerActivity extends Activity {
    private static final String PARTNER_URL = "http://192.168.1.190:8090/partner/partner";
    /**
     * Read once in onCreate; the bridge returns it as text.
     */
    private long user_id;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);

        WebView partnerView = (WebView) findViewById(R.id.web_h5);

        //加载需要显示的网页
        partnerView.getSettings().setJavaScriptEnabled(true);

        user_id = SPUtil.getLong(SysParam.USERID);

        partnerView.loadUrl(PARTNER_URL);
        partnerView.addJavascriptInterface(new JsInteration(), "android");//这里放进去一个对象，实际做的工作是把一个Class的实例化对象放进去
        partnerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null or empty URL is dropped by returning true without loading anything.
                if (url == null || "".equals(url)) {
                    return true;
                }
                if (isPartnerOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    /**
     * A URL with no scheme or host fails the match, because equalsIgnoreCase is false for null.
     * getPort is -1 when no port is written, so a URL without the page's explicit port counts as
     * external.
     */
    private static boolean isPartnerOrigin(String url) {
        Uri base = Uri.parse(PARTNER_URL);
        Uri target = Uri.parse(url);
        return base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    public class JsInteration{
        //提供给H5调用
        @JavascriptInterface
        public String back(){
            return String.valueOf(user_id);
        }
    }
}
