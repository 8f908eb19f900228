package com.f0x.crdm

import android.content.Context

/** The app's one database helper, as Kotlin callers reach it: `database.use { … }`. */
val Context.database: DatabaseHelper
    get() = DatabaseKt.getDatabase(this)
