/* Stand-in for the UC pay SDK's error (a billing service, not rebuilt here). */
package cn.uc.paysdk.face.commons;

public class SDKError {

	private final String mMessage;

	public SDKError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
