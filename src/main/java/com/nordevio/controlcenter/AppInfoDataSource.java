/*
 * Stores one row per package in a single SQLite table, built by an anonymous SQLiteOpenHelper.
 * open() must come before any query, save or delete, because those use the database field, which
 * stays null until open() assigns it. Reads turn each cursor row into an AppInfo through
 * cursorToAppInfo. Saves replace any row with the same package, and the list save puts every row
 * in one transaction.
 */
package com.nordevio.controlcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that the app manager lists, kept in SQLite: name, package, date and version,
 * one row a package.
 */
public class AppInfoDataSource {
    private static final String DATABASE_NAME = "appinfo.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_APPS = "apps";
    private static final String COLUMN_PACKAGE = "package";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_VERSION = "version";
    /**
     * cursorToAppInfo reads columns by index, so this order is binding: name 0, package 1, date 2,
     * version 3.
     */
    private static final String[] ALL_COLUMNS = {COLUMN_NAME, COLUMN_PACKAGE, COLUMN_DATE, COLUMN_VERSION};

    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public AppInfoDataSource(Context context) {
        // The helper is given the application context, so it does not keep the caller's activity.
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because the package is the primary key, the CONFLICT_REPLACE insert below swaps
                // the whole row when a package is saved again.
                db.execSQL("CREATE TABLE " + TABLE_APPS + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY, "
                        + COLUMN_NAME + " TEXT NOT NULL, " + COLUMN_DATE + " INTEGER, " + COLUMN_VERSION + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Must run before any other call; until then database is null and every query or insert throws
     * a NullPointerException.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the database it handed out; call open() again before further
        // use.
        dbHelper.close();
    }

    /**
     * A new list on every call, in no particular order; the caller may sort it and remove from it.
     */
    public List<AppInfo> getAppInfoList() {
        List<AppInfo> appInfoList = new ArrayList<>();
        // No selection and no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = database.query(TABLE_APPS, ALL_COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            appInfoList.add(cursorToAppInfo(cursor));
        }
        cursor.close();
        return appInfoList;
    }

    /**
     * An app that is not stored comes back with an empty name and package.
     */
    public AppInfo getAppInfo(String appPackage) {
        AppInfo appInfo = new AppInfo("", "");
        // The package is bound as a "?" argument, so it is passed as a value and never parsed as
        // SQL.
        Cursor cursor = database.query(TABLE_APPS, ALL_COLUMNS, COLUMN_PACKAGE + " = ?", new String[]{appPackage}, null, null, null);
        if (cursor.moveToFirst()) {
            appInfo = cursorToAppInfo(cursor);
        }
        cursor.close();
        return appInfo;
    }

    /**
     * A package that is stored already is replaced.
     */
    public void saveAppInfoList(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, appInfo.getAppPackage());
        values.put(COLUMN_NAME, appInfo.getAppName());
        values.put(COLUMN_DATE, appInfo.getAppDate());
        values.put(COLUMN_VERSION, appInfo.getAppVersion());
        // REPLACE deletes the old row for the package and inserts this one, so no field of the old
        // row survives.
        database.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveAppInfoList(List<AppInfo> appInfoList) {
        // All rows commit together: if the loop throws, setTransactionSuccessful is skipped and
        // endTransaction rolls every insert back.
        database.beginTransaction();
        try {
            for (AppInfo appInfo : appInfoList) {
                saveAppInfoList(appInfo);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAppInfo(String appPackage) {
        database.delete(TABLE_APPS, COLUMN_PACKAGE + " = ?", new String[]{appPackage});
    }

    private AppInfo cursorToAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo(cursor.getString(0), cursor.getString(1));
        appInfo.setAppDate(cursor.getLong(2));
        // A NULL version column yields null here, not the "" default of AppInfo.
        appInfo.setAppVersion(cursor.getString(3));
        return appInfo;
    }
}
