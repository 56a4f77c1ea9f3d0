/*
 * Shows a read-only breakdown of the coin account, with no parsing and no network calls. Five
 * figures arrive as string extras (coin, free, cash, noCash, lock) and are copied straight into
 * their labels. The header reuses a shared title bar: its icon is hidden, its back button finishes
 * the activity and its title is set in code.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import hbsi.yfzx.smartvodapp.R;

/**
 * 金币账户
 */
public class GoldBillActivity extends Activity{
	
	private TextView tv_dtlAll;
	private TextView tv_dtlUse;
	private TextView tv_dtlCash;
	private TextView tv_dtlNoCash;
	private TextView tv_dtlLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_bill);

		setTabBarTitle();
		
		tv_dtlAll = (TextView) findViewById(R.id.tv_dtlAll);
		tv_dtlUse = (TextView) findViewById(R.id.tv_dtlUse);
		tv_dtlCash = (TextView) findViewById(R.id.tv_dtlCash);
		tv_dtlNoCash = (TextView) findViewById(R.id.tv_dtlNoCash);
		tv_dtlLock = (TextView) findViewById(R.id.tv_dtlLock);

		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.clude_title);
		title.setText("云豆明细");

		// The extras are shown as given and none is checked for null or format, so the sending
		// screen decides what each label says.
		Intent intent = getIntent();
		String coin = intent.getStringExtra("coin");
		String free = intent.getStringExtra("free");
		String cash = intent.getStringExtra("cash");
		String noCash = intent.getStringExtra("noCash");
		String lock = intent.getStringExtra("lock");
		
		tv_dtlAll.setText(coin);
		tv_dtlUse.setText(free);
		tv_dtlCash.setText(cash);
		tv_dtlNoCash.setText(noCash);
		tv_dtlLock.setText(lock);
		
	}

	private void setTabBarTitle(){
		ImmersionBar.with(this).init();
	}

}
