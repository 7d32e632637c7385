// Stand-in for the Mob platform's com.mob.MobSDK: init only keeps the application context.
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Log.i("MobSDK", "init " + sContext.getPackageName());
    }
}
