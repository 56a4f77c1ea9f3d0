/*
 * Displays a coin amount and a service fee handed in by the caller, lets the user choose one of
 * three payout methods, and on submit runs a chain of asynchronous server calls that ends in a
 * cash request. The three checkbox listeners keep at most one box checked and record the choice in
 * type as "03", "02" or "01". subRefillOnclick sends "03" through checkWechatNo and then
 * checkUserWechat, and sends the other codes through checkAlipayNo. Each step starts the next one
 * from its success callback, and getReqData posts the request only after these checks pass. All
 * four failure callbacks map HTTP 400 body codes, 500 and other statuses to the same messages.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdrawal screen. It shows the amount passed in, lets the user pick one of three payment boxes,
 * and runs account checks before posting the request.
 */
public class GoldRefillActivity extends Activity {
    private TextView tv_refillMoney, tv_help;
    /**
     * money is the amount text from the "refillMoney" extra and is parsed as an int only when a
     * request is built; cashService comes from "servicePay" and stays null if that extra is
     * absent.
     */
    private String money, cashService = null;
    private CheckBox cb_wechat, cb_alipay, cb_card;
    /**
     * ctx is this activity, kept so the anonymous callbacks can build intents and the loading
     * dialog.
     */
    private Context ctx;
    /**
     * Selected payout code: "03" for the first box, "02" for the second and "01" for the third;
     * read by subRefillOnclick, checkAlipayNo and the request itself.
     */
    private String type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_refill);
        ctx = this;
        tv_refillMoney = findViewById(R.id.tv_refillMoney);
        cb_wechat = findViewById(R.id.cb_weixin);
        cb_alipay = findViewById(R.id.cb_zhifubao);
        cb_card = findViewById(R.id.cb_yinhangka);
        tv_help = findViewById(R.id.tv_help);
        Intent intent = getIntent();
        // money is assigned only here, so the amount submitted is always the value passed in by
        // the caller.
        money = intent.getStringExtra("refillMoney");
        cashService = intent.getStringExtra("servicePay");
        tv_refillMoney.setText(money + "个");

        // The default box is checked before any listener is attached, so no listener runs here and
        // type must be set by hand to match.
        cb_wechat.setChecked(true);
        type = "03";

        // Checking one box sets type and unchecks the other two; those uncheck events reach their
        // own listeners with isChecked false and do nothing, so the calls don't recurse.
        // Unchecking never changes type, so if the user clears the checked box, type keeps its
        // last code.
        cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = "03";
                    cb_alipay.setChecked(false);
                    cb_card.setChecked(false);
                }
            }
        });

        cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = "02";
                    cb_wechat.setChecked(false);
                    cb_card.setChecked(false);

                }
            }
        });

        cb_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = "01";
                    cb_wechat.setChecked(false);
                    cb_alipay.setChecked(false);

                }
            }
        });

        // The help link opens HelpActivity with no extras.
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, HelpActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Submit entry point; it takes a View so it can act as a click handler. The fee must be
     * present first because getReqData puts it into the request.
     */
    public void subRefillOnclick(View v) {
        if (cashService == null || "".equals(cashService)) {
            Common.showToast("服务费获取失败！", true);
        } else {
            // Only "03" takes the WeChat path; "02" and "01" both go to checkAlipayNo, which picks
            // the account slot from type.
            if (type.equals("03")) {
                checkWechatNo();
            } else {
                checkAlipayNo();
            }
        }
    }

    /**
     * Posts the withdrawal request. The parameter type shadows the field, and callers pass the field.
     * The loading dialog shown here is cancelled in both callbacks, and the activity finishes only
     * on success.
     */
    public void getReqData(int amount, String type, String token) {
        Common.Loading(ctx, Common.getStringById(R.string.submitting));
        RequestParams params = new RequestParams();
        // userId comes from shared preferences, not from the intent.
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        params.put("amount", amount);
        params.put("type", type);
        // servicePay is sent as an int parsed from the extra, for example "5" becomes 5.
        params.put("servicePay", Integer.parseInt(cashService));
        // This overload carries the token; the account-detail lookups use a post without one.
        HTTPSHelper.post(SysParam.generateCashRequest, token,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Common.cancelLoading();
                Common.showLongToast(Common.getStringById(R.string.refill_success));
                // Finishing on success returns to the previous screen; on failure the screen stays
                // open so the user can submit again.
                GoldRefillActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Common.cancelLoading();
                // A 400 response carries a JSON body whose "code" picks the message: 9000 and 990
                // to 992 each show their own string, 999 opens LoginActivity, and any other code
                // shows nothing. Parse errors are only printed.
                if (statusCode == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int code = jsonObject.getInt("code");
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
     * Second WeChat step, reached only after checkWechatNo found an account: it asks the server
     * about this user and posts the cash request only when the answer is "Y".
     */
    public void checkUserWechat(String token) {
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.checkUserWechat, token,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // An "obj" of "Y" continues to getReqData, and any other non-empty value
                    // prompts the user to follow the official WeChat account. An empty value ends
                    // the flow with no message. A missing "obj" throws, and that is caught and
                    // only printed.
                    String obj = jsonObject.getString("obj");
                    if (obj != null && !"".equals(obj)) {
                        if (obj.equals("Y")) {
                            // money is parsed here, so the amount sent is the integer form of the
                            // extra; for example "100" becomes 100.
                            getReqData(Integer.parseInt(money), type, SPUtil.getString(SysParam.TOKEN));
                        } else {
                            Common.showToast("请先关注官方微信公众号！", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same status and code mapping as getReqData, but there is no loading dialog to
                // cancel.
                if (statusCode == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int code = jsonObject.getInt("code");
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
     * First WeChat step: it fetches the user's account details and continues only if a WeChat
     * account is on file.
     */
    public void checkWechatNo() {
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.getUserAccountDetail, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = jsonObject.getJSONArray("obj");
                    // "obj" is an array of account slots, and index 2 is read as the WeChat
                    // account, while checkAlipayNo uses 0 and 1. An array shorter than three
                    // throws JSONException, which is caught and only printed, so nothing is shown
                    // to the user.
                    String weChatNo = jsonArray.getString(2);
                    System.out.println(weChatNo);
                    // Any of these counts as no account: null, empty, the text "null", or "无". For
                    // example, a slot holding "无" shows the prompt and stops the flow.
                    if (weChatNo == null || "".equals(weChatNo) || "null".equals(weChatNo) || "无".equals(weChatNo) || weChatNo.length() == 0) {
                        Common.showToast("请完善微信账号信息", true);
                    } else {
                        // The token is read from shared preferences at call time.
                        checkUserWechat(SPUtil.getString(SysParam.TOKEN));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same failure mapping as the other requests.
                if (statusCode == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int code = jsonObject.getInt("code");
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
     * Same flow as checkWechatNo, but it reads index 1 of "obj" (index 0, the bank card, for the
     * card's "01") and goes straight to getReqData with no second check.
     */
    public void checkAlipayNo() {
        RequestParams params = new RequestParams();
        params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.getUserAccountDetail, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = jsonObject.getJSONArray("obj");
                    // Throws JSONException if the array is too short; it is caught and only printed.
                    String alipayNo = jsonArray.getString("01".equals(type) ? 0 : 1);
                    System.out.println(alipayNo);
                    // Uses the same four empty forms as the WeChat check.
                    if (alipayNo == null || "".equals(alipayNo) || "null".equals(alipayNo) || "无".equals(alipayNo) || alipayNo.length() == 0) {
                        // The prompt depends on type: "01" asks the user to bind a bank card, and
                        // anything else asks them to complete the Alipay account.
                        Common.showToast("01".equals(type) ? "请先绑定银行卡" : "请完善支付宝账号信息", true);
                    } else {
                        // type is passed unchanged, so "01" and "02" reach the server as selected.
                        getReqData(Integer.parseInt(money), type, SPUtil.getString(SysParam.TOKEN));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure handling mirrors the other three callbacks.
                if (statusCode == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int code = jsonObject.getInt("code");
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
}
