// Stand-in for the Umeng analytics SDK, which is not served here: init accepts the call and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
