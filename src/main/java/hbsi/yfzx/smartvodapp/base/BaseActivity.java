// BaseActivity: a screen that sets its layout, then runs initView, setListener and initData in that order.
package hbsi.yfzx.smartvodapp.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initView();
		setListener();
		initData();
	}

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void setListener();

	public abstract void initData();
}
