/*
 * Wraps the reply holding a note's images, in which Gson fills one NoteImage per element of the
 * "ListNoteImages" JSON array.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response format for a note's images
 */
public class NoteImageListResponse implements Serializable {
    /**
     * Starts as an empty list, so getNoteImages returns an empty list, not null, when the key is
     * absent.
     */
    @Expose
    @SerializedName("ListNoteImages")
    private List<NoteImage> noteImages = new ArrayList<>();

    public List<NoteImage> getNoteImages() {
        return noteImages;
    }
}
