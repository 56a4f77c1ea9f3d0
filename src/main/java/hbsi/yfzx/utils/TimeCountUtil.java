// TimeCountUtil: the countdown on a code button, which stays disabled until it ends.
package hbsi.yfzx.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCountUtil extends CountDownTimer {
	private Button button;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText("重新获取");
		button.setEnabled(true);
	}
}
