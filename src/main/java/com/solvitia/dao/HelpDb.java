/*
 * Lazily builds one DBOpenHelper on the first call and returns that same instance to every later
 * caller, ignoring their contexts.
 */
package com.solvitia.dao;

import android.content.Context;

public class HelpDb {
    private static DBOpenHelper dbo=null;
    public static DBOpenHelper getDb(Context context){
        if(dbo==null){
            dbo=new DBOpenHelper(context);
        }
        return dbo;
    }

}
