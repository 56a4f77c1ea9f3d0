/*
 * Runs the recharge screen. A submit tap first asks the server whether the user already has a
 * pending bank-card recharge request. Only when the returned count is zero or less does it
 * validate the typed amount and open GoldRechargeActivity with it. Both the request and the later
 * screen use the user id and token from SPUtil. Failed requests become toasts chosen by HTTP
 * status and server error code.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyRechargeActivity extends Activity {


    private CheckBox alipay,wxpay;
    private EditText et_inputpoints;
    private Context ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_recharge);
        // Kept because, inside the anonymous response handler, `this` is the handler and not the
        // activity; the failure path builds its login Intent from ctx.
        ctx = this;
        setTabBarTitle();

        alipay=(CheckBox) findViewById(R.id.ali_pay_check);
        wxpay=(CheckBox) findViewById(R.id.WX_pay_check);
        // The shared header's back button and icon are hidden, so this screen offers no in-header
        // way back.
        findViewById(R.id.go_back).setVisibility(View.GONE);
        findViewById(R.id.clude_icon).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.clude_title)).setText("充值");

        et_inputpoints = (EditText) findViewById(R.id.et_inputpoints);
    }

    private void setTabBarTitle() {
        ImmersionBar.with(this).init();
    }

    /**
     * The server check runs before any local validation, so recharge() runs only from the async
     * success callback and never directly from the tap.
     */
    public void subRechargeOnclick(View v){
        getUserBankChargeRequest(SPUtil.getString(SysParam.TOKEN));
    }
    /**
     * Trims the field, parses it as an int and applies the limits in order. For example "25" fails
     * the multiple-of-10 test, while "30" passes and the trimmed string "30", not the int, goes
     * out as the "money" extra. Text such as "abc" or a value beyond int range throws
     * NumberFormatException, shows a toast and returns.
     */
    public void recharge(){
        String gold=et_inputpoints.getText().toString().trim();

        if(gold!=null &&!"".equals(gold)){
            int num;
            try {
                num=Integer.parseInt(gold);
            } catch (NumberFormatException e) {
                Common.showToast("请输入正确的充值金额！", true);
                return;
            }
            // The minimum is tested before the modulo because 0 % 10 == 0; without this order an
            // input of "0" or a negative multiple such as "-20" would be accepted.
            if(num<10){
                Common.showToast("充值金额最小10元！", true);
            }else if(num%10==0){
                Intent toGoldRecharge = new Intent(MoneyRechargeActivity.this, GoldRechargeActivity.class);
                toGoldRecharge.putExtra("money", gold);
                startActivity(toGoldRecharge);
            }else {
                Common.showToast("必须是10的整数倍！", true);
            }
        }else{
            Common.showToast("请输入充值金额！", true);
        }
    }

    public void getUserBankChargeRequest(String token){
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.getUserBankChargeRequest, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A missing or non-integer "obj" throws JSONException, which is only logged,
                    // so the user sees no message and nothing opens.
                    int obj= jsonObject.getInt("obj");
                    if(obj>0){
                        Common.showToast("已有银行卡充值申请", true);
                    }else{
                        recharge();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only a 400 body is parsed for a "code". Codes other than the five handled show
                // nothing, and an unparsable body is only logged. Status 500 and every other
                // status each map to their own string resource.
                if (i == 400) {
                    try {
                        JSONObject joRes = new JSONObject(new String(bytes));
                        int errorcode = joRes.getInt("code");
                        if (errorcode == 9000) {
                            Common.showToastLong(Common.getStringById(R.string.net9000));
                        } else if (errorcode == 990) {
                            Common.showToastLong(Common.getStringById(R.string.token990));
                        } else if (errorcode == 991) {
                            Common.showToastLong(Common.getStringById(R.string.token991));
                        } else if (errorcode == 992) {
                            Common.showToastLong(Common.getStringById(R.string.token992));
                        } else if (errorcode == 999) {//业务错误，重新登陆
                            Intent login = new Intent(ctx, LoginActivity.class);
                            startActivity(login);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (i == 500) {
                    Common.showToastLong(Common.getStringById(R.string.net500));
                } else {
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }
}
