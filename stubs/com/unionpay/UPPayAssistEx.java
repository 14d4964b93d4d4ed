// Stand-in for UnionPay's UPPayAssistEx. No payment here: startPay opens the stand-in PayActivity, which
// at once returns "pay_result" = "cancel" to the caller's onActivityResult (request code 10): the order stays unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        ((Activity) context).startActivityForResult(new Intent(context, PayActivity.class), 10);
        return 0;
    }
}
