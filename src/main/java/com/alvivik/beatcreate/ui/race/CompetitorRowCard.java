/*
 * A RecyclerView adapter over a list of RaceCompetitor entries. Null entries become loading rows;
 * every other entry becomes a card showing the sailor's name, the race start time, the boat's
 * equipment type and a selection switch. A CompetitorSelectionHandler registered through
 * addCompetitorSelectedHandler receives card clicks as track selections and switch toggles as
 * select or deselect calls. With no handler registered, clicks and toggles do nothing.
 * onBindViewHolder sends card rows to populateCompetitors and loading rows to showLoadingView.
 */
package com.alvivik.beatcreate.ui.race;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.listeners.CompetitorSelectionHandler;
import com.alvivik.beatlib.data.racemanager.RaceCompetitor;
import com.alvivik.beatlib.utils.Utilities;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CompetitorRowCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each card inflation overwrites this field; each holder keeps its own reference to its card.
     */
    private MaterialCardView mView;
    private ArrayList<RaceCompetitor> competitorList;
    private CompetitorSelectionHandler competitorSelectionHandler;
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyy");

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder to pick the layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Stores the caller's list itself, not a copy; a null list makes getItemCount report zero
     * rows.
     */
    public CompetitorRowCard(ArrayList<RaceCompetitor> competitorList) {
        this.competitorList = competitorList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than VIEW_TYPE_ITEM inflates the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            mView = (MaterialCardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_competitor_row, parent, false);
            return new CourseViewHolder(mView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    private void populateCompetitors(CourseViewHolder holder){
        // The position is read once at bind time, and both listeners below capture it. They look
        // up competitorList.get(pos) only when a click or toggle happens.
        int pos = holder.getAdapterPosition();
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(competitorSelectionHandler!=null){
                    competitorSelectionHandler.onCompetitorTrackSelected(competitorList.get(pos));
                }
            }
        });
        // Competitors without a race only get the "Not Found" text, and an unchecked switch
        // without a listener. The card click listener set above stays attached.
        if (competitorList.get(pos).getRace() != null) {
            ((TextView) holder.mCardView.findViewById(R.id.courseName)).setText("");
            // The label reads as the sailor's full name, two spaces, then the result of
            // Utilities.formatShortTime on the race start time.
            String text = competitorList.get(pos).getEntry().getSailor().getFullName() + "  " + Utilities.formatShortTime(competitorList.get(pos).getRace().getStartTime());
            ((TextView) holder.mCardView.findViewById(R.id.competitorNameLabel)).setText(text);
            ((TextView) holder.mCardView.findViewById(R.id.competitorEquipmentLabel)).setText(competitorList.get(pos).getEntry().getBoat().getEquipmentType());
            SwitchMaterial switcher = holder.mCardView.findViewById(R.id.competitorSelectSwitch);
            // The recycled switch takes its state with no listener, so binding calls neither
            // onCompetitorSelected nor onCompetitorDeSelected.
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(competitorList.get(pos).isSelectedAsParticipant());
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(competitorSelectionHandler!=null){
                        if(isChecked){
                            competitorSelectionHandler.onCompetitorSelected(competitorList.get(pos));
                        } else {
                            competitorSelectionHandler.onCompetitorDeSelected(competitorList.get(pos));
                        }
                    }
                }
            });
        } else {
            ((TextView) holder.mCardView.findViewById(R.id.courseName)).setText("Not Found");
            ((TextView) holder.mCardView.findViewById(R.id.competitorNameLabel)).setText("");
            ((TextView) holder.mCardView.findViewById(R.id.competitorEquipmentLabel)).setText("");
            SwitchMaterial switcher = holder.mCardView.findViewById(R.id.competitorSelectSwitch);
            // The listener is removed before unchecking, so resetting a recycled switch that was
            // checked does not report a deselection to the handler.
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows the viewType chosen by getItemViewType, so each branch
        // matches one layout.
        if (holder instanceof CourseViewHolder) {
            populateCompetitors((CourseViewHolder)holder);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks the loading row; every non-null competitor gets a card.
        return competitorList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if(competitorList!=null) {
            return competitorList.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces any earlier handler, so only one is active at a time. The listeners read this field
     * when an event fires, so a handler set after binding still receives events.
     */
    public void addCompetitorSelectedHandler(CompetitorSelectionHandler competitorSelectionHandler){
        this.competitorSelectionHandler = competitorSelectionHandler;
    }
    /**
     * Keeps the inflated card, typed as CardView, so that binding can find child views through it.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public CourseViewHolder(MaterialCardView v) {
            super(v);
            mCardView = v;
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {

    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        /**
         * Looks up R.id.progressBar in the item_loading layout inflated for null entries.
         */
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
