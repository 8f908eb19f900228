/*
 * Convenience accessor that takes any Context, switches to its application context and returns the
 * shared helper from DatabaseHelper.Companion.
 */
package com.f0x.crdm;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseKt {
    public static final DatabaseHelper getDatabase(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        Context appContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(appContext, "applicationContext");
        return DatabaseHelper.Companion.getDatabase(appContext);
    }
}
