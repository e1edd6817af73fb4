/*
 * Holds user, club, equipment, handicap and boat data for screens as LiveData, filled from
 * GetUserService calls made through the shared Retrofit instance. Each public fetch or update
 * method enqueues one asynchronous call. On a 200 reply, its callback publishes the response body
 * into the matching LiveData. Errors take two routes: getUsers, updateUser and getHomeClubList
 * post an ErrorMsg to errorLiveData, while the equipment, handicap and boat calls go to the
 * ErrorMonitor given through addErrorMonitor. modifyBoat also patches the cached boat list in
 * place so that list observers see the change.
 */
package com.alvivik.beatlib.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvivik.beatlib.data.Boat;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.ErrorMsg;
import com.alvivik.beatlib.data.User;
import com.alvivik.beatlib.data.boats.Equipment;
import com.alvivik.beatlib.data.boats.HandicapDef;
import com.alvivik.beatlib.data.boats.HandicapSystem;
import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.GetUserService;
import com.alvivik.beatlib.server.NetworkingInstance;
import com.alvivik.beatlib.utils.Utilities;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataModel extends ViewModel {
    /**
     * Null until addErrorMonitor is called; while it is null, the callbacks that use it drop their
     * errors without any report.
     */
    private ErrorMonitor errorMonitor = null;
    private GetUserService userService;
    private final MutableLiveData<User> userLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<User>> userListLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Equipment>> equipmentLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<HandicapDef>> handicapBoatLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<HandicapSystem>> handicapSystemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boat> boatLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Boat>> boatListLiveData = new MutableLiveData<>();
    /**
     * No method of this class writes it; callers set and read it through getBoatToEdit.
     */
    private final MutableLiveData<Boat> boatToEdit = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> clubListLiveData = new MutableLiveData<>();

    /**
     * Only getUsers, updateUser and getHomeClubList post here; the other calls report through
     * errorMonitor instead.
     */
    private final MutableLiveData<ErrorMsg> errorLiveData = new MutableLiveData<>();

    public UserDataModel() {
        // The service proxy is built once per model, so every call below shares the same network
        // instance and its settings.
        userService = NetworkingInstance.getNetworkInstance().create(GetUserService.class);
    }

    public void getUsers(DbCriteria criteria) {
        userService.getUsers(criteria).enqueue(new Callback<ArrayList<User>>() {
            @Override
            public void onResponse(Call<ArrayList<User>> call, Response<ArrayList<User>> response) {
                // Only 200 counts as success; any other code, including other 2xx replies such as
                // 201, becomes an ErrorMsg carrying the server's code and message.
                if (response.code() == 200) {
                    userListLiveData.setValue(response.body());
                } else {
                    getErrorLiveData().setValue(new ErrorMsg(response.code(),response.message()));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<User>> call, Throwable t) {
                // A failure with no HTTP reply at all is reported with a fixed code of 503 and the
                // exception's localized message.
                getErrorLiveData().setValue(new ErrorMsg(503,t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Publishes the server's returned copy of the user to userLiveData, not the object passed in.
     */
    public void updateUser(User user) {
        userService.updateUser(user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200) {
                    userLiveData.setValue(response.body());
                } else {
                    getErrorLiveData().setValue(new ErrorMsg(response.code(),response.message()));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                getErrorLiveData().setValue(new ErrorMsg(503,t.getLocalizedMessage()));
            }
        });
    }

    /**
     * On success, clubListLiveData holds the returned club names as they came from the server.
     */
    public void getHomeClubList(DbCriteria criteria) {
        userService.getHomeClubList(criteria).enqueue(new Callback<ArrayList<String>>() {
            @Override
            public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
                if (response.code() == 200) {
                    clubListLiveData.setValue(response.body());
                } else {
                    getErrorLiveData().setValue(new ErrorMsg(response.code(),response.message()));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                getErrorLiveData().setValue(new ErrorMsg(503,t.getLocalizedMessage()));
            }
        });
    }

    public void getEquipment(DbCriteria criteria) {
        userService.getEquipment(criteria).enqueue(new Callback<ArrayList<Equipment>>() {
            @Override
            public void onResponse(Call<ArrayList<Equipment>> call,
                                   Response<ArrayList<Equipment>> response) {
                if (response.code() == 200) {
                    getEquipmentLiveData().setValue(response.body());
                } else {
                    if (errorMonitor != null) {
                        // Codes 400 to 499 go to onUnauthorized and every other non-200 code to
                        // onServerError; for example 404 goes to onUnauthorized, while 500 or 302
                        // go to onServerError.
                        if (response.code() >= 400 && response.code() < 500) {
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        } else {
                            errorMonitor.onServerError(response.code(), response.message());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Equipment>> call, Throwable t) {
                if (errorMonitor != null) {
                    // Transport failures are passed to the monitor as code 503, so they share a
                    // code with a real 503 reply but arrive through onConnectionFailure.
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    public void getHandicapBoats(DbCriteria criteria) {
        userService.getHandicapBoats(criteria).enqueue(new Callback<ArrayList<HandicapDef>>() {
            @Override
            public void onResponse(Call<ArrayList<HandicapDef>> call, Response<ArrayList<HandicapDef>> response) {
                if (response.code() == 200) {
                    getHandicapBoatLiveData().setValue(response.body());
                } else {
                    if (errorMonitor != null) {
                        // Same split as in getEquipment: 4xx to onUnauthorized, anything else that
                        // is not 200 to onServerError.
                        if (response.code() >= 400 && response.code() < 500) {
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        } else {
                            errorMonitor.onServerError(response.code(), response.message());
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<HandicapDef>> call, Throwable t) {
                if (errorMonitor != null) {
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    public void getHandicapSystems(DbCriteria criteria) {

        userService.getHandicapSystems(criteria).enqueue(new Callback<ArrayList<HandicapSystem>>() {
            @Override
            public void onResponse(Call<ArrayList<HandicapSystem>> call, Response<ArrayList<HandicapSystem>> response) {
                // The whole returned list replaces the previous value; nothing is merged with
                // earlier results.
                if (response.code() == 200) {
                    getHandicapSystemsLiveData().setValue(response.body());
                } else {
                    if (errorMonitor != null) {
                        if (response.code() >= 400 && response.code() < 500) {
                            errorMonitor.onUnauthorized(response.code(), response.message());
                        } else {
                            errorMonitor.onServerError(response.code(), response.message());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<HandicapSystem>> call, Throwable t) {
                if (errorMonitor != null) {
                    errorMonitor.onConnectionFailure(503, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Adds or updates a boat on the server and mirrors the result into boatLiveData and the cached
     * boat list. boatListLiveData must already hold a list when a successful reply arrives,
     * because the callback reads and changes that list directly.
     */
    public void modifyBoat(Boat boat, int updateType) {

        // updateType 1 updates an existing boat, anything else adds a new one
        Call<Boat> call = (updateType == Utilities.DB_UPDATE ?
                userService.updateBoat(boat) :  userService.addBoat(boat));

        call.enqueue(new Callback<Boat>() {
            @Override
            public void onResponse(Call<Boat> myCall, Response<Boat> response) {
                if (response.code() == 200) {
                    getBoatLiveData().setValue(response.body());
                    if (updateType == Utilities.DB_UPDATE) {
                        // This linear search looks for the returned boat's id. With no match,
                        // index ends equal to the list size, so the size checks below leave the
                        // list untouched; for example, a 3-item list with no match gives index 3,
                        // and 3 > 3 fails.
                        int index = 0;
                        for (Boat boat : getBoatListLiveData().getValue()) {
                            if (boat.getBoatId() == response.body().getBoatId())break;
                            index ++;
                        }
                        // An update that comes back inactive removes the boat from the cached list
                        // instead of replacing it.
                        if (response.body().isActive()) {
                            if (getBoatListLiveData().getValue().size() > index)
                                getBoatListLiveData().getValue().set(index,response.body());
                        } else {
                            if (getBoatListLiveData().getValue().size() > index)
                                getBoatListLiveData().getValue().remove(index);
                        }
                    } else {
                        // A newly added boat is appended at the end, whatever its active flag.
                        getBoatListLiveData().getValue().add(response.body());
                    }
                    // The list was changed in place, which LiveData does not detect; setting the
                    // same list again notifies its observers.
                    getBoatListLiveData().setValue(getBoatListLiveData().getValue());

                } else {
                     if (errorMonitor != null) {
                            if (response.code() >= 400 && response.code() < 500) {
                                errorMonitor.onUnauthorized(response.code(), response.message());
                            } else {
                                errorMonitor.onServerError(response.code(), response.message());
                            }
                         }
                }
            }

            @Override
            public void onFailure(Call<Boat> call, Throwable t) {
                if (errorMonitor != null) {
                    errorMonitor.onConnectionFailure(503,t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Keeps a single monitor; a later call replaces the earlier one.
     */
    public void addErrorMonitor(ErrorMonitor observer) {
        errorMonitor = observer;
    }

    public MutableLiveData<User> getUserLiveData() {
        return userLiveData;
    }

    public MutableLiveData<ArrayList<User>> getUserListLiveData() {
        return userListLiveData;
    }

    public MutableLiveData<ArrayList<Equipment>> getEquipmentLiveData() {
        return equipmentLiveData;
    }

    public MutableLiveData<ArrayList<HandicapDef>> getHandicapBoatLiveData() {
        return handicapBoatLiveData;
    }

    public MutableLiveData<Boat> getBoatLiveData() {
        return boatLiveData;
    }

    public MutableLiveData<ArrayList<HandicapSystem>> getHandicapSystemsLiveData() {
        return handicapSystemsLiveData;
    }

    public MutableLiveData<ArrayList<Boat>> getBoatListLiveData() {
        return boatListLiveData;
    }

    public MutableLiveData<Boat> getBoatToEdit() {
        return boatToEdit;
    }

    public MutableLiveData<ErrorMsg> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<ArrayList<String>> getClubListLiveData() {
        return clubListLiveData;
    }


}
