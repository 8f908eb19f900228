/*
 * Owns the app's SQLite database through Anko's managed open helper and exposes one process-wide
 * instance, created on first request from an application context. The schema is a single Decks
 * table, built when the database file is first created.
 */
package com.f0x.crdm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.db.SqlTypesKt;

public final class DatabaseHelper extends ManagedSQLiteOpenHelper {
    public static final DatabaseHelper.Companion Companion = new DatabaseHelper.Companion();
    private static DatabaseHelper instance;

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        // Columns are an auto-incrementing integer id plus cards and name as text; the true flag
        // adds IF NOT EXISTS so a repeat call does not fail.
        org.jetbrains.anko.db.DatabaseKt.createTable(db, "Decks", true, new Pair[]{TuplesKt.to("id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("cards", SqlTypesKt.getTEXT()), TuplesKt.to("name", SqlTypesKt.getTEXT())});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    public DatabaseHelper(Context ctx) {
        // The database name and schema version 1 are fixed here; raising the version makes
        // SQLiteOpenHelper call onUpgrade on existing installs.
        super(ctx, "MyDatabase", null, 1);
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized so two threads cannot both see null and build two helpers; storing the
         * application context keeps the singleton from holding an Activity alive.
         */
        public final synchronized DatabaseHelper getDatabase(Context ctx) {
            Intrinsics.checkParameterIsNotNull(ctx, "ctx"); //yikes, null isn't allowed
            if (DatabaseHelper.instance == null) {
                Context appContext = ctx.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(appContext, "ctx.applicationContext");
                DatabaseHelper.instance = new DatabaseHelper(appContext);
            }

            DatabaseHelper helper = DatabaseHelper.instance;
            if (helper == null) {
                Intrinsics.throwNpe();
            }

            return helper;
        }
    }
}
