/*
 * Wraps the reply for the note list, in which Gson fills one NoteSummary per element of the
 * "ListNotes" JSON array.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response format for the note list
 */
public class NoteListResponse implements Serializable {
    /**
     * Starts as an empty list, so getNotes returns an empty list, not null, when the key is
     * absent.
     */
    @Expose
    @SerializedName("ListNotes")
    private List<NoteSummary> notes = new ArrayList<>();

    public List<NoteSummary> getNotes() {
        return notes;
    }
}
