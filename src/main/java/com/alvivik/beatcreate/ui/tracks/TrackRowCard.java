/*
 * Adapter that shows paged track results as cards and reports taps on them. Null entries become
 * loading rows, and the rest become cards showing sailor name, boat type and start date.
 * getItemViewType picks the kind of row, onCreateViewHolder inflates it, and onBindViewHolder
 * dispatches on the holder's class. A tap on a card passes that row's Results to the
 * TrackSelectHandler, if one was added.
 */
package com.alvivik.beatcreate.ui.tracks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.listeners.TrackSelectHandler;
import com.alvivik.beatlib.data.Results;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrackRowCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MaterialCardView mView;
    /**
     * Day/month/year pattern for the start date shown on each card.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyy");

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Shared by reference with the caller, which appends pages or a null placeholder to it and
     * then sends notifications.
     */
    private ArrayList<Results> resultsList;

    private TrackSelectHandler trackSelectHandler;


    public TrackRowCard(ArrayList<Results> mResultsList) {
        this.resultsList = mResultsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            mView = (MaterialCardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_track_row, parent, false);
            holder = new TrackViewHolder(mView);
        }  else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return holder;
    }

    private void populateTracks(TrackViewHolder holder) {
        // The click listener below captures this position, so a tap reports the row as it was when
        // the card was bound.
        final int pos = holder.getAdapterPosition();

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a handler is added do nothing.
                if(trackSelectHandler != null) trackSelectHandler.onTrackSelected(resultsList.get(pos));
            }
        });

        // Cards are only built for non-null entries, because getItemViewType sends null entries to
        // the loading holder.
        if(resultsList.get(pos) != null) {
            TextView textView = holder.mCardView.findViewById(R.id.trackNameLabel);
            textView.setText(resultsList.get(pos).getSailor().getFullName());

            textView = holder.mCardView.findViewById(R.id.trackEquipmentLabel);
            textView.setText(resultsList.get(pos).getSailorsBoat().getBoatType());

            textView = holder.mCardView.findViewById(R.id.trackDateField);
            // The start time in milliseconds becomes a Date, which is formatted with the pattern
            // above in the device's default time zone.
            textView.setText(formatter.format(new Date(resultsList.get(pos).getStartTimeMillis())));
        } else {
            TextView textView = holder.mCardView.findViewById(R.id.trackNameLabel);
            textView.setText(resultsList.get(pos).getResultsId());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TrackViewHolder) {
            populateTracks((TrackViewHolder)holder);
        } else if(holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries, such as the placeholder that TrackListDialog.loadMore appends, are drawn
        // as loading rows.
        return (resultsList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Returns zero rows when no list was given.
        int size = 0;
        if (resultsList != null) {
            size = resultsList.size();
        }

        return size;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holder that keeps the card itself, so populateTracks can find the labels and attach the
     * click listener.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public TrackViewHolder(MaterialCardView v) {
            super(v);
            mCardView = v;
        }
    }

    /**
     * Replaces any handler added earlier, so only one handler is kept.
     */
    public void addTrackSelectHandler(TrackSelectHandler trackSelectHandler) {
        this.trackSelectHandler = trackSelectHandler;
    }


}
