/*
 * Wraps the disclaimer table behind open, close, insert, fetch and update calls. open must run
 * first, because it creates the helper and the writable database that every other method uses
 * through fields that are null until then. Fetch and update act on the seeded row;
 * createDisclaimerRecord adds further rows.
 */
package com.blogspot.sytarex.mobilemap.database;

import static com.blogspot.sytarex.mobilemap.database.DbConstants.DISCLAIMER_TABLE;
import static com.blogspot.sytarex.mobilemap.database.DbConstants.KEY_DISCLAIMER_REMEMBER;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
    
    private DatabaseHelper dbHelper;
    
    private SQLiteDatabase database;
    
    private Context context;
    
    private static final String LOG_TAG = DbAdapter.class.getSimpleName();
    
    public DbAdapter(Context context){
    
        this.context = context;
    }
    
    public DbAdapter open() throws SQLException{
    
        dbHelper = new DatabaseHelper(context);
        // On first use, getWritableDatabase runs DatabaseHelper.onCreate or onUpgrade, so the seed
        // row exists before any query.
        database = dbHelper.getWritableDatabase();
        
        return this;
    }
    
    public void close(){
    
        // Calling close before open throws, because dbHelper is still null.
        dbHelper.close();
    }
    
    private ContentValues createDisclaimerValues(int remember){
        
        ContentValues values = new ContentValues();
        values.put(KEY_DISCLAIMER_REMEMBER, remember);
        
        return values;
    }
    
    public long createDisclaimerRecord(int remember){
        
        ContentValues initialValues = createDisclaimerValues(remember);    
        // insertOrThrow returns the new row id, or throws SQLException on failure instead of
        // returning -1.
        return database.insertOrThrow(DISCLAIMER_TABLE, null, initialValues);
    }
    
    public Cursor fetchDisclaimerRemember(){
        
        Cursor c = null;
        String query = "select remember from disclaimer";
        // The caller owns the returned cursor and must close it. It holds one row per record, so
        // it has one row unless createDisclaimerRecord added more.
        c = database.rawQuery(query, null);

        return c;
     }
    
    public void updateDisclaimerRemember(final int remember){
       
        // There is no where clause, so every row gets the value; for example, passing 1 sets all
        // rows to 1.
        String update = "update disclaimer set remember = " + remember;
        database.execSQL(update);
     }
}
