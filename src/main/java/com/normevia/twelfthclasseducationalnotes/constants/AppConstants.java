/*
 * Holds shared values for the app: server base URLs, the two parts of a subject icon address, and
 * key name strings. All are static but not final, so any code can reassign them while the app
 * runs.
 */
package com.normevia.twelfthclasseducationalnotes.constants;

public class AppConstants
{
    public static String notesBaseUrl = "http://www.notes-host.example/NotesApp/";
    public static String imagesBaseUrl = "http://www.notes-host.example/Images/Note/";
    public static String defaultString = "";
    /**
     * Starts at zero; as a mutable static, every part of the process sees the same value.
     */
    public static int screensToClose = 0;

    public static String subjectIconBaseUrl = "http://www.notes-host.example/Images/Subjects/ots-";
    public static String subjectIconSuffix = "-subject-icon.png";

    public static String classNameKey = "classname";
    public static String colorKey = "color";
    public static String subClassNameKey = "subclassname";
    public static String subjectNameKey = "subjectname";
    public static String chapterNameKey = "chaptername";

    public static String courseIdKey = "courseId";
    public static String provinceIdKey = "provinceId";
    public static String classIdKey = "classId";
    public static String chapterIdKey = "chapterId";
    public static String subjectIdKey = "subjectId";
}
