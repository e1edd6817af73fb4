/*
 * Builds the navigation requests that leave the race home screen: one to the map, one to the
 * competitors list and one to the course list sheet. The two builders that carry flags keep each
 * value the caller sets in a private map, under the same string key that getArguments later writes
 * into the Bundle. A flag that was never set is sent as false, so callers only set the flags they
 * need before handing the request to a NavController. The getters, equals, hashCode and toString
 * all read through the same map, so their results follow whatever the setters stored.
 */
package com.alvivik.beatcreate.ui.race;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

import java.util.HashMap;

/**
 * Only static factories are offered; the private constructor keeps the class from being
 * instantiated.
 */
public class RaceHomeFragmentDirections {
  private RaceHomeFragmentDirections() {
  }

  /**
   * Returns a fresh builder with no flags set, for example
   * raceHomeToMapAction().setDisplayCompetitorsTracks(true) before navigating.
   */
  public static RaceHomeToMapAction raceHomeToMapAction() {
    return new RaceHomeToMapAction();
  }

  public static ActionRaceHomeToCompetitors actionRaceHomeToCompetitors() {
    return new ActionRaceHomeToCompetitors();
  }

  /**
   * The course list sheet takes no arguments, so a plain action-only request carries just the
   * action id.
   */
  public static NavDirections actionRaceHomeFragmentToCourseListBottomSheet() {
    return new ActionOnlyNavDirections(R.id.action_raceHomeFragment_to_courseListBottomSheet);
  }

  public static class RaceHomeToMapAction implements NavDirections {
    /**
     * Holds only the flags the caller set; an absent key is how an unset flag is told apart from
     * an explicit false, which equals relies on.
     */
    private final HashMap arguments = new HashMap();

    private RaceHomeToMapAction() {
    }

    @SuppressWarnings("unchecked")
    public RaceHomeToMapAction setDisplayCompetitorsTracks(boolean displayCompetitorsTracks) {
      this.arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
      return this;
    }

    @SuppressWarnings("unchecked")
    public RaceHomeToMapAction setIsAddingFixedMarks(boolean isAddingFixedMarks) {
      this.arguments.put("isAddingFixedMarks", isAddingFixedMarks);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("displayCompetitorsTracks")) {
        // The cast unboxes the Boolean that the setter stored under this key.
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

    @Override
    public int getActionId() {
      return R.id.raceHomeToMapAction;
    }

    @SuppressWarnings("unchecked")
    public boolean getDisplayCompetitorsTracks() {
      // An unset flag reads as false, the default getArguments sends.
      return arguments.containsKey("displayCompetitorsTracks") && (boolean) arguments.get("displayCompetitorsTracks");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsAddingFixedMarks() {
      // An unset flag reads as false, the default getArguments sends.
      return arguments.containsKey("isAddingFixedMarks") && (boolean) arguments.get("isAddingFixedMarks");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      RaceHomeToMapAction that = (RaceHomeToMapAction) object;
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
      // Unset and false both hash as 0 here; the contract still holds because equal builders read
      // the same values.
      result = 31 * result + (getDisplayCompetitorsTracks() ? 1 : 0);
      result = 31 * result + (getIsAddingFixedMarks() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "RaceHomeToMapAction(actionId=" + getActionId() + "){"
          + "displayCompetitorsTracks=" + getDisplayCompetitorsTracks()
          + ", isAddingFixedMarks=" + getIsAddingFixedMarks()
          + "}";
    }
  }

  /**
   * Same scheme as RaceHomeToMapAction, with a single flag for the competitors list.
   */
  public static class ActionRaceHomeToCompetitors implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionRaceHomeToCompetitors() {
    }

    @SuppressWarnings("unchecked")
    public ActionRaceHomeToCompetitors setDisplayOnlySelectedCompetitors(
        boolean displayOnlySelectedCompetitors) {
      this.arguments.put("displayOnlySelectedCompetitors", displayOnlySelectedCompetitors);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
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
    public int getActionId() {
      return R.id.actionRaceHomeToCompetitors;
    }

    @SuppressWarnings("unchecked")
    public boolean getDisplayOnlySelectedCompetitors() {
      // An unset flag reads as false, the default getArguments sends.
      return arguments.containsKey("displayOnlySelectedCompetitors") && (boolean) arguments.get("displayOnlySelectedCompetitors");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionRaceHomeToCompetitors that = (ActionRaceHomeToCompetitors) object;
      if (arguments.containsKey("displayOnlySelectedCompetitors") != that.arguments.containsKey("displayOnlySelectedCompetitors")) {
        return false;
      }
      if (getDisplayOnlySelectedCompetitors() != that.getDisplayOnlySelectedCompetitors()) {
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
      result = 31 * result + (getDisplayOnlySelectedCompetitors() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionRaceHomeToCompetitors(actionId=" + getActionId() + "){"
          + "displayOnlySelectedCompetitors=" + getDisplayOnlySelectedCompetitors()
          + "}";
    }
  }
}
