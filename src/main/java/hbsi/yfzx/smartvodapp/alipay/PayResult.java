// PayResult: the result map of Alipay's PayTask.payV2.
package hbsi.yfzx.smartvodapp.alipay;

import java.util.Map;

/**
 * Copies only the two entries it needs; other keys in the map are ignored, and a missing key
 * leaves its field null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
