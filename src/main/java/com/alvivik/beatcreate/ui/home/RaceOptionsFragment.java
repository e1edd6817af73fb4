/*
 * Offers the choice between creating and editing a race. The create button sets the create-view
 * flag on the activity-scoped RaceManagerViewModel and then navigates to the race home screen. The
 * edit button navigates to race editing without touching that flag.
 */
package com.alvivik.beatcreate.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.models.RaceManagerViewModel;

public class RaceOptionsFragment extends Fragment {

    private RaceManagerViewModel raceManagerViewModel;

    public RaceOptionsFragment () {
    }

    @Override
    public void onCreate ( @Nullable Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );

        // Comes from the activity's provider, so the flag set below lands on the instance the host
        // activity initialised.
        raceManagerViewModel = new ViewModelProvider ( requireActivity ( ) ).get( RaceManagerViewModel.class );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState ) {

        return inflater.inflate ( R.layout.fragment_race_options, container, false );
    }

    @Override
    public void onViewCreated ( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated ( view, savedInstanceState );

        addObservers ( );

        view.findViewById (R.id.createRaceButton).setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // The flag is set on the shared model before navigating, so it is already in place
                // when the next screen starts.
                raceManagerViewModel.setCreateView(true);
                Navigation.findNavController(view).navigate(R.id.actionRaceOptionsToRaceHome);
            }
        });

        view.findViewById (R.id.editRaceButton).setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick ( View view ) {

                // This path does not call setCreateView, so the model keeps whatever value it
                // already holds.
                Navigation.findNavController(view).navigate(R.id.actionRaceOptionsToRaceEdit);
            }
        });
    }

    private void addObservers () {

    }

    /**
     * RaceOptionsActivity implements this single Uri callback as the listener for this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
