/*
 * Lets a signed-in user top up an account balance through Alipay or WeChat Pay. The amount field
 * is prefilled from the launching intent, and two check boxes that clear each other set the type
 * code: "02" for Alipay, which is the default, or "03" for WeChat. On confirm, the server is first
 * asked whether a bank-card recharge request is pending, and only a result not above zero lets
 * recharge() validate the amount and branch on the type. The WeChat branch fetches prepay fields
 * and hands a PayReq to the WeChat app, while the Alipay branch fetches a signed order string,
 * runs PayTask on a worker thread and reports back through mHandler. Each server call sends the
 * stored token and user id, and maps failures to toasts in the same way.
 */
package hbsi.yfzx.smartvodapp.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.alipay.PayResult;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldRechargeActivity extends Activity {

    /**
     * Amount input. It is read again as text at each confirm, so what the user typed last is what
     * gets checked and sent.
     */
    private EditText money;
    private CheckBox cb_wechat;
    private CheckBox cb_alipay;
    private CheckBox cb_card;
    private Button confirm_recharge;
    private Context ctx;
    /**
     * WeChat API handle, created and registered in onCreate. recharge() checks its supported API
     * level, and the prepay callback sends the PayReq through it.
     */
    private IWXAPI api;
    /**
     * Message code that links the Alipay worker thread in payV2 to the matching case in mHandler,
     * so both sides must use the same value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Payment channel code read by recharge(). "03" routes to WeChat and "02" to Alipay; any other
     * value makes recharge() end without a message.
     */
    private String type =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_recharge);
        ImmersionBar.with(this).init();
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clude_icon).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.clude_title)).setText("充值");
        cb_wechat = (CheckBox)findViewById(R.id.WX_pay_check);
        cb_alipay = (CheckBox)findViewById(R.id.ali_pay_check);
        money = (EditText)findViewById(R.id.et_inputpoints);
        // Prefills the amount from the caller's "money" extra. A missing extra leaves the field
        // empty, because TextView shows nothing for null text.
        money.setText(getIntent().getStringExtra("money"));
        confirm_recharge = (Button)findViewById(R.id.confirm_recharge);

        // Kept for the HTTP and handler callbacks, which run inside anonymous classes and use it
        // to build toasts and the login Intent.
        ctx = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        //默认支付宝
        cb_alipay.setChecked(true);
        // Set directly because setChecked above ran before any listener was attached, so no
        // listener has set the type yet.
        type = "02";

        // The listeners only react when a box becomes checked. Checking one clears the other, and
        // that uncheck fires the other listener with false, which changes nothing. Unchecking the
        // selected box by hand leaves both boxes cleared but keeps the last type, so that channel
        // is still used.
        cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    type="03";
                    cb_alipay.setChecked(false);
                }
            }
        });
        cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    type="02";
                    cb_wechat.setChecked(false);

                }
            }
        });

    }
    //确认充值
    public void subRechargeOnclick(View view){
        // Only a non-blank amount starts the flow. The real validation waits in recharge(), which
        // runs only after the bank-card check answers.
        if(!money.getText().toString().trim().equals("") &&money.getText().toString().trim()!=null){
            getUserBankChargeRequest(SPUtil.getString(SysParam.TOKEN));
        }else{
            Common.showToast("请输入充值金额",true);
        }
    }
    //充值
    public void recharge(){
        // Reached only from the bank-card check's success callback, so the server reply always
        // comes before any amount validation.
        String amount = money.getText().toString().trim();
        if(amount==null ||"".equals(amount)){
            Common.showToast("请输入充值金额！",true);
            return;
        }
        // Only whole numbers are accepted. Non-digits, or a value past the int range, are refused
        // with a toast. The trimmed string, not the parsed int, is what gets sent as the amount.
        int money;
        try {
            money = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            Common.showToast("请输入正确的充值金额！",true);
            return;
        }
        // Worked example: "5" fails the minimum, "25" passes it but leaves remainder 5 and is
        // refused, and "30" goes on to the chosen channel.
        if(money<10){
            Common.showToast("充值金额最小10元！",true);
            return;
        }else{
            if(money%10 != 0){
                Common.showToast("必须是10的整数倍！",true);
                return;
            }else {
                if(type.equals("03")){
                    //微信
                    //判断是否安装微信
                    boolean supportWX = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                    // Comparing against PAY_SUPPORTED_SDK_INT stops the request both when WeChat
                    // is absent and when its API level is too low, which matches the single toast
                    // below.
                    if(supportWX){
                        getWxPayInfo(amount,SPUtil.getString(SysParam.TOKEN));
                    }else{
                        Common.showToast("没有安装微信或者版本不支持！",true);
                    }
                }else if(type.equals("02")) {
                    getOrderInfo(amount,"充值",SPUtil.getString(SysParam.TOKEN));
                }
            }
        }
    }

    //判断是否有银行卡审核
    public void getUserBankChargeRequest(String token) {
        // Asks whether this user already has a bank-card recharge request, and the reply's "obj"
        // integer decides. A value above zero blocks the top-up with a toast, while zero or below
        // calls recharge().
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));

        HTTPSHelper.post(SysParam.getUserBankChargeRequest, token, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when "obj" is missing or not numeric. The catch
                    // only logs, so the user sees nothing and no payment starts.
                    int openResult = jsonObject.getInt("obj");
                    if (openResult > 0) {
                        Common.showToast("已有银行卡充值申请",true);
                    }else{
                        recharge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // On status 400 the body's "code" selects a string-resource toast, 999 opens
                // LoginActivity instead, and any other code shows nothing. Status 500 and every
                // other status get fixed network toasts, and a body that cannot be parsed is only
                // logged.
                if (arg0 == 400) {
                    int code;
                    try {
                        JSONObject json = new JSONObject(new String(arg2));
                        code = json.getInt("code");

                        if (code == 9000) {
                            Common.showToastLong(Common.getStringById(R.string.net9000));
                        } else if (code == 990) {
                            Common.showToastLong(Common.getStringById(R.string.token990));
                        } else if (code == 991) {
                            Common.showToastLong(Common.getStringById(R.string.token991));
                        } else if (code == 992) {
                            Common.showToastLong(Common.getStringById(R.string.token992));
                        } else if (code == 999) {
                            Intent gotoLoginIntent = new Intent(ctx, LoginActivity.class);
                            startActivity(gotoLoginIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (arg0 == 500) {
                    Common.showToastLong(Common.getStringById(R.string.net500));
                } else {
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }
    //支付宝支付
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler was created with no Looper argument while the activity was being built, so
        // it is bound to the main thread. That lets handleMessage show toasts even though payV2
        // posts from a worker thread.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String returnResult = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(ctx, "同步支付结果中...", Toast.LENGTH_SHORT).show();
                        // For status 9000 the result string is parsed further, and its
                        // alipay_trade_app_pay_response object must carry code "10000" before the
                        // success toast shows. Any other code leaves only the syncing toast, and
                        // bad JSON is just logged.
                        try {
                            JSONObject jsonResult = new JSONObject(returnResult);
                            String result = jsonResult.getString("alipay_trade_app_pay_response");
                            JSONObject jsonResult2 = new JSONObject(result);
                           String code = jsonResult2.getString("code");
                            if(code.equals("10000")){
                                Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // Every status other than 9000 lands here with one general failure toast.
                        Toast.makeText(ctx, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Runs PayTask.payV2 with the server-signed order string on a new thread, because the call
     * blocks until the Alipay flow ends. Its result map comes back to the main thread as an
     * SDK_PAY_FLAG message.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GoldRechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map travels in obj, and mHandler casts it back to Map<String,
                // String>, so both sides must agree on that type.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //微信支付
    public void getWxPayInfo(String amount, String token) {
        // Shows a loading dialog that both callbacks cancel first, so it closes on success, on
        // failure and on parse errors alike.
        Common.Loading(ctx, Common.getStringById(R.string.getting_prepayid));
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        params.put("amount", amount);
        // Sends the validated amount string with the user id. The server reply is expected to
        // carry every field the PayReq needs.
        HTTPSHelper.post(SysParam.appPrePay, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Common.cancelLoading();
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String returnCode = jsonObject.getString("return_code");
                    // There are two gates, return_code and then result_code, and both must be
                    // "SUCCESS". A failed return_code shows a toast, but a SUCCESS return_code
                    // with a failed result_code ends with no message and no PayReq sent.
                    if (returnCode.equals("SUCCESS")) {
                        String appid = jsonObject.getString("appid");
                        String partnerid = jsonObject.getString("partnerid");
                        String result_code = jsonObject.getString("result_code");
                        if (result_code.equals("SUCCESS")) {
                            String noncestr = jsonObject.getString("noncestr");
                            String sign = jsonObject.getString("sign");
                            String prepayid = jsonObject.getString("prepay_id");
                            String timestamp = jsonObject.getString("timestamp");

                            // Each field is copied unchanged from the server reply, which signed
                            // them, and packageValue is the fixed value WeChat app payment takes.
                            // sendReq hands control to the WeChat app, and no result comes back
                            // into this class.
                            PayReq req = new PayReq();
                            req.appId = appid;
                            req.partnerId = partnerid;
                            req.prepayId = prepayid;
                            req.nonceStr = noncestr;
                            req.timeStamp = timestamp;
                            req.packageValue = "Sign=WXPay";
                            req.sign = sign;
                            api.sendReq(req);

                        }
                    }else{
                        Common.showToast("获取订单失败！",true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Common.cancelLoading();
                // Same status and code mapping as the bank-card check, so a change to these codes
                // has to be made in all three request handlers.
                if (statusCode == 400) {
                    int code;
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        code = json.getInt("code");
                        if (code == 9000) {
                            Common.showToastLong(Common.getStringById(R.string.net9000));
                        } else if (code == 990) {
                            Common.showToastLong(Common.getStringById(R.string.token990));
                        } else if (code == 991) {
                            Common.showToastLong(Common.getStringById(R.string.token991));
                        } else if (code == 992) {
                            Common.showToastLong(Common.getStringById(R.string.token992));
                        } else if (code == 999) {
                            Intent gotoLoginIntent = new Intent(ctx, LoginActivity.class);
                            startActivity(gotoLoginIntent);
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
    //获取订单信息
    public void getOrderInfo(String amount,String subject,String token) {
        // Sends the amount, the subject and the user id. A reply with success true carries the
        // signed Alipay order string in "body", which goes straight to payV2.
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        params.put("amount", amount);
        params.put("subject", subject);
        HTTPSHelper.post(SysParam.appAliPay, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // A reply with success false gives no message. Unlike getWxPayInfo, no loading
                    // dialog is shown while the order request is in flight.
                    if (success) {
                        String orderinfo = jsonObject.getString("body");
                       payV2(orderinfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same failure mapping as the other two requests: codes from a 400 body, then
                // fixed toasts for 500 and any other status.
                if (statusCode == 400) {
                    int code;
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        code = json.getInt("code");

                        if (code == 9000) {
                            Common.showToastLong(Common.getStringById(R.string.net9000));
                        } else if (code == 990) {
                            Common.showToastLong(Common.getStringById(R.string.token990));
                        } else if (code == 991) {
                            Common.showToastLong(Common.getStringById(R.string.token991));
                        } else if (code == 992) {
                            Common.showToastLong(Common.getStringById(R.string.token992));
                        } else if (code == 999) {
                            Intent gotoLoginIntent = new Intent(ctx, LoginActivity.class);
                            startActivity(gotoLoginIntent);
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
}
