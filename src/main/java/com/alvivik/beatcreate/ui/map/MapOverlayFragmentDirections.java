/*
 * Builds the navigation requests that leave the map overlay screen, each tied to an action id from
 * the app's generated resource class. Actions without arguments are returned as
 * ActionOnlyNavDirections, which carry only the id and an empty argument bundle. Two actions carry
 * arguments in a string-keyed map: the competitors-tracks action holds an optional boolean flag,
 * and the course-alert action holds a required position and an optional marker. Each
 * argument-carrying action turns its map into a Bundle in getArguments, and its equals and
 * hashCode cover the action id as well as the argument values.
 */
package com.alvivik.beatcreate.ui.map;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.data.MapMarker;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;

public class MapOverlayFragmentDirections {
    private MapOverlayFragmentDirections() {
    }

    /**
     * The position must be non-null, which the MapToCourseAlertAction constructor checks; the
     * marker may be null and is then stored as a null entry.
     */
    public static MapToCourseAlertAction mapToCourseAlertAction(LatLng latLng, MapMarker mapMarker) {
        return new MapToCourseAlertAction(latLng, mapMarker);
    }

    public static NavDirections actionMapOverlayFragmentToTrackListDialog() {
        return new ActionOnlyNavDirections(R.id.action_mapOverlayFragment_to_trackListDialog);
    }

    public static NavDirections actionMapOverlayFragmentToCourseHomeFragment() {
        return new ActionOnlyNavDirections(R.id.action_mapOverlayFragment_to_courseHomeFragment);
    }

    public static NavDirections actionMapOverlayFragmentToRaceHomeFragment() {
        return new ActionOnlyNavDirections(R.id.action_mapOverlayFragment_to_raceHomeFragment);
    }

    /**
     * The returned action starts without its flag; getArguments writes false unless
     * setDisplayOnlySelectedCompetitors is called.
     */
    public static MapToCompetitorsTracksAction mapToCompetitorsTracksAction() {
        return new MapToCompetitorsTracksAction();
    }

    public static NavDirections mapToFixedMarkAlertAction() {
        return new ActionOnlyNavDirections(R.id.mapToFixedMarkAlertAction);
    }

    public static class MapToCompetitorsTracksAction implements NavDirections {
        /**
         * Starts empty, so "displayOnlySelectedCompetitors" is present only after its setter has
         * been called.
         */
        private final HashMap arguments;

        private MapToCompetitorsTracksAction() {
            this.arguments = new HashMap();
        }

        /**
         * Returns this so the setter can be chained directly onto mapToCompetitorsTracksAction().
         */
        public MapToCompetitorsTracksAction setDisplayOnlySelectedCompetitors(boolean displayOnlySelectedCompetitors) {
            this.arguments.put("displayOnlySelectedCompetitors", displayOnlySelectedCompetitors);
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.mapToCompetitorsTracksAction;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            // An unset flag is written as false, so the destination always finds the key in the
            // bundle.
            if (this.arguments.containsKey("displayOnlySelectedCompetitors")) {
                bundle.putBoolean("displayOnlySelectedCompetitors", (boolean) this.arguments.get("displayOnlySelectedCompetitors"));
            } else {
                bundle.putBoolean("displayOnlySelectedCompetitors", false);
            }
            return bundle;
        }

