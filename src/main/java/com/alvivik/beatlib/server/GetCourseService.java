package com.alvivik.beatlib.server;

import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.data.FixedMarkType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit course and fixed mark endpoints. Each posts its argument as the JSON body to the path
 * of the same name, relative to the base URL.
 */
public interface GetCourseService {
    @POST("getCourses")
    Call<ArrayList<CourseDef>> getCourses(@Body DbCriteria dbCriteria);

    @POST("updateCourseDef")
    Call<CourseDef> updateCourseDef(@Body CourseDef courseDef);

    @POST("createNewCourseDef")
    Call<CourseDef> createNewCourseDef(@Body CourseDef courseDef);

    @POST("getFixedMarkTypes")
    Call<ArrayList<FixedMarkType>> getFixedMarkTypes(@Body DbCriteria dbCriteria);

    @POST("getFixedMarks")
    Call<ArrayList<FixedMark>> getFixedMarks(@Body DbCriteria dbCriteria);

    @POST("addFixedMark")
    Call<FixedMark> addFixedMark(@Body FixedMark fixedMark);
}
