// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
