/*
 * Draws a list of races as cards, treating each null entry as a loading row. getItemViewType picks
 * the layout for each position, onCreateViewHolder inflates a race card or a loading item to
 * match, and onBindViewHolder fills race cards with name, status and date and wires their taps to
 * the handler given to addRaceSelectedHandler. The adapter keeps the caller's list object, so rows
 * the caller adds or removes appear once the caller notifies the adapter.
 */
package com.alvivik.beatcreate.ui.race;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatlib.data.racemanager.RaceManager;
import com.alvivik.beatlib.listeners.race.RaceManagerSelectionHandler;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RaceRowCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the card inflated most recently; each holder keeps its own reference to its card.
     */
    private MaterialCardView mView;

    private ArrayList<RaceManager> raceList;
    /**
     * SimpleDateFormat keeps mutable state, and this one instance serves every bind, which
     * RecyclerView runs on the main thread.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyy");
    private RaceManagerSelectionHandler raceSelectionHandler;

    /**
     * getItemViewType returns 0 for a race and 1 for a null placeholder, and onCreateViewHolder
     * picks the layout from it.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public static class RaceViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public RaceViewHolder(MaterialCardView v) {
            super(v);
            mCardView = v;
        }
    }

    public RaceRowCard(ArrayList<RaceManager> raceList) {
        this.raceList = raceList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            mView = (MaterialCardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_race_row, parent, false);

            return new RaceViewHolder(mView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(view);
        }
    }

    private void populateRaces(final RaceViewHolder holder) {

        // The position read at bind time is captured by the click listener, so a tap reports the
        // race that was at that position when the row was bound.
        final int pos = holder.getAdapterPosition();

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (raceSelectionHandler != null) {
                    raceSelectionHandler.onRaceManagerSelected(raceList.get(pos));
                }
            }
        });

        if (raceList.get(pos) != null ) {
            TextView raceNameLabel = holder.mCardView.findViewById(R.id.raceNameLabel);
            raceNameLabel.setText(raceList.get(pos).getRaceName());

            TextView raceLocationLabel = holder.mCardView.findViewById(R.id.raceLocationLabel);
            raceLocationLabel.setText(raceList.get(pos).getStatus());

            TextView raceDateField = holder.mCardView.findViewById(R.id.raceCreatedDateField);

            // The race date is converted with toDate and shown day first.
            raceDateField.setText(formatter.format(raceList.get(pos).getRaceDate().toDate()));
        } else {
            TextView raceNameLabel = holder.mCardView.findViewById(R.id.raceName);
            raceNameLabel.setText("Not Found");
        }

    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);

            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Nothing is bound; the loading layout shows its progress bar as inflated.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // - replace the contents of the view with that element
        if (holder instanceof RaceViewHolder) {
            populateRaces((RaceViewHolder) holder);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder the caller appends while the next page loads.
        if (raceList.get(position) == null) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list reads as zero rows.
        if (raceList != null) {
            return raceList.size();
        } else {
            return 0;
        }
    }

    /**
     * Only one handler is kept, so a second call replaces the first; until one is set, taps do
     * nothing.
     */
    public void addRaceSelectedHandler(RaceManagerSelectionHandler raceSelectionHandler) {
        this.raceSelectionHandler = raceSelectionHandler;
    }
}
