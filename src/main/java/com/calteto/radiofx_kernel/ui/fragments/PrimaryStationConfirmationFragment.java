/*
 * Shows a confirmation screen for one station and, when the user accepts, makes it the primary
 * station. The station id arrives in the arguments under "station_id"; onCreate reads it and
 * fetches the station through RealmManager, and onViewCreated fills the icon, name, school and
 * description views from that record and wires the two buttons. The icon is a bundled drawable for
 * a fixed list of station ids, and the station's own logo URL for any other id. Accepting marks
 * the station as a favorite, stores its id under "primary_station", empties the back stack and
 * swaps in PrimaryStationDoneFragment, handing it the name as shown on screen.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;

public class PrimaryStationConfirmationFragment extends Fragment {

    /**
     * Loaded once in onCreate. It stays null when the fragment has no arguments, and onViewCreated
     * then skips the icon and text setup and leaves those views as inflated.
     */
    private UsersMetadata station;
    ImageView stationIconIV;
    TextView stationNameTV;
    TextView schoolNameTV;
    TextView stationDescriptionTV;
    Button cancelBT;
    Button setAsPrimaryStationBT;

    /**
     * Id taken straight from the arguments; setPrimaryStation stores this value, not
     * station.getId(), under the "primary_station" key.
     */
    String stationId;

    /**
     * The id travels in the arguments rather than a constructor parameter because the framework
     * keeps arguments across re-creation and re-creates fragments with the no-argument
     * constructor. The "station_id" key must match the one onCreate reads.
     */
    public static PrimaryStationConfirmationFragment newInstance(final String stationId) {
        PrimaryStationConfirmationFragment psc = new PrimaryStationConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("station_id", stationId);
        psc.setArguments(bundle);

        return psc;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stationId = getArguments().getString("station_id");
            // Looked up here, before any view exists, so onViewCreated can use the record
            // directly. A re-created fragment repeats the lookup from its saved arguments.
            station = RealmManager.realmManager().getStationById(stationId);
        }
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stationIconIV = view.findViewById(R.id.station_icon_iv);
        stationNameTV = view.findViewById(R.id.station_name_tv);
        schoolNameTV = view.findViewById(R.id.station_school_tv);
        stationDescriptionTV = view.findViewById(R.id.station_description_tv);

        if (station != null) {
            final Attributes attributes = station.getAttributes();
            // Picks the icon source by station id. Matched ids load a bundled drawable with no
            // transformation. Some cases resolve the drawable by name at run time with
            // getIdentifier, which yields 0 when no drawable has that name; others use R.drawable
            // constants checked at build time. Any other id falls to the default branch and loads
            // the remote logo.
            switch (station.getId()) {
                case "TAVN Free-Form":
                    // resId is declared inside this case, but all cases of a switch share one
                    // scope, so the later cases reuse it by plain assignment.
                    int resId = requireContext().getResources()
                            .getIdentifier("tavn_free_form", "drawable",
                                    requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resId)
                            .into(stationIconIV);
                    break;
                case "HOT ROCK":
                    Glide.with(requireContext())
                            .load(R.drawable.rock)
                            .into(stationIconIV);
                    break;
                case "HOT GOLD":
                    Glide.with(requireContext())
                            .load(requireContext().getResources()
                                    .getIdentifier("gold", "drawable",
                                            requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "HOT EASY":
                    Glide.with(requireContext())
                            .load(R.drawable.easy)
                            .into(stationIconIV);
                    break;
                case "HOT CLUB":

                    Glide.with(requireContext())
                            .load(R.drawable.club)
                            .into(stationIconIV);
                    break;
                case "Route 650":
                    Glide.with(requireContext())
                            .load(
                                    requireContext().getResources()
                                            .getIdentifier("route", "drawable",
                                                    requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "Legends of Country Radio":
                    Glide.with(requireContext())
                            .load(requireContext().getResources()
                                    .getIdentifier("legends_of_country", "drawable",
                                            requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "Hawaii\u2019s News & Sports":
                    Glide.with(requireContext())
                            .load(requireContext().getResources()
                                    .getIdentifier("the_new", "drawable",
                                            requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "TDUCK":
                    resId = getResources()
                            .getIdentifier("tduck_logo", "drawable",
                                    requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resId)
                            .into(stationIconIV);
                    break;
                case "Hometown 3": case "Hometown 2": case "Hometown 1":
                    resId = getResources()
                            .getIdentifier("small_logo", "drawable",
                                    requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resId)
                            .into(stationIconIV);
                    break;
                case "Southern Compass Radio":
                    resId = requireContext().getResources()
                            .getIdentifier("southern", "drawable",
                                    requireContext().getPackageName());
                    Glide.with(requireContext())
                            .load(resId)
                            .into(stationIconIV);
                    break;
                case "HOT TREFFERS":
                    Glide.with(requireContext())
                            .load(R.drawable.funk)
                            .into(stationIconIV);
                    break;
                case "Opry 100 Radio":
                    Glide.with(requireContext())
                            .load(requireContext().getResources()
                                    .getIdentifier("opry_logo", "drawable",
                                            requireContext().getPackageName()))
                            .into(stationIconIV);
                    break;
                case "KHKA Honolulu, HI":
                    Glide.with(requireContext())
                            .load(R.drawable.cbs_logo)
                            .into(stationIconIV);
                    break;
                // For ids not listed above, the logo URL from the attributes is first scaled to
                // fit inside the view and then given rounded corners of 45 pixels radius.
                // MultiTransformation applies them in that order, so the rounding is done on the
                // fitted image.
                default:
                    Glide.with(requireContext())
                            .load(attributes.getStationLogo())
                            .apply(RequestOptions.bitmapTransform(
                                    new MultiTransformation<>(new FitCenter(), new RoundedCorners(45))))
                            .into(stationIconIV);
                    break;
            }

            // Text is set right after the icon request is queued; Glide loads asynchronously, so
            // the text usually appears before the image.
            stationNameTV.setText(attributes.getStationName());
            schoolNameTV.setText(attributes.getStationSchool());
            stationDescriptionTV.setText(attributes.getStationDescription());
        }

        cancelBT = view.findViewById(R.id.cancel_bt);
        // Cancel goes through the activity's back handling instead of changing the back stack
        // here.
        cancelBT.setOnClickListener(viewClick -> {
            requireActivity().onBackPressed();
        });

        setAsPrimaryStationBT = view.findViewById(R.id.set_as_primary_station_bt);
        setAsPrimaryStationBT.setOnClickListener(btView -> {
            setPrimaryStation();
        });

        // The search bar is hidden only when the host is MainActivity; any other host is left as
        // it is.
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity)requireActivity()).hideSearchBar(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_primary_station_confirmation, container, false);
    }

    /**
     * Order matters. The favorite flag and the preference are written before any navigation, and
     * the back stack is emptied before the replace, so the done screen ends up alone in the
     * container and Back cannot return here. The replace is not added to the back stack, and
     * commitAllowingStateLoss lets it commit even after the activity has saved its state.
     */
    private void setPrimaryStation() {
        RealmManager.realmManager().setFavorite(requireContext(), station, true);
        // apply() writes asynchronously. The "primary_station" key is also what
        // PrimaryStationShortcutDialogActivity reads to find the station.
        PreferencesManager.getSharedPreferences(requireContext()).edit().putString("primary_station", stationId).apply();
        clearBackStack();
        // The done screen gets the name from the name view rather than from station, so it shows
        // exactly the text this screen displayed.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, PrimaryStationDoneFragment.newInstance(stationNameTV.getText().toString(), stationId)).commitAllowingStateLoss();
    }

    /**
     * Popping to the first entry with POP_BACK_STACK_INCLUSIVE removes that entry and every one
     * above it, so all entries go; with an empty stack nothing happens. popBackStack is queued,
     * not immediate, and the replace committed next in setPrimaryStation is queued after it.
     */
    private void clearBackStack() {
        FragmentManager manager = getFragmentManager();
        if(manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
