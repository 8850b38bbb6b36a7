/*
 * Names the disclaimer table and its single column for the SQL in the helper and the adapter.
 */
package com.blogspot.sytarex.mobilemap.database;

public class DbConstants {

	
    // Disclaimer table
    public static final String DISCLAIMER_TABLE = "disclaimer";
    public static final String KEY_DISCLAIMER_REMEMBER = "remember";
}
