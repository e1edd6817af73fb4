/*
 * Holds the two boolean navigation arguments of the map overlay screen in a string-keyed map and
 * converts them to and from an Android Bundle. fromBundle and toBundle both write false for a
 * missing key, so a round trip through a Bundle always yields both keys. The nested Builder fills
 * its own map and hands it to the private map constructor, which copies it into the new instance.
 * equals, hashCode and toString read the values through the getters.
 */
package com.alvivik.beatcreate.ui.map;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MapOverlayFragmentArgs implements NavArgs {
    /**
     * Keys are the literal argument names "displayCompetitorsTracks" and "isAddingFixedMarks", and
     * values are boxed Booleans that the getters read back by unboxing casts.
     */
    private final HashMap arguments = new HashMap();

    private MapOverlayFragmentArgs() {
    }

    private MapOverlayFragmentArgs(HashMap hashMap) {
        this.arguments.putAll(hashMap);
    }

    @SuppressWarnings("unchecked")
    public static MapOverlayFragmentArgs fromBundle(Bundle bundle) {
        MapOverlayFragmentArgs mapOverlayFragmentArgs = new MapOverlayFragmentArgs();
        bundle.setClassLoader(MapOverlayFragmentArgs.class.getClassLoader());
        // A key absent from the bundle is stored as false, so an instance made here always holds
        // both keys and the getters always find a value to unbox.
        if (bundle.containsKey("displayCompetitorsTracks")) {
            boolean displayCompetitorsTracks = bundle.getBoolean("displayCompetitorsTracks");
            mapOverlayFragmentArgs.arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
        } else {
            mapOverlayFragmentArgs.arguments.put("displayCompetitorsTracks", false);
        }
        if (bundle.containsKey("isAddingFixedMarks")) {
            boolean isAddingFixedMarks = bundle.getBoolean("isAddingFixedMarks");
            mapOverlayFragmentArgs.arguments.put("isAddingFixedMarks", isAddingFixedMarks);
        } else {
            mapOverlayFragmentArgs.arguments.put("isAddingFixedMarks", false);
        }
        return mapOverlayFragmentArgs;
    }

    public boolean getDisplayCompetitorsTracks() {
        return (boolean) this.arguments.get("displayCompetitorsTracks");
    }

    public boolean getIsAddingFixedMarks() {
        return (boolean) this.arguments.get("isAddingFixedMarks");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Mirrors fromBundle: an entry missing from the map is written as false, so the produced
        // bundle always carries both keys.
        if (this.arguments.containsKey("displayCompetitorsTracks")) {
            bundle.putBoolean("displayCompetitorsTracks", (boolean) this.arguments.get("displayCompetitorsTracks"));
        } else {
            bundle.putBoolean("displayCompetitorsTracks", false);
        }
        if (this.arguments.containsKey("isAddingFixedMarks")) {
            bundle.putBoolean("isAddingFixedMarks", (boolean) this.arguments.get("isAddingFixedMarks"));
        } else {
            bundle.putBoolean("isAddingFixedMarks", false);
        }
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MapOverlayFragmentArgs mapOverlayFragmentArgs = (MapOverlayFragmentArgs) obj;
        // Two instances are equal only when each key is present in both or absent in both, and the
        // unboxed values match.
        if (this.arguments.containsKey("displayCompetitorsTracks") != mapOverlayFragmentArgs.arguments.containsKey("displayCompetitorsTracks") || getDisplayCompetitorsTracks() != mapOverlayFragmentArgs.getDisplayCompetitorsTracks() || this.arguments.containsKey("isAddingFixedMarks") != mapOverlayFragmentArgs.arguments.containsKey("isAddingFixedMarks") || getIsAddingFixedMarks() != mapOverlayFragmentArgs.getIsAddingFixedMarks()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the two flags with multiplier 31: display true and adding false gives (1 + 31) *
        // 31 + 0 = 992, and both false gives 961.
        return (((getDisplayCompetitorsTracks() ? 1 : 0) + 31) * 31) + (getIsAddingFixedMarks() ? 1 : 0);
    }

    @Override
    public String toString() {
        return "MapOverlayFragmentArgs{displayCompetitorsTracks=" + getDisplayCompetitorsTracks() + ", isAddingFixedMarks=" + getIsAddingFixedMarks() + "}";
    }

    /**
     * Fluent builder over its own map; the copy constructor starts from an existing instance's
     * values, so one flag can be changed and the other kept.
     */
    public static class Builder {
        private final HashMap arguments;

        public Builder() {
            this.arguments = new HashMap();
        }

        public Builder(MapOverlayFragmentArgs mapOverlayFragmentArgs) {
            this.arguments = new HashMap();
            this.arguments.putAll(mapOverlayFragmentArgs.arguments);
        }

        public MapOverlayFragmentArgs build() {
            // The private constructor copies this map, so later setter calls on the Builder do not
            // alter an instance already built.
            return new MapOverlayFragmentArgs(this.arguments);
        }

        public Builder setDisplayCompetitorsTracks(boolean displayCompetitorsTracks) {
            this.arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
            return this;
        }

        public Builder setIsAddingFixedMarks(boolean isAddingFixedMarks) {
            this.arguments.put("isAddingFixedMarks", isAddingFixedMarks);
            return this;
        }

        public boolean getDisplayCompetitorsTracks() {
            return (boolean) this.arguments.get("displayCompetitorsTracks");
        }

        public boolean getIsAddingFixedMarks() {
            return (boolean) this.arguments.get("isAddingFixedMarks");
        }
    }
}
