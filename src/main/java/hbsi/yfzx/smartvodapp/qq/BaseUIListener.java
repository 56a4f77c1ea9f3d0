// BaseUIListener: tells the user how a QQ share ended.
package hbsi.yfzx.smartvodapp.qq;

import android.content.Context;

import com.tencent.tauth.IUiListener;

import hbsi.yfzx.smartvodapp.common.Common;

public class BaseUIListener implements IUiListener {
	public BaseUIListener(Context context) {
	}

	@Override
	public void onComplete(Object response) {
		Common.showShortToast("分享成功");
	}

	@Override
	public void onCancel() {
		Common.showShortToast("分享取消");
	}
}
