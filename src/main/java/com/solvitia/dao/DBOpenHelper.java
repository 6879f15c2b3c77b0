/*
 * Defines the on-device SQLite schema: three tables are created on first open, and on any version
 * change all three are dropped and rebuilt, so stored rows do not survive an upgrade.
 */
package com.solvitia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
    private static final String DBName="xxt.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    private static final int version=2;
    public DBOpenHelper(Context context) {
        super(context, DBName, null, version);
        
    }
    
    public void onCreate(SQLiteDatabase db) {
        // xxt_message holds both top-level rows, where pid is null, and rows linked to a parent
        // row through pid.
        StringBuffer sql = new StringBuffer("create table xxt_message (id integer primary key autoincrement,");
        sql.append("contents text,redate varchar(50),state int,imei varchar(50),phone varchar(20),sendOwner varchar(50),pid integer");
        sql.append(")");
        db.execSQL(sql.toString());
        String usersql = "create table xxt_userAuthority(id integer primary key autoincrement,name varchar(800),code varchar(50),type int)";
        db.execSQL(usersql);
        usersql = "create table xxt_sendMessage(id integer primary key autoincrement,sendName varchar(50),content text,sendAccount varchar(50),userAuthtyCode text,type int,redate varchar(50),userAuthtyName text)";
        db.execSQL(usersql);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DROP IF EXISTS lets the rebuild run even when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS xxt_message");
        db.execSQL("DROP TABLE IF EXISTS xxt_userAuthority");
        db.execSQL("DROP TABLE IF EXISTS xxt_sendMessage");
        onCreate(db);
    }

}
