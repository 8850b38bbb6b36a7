/*
 * Manages the local SQLite file that holds a one-column disclaimer table. On first open the table
 * is created and seeded with a single row whose remember value is 0. When the version constant is
 * raised, the table is dropped and rebuilt, so any stored choice goes back to 0.
 */
package com.blogspot.sytarex.mobilemap.database;

import static com.blogspot.sytarex.mobilemap.database.DbConstants.DISCLAIMER_TABLE;
import static com.blogspot.sytarex.mobilemap.database.DbConstants.KEY_DISCLAIMER_REMEMBER;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "mobilemap_sicilia.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that have an older
     * file.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String DISCLAIMER_CREATE =
            "create table " + DISCLAIMER_TABLE + " (" + 
                    KEY_DISCLAIMER_REMEMBER + " int);";
    
    public DatabaseHelper(Context context){
    
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db){
    
        // The table must be created before the insert runs, because the insert targets it.
        createTables(db);
        populateTables(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    
        // Dropping and recreating discards the stored data rather than migrating it.
        dropTables(db);
        onCreate(db);
    }
    
    private void createTables(SQLiteDatabase db){
    
        db.execSQL(DISCLAIMER_CREATE);
    }
    
    /**
     * The insert hard-codes the table and column names that DbConstants also defines, so the two
     * must stay in step.
     */
    private void populateTables(SQLiteDatabase db){
    
        // Populate disclaimer table
        db.execSQL("insert into disclaimer(remember) values(0)");
    }
    
    private void dropTables(SQLiteDatabase db){
    
        db.execSQL("DROP TABLE IF EXISTS " + DISCLAIMER_TABLE);
    }
}
