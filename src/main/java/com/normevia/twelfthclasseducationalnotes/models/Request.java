/*
 * Outgoing request carrying credentials and one note ID, all set once in the constructor and never
 * read back, because the class has no getters.
 */
package com.normevia.twelfthclasseducationalnotes.models;

public class Request {
    private String UserName;
    private String Password;
    private int NoteID;

    public Request(String userName, String password, int noteId) {
        UserName = userName;
        Password = password;
        NoteID = noteId;
    }
}
