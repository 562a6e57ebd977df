/*
 * Reads every saved-paper row back into NoteImage objects. It opens its own DatabaseHelper on the
 * given context and looks each column up by the helper's constant names.
 */
package com.normevia.twelfthclasseducationalnotes.database;

import android.content.Context;
import android.database.Cursor;

import com.normevia.twelfthclasseducationalnotes.models.NoteImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the saved papers back from DatabaseHelper's table.
 */
public class PastPaperDao {

    private DatabaseHelper helper;

    public PastPaperDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    public List<NoteImage> getPastPapers() {
        List<NoteImage> papers = new ArrayList<>();
        // Asks for all columns with no selection or ordering, so every row is returned in whatever
        // order SQLite yields them.
        Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_PAPERS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            NoteImage paper = new NoteImage();
            paper.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_ID)));
            paper.setImage(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_IMAGE)));
            paper.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_LOCAL_PATH)));
            paper.setCachePath(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_CACHE_PATH)));
            paper.setFullPath(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_FULL_PATH)));
            papers.add(paper);
        }
        // The cursor is closed once all rows are copied; an empty table gives an empty list, not
        // null.
        cursor.close();
        return papers;
    }
}
