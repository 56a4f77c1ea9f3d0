/*
 * Shows the About screen. The shared header has its back button and icon hidden and its title set,
 * and two public click handlers open the company-info and business-cooperation screens.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import hbsi.yfzx.smartvodapp.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Applies ImmersionBar status-bar styling to this activity; it runs after setContentView
		// so the layout is already in place.
		setTabBarTitle();

		// These header views come from the layout set above, so the ids must exist in
		// activity_about or findViewById returns null and this line throws.
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.clude_icon).setVisibility(View.GONE);

		TextView titleTextView = (TextView) findViewById(R.id.clude_title);
		titleTextView.setText("关于我们");
	}

	/**
	 * 公司介绍
	 * @param view
	 */
	public void companyOnclick(View view) {
		startActivity(new Intent(this, InfoCompanyActivity.class));
	}

	/**
	 * 商务合作
	 * @param view
	 */
	public void businessOnclick(View view) {
		startActivity(new Intent(this, InfoBusinessActivity.class));
	}

	private void setTabBarTitle() {
		ImmersionBar.with(this).init();
	}

}
