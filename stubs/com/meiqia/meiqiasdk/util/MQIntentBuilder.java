// Stand-in for Meiqia's chat Intent builder (com.meiqia.meiqiasdk.util.MQIntentBuilder). No chat service
// here: the Intent opens the stand-in MQConversationActivity, which closes at once.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class MQIntentBuilder {
    private final Context mContext;

    public MQIntentBuilder(Context context) {
        mContext = context;
    }

    public Intent build() {
        return new Intent(mContext, MQConversationActivity.class);
    }
}
