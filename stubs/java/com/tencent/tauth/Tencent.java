// Stand-in for the QQ SDK's Tencent (not served by any registry here), a share service: a plain stand-in.
// No QQ app exists here, so a share hands nothing anywhere and answers onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
