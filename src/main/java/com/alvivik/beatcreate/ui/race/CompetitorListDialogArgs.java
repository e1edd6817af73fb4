/*
 * Holds the competitor list dialog's only argument, a boolean stored in a string-keyed map, and
 * converts it to and from a Bundle. fromBundle reads the "displayOnlySelectedCompetitors" key and
 * stores false when it is absent, while toBundle writes the stored value or false. The Builder
 * keeps its own map: it can start empty or from a copy of an existing instance's entries, and
 * build copies that map into a new instance. As a result, setter calls on a Builder after build
 * leave already built instances unchanged.
 */
package com.alvivik.beatcreate.ui.race;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CompetitorListDialogArgs implements NavArgs {
    /**
     * Maps each argument name to its boxed value; the only key ever put here is
     * "displayOnlySelectedCompetitors".
     */
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    private CompetitorListDialogArgs() {
    }

    @SuppressWarnings("unchecked")
    private CompetitorListDialogArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static CompetitorListDialogArgs fromBundle(Bundle bundle) {
        CompetitorListDialogArgs __result = new CompetitorListDialogArgs();
        // Bundle needs a class loader to unparcel custom Parcelable or Serializable values, so it
        // is set before any read; the boolean read here does not depend on it.
        bundle.setClassLoader(CompetitorListDialogArgs.class.getClassLoader());
        if (bundle.containsKey("displayOnlySelectedCompetitors")) {
            boolean displayOnlySelectedCompetitors;
            displayOnlySelectedCompetitors = bundle.getBoolean("displayOnlySelectedCompetitors");
            __result.arguments.put("displayOnlySelectedCompetitors", displayOnlySelectedCompetitors);
        } else {
            // A bundle without the key, such as an empty Bundle, still yields an instance that
            // holds the key with false. After fromBundle the key is therefore always present.
            __result.arguments.put("displayOnlySelectedCompetitors", false);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean getDisplayOnlySelectedCompetitors() {
        // An absent key, as from a Builder built without calling the setter, reads as false, the
        // default toBundle writes.
        return arguments.containsKey("displayOnlySelectedCompetitors") && (boolean) arguments.get("displayOnlySelectedCompetitors");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("displayOnlySelectedCompetitors")) {
            boolean displayOnlySelectedCompetitors = (boolean) arguments.get("displayOnlySelectedCompetitors");
            __result.putBoolean("displayOnlySelectedCompetitors", displayOnlySelectedCompetitors);
        } else {
            __result.putBoolean("displayOnlySelectedCompetitors", false);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        CompetitorListDialogArgs that = (CompetitorListDialogArgs) object;
        // Presence of the key counts as well as its value. A Builder-made instance with no key is
        // not equal to a fromBundle instance holding false, though both getters return false.
        if (arguments.containsKey("displayOnlySelectedCompetitors") != that.arguments.containsKey("displayOnlySelectedCompetitors")) {
            return false;
        }
        if (getDisplayOnlySelectedCompetitors() != that.getDisplayOnlySelectedCompetitors()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses only the getter value, so objects that are equal also hash alike. For example, true
        // gives 31 * 1 + 1 = 32 and false gives 31.
        result = 31 * result + (getDisplayOnlySelectedCompetitors() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CompetitorListDialogArgs{"
            + "displayOnlySelectedCompetitors=" + getDisplayOnlySelectedCompetitors()
        + "}";
    }

    public static class Builder {
        @SuppressWarnings("unchecked")
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        /**
         * Copies the original's entries into this builder's own map, so later setter calls do not
         * alter the original.
         */
        @SuppressWarnings("unchecked")
        public Builder(CompetitorListDialogArgs original) {
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public CompetitorListDialogArgs build() {
            // The private constructor copies the entries with putAll, so the new instance does not
            // share this builder's map.
            CompetitorListDialogArgs result = new CompetitorListDialogArgs(arguments);
            return result;
        }

        @SuppressWarnings("unchecked")
        public Builder setDisplayOnlySelectedCompetitors(boolean displayOnlySelectedCompetitors) {
            this.arguments.put("displayOnlySelectedCompetitors", displayOnlySelectedCompetitors);
            return this;
        }

        @SuppressWarnings("unchecked")
        public boolean getDisplayOnlySelectedCompetitors() {
            return arguments.containsKey("displayOnlySelectedCompetitors") && (boolean) arguments.get("displayOnlySelectedCompetitors");
        }
    }
}
