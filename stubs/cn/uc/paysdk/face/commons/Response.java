/* Stand-in for the UC pay SDK's answer (a billing service, not rebuilt here). */
package cn.uc.paysdk.face.commons;

public class Response {

	private final int mType;
	private String mMessage;

	public Response(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public void setMessage(String message) {
		mMessage = message;
	}
}
