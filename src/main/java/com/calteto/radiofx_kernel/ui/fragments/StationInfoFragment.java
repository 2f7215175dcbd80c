/*
 * Shows a station's name, school, description, phone, email and website. When built by
 * newRulesInstance, it shows a rules heading and text instead, with the contact rows hidden. Each
 * factory puts one argument key in the bundle. onCreate injects dependencies, then handleArgs
 * loads the station from RealmManager or reads the description. onActivityCreated fills the views
 * from whichever was found and wires the email and phone rows; the phone row goes through a
 * CALL_PHONE permission check before a call popup. onResume asks a BaseActivity host to toggle its
 * ad view.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentStationInfoBinding;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.Banner;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.Utils;

import java.util.List;

import javax.inject.Inject;

/**
 * Station Info Fragment displays the specific details and information of each station,
 * or the rules text when created with a description.
 */
public class StationInfoFragment extends BaseFragment<BasePresenter, FragmentStationInfoBinding> {

    //region Variables
    private static final String TAG = StationInfoFragment.class.getCanonicalName();
    /**
     * Bundle keys. A fragment carries one or the other, depending on which factory built it.
     */
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    private static final String ARG_DESCRIPTION = "com.calteto.radiofx_kernel.ARG_DESCRIPTION";
    private UsersMetadata station;
    /**
     * Rules text; set only when no station id was passed.
     */
    private String description;
    //endregion

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    List<Banner> banners;


    private int currentPage = 0;


    private boolean isFirstTimer;


    //region Overrides

    /**
     * Instantiates a new Station info fragment.
     */
    public StationInfoFragment() {
        // Required empty public constructor
    }

    /**
     * New instance station info fragment.
     *
     * @param stationId the station id
     * @return the station info fragment
     */
    public static StationInfoFragment newInstance(String stationId) {
        // Arguments survive recreation, so handleArgs can reload the station by id after a
        // restore.
        StationInfoFragment fragment = new StationInfoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_STATION, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
        // Runs after injection and reads only the arguments.
        handleArgs();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void handleArgs() {

        Bundle args = getArguments();

        // A station id takes precedence: when it is present, the description key is never read.
        // With neither key, both fields stay null and only an error is logged.
        if (args.containsKey(ARG_STATION)) {
            station = RealmManager.realmManager().getStationById(args.getString(ARG_STATION));
            return;
        }
        if (args.containsKey(ARG_DESCRIPTION)) {
            description = args.getString(ARG_DESCRIPTION);
            return;
        }

        Log.e(TAG, "No station provided");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null whenever no station was loaded.
        Attributes stationAttributes = station != null ? station.getAttributes() : null;


        if (station != null) {
            // The station group decides which field leads. For the group named radiofx, the
            // heading is the about string plus the station name, with the school below; for other
            // groups the two swap.
            if (LibCore.getCore().getStationGroup().equals("radiofx")) {
                binding.stationName.setText(getString(R.string.about) + " " + stationAttributes.getStationName());
                binding.stationSchoolName.setText(stationAttributes.getStationSchool());
            } else {
                binding.stationName.setText(getString(R.string.about) + " " + stationAttributes.getStationSchool());
                binding.stationSchoolName.setText(stationAttributes.getStationName());
            }
            binding.stationDescription.setText(stationAttributes.getStationDescription());
            // Linkify turns web addresses in the description into tappable links.
            Linkify.addLinks(binding.stationDescription, Linkify.WEB_URLS);
            binding.stationPhone.setText(Utils.getPrettyPhone(stationAttributes.getStationInfoPhone()));
            binding.stationEmail.setText(stationAttributes.getStationEmail());
            // The website is set only when it is non-empty, so an empty value leaves the layout's
            // own text in place.
            if (!stationAttributes.getStationWebsite().isEmpty()) {
                binding.stationWebsite.setText(stationAttributes.getStationWebsite());
            }
        } else if (description != null) {
            // Rules mode: a rules heading at text size 20, with the school, email, phone and
            // website rows hidden.
            binding.stationName.setText(getText(R.string.rules));
            binding.stationName.setTextSize(20);
            binding.stationSchoolName.setVisibility(View.GONE);
            binding.stationDescription.setText(description);
            Linkify.addLinks(binding.stationDescription, Linkify.WEB_URLS);
            binding.layoutEmail.setVisibility(View.GONE);
            binding.layoutPhone.setVisibility(View.GONE);
            binding.layoutWebsite.setVisibility(View.GONE);
        }

        binding.layoutEmail.setOnClickListener(v -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + stationAttributes.getStationEmail()));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Request");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello Team,");

            // The email app opens only if some activity handles the mailto intent; otherwise the
            // tap does nothing.
            if (emailIntent.resolveActivity(requireContext().getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        });

        // Tapping the phone row goes through checkPhonePermission rather than dialing directly.
        binding.layoutPhone.setOnClickListener(v -> checkPhonePermission());

    }

    /**
     * Gets the title via resource id.
     *
     * @return the title
     */
    @Override
    public int getTitle() {
        return 0;
    }


    @Override
    public void onResume() {
        super.onResume();

        // instanceof is false for a null activity or another activity type, so the ad toggle runs
        // only under a BaseActivity host.
        if (getActivity() instanceof BaseActivity) {

            ((BaseActivity) requireActivity()).toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), station, mGlobalAppToggle.ismIsNimbusAdsMobEnable());
        }
    }

    //endregion


    @Override
    public void onPause() {
        super.onPause();
    }

    //region Abstract methods


    @Override
    public FragmentStationInfoBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentStationInfoBinding.inflate(inflater, container, false);
    }

    @Override
    protected BasePresenter createPresenter() {

        // No presenter; this fragment fills its views itself.
        return null;
    }

    //endregion

    public static Fragment newRulesInstance(String description) {
        // Stores only the description, so handleArgs takes the rules path.
        StationInfoFragment fragment = new StationInfoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered in a field initializer because AndroidX requires registration before the fragment
     * is created. The callback shows the call popup when permission is granted, or a short denial
     * toast when it is not.
     */
    private final ActivityResultLauncher<String> callPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    PopupUtils.showCallPopup(requireContext(), station.getAttributes().getStationInfoPhone(), (dialog, which) -> Utils.callPhone(requireActivity(), station.getAttributes().getStationInfoPhone()));
                } else {
                    Toast.makeText(requireContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
            });

    private void checkPhonePermission() {

        // If permission is granted, the call popup's confirm button calls the number. If a
        // rationale is due, a dialog explains first and its button launches the request. Otherwise
        // the request launches directly, and the launcher callback finishes the flow.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            PopupUtils.showCallPopup(requireContext(), station.getAttributes().getStationInfoPhone(), (dialog, which) -> Utils.callPhone(requireActivity(), station.getAttributes().getStationInfoPhone()));
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
            PopupUtils.showPermissionRationaleDialog(requireActivity(), getString(R.string.need_access_message), (dialog, which) -> callPermissionLauncher.launch(Manifest.permission.CALL_PHONE));
        } else {
            callPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
        }
    }


}
