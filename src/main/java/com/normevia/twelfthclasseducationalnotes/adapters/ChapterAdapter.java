package com.normevia.twelfthclasseducationalnotes.adapters;

import android.content.Context;

import com.normevia.twelfthclasseducationalnotes.models.NoteSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of chapters: their titles, in list order, in the same text cells as the download folders.
 */
public class ChapterAdapter extends DownloadClassAdapter {

    public ChapterAdapter(Context context, List<NoteSummary> chapters){
        super(context, titles(chapters));
    }

    private static List<String> titles(List<NoteSummary> chapters) {
        List<String> titles = new ArrayList<>();
        for (NoteSummary chapter : chapters) {
            titles.add(chapter.getTitle());
        }
        return titles;
    }
}
