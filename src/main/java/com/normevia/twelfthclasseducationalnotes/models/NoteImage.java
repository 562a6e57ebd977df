/*
 * Holds one note image: Gson fills id and image from the "ID" and "Image" keys, and three
 * unannotated path fields are filled afterwards through setters. Unlike the other entry models,
 * every field here has both a getter and a setter, so callers can change an image entry after
 * parsing and can keep where the image sits locally, in cache and at its full path.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoteImage implements Serializable {
    @Expose
    @SerializedName("ID")
    private int id;
    @Expose
    @SerializedName("Image")
    private String image;
    /**
     * These three path fields have no Gson annotations, and they start null until their setters
     * run.
     */
    private String localPath;
    private String cachePath;
    private String fullPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * Replaces the value that Gson read from "Image".
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
