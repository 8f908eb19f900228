// Written by hand in place of what the Kotlin Android Extensions compiler plugin generated for
// layout activity_main: the one view accessor that the app uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.v7.widget.Toolbar
import com.f0x.crdm.R

/**
 * Looks the toolbar up on every access, whereas the generated accessor caches found views per
 * activity.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)
