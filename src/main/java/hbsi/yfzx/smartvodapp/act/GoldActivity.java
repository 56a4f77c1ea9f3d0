/*
 * Shows the user's coin balance and leads to the wallet screens. Each onResume asks the server for
 * the balance breakdown, shows the coin total and keeps every part as text in fields. The bill,
 * giving, archive and withdrawal actions pass those strings on as intent extras. Withdrawal first
 * checks the account's verification flags with the server, then opens either the withdrawal screen
 * or the real-name screen. Both requests turn server failures into messages the same way, and code
 * 999 opens the login screen.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class GoldActivity extends Activity {
	private Context ctx;
	private TextView tv_money_counts; 
	/**
	 * These fields hold the balance parts as text and are filled by getAllGold. coinPoints starts
	 * null and the rest start empty, and those are the values the extras carry if a button is
	 * pressed before the first reply arrives.
	 */
	private String coinPoints;
	private String freePoints = "";
	private String cashPoints = "";
	private String unCashPoints = "";
	private String lockPoints = "";
	private String transferPoints = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold);
		// 初始化沉浸式状态栏
		setTabBarTitle();
		ctx = this;
		ImageView cludeIcon = (ImageView) findViewById(R.id.clude_icon);
		TextView cludeTitle = (TextView) findViewById(R.id.clude_title);
		ImageView goBack = (ImageView) findViewById(R.id.go_back);
		tv_money_counts = (TextView) findViewById(R.id.tv_money_counts);
		cludeTitle.setText("我的钱包");
		cludeIcon.setVisibility(View.INVISIBLE);
		// The header's back arrow just finishes this screen.
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoldActivity.this.finish();
			}
		});
	}
	//初始化沉浸式状态栏
	private void setTabBarTitle(){
		ImmersionBar.with(this).init();
	}

	/**
	 * 金币账单
	 * @param view
	 */
	public void moneyBillOnclick(View view) {
		// Passes all six balance strings under the keys coin, free, cash, noCash, lock and
		// transfer.
		Intent intent = new Intent(ctx, GoldBillActivity.class);
		intent.putExtra("coin", coinPoints);
		intent.putExtra("free", freePoints);
		intent.putExtra("cash", cashPoints);
		intent.putExtra("noCash", unCashPoints);
		intent.putExtra("lock", lockPoints);
		intent.putExtra("transfer", transferPoints);
		startActivity(intent);
	}

	/**
	 * 金币明细
	 * @param view
	 */
	public void moneyDtlOnclick(View view) {
		startActivity(new Intent(ctx, GoldDtlActivity.class));
	}

	/**
	 * 充值
	 * @param view
	 */
	public void rechargeClick(View view) {
		startActivity(new Intent(ctx, GoldRechargeActivity.class));
	}

	/**
	 * 提款
	 * @param view
	 */
	public void refillOnclick(View view) {
		Log.e("TAG","fffffffffffff");

		// Withdrawal does not open directly; checkUser chooses the next screen from the server's
		// flags.
		String token = SPUtil.getString(SysParam.TOKEN);
		checkUser(token);
	}

	/**
	 * 赠送
	 * @param view
	 */
	public void givingOnclick(View view) {
		Intent intent = new Intent(ctx, GoldGivingActivity.class);
		// Only the cash balance is passed on, as mypoints. archivedOnclick and the withdrawal path
		// pass the same value.
		intent.putExtra("mypoints", cashPoints);
		startActivity(intent);

	}

	/**
	 * 转存
	 * @param view
	 */
	public void archivedOnclick(View view) {
		Intent intent = new Intent(ctx, GoldArchivedActivity.class);
		intent.putExtra("mypoints", cashPoints);
		startActivity(intent);
	}

	/**
	 * 银行卡
	 * @param view
	 */
	public void bankCardOnclick(View view) {
		startActivity(new Intent(ctx, BankCardActivity.class));
	}


	public void getAllGold(String token) {
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.getLong(SysParam.USERID));

		// Posts the user id, then reads the obj field of the reply as a Gold object using
		// fastjson.
		HTTPSHelper.post(SysParam.userTotalGold, token, params, new AsyncHttpResponseHandler() {


            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                try {
                    // 将json（data）放入到一个json对象
                    JSONObject json = new JSONObject(data);
                    // 解析
                    String result = json.getString("obj");
					Gold gold= JSON.parseObject(result, Gold.class);

					// Each value is turned into text by appending an empty string; for example, a
					// coin count of 120 shows as "120个". If parsing throws partway, the fields
					// already set keep their new values and the rest keep their old ones.
					coinPoints = gold.getCoinPoints() + "";
					tv_money_counts.setText(coinPoints + "个");
					freePoints = gold.getFreePoints() + "";
					cashPoints = gold.getCashPoints() + "";
					unCashPoints = gold.getUncashPoints() + "";
					lockPoints = gold.getLockPoints() + "";
					transferPoints = gold.getTransfer() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // For a 400, the code in the JSON body picks the message: 9000 and 990 to 992 each
                // have one, 999 opens LoginActivity, and other codes show nothing. 500 and any
                // other status show fixed texts.
                if (statusCode == 400) {
                    try {
						JSONObject o = new JSONObject(new String(responseBody));
						int code = o.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common
									.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code ==991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						}else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						}else if (code == 999) {
							Intent intent = new Intent(ctx,LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                }else if (statusCode == 500) {
                    Common.showToastLong(Common.getStringById(R.string.net500));
                } else {
                    Common.showToastLong(Common.getStringById(R.string.notnet));
                }
            }
        });
    }

    public void checkUser(String token) {
        RequestParams params = new RequestParams();
         params.put("userId", SPUtil.getLong(SysParam.USERID));
        HTTPSHelper.post(SysParam.checkUserInfo, token, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                try {
                    // 将json（data）放入到一个json对象
                    JSONObject json = new JSONObject(data);
                    // 解析
                    String result = json.getString("obj");
                    // 将json（result）放入到一个json对象
                    JSONObject jsonObject = new JSONObject(result);
					// All three flags are read before branching, so a reply missing any of them
					// throws JSONException and nothing happens. If flag is true, the withdrawal
					// screen opens with the cash balance. Otherwise a false name or identity flag
					// asks for real-name details, and flag false with both other flags true does
					// nothing.
					boolean flag = jsonObject.getBoolean("flag");
					boolean nameFlag = jsonObject.getBoolean("nameFlag");
					boolean identityFlag = jsonObject.getBoolean("identityFlag");
					if (flag) {
						Intent intent = new Intent(ctx, MoneyRefillActivity.class);
						intent.putExtra("mypoints", cashPoints);
						startActivity(intent);
					} else  if (!nameFlag  || !identityFlag){
						Common.showToast("请完善实名认证信息！", true);
						Intent intent = new Intent(ctx,RealNameActivity.class);
						startActivity(intent);
						return;
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Uses the same failure mapping as getAllGold.
                if (statusCode == 400) {
					try {
						JSONObject o = new JSONObject(new String(responseBody));
						int code = o.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common
									.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code ==991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						}else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						}else if (code == 999) {
							Intent intent = new Intent(ctx,LoginActivity.class);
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
	 * Loading the balance in onResume instead of onCreate reloads it each time the user comes back
	 * to this screen, for example after returning from recharge or giving.
	 */
	@Override
	protected void onResume() {
		// 查询金币
		String token = SPUtil.getString(SysParam.TOKEN);
		getAllGold(token);
		super.onResume();
	}
}
