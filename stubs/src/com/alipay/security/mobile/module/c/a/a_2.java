// Stand-in for the Alipay security SDK's string helper com.alipay.security.mobile.module.c.a.a_2.
package com.alipay.security.mobile.module.c.a;

public final class a_2 {

    /** True when the text is null, empty or only whitespace. */
    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }
}
