/* Stand-in for the UC game SDK (a sign-in service, not rebuilt here): init reports success to the listeners set
 * for it, and exit asks the player in a plain dialog, answering 10 to confirm and -1 to go on. */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

public class UCGameSdk {

	private static final UCGameSdk sDefaultSdk = new UCGameSdk();
	private UCCallbackListener<String> mInitListener;
	private SDKCallbackListener mPayInitListener;

	public static UCGameSdk defaultSdk() {
		return sDefaultSdk;
	}

	/** type 0: the init listener; 1: the pay SDK's init listener. */
	@SuppressWarnings("unchecked")
	public void setCallback(int type, Object listener) {
		if (type == 0) {
			mInitListener = (UCCallbackListener<String>) listener;
		} else if (type == 1) {
			mPayInitListener = (SDKCallbackListener) listener;
		}
	}

	public void init(Activity activity, Bundle gameParams) {
		if (mPayInitListener != null) {
			mPayInitListener.onSuccessful(0, new Response(0));
		}
		if (mInitListener != null) {
			mInitListener.callback(0, "init");
		}
	}

	public void exit(Activity activity, final UCCallbackListener<String> listener) {
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(10, "退出");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(-1, "取消");
					}
				})
				.show();
	}
}
