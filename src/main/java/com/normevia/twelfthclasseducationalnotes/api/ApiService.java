package com.normevia.twelfthclasseducationalnotes.api;

import com.normevia.twelfthclasseducationalnotes.models.ClassListResponse;
import com.normevia.twelfthclasseducationalnotes.models.CourseListResponse;
import com.normevia.twelfthclasseducationalnotes.models.DataRequest;
import com.normevia.twelfthclasseducationalnotes.models.NoteImageListResponse;
import com.normevia.twelfthclasseducationalnotes.models.NoteListResponse;
import com.normevia.twelfthclasseducationalnotes.models.Request;
import com.normevia.twelfthclasseducationalnotes.models.SubjectListResponse;
import com.normevia.twelfthclasseducationalnotes.models.SubjectRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The notes server's calls, relative to AppConstants.notesBaseUrl. Each sends its request model as
 * a JSON body and reads the response model from the JSON answer.
 */
public interface ApiService {
    @POST("HomePage")
    Call<CourseListResponse> homePage(@Body DataRequest request);

    @POST("Classes")
    Call<ClassListResponse> classes(@Body DataRequest request);

    @POST("Subjects")
    Call<SubjectListResponse> subjects(@Body SubjectRequest request);

    @POST("Chapters")
    Call<NoteListResponse> getChapters(@Body DataRequest request);

    @POST("NoteImages")
    Call<NoteImageListResponse> fetchNotes(@Body Request request);
}