        public boolean getDisplayOnlySelectedCompetitors() {
            return (boolean) this.arguments.get("displayOnlySelectedCompetitors");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            MapToCompetitorsTracksAction mapToCompetitorsTracksAction = (MapToCompetitorsTracksAction) obj;
            // Equal only when the flag's presence, the flag's value and the action id all match.
            if (this.arguments.containsKey("displayOnlySelectedCompetitors") != mapToCompetitorsTracksAction.arguments.containsKey("displayOnlySelectedCompetitors") || getDisplayOnlySelectedCompetitors() != mapToCompetitorsTracksAction.getDisplayOnlySelectedCompetitors() || getActionId() != mapToCompetitorsTracksAction.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example: with the flag true the result is (1 + 31) * 31 + actionId, that is 992 plus
            // the action id.
            return (((getDisplayOnlySelectedCompetitors() ? 1 : 0) + 31) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "MapToCompetitorsTracksAction(actionId=" + getActionId() + "){displayOnlySelectedCompetitors=" + getDisplayOnlySelectedCompetitors() + "}";
        }
    }

    public static class MapToCourseAlertAction implements NavDirections {
        private final HashMap arguments;

        /**
         * Both keys are put together, so "markToEdit" is present even when the marker is null; a
         * null position is refused with IllegalArgumentException before the action is returned.
         */
        private MapToCourseAlertAction(LatLng latLng, MapMarker mapMarker) {
            this.arguments = new HashMap();
            if (latLng != null) {
                this.arguments.put("currentPosition", latLng);
                this.arguments.put("markToEdit", mapMarker);
                return;
            }
            throw new IllegalArgumentException("Argument \"currentPosition\" is marked as non-null but was passed a null value.");
        }

        /**
         * Keeps the constructor's non-null rule when the position is replaced later.
         */
        public MapToCourseAlertAction setCurrentPosition(LatLng latLng) {
            if (latLng != null) {
                this.arguments.put("currentPosition", latLng);
                return this;
            }
            throw new IllegalArgumentException("Argument \"currentPosition\" is marked as non-null but was passed a null value.");
        }

        /**
         * Accepts null, unlike the position setter.
         */
        public MapToCourseAlertAction setMarkToEdit(MapMarker mapMarker) {
            this.arguments.put("markToEdit", mapMarker);
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.mapToCourseAlertAction;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("currentPosition")) {
                LatLng latLng = (LatLng) this.arguments.get("currentPosition");
                // The isAssignableFrom checks pick putParcelable when the declared type implements
                // Parcelable, and putSerializable when it only implements Serializable; any other
                // type throws UnsupportedOperationException. A null value takes the Parcelable
                // branch, so the key is still written with a null value.
                if (Parcelable.class.isAssignableFrom(LatLng.class) || latLng == null) {
                    bundle.putParcelable("currentPosition", (Parcelable) Parcelable.class.cast(latLng));
                } else if (Serializable.class.isAssignableFrom(LatLng.class)) {
                    bundle.putSerializable("currentPosition", (Serializable) Serializable.class.cast(latLng));
                } else {
                    throw new UnsupportedOperationException(LatLng.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            if (this.arguments.containsKey("markToEdit")) {
                MapMarker mapMarker = (MapMarker) this.arguments.get("markToEdit");
                // Same choice for the marker; because the constructor always stores "markToEdit",
                // the bundle always gets this key, possibly holding null.
                if (Parcelable.class.isAssignableFrom(MapMarker.class) || mapMarker == null) {
                    bundle.putParcelable("markToEdit", (Parcelable) Parcelable.class.cast(mapMarker));
                } else if (Serializable.class.isAssignableFrom(MapMarker.class)) {
                    bundle.putSerializable("markToEdit", (Serializable) Serializable.class.cast(mapMarker));
                } else {
                    throw new UnsupportedOperationException(MapMarker.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return bundle;
        }

        public LatLng getCurrentPosition() {
            return (LatLng) this.arguments.get("currentPosition");
        }

        public MapMarker getMarkToEdit() {
            return (MapMarker) this.arguments.get("markToEdit");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            MapToCourseAlertAction mapToCourseAlertAction = (MapToCourseAlertAction) obj;
            // Each argument is compared first by whether its key is present and then by value with
            // a null-safe equals, and the action id is compared last.
            if (this.arguments.containsKey("currentPosition") != mapToCourseAlertAction.arguments.containsKey("currentPosition")) {
                return false;
            }
            if (getCurrentPosition() != null) {
                if (!getCurrentPosition().equals(mapToCourseAlertAction.getCurrentPosition())) {
                    return false;
                }
            } else if (mapToCourseAlertAction.getCurrentPosition() != null) {
                return false;
            }
            if (this.arguments.containsKey("markToEdit") != mapToCourseAlertAction.arguments.containsKey("markToEdit")) {
                return false;
            }
            if (getMarkToEdit() != null) {
                if (!getMarkToEdit().equals(mapToCourseAlertAction.getMarkToEdit())) {
                    return false;
                }
            } else if (mapToCourseAlertAction.getMarkToEdit() != null) {
                return false;
            }
            if (getActionId() != mapToCourseAlertAction.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the position hash, the marker hash (0 for null) and the action id with
            // multiplier 31; with both values null the result is ((0 + 31) * 31 + 0) * 31 +
            // actionId = 29791 plus the action id.
            return (((((getCurrentPosition() != null ? getCurrentPosition().hashCode() : 0) + 31) * 31) + (getMarkToEdit() != null ? getMarkToEdit().hashCode() : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "MapToCourseAlertAction(actionId=" + getActionId() + "){currentPosition=" + getCurrentPosition() + ", markToEdit=" + getMarkToEdit() + "}";
        }
    }
}
