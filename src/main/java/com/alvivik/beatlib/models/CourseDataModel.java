/*
 * Holds course, lap, race and fixed-mark data for the UI as a ViewModel, fetching and saving it
 * through Retrofit services and publishing each result on its own MutableLiveData. Each public
 * action enqueues one asynchronous call and returns at once. Results arrive later in the
 * callbacks, which set a LiveData or, for updateCourse, replace currentCourse; getLaps does both.
 * currentCourse is set by callers through setCurrentCourse and is shared between getLaps and
 * updateCourse. Failures go either to the optional ErrorMonitor or, for fixed mark types and
 * fixed-mark creation, to the errorMessage LiveData as a "code: message" string.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.data.FixedMarkType;
import com.alvivik.beatlib.data.Lap;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.helpers.Event;
import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.GetCourseService;
import com.alvivik.beatlib.server.GetLapsService;
import com.alvivik.beatlib.server.GetRaceService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseDataModel extends ViewModel {

    /**
     * Optional receiver for HTTP and connection errors. While it is null, the callbacks that use
     * it drop errors without reporting them. Set through addErrorMonitor.
     */
    private ErrorMonitor errorMonitor = null;

    /**
     * Course that updateCourse sends and that getLaps fills with laps. It is set by callers
     * through setCurrentCourse and replaced by the server's copy after a successful updateCourse.
     */
    private CourseDef currentCourse;

    /**
     * Service proxies are made once when the ViewModel is built and reused for every request.
     */
    private GetCourseService courseService = NetworkingInstance.getNetworkInstance().create(GetCourseService.class);
    private GetLapsService lapService = NetworkingInstance.getNetworkInstance().create(GetLapsService.class);
    private GetRaceService raceService = NetworkingInstance.getNetworkInstance().create(GetRaceService.class);

    private final MutableLiveData<ArrayList<Lap>> lapsLiveData = new MutableLiveData<>();
    /**
     * Set only by callers through getSelectedLapLiveData; no request here writes it.
     */
    private final MutableLiveData<Lap> selectedLapLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Race>> raceLiveData = new MutableLiveData<>();
    private final MutableLiveData<CourseDef> createdCourse = new MutableLiveData<>();
    /**
     * Each successful modifyCourse publishes its result inside a new Event instead of the bare
     * course.
     */
    private final MutableLiveData<Event<CourseDef>> updatedCourse = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<CourseDef>> courses = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FixedMark>> fixedMarkList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FixedMarkType>> fixedMarkTypeList = new MutableLiveData<>();
    /**
     * Receives errors only from getFixedMarkTypes and createFixedMark, as the status code and
     * message joined by a colon, for example "404: Not Found", or 503 plus the exception text on
     * connection failure.
     */
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public CourseDataModel() {
    }

    /**
     * Fetches laps matching criteria. On HTTP 200 the list is published and also stored on
     * currentCourse, so setCurrentCourse must have been called before the reply arrives.
     */
    public void getLaps(DbCriteria criteria){
        // Retrofit on Android delivers these callbacks on the main thread, which is where setValue
        // must be called.
        lapService.getLaps(criteria).enqueue(new Callback<ArrayList<Lap>>() {
            @Override
            public void onResponse(Call<ArrayList<Lap>> call, Response<ArrayList<Lap>> response) {
                // Only exactly 200 counts as success. Any other code, even 201 or 204, falls to
                // the error branch.
                if(response.code() == 200){
                    lapsLiveData.setValue(response.body());
                    currentCourse.setLaps(response.body());
                }
                else if(errorMonitor != null){
                    // Codes 400 to 499 are reported as unauthorized and every other non-200 code
                    // as a server error: 404 goes to onUnauthorized, while 500, 302 or 201 go to
                    // onServerError.
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Lap>> call, Throwable t) {
                if(errorMonitor != null){
                    // No HTTP status exists when the call fails to complete, so 503 is passed as a
                    // fixed code with the exception's message.
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Fetches races for the criteria and publishes them on raceLiveData, which callers read
     * through getResultsLiveData. Errors follow the same split as getLaps.
     */
    public void getRaces(DbCriteria dc){
        raceService.getRaces(dc).enqueue(new Callback<ArrayList<Race>>() {
            @Override
            public void onResponse(Call<ArrayList<Race>> call, Response<ArrayList<Race>> response) {
                if(response.code() == 200){
                    raceLiveData.setValue(response.body());
                }
                else if(errorMonitor != null){
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Race>> call, Throwable t) {
                if(errorMonitor != null){
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Sends currentCourse to the update endpoint and, on 200, replaces currentCourse with the body
     * the server returns. Nothing is published, so observers are not told; modifyCourse is the
     * variant that publishes.
     */
    public void updateCourse(){
        courseService.updateCourseDef(currentCourse).enqueue(new Callback<CourseDef>() {
            @Override
            public void onResponse(Call<CourseDef> call, Response<CourseDef> response) {
                if(response.code() == 200){
                    currentCourse = response.body();
                }
                else if(errorMonitor != null){
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDef> call, Throwable t) {
                if(errorMonitor != null){
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Posts a new course and publishes the server's returned copy on createdCourse, so observers
     * get whatever fields the server filled in rather than the object passed here.
     */
    public void createCourse(CourseDef courseDef){
        courseService.createNewCourseDef(courseDef).enqueue(new Callback<CourseDef>() {
            @Override
            public void onResponse(Call<CourseDef> call, Response<CourseDef> response) {
                if(response.code() == 200){
                    getCreatedCourse().setValue(response.body());
                }
                else if(errorMonitor != null){
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDef> call, Throwable t) {
                if(errorMonitor != null){
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Uses the same update endpoint as updateCourse but sends the given course, leaves
     * currentCourse untouched and publishes the reply on updatedCourse.
     */
    public void modifyCourse(CourseDef courseDef){
        courseService.updateCourseDef(courseDef).enqueue(new Callback<CourseDef>() {
            @Override
            public void onResponse(Call<CourseDef> call, Response<CourseDef> response) {
                if(response.code() == 200){
                    getUpdatedCourse().setValue(new Event<CourseDef>(response.body()));
                }
                else if(errorMonitor != null){
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDef> call, Throwable t) {
                if(errorMonitor != null){
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Loads the course list matching criteria and publishes it on courses, replacing the previous
     * list.
     */
    public void getCourses(DbCriteria criteria){

        courseService.getCourses(criteria).enqueue(new Callback<ArrayList<CourseDef>>() {
            @Override
            public void onResponse(Call<ArrayList<CourseDef>> call, Response<ArrayList<CourseDef>> response) {
                if(response.code() == 200){
                    courses.setValue(response.body());
                }
                else if(errorMonitor != null){
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CourseDef>> call, Throwable t) {
                if(errorMonitor != null){
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike most loaders here, reports errors through errorMessage rather than errorMonitor, so
     * errors are reported even when no monitor was added.
     */
    public void getFixedMarkTypes(DbCriteria criteria){

        courseService.getFixedMarkTypes(criteria).enqueue(new Callback<ArrayList<FixedMarkType>>() {
            @Override
            public void onResponse(Call<ArrayList<FixedMarkType>> call, Response<ArrayList<FixedMarkType>> response) {
                if(response.code() == 200){
                    getFixedMarkTypeList().setValue(response.body());
                }
                else {
                    getErrorMessage().setValue(response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FixedMarkType>> call, Throwable t) {
                System.out.println(t.getMessage());
                getErrorMessage().setValue("503: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads fixed marks and publishes them on fixedMarkList, replacing any list that
     * createFixedMark had extended.
     */
    public void getFixedMarks(DbCriteria criteria){

        courseService.getFixedMarks(criteria).enqueue(new Callback<ArrayList<FixedMark>>() {
            @Override
            public void onResponse(Call<ArrayList<FixedMark>> call, Response<ArrayList<FixedMark>> response) {
                if(response.code() == 200){
                    fixedMarkList.setValue(response.body());
                }
                else if(errorMonitor != null){
                    if(response.code() >= 400 && response.code() < 500){
                        errorMonitor.onUnauthorized(response.code(), response.message());
                    }
                    else {
                        errorMonitor.onServerError(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FixedMark>> call, Throwable t) {
                if(errorMonitor != null){
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Adds one fixed mark on the server and, on 200, appends the returned mark locally rather than
     * reloading the list. Errors go to errorMessage like getFixedMarkTypes.
     */
    public void createFixedMark(FixedMark fixedMark){

        courseService.addFixedMark(fixedMark).enqueue(new Callback<FixedMark>() {
            @Override
            public void onResponse(Call<FixedMark> call, Response<FixedMark> response) {
                if(response.code() == 200){
                    // Appends to the list last published by getFixedMarks, or to a new list when
                    // none has been loaded yet, and publishes it again.
                    ArrayList<FixedMark> marks = fixedMarkList.getValue() != null ? fixedMarkList.getValue() : new ArrayList<>();
                    // The list object is changed in place before setValue, so anyone holding the
                    // earlier list sees the new mark too; setValue then notifies observers.
                    marks.add(response.body());
                    fixedMarkList.setValue(marks);
                }
                else {
                    getErrorMessage().setValue(response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<FixedMark> call, Throwable t) {
                System.out.println(t.getMessage());
                getErrorMessage().setValue("503: " + t.getLocalizedMessage());
            }
        });
    }

    public CourseDef getCurrentCourse() {
        return currentCourse;
    }

    public void setCurrentCourse(CourseDef currentCourse) {
        this.currentCourse = currentCourse;
    }

    /**
     * Stores a single monitor, replacing any earlier one. It is read when each reply arrives, so a
     * monitor added after a request started still receives that request's errors.
     */
    public void addErrorMonitor(ErrorMonitor errorMonitor){
        this.errorMonitor = errorMonitor;
    }

    /**
     * The getters return the MutableLiveData itself, so callers can both observe and set values.
     */
    public MutableLiveData<ArrayList<Lap>> getLapsLiveData() {
        return lapsLiveData;
    }

    public MutableLiveData<Lap> getSelectedLapLiveData() {
        return selectedLapLiveData;
    }

    /**
     * Exposes the races published by getRaces.
     */
    public MutableLiveData<ArrayList<Race>> getResultsLiveData() {
        return raceLiveData;
    }

    public MutableLiveData<CourseDef> getCreatedCourse() {
        return createdCourse;
    }

    public MutableLiveData<Event<CourseDef>> getUpdatedCourse() {
        return updatedCourse;
    }

    public MutableLiveData<ArrayList<CourseDef>> getCourses() {
        return courses;
    }

    public MutableLiveData<ArrayList<FixedMark>> getFixedMarkList() {
        return fixedMarkList;
    }

    public MutableLiveData<ArrayList<FixedMarkType>> getFixedMarkTypeList() {
        return fixedMarkTypeList;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }
}
