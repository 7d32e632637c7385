/*
 * Resolves a string resource id through the application context.
 */
package com.solverex.ai.util;

import com.solverex.ai.app.AngApplication;

public class ResourceUtils {

    public static String getString(int resId) {
        return AngApplication.getContext().getString(resId);
    }
}
