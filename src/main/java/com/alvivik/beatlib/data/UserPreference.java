/*
 * Holds one user setting as a Jackson bean. User.getPreference finds it by exact equals on
 * prefKey, so keys are case-sensitive and an entry with a null key is never found.
 */
package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One stored user setting, such as "routeColour".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPreference {

    private String prefKey;
    private String prefValue;

    public UserPreference() {
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getPrefValue() {
        return prefValue;
    }

    public void setPrefValue(String prefValue) {
        this.prefValue = prefValue;
    }
}
