// A plain stand-in for Google Mobile Ads, an ad service that is not rebuilt here: initialising and
// loading do nothing, no network is used, and AdView is an empty view that the layout inflates.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

/**
 * The real AdView reads its ad size and ad unit id from layout attributes; this one only passes
 * attrs on to View.
 */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
