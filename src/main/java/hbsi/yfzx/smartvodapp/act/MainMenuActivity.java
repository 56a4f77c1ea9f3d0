/*
 * Hosts the app's four main screens as tabs of a TabHost and switches them from a RadioGroup
 * instead of the tab widget's own indicators. The tab tags are the localized titles built in
 * onCreate, and the radio listener selects tabs by those same strings, so titles must be filled
 * before the tabs are added and must stay distinct. A back press asks for confirmation and then
 * closes the app through MyApp.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.gyf.barlibrary.ImmersionBar;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.MyApp;

public class MainMenuActivity extends TabActivity {
	private TabHost tabHost;
	private String[] titles;
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_menu);
		// The ImmersionBar set up here is released again in onDestroy.
		setTabBarTitle();
		ctx = this;
		titles = new String[] { getResources().getString(R.string.menu_main_text),
				getResources().getString(R.string.menu_video_text),
				getResources().getString(R.string.menu_upload_text),
				getResources().getString(R.string.menu_mine_text) };
		tabHost = getTabHost();
		// Each tab's content is an Intent, so every tab runs as its own child activity.
		Intent itemIntent = new Intent().setClass(this, HomeActivity.class);
		TabHost.TabSpec home_tab = tabHost.newTabSpec(titles[0]).setIndicator(titles[0])
				.setContent(itemIntent);
		tabHost.addTab(home_tab);
		
		Intent activityIntent1 = new Intent().setClass(this, VideoActivity.class);
		TabHost.TabSpec video_tab = tabHost.newTabSpec(titles[1]).setIndicator(titles[1])
				.setContent(activityIntent1);
		tabHost.addTab(video_tab);
		
		Intent activityIntent2 = new Intent().setClass(this, UploadVideoActivity.class);
		TabHost.TabSpec upload_tab = tabHost.newTabSpec(titles[2]).setIndicator(titles[2])
				.setContent(activityIntent2);
		tabHost.addTab(upload_tab);
		
		Intent custom = new Intent().setClass(this, MineActivity.class);
		TabHost.TabSpec mine_tab = tabHost.newTabSpec(titles[3])
				.setIndicator(titles[3]).setContent(custom);
		tabHost.addTab(mine_tab);
		// The first tab and the checked radio button are set together so the bar matches the
		// visible screen at start.
		tabHost.setCurrentTab(0);
		RadioGroup rg = (RadioGroup) findViewById(R.id.main_tab_group);
		rg.check(R.id.main_tab_home);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio button ids map to tab tags; an unknown id leaves the current tab
				// unchanged.
				switch (checkedId) {
				case R.id.main_tab_home:
					tabHost.setCurrentTabByTag(titles[0]);
					break;
				case R.id.main_tab_car_recent:
					tabHost.setCurrentTabByTag(titles[1]);
					break;
				case R.id.main_tab_upload:
					tabHost.setCurrentTabByTag(titles[2]);
					break;
				case R.id.main_tab_my:
					tabHost.setCurrentTabByTag(titles[3]);
					break;
				default:
					break;
				}

			}
		});
	}
	
	private void setTabBarTitle(){
		ImmersionBar.with(this).init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// Only the first key-down with no repeats opens the dialog, so holding Back does not
			// stack several dialogs.
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
				new AlertDialog.Builder(ctx).setTitle("温馨提示").setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// MyApp.exit runs first, then System.exit ends the process.
						MyApp.getInstance().exit();
						System.exit(0);
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				// Returning false without calling super keeps the back key-down from reaching the
				// default handling while the dialog is open.
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImmersionBar.with(this).destroy();
	}

}
