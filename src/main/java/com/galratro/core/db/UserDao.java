package com.galratro.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galratro.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts saved on this device (account, password, time of last save). The row named "cur"
 * holds the current account's name as its password.
 */
public class UserDao {
    private static final String TABLE = "user";
    private static final String CUR = "cur";
    private static UserDao sInstance;
    private static long sLastTime;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private UserDao(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, "union_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the only schema so far: nothing to upgrade.
            }
        };
    }

    public static synchronized UserDao getInstance(Context context) {
        // A new application (a new process, or a new test) gets its own database.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new UserDao(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Each save gets a later time than the one before, so saves within one millisecond keep
     * their order.
     */
    private static synchronized long nextTime() {
        sLastTime = Math.max(System.currentTimeMillis(), sLastTime + 1);
        return sLastTime;
    }

    public synchronized void add(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("time", nextTime());
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("time", nextTime());
        mHelper.getWritableDatabase().update(TABLE, values, "account = ?", new String[]{account});
    }

    public synchronized void delete(String account) {
        mHelper.getWritableDatabase().delete(TABLE, "account = ?", new String[]{account});
    }

    public synchronized boolean findUserAccount(String account) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"account"},
                "account = ?", new String[]{account}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The saved password of an account, or null when the account is not saved.
     */
    public synchronized String findPassword(String account) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"password"},
                "account = ?", new String[]{account}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saved accounts, last saved first, without the "cur" row.
     */
    public synchronized List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"account", "password"},
                "account != ?", new String[]{CUR}, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                list.add(userInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
