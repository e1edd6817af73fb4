/*
 * Mutable holder pairing a RouteOverview with the sailor User, plus display state: a selection
 * flag, a slider range and a flag for fitting to the track bounds. The overview and sailor start
 * as fresh objects, so their getters return non-null unless a setter is given null.
 */
package com.alvivik.beatcreate.data;

import com.alvivik.beatlib.data.RouteOverview;
import com.alvivik.beatlib.data.User;

public class TrackOverlay
{
	private int id = 0;	
	private RouteOverview overview = new RouteOverview();
	private User sailor = new User();	
	private boolean isSelectedTrack = false;
	/**
	 * Both slider ends start at 0, and nothing here keeps sliderMin at or below sliderMax.
	 */
	private float sliderMin = 0;
	private float sliderMax = 0;
	/**
	 * Starts true for each new overlay until set otherwise.
	 */
	private boolean fitToTrackBounds = true;
	
	public TrackOverlay()
	{
		
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public RouteOverview getOverview() {
		return overview;
	}

	public void setOverview(RouteOverview overview) {
		this.overview = overview;
	}

	public User getSailor() {
		return sailor;
	}
	
	public void setSailor(User sailor) {
		this.sailor = sailor;
	}

	public boolean isSelectedTrack() {
		return isSelectedTrack;
	}

	public void setSelectedTrack(boolean isSelectedTrack) {
		this.isSelectedTrack = isSelectedTrack;
	}

	public float getSliderMin() {
		return sliderMin;
	}

	public void setSliderMin(float sliderMin) {
		this.sliderMin = sliderMin;
	}

	public float getSliderMax() {
		return sliderMax;
	}

	public void setSliderMax(float sliderMax) {
		this.sliderMax = sliderMax;
	}

	public boolean isFitToTrackBounds() {
		return fitToTrackBounds;
	}

	public void setFitToTrackBounds(boolean fitToTrackBounds) {
		this.fitToTrackBounds = fitToTrackBounds;
	}	
}
