// Stand-in for the Tencent QQ open SDK (not served): how a QQ request ends (done, failed, cancelled).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
