/*
 * Runs the withdrawal screen, in which coins are exchanged for cash. Each onResume fetches the
 * user's withdrawable coin total and writes it into tv_AllCounts. A submit tap runs three steps in
 * order: getUserRequest blocks the flow if a cash request is already pending, refill() checks the
 * typed amount against the displayed total and fixed limits, and getCashService asks the server
 * for the service fee. GoldRefillActivity opens only if amount plus fee still fits within the
 * total. The balance is shared between these steps only as the text of tv_AllCounts, so refill()
 * relies on getAllGold having filled it.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.Gold;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyRefillActivity extends Activity {
    private TextView tv_refill_dtl;
    private EditText et_refillInput;
    /**
     * Holds the withdrawable balance as text. refill() parses it back into an int, so it must
     * contain a plain integer for any withdrawal to pass validation.
     */
    private TextView tv_AllCounts;
    private Context ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_refill);
        // Used by the anonymous listeners and handlers, where `this` is not the activity.
        ctx = this;
        setTabBarTitle();
        et_refillInput = (EditText) findViewById(R.id.et_refillInput);
        tv_AllCounts = (TextView) findViewById(R.id.tv_AllCounts);
        tv_refill_dtl = (TextView) findViewById(R.id.tv_refill_dtl);

        findViewById(R.id.clude_icon).setVisibility(View.GONE);
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.clude_title)).setText(R.string.wallet_ydtx);

        // The details link opens the list of past withdrawals.
        tv_refill_dtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent refillDtl = new Intent(ctx, RefillListActivity.class);
                startActivity(refillDtl);
            }
        });
    }

    private void setTabBarTitle() {
        ImmersionBar.with(this).init();
    }

    /**
     * Starts the chain. refill() and then getCashService run only from successive async success
     * callbacks, so each step waits for the server.
     */
    public void subRefill(View v){
        getUserRequest(SPUtil.getString(SysParam.TOKEN));
    }
    /**
     * Both the input and the displayed balance must parse as ints. If either fails, the same
     * bad-input toast appears, including when the balance text is not yet a number. The checks
     * then run in order: balance at least 100, amount at least 100, amount no more than the
     * balance, amount no more than 20000, amount a multiple of 100. For example, with a balance of
     * 350, an input of 250 fails only the last check, while 300 passes and calls
     * getCashService(300, 350, token).
     */
    public void refill(){
        String refillNum=et_refillInput.getText().toString().trim();

        if(refillNum!=null && !"".equals(refillNum)){
            int refillMoney, allgold;
            try {
                refillMoney=Integer.parseInt(refillNum);
                allgold=Integer.parseInt(tv_AllCounts.getText().toString().trim());
            } catch (NumberFormatException e) {
                Common.showToast("请输入正确的提现金币数！", true);
                return;
            }

            // The balance is tested before the amount, so a user with fewer than 100 coins gets
            // that message whatever they typed.
            if(allgold<100){
                Common.showToast("可提现金币不足100！", true);
                return;
            }
            if(refillMoney<100){
                Common.showToast("提现金币不能少于100！", true);
                return;
            }
            if(refillMoney>allgold){
                Common.showToast("超过当前可提现金币！", true);
                return;
            }
            if(refillMoney>20000){
                Common.showToast("超过规定限度20000币！", true);
                return;
            }
            if(refillMoney%100!=0){
                Common.showToast("必须是100的整数倍！", true);
                return;
            }

            getCashService(refillMoney,allgold,SPUtil.getString(SysParam.TOKEN));
        }else{
            Common.showToast("请输入提现金币数！", true);
        }
    }

    /**
     * Sends the amount as "points" and reads the fee from "obj" as a double. The cast to int drops
     * the fraction, so 12.9 becomes 12. With amount 300 and balance 350, a fee of 12 gives 312 <=
     * 350 and the next screen opens. A fee of 60 gives 360 > 350 and shows the insufficient-fee
     * toast. The balance compared here is the one parsed in refill(), not a fresh value.
     */
    public void getCashService(final int refillMoney, final int allgold, String token){
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        params.put("points",refillMoney);
        HTTPSHelper.post(SysParam.getCashService, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Double obj= jsonObject.getDouble("obj");
                    int servicePay=(int)obj.doubleValue();

                    // The fee is charged on top of the withdrawal, so the whole sum must fit
                    // within the balance, not just the amount.
                    if((refillMoney+servicePay)<=allgold){
                        //跳转到提现页面
                        Intent toGoldRefill = new Intent(MoneyRefillActivity.this, GoldRefillActivity.class);
                        // Both extras are strings. The amount is the refillMoney that was checked,
                        // not the field, which may have been edited since.
                        toGoldRefill.putExtra("refillMoney", ""+refillMoney);
                        toGoldRefill.putExtra("servicePay", ""+servicePay);
                        startActivity(toGoldRefill);
                    }else{
                        Common.showToast("金币不足支付服务费", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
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
                            // MoneyRefillActivity.this and ctx refer to the same activity here.
                            Intent login = new Intent(MoneyRefillActivity.this, LoginActivity.class);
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

    /**
     * Queries pending cash requests for the stored user id. Any "obj" above zero stops the flow
     * with a toast, and zero or less continues to refill(). A malformed success body is only
     * logged and ends the flow silently.
     */
    public void getUserRequest(String token){
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.getUserCashRequest, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int obj= jsonObject.getInt("obj");

                    if(obj>0){
                        Common.showToast("已有提现申请", true);
                    }else{
                        refill();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Same status and error-code mapping as the other handlers in this class. Unlisted
                // codes and unparsable 400 bodies produce no message.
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

    /**
     * Fetches the user's coin totals. "obj" is read as a string and parsed by fastjson into Gold,
     * and only its cashPoints value is shown. Any exception, including a missing "obj", is caught
     * and logged, so tv_AllCounts keeps its previous text.
     */
    public void getAllGold(String token) {
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.userTotalGold, token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String obj = jsonObject.getString("obj");
                    Gold gold = JSON.parseObject(obj, Gold.class);

                    // Prefixing the empty string turns the numeric cashPoints into text, which
                    // refill() later parses back with Integer.parseInt.
                    String goldAll=""+gold.getCashPoints();
                    tv_AllCounts.setText(goldAll);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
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
    /**
     * Refreshes the balance every time the screen becomes visible, including on return from
     * GoldRefillActivity. The request is asynchronous, so a submit tapped before it answers is
     * checked against the earlier text.
     */
    @Override
    protected void onResume() {
        getAllGold(SPUtil.getString(SysParam.TOKEN));
        super.onResume();
    }
}
