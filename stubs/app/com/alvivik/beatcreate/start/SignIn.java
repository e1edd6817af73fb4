package com.alvivik.beatcreate.start;

import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Login;
import com.alvivik.beatlib.data.User;
import com.alvivik.beatlib.server.GetUserService;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sign-in stand-in (README): nothing in the app signs a user in, but its race and track screens read
 * the stored user. This looks a stub-server user up through the app's own GetUserService and stores
 * it and its Login with BeatCreateApp's writers. Only the start and the tests call it.
 */
public final class SignIn {

    private SignIn() {
    }

    public static User signIn(int userId) throws IOException {
        DbCriteria criteria = new DbCriteria(-1);
        criteria.getCriteriaList().add(new Criteria("userId", "=", String.valueOf(userId)));
        ArrayList<User> users = NetworkingInstance.getNetworkInstance().create(GetUserService.class)
                .getUsers(criteria).execute().body();
        if (users == null || users.isEmpty()) {
            throw new IOException("The stub server has no user " + userId);
        }
        User user = users.get(0);
        Login login = new Login();
        login.setEmail(user.getFirstName().toLowerCase() + "@" + "sailtrack.example");
        BeatCreateApp.writeLoginToSharedPref(login);
        BeatCreateApp.writeUserToSharedPref(user);
        return user;
    }
}
