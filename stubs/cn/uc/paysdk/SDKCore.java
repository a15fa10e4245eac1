/* Stand-in for the UC pay SDK (a billing service, not rebuilt here): no payment can be made, so every order is
 * answered unpaid. */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

public class SDKCore {

	public static void pay(Activity activity, Intent payIntent, SDKCallbackListener listener) {
		listener.onErrorResponse(new SDKError("order " + payIntent.getStringExtra("cp_order_id") + " not paid: "
				+ payIntent.getStringExtra("product_name") + ", " + payIntent.getStringExtra("order_amount")));
	}
}
