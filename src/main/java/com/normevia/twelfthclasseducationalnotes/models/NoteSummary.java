/*
 * Holds one read-only note entry that Gson fills from the "ChapterTypeNo", "ID" and "Title" keys.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entry of the note list
 */
public class NoteSummary implements Serializable {
    /**
     * Declared as a String, so Gson stores a JSON number here as text; for example, 3 becomes "3".
     */
    @Expose
    @SerializedName("ChapterTypeNo")
    private String chapterType;
    @Expose
    @SerializedName("ID")
    private int id;
    @Expose
    @SerializedName("Title")
    private String title;

    public String getChapterType() {
        return chapterType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
