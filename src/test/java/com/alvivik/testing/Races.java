package com.alvivik.testing;

import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.Race;
import com.alvivik.beatlib.data.RaceEntry;
import com.alvivik.beatlib.data.Results;
import com.alvivik.beatlib.data.TimedPosition;
import com.alvivik.beatlib.models.TrackingDataModel;

import org.joda.time.DateTime;

import java.util.ArrayList;

/** Races sailed on the stub server through the library's TrackingDataModel, as a tracking client sails them. */
public final class Races {
    public static final long START = new DateTime(2019, 3, 7, 10, 0).getMillis();

    private Races() {
    }

    /** A new race with one entry. */
    public static Race race(int sailorId, int boatId, int courseId, long start) {
        Race race = new Race();
        race.setRaceDate(new DateTime(start));
        race.setStartTime(new DateTime(start));
        race.setCourseId(courseId);
        RaceEntry entry = new RaceEntry();
        entry.setSailorId(sailorId);
        entry.setBoatId(boatId);
        race.getRaceEntries().add(entry);
        return race;
    }

    /** Positions a minute apart, minutes from to to after start, heading north from (50.8, -1.3). */
    public static ArrayList<TimedPosition> track(int raceId, int sailorId, int boatId, long start, int from, int to) {
        return track(raceId, sailorId, boatId, start, from, to, 50.8, -1.3);
    }

    /** Positions a minute apart, minutes from to to after start, heading north from (lat, lng) at start. */
    public static ArrayList<TimedPosition> track(int raceId, int sailorId, int boatId, long start, int from, int to, double lat, double lng) {
        ArrayList<TimedPosition> track = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            TimedPosition p = new TimedPosition();
            p.setRaceId(raceId);
            p.setSailorId(sailorId);
            p.setBoatId(boatId);
            p.setLat(lat + i * 0.001);
            p.setLng(lng);
            p.setTimeAtPositionMillis(start + i * 60_000L);
            track.add(p);
        }
        return track;
    }

    /** A race created, sailed for three minutes and finished; its result. */
    public static Results finished(int sailorId, int boatId, int courseId, long start) {
        TrackingDataModel model = new TrackingDataModel();
        model.createRace(race(sailorId, boatId, courseId, start));
        Await.until("the race", () -> model.getRaceLiveData().getValue() != null);
        Race race = model.getRaceLiveData().getValue();
        model.postPositions(track(race.getRaceId(), sailorId, boatId, start, 0, 3), true);
        Await.until("the track", () -> Boolean.TRUE.equals(model.getReadyToGenerateResults().getValue()));
        model.finishRace(race);
        Await.until("the result", () -> model.getResultsLiveData().getValue() != null);
        return model.getResultsLiveData().getValue().get(0);
    }

    public static DbCriteria where(String field, Object value) {
        DbCriteria criteria = new DbCriteria(-1);
        criteria.getCriteriaList().add(new Criteria(field, "=", String.valueOf(value)));
        return criteria;
    }
}
