/*
 * Shows the details of one refill record, passed in as a Serializable RefillListInfo under the
 * "refill" extra. It copies each field into its TextView and turns the payment-type and status
 * codes into Chinese labels. The back button closes the screen, and without the extra every view
 * keeps its layout default.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.vod.model.RefillListInfo;

/**
 * 点数充值详情
 * 
 */
public class RefillDtlActivity extends Activity {

	private TextView tv_no;
	private TextView tv_gold;
	private TextView tv_money;
	private TextView tv_type;
	private TextView tv_month;
	private TextView tv_month_money;
	private TextView tv_status;

	private TextView tv_tradeTime;
	private TextView tv_payTime;
	private TextView tv_remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refill_dtl);

		//设置状态栏内容部分颜色
		ImmersionBar.with(this).init(); 

		tv_no = findViewById(R.id.tv_no);
		tv_gold = findViewById(R.id.tv_gold);
		tv_money = findViewById(R.id.tv_money);
		tv_type = findViewById(R.id.tv_type);
		tv_month = findViewById(R.id.tv_month);
		tv_month_money = findViewById(R.id.tv_month_money);
		tv_status = findViewById(R.id.tv_status);

		tv_tradeTime = findViewById(R.id.tv_tradeTime);
		tv_payTime = findViewById(R.id.tv_payTime);
		tv_remark = findViewById(R.id.tv_remark);

		//隐藏头部组件

		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.clude_title)).setText(R.string.refill_details);
		// The back control just finishes this activity.
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// getSerializableExtra returns null when no "refill" extra was sent, which skips all
		// binding below.
		RefillListInfo info = (RefillListInfo) getIntent().getSerializableExtra("refill");

		if (info != null) {
			tv_no.setText(info.getSerialNumberStr());
			// Numeric fields are turned into strings by concatenating them with an empty string.
			tv_gold.setText(info.getCoinPoints() + "");
			tv_money.setText(info.getAmountOfMoney() + "");

			String incomeType = info.getIncomeType(); //入账类型
			// Codes "01", "02" and "03" map to bank card, Alipay and WeChat; any other code leaves
			// the view unchanged. A null value would throw, because equals is called on it.
			if (incomeType.equals("01")) {
				tv_type.setText("银行卡");
			} else if (incomeType.equals("02")) {
				tv_type.setText("支付宝");
			} else if (incomeType.equals("03")) {
				tv_type.setText("微信");
			}

			tv_month.setText(info.getMonthCount() + "");
			tv_month_money.setText(info.getCoefficient() + "");

			String status = info.getStatus(); //状态
			// Status "01" is shown as applying, "02" as success and "03" as failure; any other
			// code leaves the view unchanged.
			if (status.equals("01")) {
				tv_status.setText("申请中");
			} else if (status.equals("02")) {
				tv_status.setText("成功");
			} else if (status.equals("03")) {
				tv_status.setText("失败");
			}

			// The dates and remarks are shown exactly as the record holds them, with no
			// formatting.
			tv_tradeTime.setText(info.getTradingDate());
			tv_payTime.setText(info.getPayoutDate());
			tv_remark.setText(info.getRemarks());
		}
	}
}
