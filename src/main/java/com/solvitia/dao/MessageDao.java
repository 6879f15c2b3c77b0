/*
 * Reads and writes the three tables that DBOpenHelper creates, through the single helper obtained
 * from HelpDb. Top-level messages and their linked rows share xxt_message, joined by pid to a
 * parent id; xxt_userAuthority holds name/code pairs grouped by type; xxt_sendMessage holds outbox
 * entries. Each method opens a database from the helper, runs one statement or query, and closes
 * it before returning. Most methods catch and print exceptions, so callers get a possibly partial
 * list, zero or nothing instead of an error; getMessage, getUserAuthority and getOutBoxMessage let
 * exceptions reach the caller.
 */
package com.solvitia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvitia.bean.MessageBean;
import com.solvitia.bean.SendMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDao {

    /**
     * Shared helper from HelpDb, so every MessageDao in the process works on the same instance.
     */
    private DBOpenHelper dbOpenHelper = null;

    public MessageDao(Context context) {
        this.dbOpenHelper = HelpDb.getDb(context);
    }

    public void saveMessage(MessageBean xxt) {
        try {

            StringBuffer sql = new StringBuffer("insert into xxt_message(contents,redate,state,imei,phone,sendOwner)");
            // state is fixed at 0 on insert; getMessageCount counts rows still at 0 and
            // updateState changes it. pid stays null, which marks the row as top-level for
            // getMessageAll.
            sql.append(" values(?,?,0,?,?,?)");
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql.toString(), new Object[] {
                    xxt.getContent(),
                    xxt.getRedate(),
                    xxt.getImei(),
                    xxt.getPhone(),
                    xxt.getSendOwner()
                    });
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Stores a row linked to parent id xxt.getPid(); imei, phone, sendOwner and state stay null,
     * so the row never shows up in getMessageAll or getMessageCount and is listed through
     * getsendMessageAll for its parent.
     */
    public void saveSendMessage(MessageBean xxt) {
        try {

            StringBuffer sql = new StringBuffer("insert into xxt_message(contents,redate,pid)");
            sql.append(" values(?,?,?)");
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql.toString(), new Object[] {
                    xxt.getContent(),
                    xxt.getRedate(),
                    xxt.getPid()
                    });
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets state on one row by id; an id with no row changes nothing and raises no error.
     */
    public void updateState(int state,int id) {
        try {
            String sql = "update xxt_message set state=? where id=?";
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql, new Object[] {state,id});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void delState(String ids) {
        try {
            // ids is a comma-separated id list placed straight into the SQL text, e.g. "3,5"
            // removes rows 3 and 5 plus every row whose pid is 3 or 5, so parents go together with
            // their linked rows.
            String sql = "delete from xxt_message where id in("+ids+") or pid in("+ids+")";
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<HashMap<String, Object>> getMessageAll(String imei) {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        try {
            // Only top-level rows (pid null) belonging to this imei, newest first by id.
            String sql = "select * from xxt_message where imei=? and pid is null order by id desc";
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[] {imei});
            
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                map.put("contents", cursor.getString(cursor.getColumnIndex("contents")));
                String strDate=cursor.getString(cursor.getColumnIndex("redate"));
                // Drops everything up to and including the first hyphen: "aaaa-bb-cc" becomes
                // "bb-cc"; with no hyphen indexOf gives -1, so the whole string is kept. A null
                // redate throws here, and the catch leaves the rows gathered so far as the result.
                strDate=strDate.substring(strDate.indexOf("-")+1, strDate.length());
                map.put("redate", strDate);
                map.put("state", cursor.getInt(cursor.getColumnIndex("state")));
                map.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
                map.put("sendOwner", cursor.getString(cursor.getColumnIndex("sendOwner")));
                listItem.add(map);
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
        return listItem;
    }
    
    public ArrayList<HashMap<String, Object>> getsendMessageAll(int id) {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        try {
            // Linked rows of parent id, oldest first; the parent itself has pid null and is not
            // included. Each map carries only contents and the shortened redate.
            String sql = "select * from xxt_message where pid=? order by id";
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            // The int id is bound as text; the INTEGER affinity of pid converts it back so the
            // comparison still matches.
            Cursor cursor = db.rawQuery(sql, new String[] {id+""});
            
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("contents", cursor.getString(cursor.getColumnIndex("contents")));
                String strDate=cursor.getString(cursor.getColumnIndex("redate"));
                strDate=strDate.substring(strDate.indexOf("-")+1, strDate.length());
                map.put("redate", strDate);
                listItem.add(map);
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
        return listItem;
    }

    /**
     * Has no try/catch, so database errors reach the caller. Returns null when no row has this id;
     * otherwise only content, phone and sendOwner are filled in.
     */
    public MessageBean getMessage(int id) {
        String sql = "select * from xxt_message where id="+id;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        MessageBean xxt = null;
        if (cursor.moveToNext()) {
            xxt = new MessageBean();
            xxt.setContent(cursor.getString(cursor.getColumnIndex("contents")));
            xxt.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            xxt.setSendOwner(cursor.getString(cursor.getColumnIndex("sendOwner")));
        }
        cursor.close();
        db.close();
        return xxt;
    }
    
    /**
     * Removes every row of every type from xxt_userAuthority.
     */
    public void delUserAuthority() {
        try {
            String sql = "delete from xxt_userAuthority";
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void saveUserAuthority(String name,String code,int type) {
        try {
            String sql = "insert into xxt_userAuthority(name,code,type) values(?,?,?)";
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // The transaction is marked successful before the insert runs, so endTransaction
            // commits the single row.
            db.beginTransaction();
            db.setTransactionSuccessful();
            
            db.execSQL(sql,new Object[]{name,code,type});
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Inserts one row per element of jSONArray, each element a JSON object with "name" and "code"
     * strings, all tagged with the same type, inside one transaction.
     */
    public void saveUserAuthority(JSONArray jSONArray,int type) {
        try {
            String sql = "insert into xxt_userAuthority(name,code,type) values(?,?,?)";
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.setTransactionSuccessful();
                for(int i=0;i<jSONArray.length();i++){
                    // A non-object element throws ClassCastException here, and
                    // JSONObject.getString throws JSONException when "name" or "code" is missing.
                    JSONObject obj=(JSONObject)jSONArray.get(i);
                    db.execSQL(sql,new Object[]{obj.getString("name"),obj.getString("code"),type});
                }
            } finally {
                // Runs even when an element fails, so the transaction is ended and the database
                // closed before the exception reaches the outer catch.
                db.endTransaction();
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Unlike the other readers, passes any failure on to the caller, which must handle Exception.
     * Rows of one type come back in id order with id, name and code, all read as strings.
     */
    public ArrayList<HashMap<String, Object>> getUserAuthority(int type) throws Exception{
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        try {
            String sql = "select * from xxt_userAuthority where type=? order by id";
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql,new String[]{type+""});
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                map.put("name", cursor.getString(cursor.getColumnIndex("name")));
                map.put("code", cursor.getString(cursor.getColumnIndex("code")));
                listItem.add(map);
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            throw ex;
        }
        return listItem;
    }
    
    /**
     * Writes to the outbox table xxt_sendMessage, which is separate from xxt_message; every column
     * is taken from the bean.
     */
    public void saveSendMessage(SendMessage xxt) {
        try {

            StringBuffer sql = new StringBuffer("insert into xxt_sendMessage(sendName,content,sendAccount,userAuthtyCode,type,redate,userAuthtyName)");
            sql.append(" values(?,?,?,?,?,?,?)");
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql.toString(), new Object[] {
                    xxt.getSendName(),
                    xxt.getContent(),
                    xxt.getSendAccount(),
                    xxt.getUserAuthtyCode(),
                    xxt.getType(),
                    xxt.getRedate(),
                    xxt.getUserAuthtyName()
                    });
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public ArrayList<HashMap<String, Object>> getOutBoxMessageAll() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        try {
            // Lists every outbox row, oldest first. id and type are read with getString, so the
            // map holds them as strings; sendName, sendAccount and userAuthtyCode are not
            // included.
            String sql = "select * from xxt_sendMessage order by id";
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                map.put("content", cursor.getString(cursor.getColumnIndex("content")));
                map.put("type", cursor.getString(cursor.getColumnIndex("type")));
                String strDate=cursor.getString(cursor.getColumnIndex("redate"));
                // Same shortening as in getMessageAll: the text up to and including the first
                // hyphen is removed.
                strDate=strDate.substring(strDate.indexOf("-")+1, strDate.length());
                map.put("redate", strDate);
                map.put("userAuthtyName", cursor.getString(cursor.getColumnIndex("userAuthtyName")));
                listItem.add(map);
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listItem;
    }
    
    
    public void delOutBoxMessage(String ids) {
        try {
            // ids is a comma-separated id list placed into the SQL, e.g. "2,7" deletes outbox rows
            // 2 and 7; unlike delState there is no pid cascade.
            String sql = "delete from xxt_sendMessage where id in("+ids+")";
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            
            db.execSQL(sql);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * No try/catch, so errors reach the caller; returns null when the id is absent. redate is kept
     * whole here, unlike in the list readers.
     */
    public SendMessage getOutBoxMessage(int id) {
        String sql = "select * from xxt_sendMessage where id="+id;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        SendMessage xxt = null;
        if (cursor.moveToNext()) {
            xxt = new SendMessage();
            xxt.setContent(cursor.getString(cursor.getColumnIndex("content")));
            xxt.setRedate(cursor.getString(cursor.getColumnIndex("redate")));
            xxt.setSendName(cursor.getString(cursor.getColumnIndex("sendName")));
            // type is read as text and parsed back to int; a null type makes Integer.parseInt
            // throw NumberFormatException.
            xxt.setType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("type"))));
            xxt.setSendAccount(cursor.getString(cursor.getColumnIndex("sendAccount")));
            xxt.setUserAuthtyCode(cursor.getString(cursor.getColumnIndex("userAuthtyCode")));
            xxt.setUserAuthtyName(cursor.getString(cursor.getColumnIndex("userAuthtyName")));
        }
        cursor.close();
        db.close();
        return xxt;
    }
    
    public int getMessageCount(String imei) {
        int count=0;
        try {
            // Counts top-level rows for this imei whose state is still 0, the value saveMessage
            // inserts; rows linked by pid are never counted. The alias 'number' lets the count be
            // found by column name.
            String sql = "select count(*) as 'number' from xxt_message where imei=? and pid is null and state=0";
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[] {imei});
            if (cursor.moveToNext()) {
                count=cursor.getInt(cursor.getColumnIndex("number"));
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
        // Stays 0 when the query fails or returns no row.
        return count;
    }

    /**
     * Standalone check of SimpleDateFormat that no DAO method calls: it parses a timestamp string
     * and prints it reformatted.
     */
    public static void main(String[] args) {
        try {
            String strDate="2012-11-25 18:02:66";
            // SimpleDateFormat is lenient by default, so an out-of-range field such as 66 seconds
            // rolls over into the next minute instead of failing to parse.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println(fmt.format(fmt.parseObject(strDate)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
