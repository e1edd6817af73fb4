/*
 * Describes one navigation action, from the competitor list dialog to the map overlay fragment, as
 * a NavDirections object. androidx Navigation's NavController.navigate reads both its action id
 * and its arguments. The static factory returns an action whose two boolean flags are set through
 * chained setters into a private map. getArguments turns that map into a Bundle, writing false for
 * any flag never set. getActionId returns the fixed action resource id that the navigation graph
 * uses to find the destination.
 */
package com.alvivik.beatcreate.ui.race;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

import java.util.HashMap;

public class CompetitorListDialogDirections {
    /**
     * The private constructor leaves the static factory method as the only way to obtain an
     * action.
     */
    private CompetitorListDialogDirections() {
    }

    @NonNull
    public static ActionCompetitorListDialogToMapOverlayFragment actionCompetitorListDialogToMapOverlayFragment(
    ) {
        // Starts with no arguments stored. getArguments and the getters read both flags as
        // false until their setters are called.
        return new ActionCompetitorListDialogToMapOverlayFragment();
    }

    public static class ActionCompetitorListDialogToMapOverlayFragment implements NavDirections {
        /**
         * Holds only the keys that the setters put; a key that was never set is simply missing,
         * not stored as false.
         */
        @SuppressWarnings("unchecked")
        private final HashMap arguments = new HashMap();

        private ActionCompetitorListDialogToMapOverlayFragment() {
        }

        /**
         * Returns this so that calls can be chained. A second call overwrites the earlier value.
         */
        @NonNull
        @SuppressWarnings("unchecked")
        public ActionCompetitorListDialogToMapOverlayFragment setDisplayCompetitorsTracks(
                boolean displayCompetitorsTracks) {
            this.arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionCompetitorListDialogToMapOverlayFragment setIsAddingFixedMarks(
                boolean isAddingFixedMarks) {
            this.arguments.put("isAddingFixedMarks", isAddingFixedMarks);
            return this;
        }

        /**
         * Builds a new Bundle on each call, and both keys are always written. For example, calling
         * only setIsAddingFixedMarks(true) gives displayCompetitorsTracks=false and
         * isAddingFixedMarks=true.
         */
        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("displayCompetitorsTracks")) {
                boolean displayCompetitorsTracks = (boolean) arguments.get("displayCompetitorsTracks");
                __result.putBoolean("displayCompetitorsTracks", displayCompetitorsTracks);
            } else {
                __result.putBoolean("displayCompetitorsTracks", false);
            }
            if (arguments.containsKey("isAddingFixedMarks")) {
                boolean isAddingFixedMarks = (boolean) arguments.get("isAddingFixedMarks");
                __result.putBoolean("isAddingFixedMarks", isAddingFixedMarks);
            } else {
                __result.putBoolean("isAddingFixedMarks", false);
            }
            return __result;
        }

        @SuppressWarnings("unchecked")
        public boolean getDisplayCompetitorsTracks() {
            // An unset flag reads as false, the default getArguments sends.
            return arguments.containsKey("displayCompetitorsTracks") && (boolean) arguments.get("displayCompetitorsTracks");
        }

        @SuppressWarnings("unchecked")
        public boolean getIsAddingFixedMarks() {
            return arguments.containsKey("isAddingFixedMarks") && (boolean) arguments.get("isAddingFixedMarks");
        }

        @Override
        public int getActionId() {
            // The action id in the navigation graph; equals and hashCode also use it.
            return R.id.action_competitorListDialog_to_mapOverlayFragment;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCompetitorListDialogToMapOverlayFragment that = (ActionCompetitorListDialogToMapOverlayFragment) object;
            // Key presence is compared before value, so a flag that was never set and one set to
            // false make the actions unequal. hashCode still gives both the same value, which hash
            // contracts allow.
            if (arguments.containsKey("displayCompetitorsTracks") != that.arguments.containsKey("displayCompetitorsTracks")) {
                return false;
            }
            if (getDisplayCompetitorsTracks() != that.getDisplayCompetitorsTracks()) {
                return false;
            }
            if (arguments.containsKey("isAddingFixedMarks") != that.arguments.containsKey("isAddingFixedMarks")) {
                return false;
            }
            if (getIsAddingFixedMarks() != that.getIsAddingFixedMarks()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Worked trace with both flags false: 31 * 1 + 0 = 31, then 31 * 31 + 0 = 961, then
            // 961 * 31 + actionId = 29791 + actionId. With both flags true the result is 30783 +
            // actionId.
            result = 31 * result + (getDisplayCompetitorsTracks() ? 1 : 0);
            result = 31 * result + (getIsAddingFixedMarks() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCompetitorListDialogToMapOverlayFragment(actionId=" + getActionId() + "){"
                + "displayCompetitorsTracks=" + getDisplayCompetitorsTracks()
                + ", isAddingFixedMarks=" + getIsAddingFixedMarks()
            + "}";
        }
    }
}
