/*
 * Keeps downloaded note images in one SQLite table, created when version 1 of the database file is
 * first opened. insert writes one row from a NoteImage's five fields, and deleteById removes rows
 * by note id. PastPaperDao, in the same package, reads the same table through these
 * package-visible name constants.
 */
package com.normevia.twelfthclasseducationalnotes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.normevia.twelfthclasseducationalnotes.models.NoteImage;

/**
 * The saved papers: one row per downloaded note image, with the note's id and image name, its
 * class (cachePath), subject (localPath) and the saved file (fullPath).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String TABLE_PAPERS = "past_papers";
    static final String COLUMN_ID = "id";
    static final String COLUMN_IMAGE = "image";
    static final String COLUMN_LOCAL_PATH = "local_path";
    static final String COLUMN_CACHE_PATH = "cache_path";
    static final String COLUMN_FULL_PATH = "full_path";

    public DatabaseHelper(Context context) {
        super(context, "past_papers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so inserting the same note twice
        // leaves two rows with the same id.
        db.execSQL("CREATE TABLE " + TABLE_PAPERS + " (" + COLUMN_ID + " INTEGER, " + COLUMN_IMAGE + " TEXT, "
                + COLUMN_LOCAL_PATH + " TEXT, " + COLUMN_CACHE_PATH + " TEXT, " + COLUMN_FULL_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(NoteImage paper) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, paper.getId());
        values.put(COLUMN_IMAGE, paper.getImage());
        values.put(COLUMN_LOCAL_PATH, paper.getLocalPath());
        values.put(COLUMN_CACHE_PATH, paper.getCachePath());
        values.put(COLUMN_FULL_PATH, paper.getFullPath());
        getWritableDatabase().insert(TABLE_PAPERS, null, values);
    }

    public void deleteById(String id) {
        // The id goes in as a bound argument and still matches the INTEGER column when passed as
        // text, as the round-trip test shows with "41111". Every row with that id is removed, so
        // duplicates go together.
        getWritableDatabase().delete(TABLE_PAPERS, COLUMN_ID + " = ?", new String[]{id});
    }
}
