/*
 * Adapter that turns a list of race results into cards. A null entry is drawn as a loading row
 * with a progress bar, and every other entry is inflated as a result card that populateResults
 * fills from the sailor, boat, corrected time and lap count. getItemViewType chooses which kind of
 * holder onCreateViewHolder builds, and onBindViewHolder dispatches on the holder's class.
 */
package com.alvivik.beatcreate.ui.results;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatlib.data.Results;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ResultsRowCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MaterialCardView mView;
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyy");

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than VIEW_TYPE_ITEM gets a loading holder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * The caller's list is kept by reference, and a null list gives zero rows.
     */
    private ArrayList<Results> resultsList;


    public ResultsRowCard(ArrayList<Results> mResultsList) {
        this.resultsList = mResultsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            mView = (MaterialCardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_results_row, parent, false);
            holder = new ResultsViewHolder(mView);
        }  else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return holder;
    }

    private void populateResults(ResultsViewHolder holder) {
        // The position is read from the holder at bind time instead of being passed in from
        // onBindViewHolder.
        final int pos = holder.getAdapterPosition();

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Only entries that have a race get the full card; a result without one shows the fixed
        // text "Not Found" instead.
        if(resultsList.get(pos).getRace() != null) {
            TextView textView = holder.mCardView.findViewById(R.id.resultsSailorName);
            textView.setText(resultsList.get(pos).getSailor().getFullName());

            textView = holder.mCardView.findViewById(R.id.resultsSailorEquipment);
            textView.setText(resultsList.get(pos).getSailorsBoat().getBoatType());

            textView = holder.mCardView.findViewById(R.id.resultsCorrectedTime);
            textView.setText(resultsList.get(pos).getFormattedCorrectedTime());

            textView = holder.mCardView.findViewById(R.id.resultsLapsField);
            // For example, a result with 3 laps shows "Laps: 3".
            textView.setText("Laps: " + resultsList.get(pos).getNumLaps());
        } else {
            TextView textView = holder.mCardView.findViewById(R.id.courseName);
            textView.setText("Not Found");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultsViewHolder) {
            populateResults((ResultsViewHolder)holder);
        } else if(holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a placeholder row; non-null entries are result cards.
        return (resultsList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Returns zero when no list was given, so RecyclerView never calls getItemViewType on a
        // null list.
        int size = 0;
        if (resultsList != null) {
            size = resultsList.size();
        }

        return size;
    }

    /**
     * Holder for the placeholder row inflated from item_loading; it keeps a reference to the row's
     * progress bar.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holder that keeps the card itself, so populateResults can look up the text fields inside it.
     */
    public static class ResultsViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public ResultsViewHolder(MaterialCardView v) {
            super(v);
            mCardView = v;
        }
    }


}
