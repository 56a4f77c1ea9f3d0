// Stand-in for the QQ SDK's IUiListener (not served by any registry here): the answer to a share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);
	void onCancel();
}
