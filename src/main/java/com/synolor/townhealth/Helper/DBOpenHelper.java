/*
 * Creates the tb_cart table the first time the database file is opened. The caller chooses the
 * file name and version, and SQLiteOpenHelper calls onCreate only when the file is new.
 */
package com.synolor.townhealth.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database that keeps the shopping cart, one tb_cart row per user and product.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The if-not-exists clause makes the statement harmless when the table is already there;
        // prices are stored as text, not numbers.
        db.execSQL("create table if not exists tb_cart(_id integer primary key autoincrement,"
                + " productId integer, productName text, productPrice text, productRegprice text,"
                + " productImg text, count integer, userId integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
