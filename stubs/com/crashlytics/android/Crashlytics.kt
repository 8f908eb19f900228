// A plain stand-in for Crashlytics, a crash-report service that is not rebuilt here: values given
// for crash reports are dropped.
package com.crashlytics.android

object Crashlytics {
    fun setString(key: String, value: String) {}
}
