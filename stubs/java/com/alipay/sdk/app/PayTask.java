// Stand-in for the Alipay SDK's PayTask (not served by any registry here), a billing service: a plain stand-in.
// No payment can be made here: payV2 always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "支付未完成");
		return result;
	}
}
