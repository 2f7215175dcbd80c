/*
 * Shows a list of station entries in a RecyclerView, choosing each row's logo, texts and badge
 * area from the entry's id or attributes. Callers fill the adapter through setStationList; the
 * filter object gets the full list, and setFilteredItems swaps in the subset that is shown. Scroll
 * listeners, added by two of the constructors, call OnLoadMoreListener once the end of the list
 * comes into view, and setLoaded re-arms them. In favorites mode each row shows a radio button;
 * confirming the dialog stores the chosen id under "primary_station" in shared preferences and
 * passes it to the PrimaryStationUpdater.
 */
package com.calteto.radiofx_kernel.ui.adapters.userlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.OnLoadMoreListener;
import com.calteto.radiofx_kernel.utils.PrimaryStationUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Two lists are kept: mOriginalStationList holds everything set through setStationList, and
 * mStationList holds what is drawn. Every position-based callback reads mStationList.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Used for preferences, resource lookups, Glide requests and the confirmation dialog, so it
     * must outlive the adapter's use.
     */
    private final Context context;
    /**
     * Static, so one value is shared by every adapter instance; a constructor that assigns it
     * replaces it for all of them, and saveNewPrimaryStation calls whichever updater was assigned
     * last.
     */
    static PrimaryStationUpdater primaryStationUpdater;
    /**
     * Built over mOriginalStationList so filtering starts from the full set rather than from the
     * rows currently shown.
     */
    private final UserListFilter filter;
    private UserListItemClickListener itemClickListener;
    /**
     * Only when true does getItemViewType look for "Loading" placeholder entries; otherwise every
     * row is a station row.
     */
    private boolean isAllStations;
    /**
     * When true, rows show the radio button for picking the primary station instead of the
     * contest, poll or post badges.
     */
    private boolean isFavorites;
    /**
     * VIEW_TYPE_ITEM and VIEW_TYPE_LOADING are both 0, so the loading type returned by
     * getItemViewType is served by the VIEW_TYPE_ITEM cases in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 0;
    private static final int LOADING_POSITION = -1;
    private static final int VIEW_TYPE_STATION = 1;
    private final List<UsersMetadata> mOriginalStationList = new ArrayList<>();
    /**
     * The shown list; getItemCount, getItemViewType and onBindViewHolder all index into it by
     * position.
     */
    private final List<UsersMetadata> mStationList = new ArrayList<>();
    /**
     * Radio button that currently shows the primary station. It lets the dialog skip a tap on the
     * already-chosen row and lets saveNewPrimaryStation uncheck the old row.
     */
    private RadioButton selectedButton;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * When true, the badge area is hidden for every row, taking priority over favorites mode.
     */
    private boolean isPrimaryStationSearch = false;
    /**
     * Set when a load-more call is fired and cleared only by setLoaded, so the scroll listener
     * fires at most once per page.
     */
    private boolean isLoading;
    /**
     * These three are rewritten on every scroll event from the layout manager and only feed the
     * load-more test.
     */
    private int visibleThreshold = 0;
    private int lastVisibleItem, totalItemCount;
    /**
     * Id of the primary station, read from preferences with "" as default when nothing is stored;
     * compared with each row's id in favorites mode.
     */
    String primaryStationId = "";

    /**
     * Reads the stored primary station but adds no scroll listener, so an adapter made this way
     * never calls the load-more listener.
     */
    public UserListAdapter(Context context, PrimaryStationUpdater primaryStationUpdater) {
        this.context = context;
        this.filter = new UserListFilter(this, mOriginalStationList);
        primaryStationId = PreferencesManager.getSharedPreferences(context)
                .getString("primary_station", "");
        this.primaryStationUpdater = primaryStationUpdater;
    }

    /**
     * Adds the load-more listener but neither reads the stored primary station, leaving
     * primaryStationId as "", nor sets the shared updater.
     */
    public UserListAdapter(Context context, boolean isPrimaryStationSearch, RecyclerView stationsRecyclerView) {
        this.context = context;
        this.filter = new UserListFilter(this, mOriginalStationList);
        this.isPrimaryStationSearch = isPrimaryStationSearch;
        // The cast throws ClassCastException if another layout manager type is attached; a null
        // manager makes all three counts 0 in the listener.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) stationsRecyclerView.getLayoutManager();
        stationsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager != null ? linearLayoutManager.getItemCount() : 0;
                        lastVisibleItem = linearLayoutManager != null ? linearLayoutManager.findLastVisibleItemPosition() : 0;
                        visibleThreshold = linearLayoutManager != null ? linearLayoutManager.getChildCount() : 0;
                        // Fires when the last visible position plus the number of attached
                        // children reaches the total. Example: 20 items, last visible position 14,
                        // 6 children gives 20 <= 20, so one call is made.
                        if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so later scrolls stay quiet
                            // until setLoaded is called.
                            isLoading = true;
                        }
                    }
                });
    }

    /**
     * Combines the other two: reads the stored primary station, sets the shared updater, and adds
     * the load-more scroll listener.
     */
    public UserListAdapter(Context context, boolean isPrimaryStationSearch, PrimaryStationUpdater primaryStationUpdater, RecyclerView stationsRecyclerView) {
        this.context = context;
        this.filter = new UserListFilter(this, mOriginalStationList);
        this.isPrimaryStationSearch = isPrimaryStationSearch;
        primaryStationId = PreferencesManager.getSharedPreferences(context)
                .getString("primary_station", "");
        // A null argument keeps whatever updater an earlier adapter stored in the static field.
        if (primaryStationUpdater != null) {
            this.primaryStationUpdater = primaryStationUpdater;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) stationsRecyclerView.getLayoutManager();
        stationsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager != null ? linearLayoutManager.getItemCount() : 0;
                lastVisibleItem = linearLayoutManager != null ? linearLayoutManager.findLastVisibleItemPosition() : 0;
                visibleThreshold = linearLayoutManager != null ? linearLayoutManager.getChildCount() : 0;
                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (!isAllStations) {
            return VIEW_TYPE_STATION;
        } else {
            if (mStationList.get(position).getId() != null) {
                if (mStationList.get(position).getId().equals("Loading")) {
                    return VIEW_TYPE_LOADING;
                } else {
                    return VIEW_TYPE_STATION;
                }
            } else {
                return VIEW_TYPE_STATION;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The view type picks the layout: 0 inflates the progress row, 1 the station row, and any
        // other value throws.
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View loadingView = layoutInflater
                        .inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(loadingView);
            case VIEW_TYPE_STATION:
                View stationView = layoutInflater
                        .inflate(R.layout.user_list_item_layout, parent, false);
                return new UserViewHolder(stationView, itemClickListener);
            default:
                throw new IllegalStateException(
                        "View Type: " + viewType + " not supported");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type instead of checking the holder class, so the cast below relies on
        // getItemViewType returning the same value it gave when the holder was created.
        switch (getItemViewType(position)) {
            case (VIEW_TYPE_STATION):
                UsersMetadata station = mStationList.get(position);
                Attributes stationAttributes = station.getAttributes();
                setUpStationViewHolder((UserViewHolder) holder, station, stationAttributes);

                break;
            // The loading row only needs its progress bar set to indeterminate; it has no data to
            // bind.
            case (VIEW_TYPE_ITEM):
                ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The if-else chain picks the logo and the two texts. Branches test ids first, then attribute
     * values, and the first match wins, so a new case has to be placed above any broader test that
     * would also match it. After the chain, the theme colour and the badge or favorite area are
     * set from the attributes.
     */
    private void setUpStationViewHolder(UserViewHolder holder, UsersMetadata station, Attributes stationAttributes) {
        // Stores the entry on the holder so the badge-area click set up in the holder reports the
        // station bound now, not the one the holder showed before being recycled.
        holder.setStation(station);
        // Calls itemClickListener without a null check, so setItemClickListener has to be called
        // before rows can be tapped.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(station));
        // This branch only sets the image from a bundled drawable; neither text view is written
        // here.
        if (stationAttributes != null && stationAttributes.getStationSchool().equals(context.getString(R.string.kscb_app))) {
            holder.stationImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kscb));
        } else if (station.getId().equals("penny")) {
            try {
                PackageManager m = context.getPackageManager();
                Resources pennyResources = m
                        .getResourcesForApplication(LibCore.getCore().getAppId());
                // getIdentifier returns 0 when no drawable has that name in the other package.
                int iconId = pennyResources
                        .getIdentifier("penny", "drawable",
                                LibCore.getCore().getAppId());
                Drawable img = ResourcesCompat.getDrawable(pennyResources, iconId, null);
                Glide.with(context).load(img).into(holder.stationImage);
                holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
                // Station names that match this check are shown blank. Objects.requireNonNull
                // throws NullPointerException here when the entry has no attributes.
                if (Objects.requireNonNull(stationAttributes).getStationName().equals("kowz") || station.getAttributes().getStationName().equalsIgnoreCase("MyMotherLode")
                        || Objects.requireNonNull(stationAttributes).getStationName().equals("kfmc1") || Objects.requireNonNull(stationAttributes).getStationName().equals("kato")) {
                    holder.stationNameTextView.setText("");
                } else
                    holder.stationNameTextView.setText(stationAttributes.getStationName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (station.getId().equals("paragon_tv")) {
            try {
                PackageManager m = context.getPackageManager();
                Resources pennyResources = m
                        .getResourcesForApplication(LibCore.getCore().getAppId());
                int iconId = pennyResources
                        .getIdentifier("paragon_tv", "drawable",
                                LibCore.getCore().getAppId());
                Drawable img = ResourcesCompat.getDrawable(pennyResources, iconId, null);
                Glide.with(context).load(img).into(holder.stationImage);
                holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
                if (Objects.requireNonNull(stationAttributes).getStationName().equals("kowz") || station.getAttributes().getStationName().equalsIgnoreCase("MyMotherLode")
                        || Objects.requireNonNull(stationAttributes).getStationName().equals("kfmc1") || Objects.requireNonNull(stationAttributes).getStationName().equals("kato")) {
                    holder.stationNameTextView.setText("");
                } else
                    holder.stationNameTextView.setText(stationAttributes.getStationName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (station.getId().equals("sunrise")) {
            try {
                PackageManager m = context.getPackageManager();
                Resources pennyResources = m
                        .getResourcesForApplication(LibCore.getCore().getAppId());
                int iconId = pennyResources
                        .getIdentifier("sunrise", "drawable",
                                LibCore.getCore().getAppId());
                Drawable img = ResourcesCompat.getDrawable(pennyResources, iconId, null);
                Glide.with(context).load(img).into(holder.stationImage);
                holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
                if (Objects.requireNonNull(stationAttributes).getStationName().equals("kowz") || station.getAttributes().getStationName().equalsIgnoreCase("MyMotherLode")
                        || Objects.requireNonNull(stationAttributes).getStationName().equals("kfmc1") || Objects.requireNonNull(stationAttributes).getStationName().equals("kato")) {
                    holder.stationNameTextView.setText("");
                } else
                    holder.stationNameTextView.setText(stationAttributes.getStationName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (station.getId().equals("radio4k")) {
            try {
                PackageManager m = context.getPackageManager();
                Resources pennyResources = m
                        .getResourcesForApplication(LibCore.getCore().getAppId());
                int iconId = pennyResources
                        .getIdentifier("radio4k", "drawable",
                                LibCore.getCore().getAppId());
                Drawable img = ResourcesCompat.getDrawable(pennyResources, iconId, null);
                Glide.with(context).load(img).into(holder.stationImage);
                holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
                if (Objects.requireNonNull(stationAttributes).getStationName().equals("kowz") || station.getAttributes().getStationName().equalsIgnoreCase("MyMotherLode")
                        || Objects.requireNonNull(stationAttributes).getStationName().equals("kfmc1") || Objects.requireNonNull(stationAttributes).getStationName().equals("kato")) {
                    holder.stationNameTextView.setText("");
                } else
                    holder.stationNameTextView.setText(stationAttributes.getStationName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (station.getId().equals("Hot Classic")) {
            int iconID = context.getResources()
                    .getIdentifier("hot_classic", "drawable", context.getPackageName());
            // Glide is given the integer resource id; a 0 from a missing name produces no usable
            // image.
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText("Hot Classic");
            holder.stationNameTextView.setText("Classic");
            holder.schoolNameTextView.setAllCaps(true);
            holder.stationNameTextView.setAllCaps(true);
        } else if (station.getId().equals("106.1 The Buck HD-2")) {
            int iconID = context.getResources()
                    .getIdentifier("buckhd_logo", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText("106.1 The Buck HD-2");
            holder.stationNameTextView.setText("");
        } else if (station.getId().equals("HOT ROCK")) {
            Glide.with(context).load(R.drawable.rock).into(holder.stationImage);
            holder.schoolNameTextView.setText("HOT ROCK");
            holder.stationNameTextView.setText("ROCK");
        } else if (station.getId().equals("TAVN Free-Form")) {
            int iconID = context.getResources()
                    .getIdentifier("tavn_free_form", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText("TAVN Free-Form");
            holder.stationNameTextView.setText("The Arts Validation Network Free-Form");
        } else if (station.getId().equals("Southern Compass Radio")) {
            int iconID = context.getResources()
                    .getIdentifier("southern", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText("Southern Compass Radio");
            holder.stationNameTextView.setText("");
        } else if (station.getId().equals("TDUCK")) {
            int iconID = context.getResources()
                    .getIdentifier("tduck_logo", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText("Taylor Duck Athletics");
            holder.stationNameTextView.setText("TDUCK");
        } else if (station.getId().equals("Hometown 3") || station.getId().equals("Hometown 1") || station.getId().equals("Hometown 2")) {
            int iconID = context.getResources()
                    .getIdentifier("small_logo", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText(station.getId());
            holder.stationNameTextView.setText(station.getId());
        }else if (station.getId().equals("HOT EASY")) {
            holder.schoolNameTextView.setText("HOT EASY");
            holder.stationNameTextView.setText("EASY");
            Glide.with(context).load(R.drawable.easy).into(holder.stationImage);
        } else if (station.getId().equals("HOT TREFFERS")) {
            holder.schoolNameTextView.setText("HOT TREFFERS");
            holder.stationNameTextView.setText("TREFFERS");
            Glide.with(context).load(R.drawable.funk).into(holder.stationImage);
        } else if (station.getId().equals("HOT GOLD")) {
            holder.schoolNameTextView.setText("HOT GOLD");
            holder.stationNameTextView.setText("GOLD");
            int iconID = context.getResources()
                    .getIdentifier("gold", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
        }
        else if (station.getId().equals("HOT CLUB")) {
            holder.schoolNameTextView.setText("HOT CLUB");
            holder.stationNameTextView.setText("CLUB");
            Glide.with(context).load(R.drawable.club).into(holder.stationImage);
        }
        else if (station.getId().equals("Route 650")) {
            holder.schoolNameTextView.setText("Route 650");
            holder.stationNameTextView.setText("Route 650");
            Glide.with(context).load(context.getResources().getIdentifier("route", "drawable", context.getPackageName())).into(holder.stationImage);
        }
        else if (station.getId().equals("Opry 100 Radio")) {
            holder.schoolNameTextView.setText("Opry 100 Radio");
            holder.stationNameTextView.setText("Opry 100 Radio");
            Glide.with(context).load(context.getResources().getIdentifier("opry_logo", "drawable", context.getPackageName())).into(holder.stationImage);
        }
        else if (station.getId().equals("Legends of Country Radio")) {
            holder.schoolNameTextView.setText("Legends of Country Radio");
            holder.stationNameTextView.setText("Legends of Country Radio");
            Glide.with(context).load(context.getResources().getIdentifier("legends_of_country", "drawable", context.getPackageName())).into(holder.stationImage);
        }
        else if (station.getId().equals("KHKA Honolulu, HI")) {
            holder.schoolNameTextView.setText("CBS 1500");
            holder.stationNameTextView.setText("KHKA Honolulu, HI");
            Glide.with(context).load(R.drawable.cbs_logo).into(holder.stationImage);
        }
        else if (station.getId().equals("Hawaii\u2019s News & Sports")) {
            holder.schoolNameTextView.setText("The New 1420");
            holder.stationNameTextView.setText("Hawaii\u2019s News & Sports");
            Glide.with(context).load(context.getResources().getIdentifier("the_new", "drawable", context.getPackageName())).into(holder.stationImage);
        } else if (station.getAttributes() != null && station.getAttributes().getStationSchool().equals("Marshall Radio Big Deals")) {
            Glide.with(context).load(R.drawable.marshall_big_deal).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        } else if (station.getAttributes() != null && station.getAttributes().getStationSchool().equals("Coffee, Country, & Cody Podcast")) {
            Glide.with(context).load(context.getResources().getIdentifier("wsm_station_logo", "drawable", context.getPackageName())).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        } else if (station.getAttributes() != null && station.getAttributes().getStationSchool().equals("Lakeland Media Big Deals")) {
            Glide.with(context).load(R.drawable.lm_big_deal).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        } else if (station.getAttributes() != null && station.getAttributes().getStationName().equals("kowz") || station.getAttributes() != null && station.getAttributes().getStationName().equals("kfmc1")
                || station.getAttributes() != null && station.getAttributes().getStationName().equals("kato")) {
            int iconID = context.getResources()
                    .getIdentifier("big_deals", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
        } else if (station.getAttributes() != null && station.getAttributes().getStationSchool().equals("Advantage News")) {
            int iconID = context.getResources()
                    .getIdentifier("big_z_media_logo", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        }  else if (station.getId().equalsIgnoreCase("MSCNews")) {
            // Both listener callbacks return false, which leaves Glide to put the result or error
            // drawable into the target as usual.
            Glide.with(context).load(R.drawable.mscnews).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        }else if (station.getAttributes().getStationSchool().equalsIgnoreCase("My Mother Lode")) {
            int iconID = context.getResources().getIdentifier("mother_lode","drawable", context.getPackageName());
            Glide.with(context).load(iconID).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
        } else if (station.getAttributes().getStationSchool().equalsIgnoreCase("Media Logic Sports")) {
            Glide.with(context).load(R.drawable.medialogic).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {

                    return false;
                }
            }).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        } else if (station.getAttributes().getStationSchool().equalsIgnoreCase("Media Logic News Network")) {
            int iconID = context.getResources().getIdentifier("media_logic_news", "drawable", context.getPackageName());
            Glide.with(context).load(iconID).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {

                    return false;
                }
            }).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ? stationAttributes.getStationSchool() : "");
            holder.stationNameTextView.setText(stationAttributes != null ? stationAttributes.getStationName() : "");
        } else {
            Glide.with(context).load(stationAttributes != null ?
                    stationAttributes.getStationLogo() : null).override(500, 500).into(holder.stationImage);
            holder.schoolNameTextView.setText(stationAttributes != null ?
                    stationAttributes.getStationSchool() : "");
            // Same blank-name rule as in the branches that load logos from the other package.
            if (Objects.requireNonNull(stationAttributes).getStationName().equals("kowz") || station.getAttributes().getStationName().equalsIgnoreCase("MyMotherLode")
                    || Objects.requireNonNull(stationAttributes).getStationName().equals("kfmc1") || Objects.requireNonNull(stationAttributes).getStationName().equals("kato")) {
                holder.stationNameTextView.setText("");
            } else
                holder.stationNameTextView.setText(stationAttributes.getStationName());
        }
        // Runs for every branch, so attributes must be non-null by this point. Color.parseColor
        // throws IllegalArgumentException on a theme string it cannot parse, such as an empty one.
        holder.indicatorView.setBackgroundColor(Color.parseColor(stationAttributes.getStationTheme()));

        // These three flags decide the badge area below, checked in the order contest, poll, then
        // chat sticky.
        boolean hasActivePoll = stationAttributes.isHasActivePoll();
        boolean hasChatSticky = stationAttributes.isHasChatSticky();
        boolean hasActiveContest = stationAttributes.isHasActiveContest();

        // Priority order: primary-station search hides the area; favorites shows the radio button;
        // otherwise only the first of contest, poll or chat sticky that is set is shown, and the
        // area is hidden when none is set.
        if (isPrimaryStationSearch) {
            holder.pollPostView.setVisibility(View.GONE);
        } else if (isFavorites) {
            holder.pollPostView.setVisibility(View.VISIBLE);
            holder.stationFavoriteView.setVisibility(View.VISIBLE);
            holder.favoriteRB.setVisibility(View.VISIBLE);
            // The checked state is reset on every bind because recycled holders keep the state of
            // the row they last showed.
            holder.favoriteRB.setChecked(primaryStationId.equals(station.getId()));
            // Keeps selectedButton pointing at the bound primary row. When a holder that was the
            // selected one is rebound to another station, the reference is dropped so
            // saveNewPrimaryStation does not uncheck an unrelated row.
            if (primaryStationId.equals(station.getId())) {
                selectedButton = holder.favoriteRB;
            } else if (selectedButton == holder.favoriteRB) {
                selectedButton = null;
            }
            // Reads the clicked view as the button and passes the station's id and name for the
            // dialog title.
            holder.favoriteRB.setOnClickListener(v -> showChangePrimaryStationDialog((RadioButton) v, station.getId(), stationAttributes.getStationName()));
        } else if (hasActiveContest) {
            holder.pollPostView.setVisibility(View.VISIBLE);
            holder.stationContestView.setVisibility(View.VISIBLE);
            holder.stationPollView.setVisibility(View.GONE);
            holder.stationPostView.setVisibility(View.GONE);
        } else if (hasActivePoll) {
            holder.pollPostView.setVisibility(View.VISIBLE);
            holder.stationPollView.setVisibility(View.VISIBLE);
            holder.stationPostView.setVisibility(View.GONE);
            holder.stationContestView.setVisibility(View.GONE);
        } else if (hasChatSticky) {
            holder.pollPostView.setVisibility(View.VISIBLE);
            holder.stationPostView.setVisibility(View.VISIBLE);
            holder.stationPollView.setVisibility(View.GONE);
            holder.stationContestView.setVisibility(View.GONE);
        } else {
            holder.pollPostView.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the row's views once at creation. The station field is rewritten on every bind
     * through setStation.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {

        private final TextView stationNameTextView;
        private final TextView schoolNameTextView;
        private final ImageView stationImage;
        private final View indicatorView;
        private final RadioButton favoriteRB;
        private UsersMetadata station;
        private final View pollPostView;
        private final View stationPostView;
        private final View stationPollView;
        private final View stationContestView;
        private final View stationFavoriteView;

        UserViewHolder(View itemView, final UserListItemClickListener itemClickListener) {
            super(itemView);
            this.favoriteRB = itemView.findViewById(R.id.favorite_radio_button);
            stationImage = itemView.findViewById(R.id.station_image);
            schoolNameTextView = itemView.findViewById(R.id.station_school_name);
            stationNameTextView = itemView.findViewById(R.id.station_name);
            indicatorView = itemView.findViewById(R.id.station_indicator);
            pollPostView = itemView.findViewById(R.id.poll_post_view);
            stationPostView = itemView.findViewById(R.id.station_post);
            stationPollView = itemView.findViewById(R.id.station_poll);
            stationContestView = itemView.findViewById(R.id.station_contest);
            stationFavoriteView = itemView.findViewById(R.id.station_favorite);

            // The lambda reads the station field when the click happens, not when it is created,
            // so a recycled holder reports its current entry. The listener must be non-null when
            // clicked.
            pollPostView.setOnClickListener(v -> itemClickListener.onIconClick(station));
        }

        public void setStation(UsersMetadata station) {
            this.station = station;
        }
    }

    /**
     * Replaces both lists with copies of the given entries and hands the full list to the filter.
     * Extra fixed entries may then be appended to both lists, depending on the running app's
     * package name, before the view is refreshed.
     */
    public void setStationList(List<UsersMetadata> stations) {
        mOriginalStationList.clear();
        mOriginalStationList.addAll(stations);
        filter.updateOriginalList(mOriginalStationList);
        mStationList.clear();
        mStationList.addAll(stations);
        // Some app builds get extra fixed entries appended to the list
        if(context.getApplicationInfo().packageName.equals("com.paragon.radio")){
            // Each added entry has an id that setUpStationViewHolder matches to choose its logo
            // from the other package's resources, and its type field holds a stream address
            // string.
            Attributes pennyAttributes = new Attributes();
            pennyAttributes.setStationSchool("The Penny News");
            pennyAttributes.setStationName("The Penny News");
            pennyAttributes.setStationTheme("#923C25");
            UsersMetadata penny = new UsersMetadata();
            penny.setId("penny");
            penny.setAttributes(pennyAttributes);
            penny.setType("https://news-one.example/");
            mStationList.add(penny);
            mOriginalStationList.add(penny);

            Attributes paragonAttributes = new Attributes();
            paragonAttributes.setStationSchool("ParagonTV");
            paragonAttributes.setStationName("ParagonTV");
            paragonAttributes.setStationTheme("#923C25");
            UsersMetadata paragonTv = new UsersMetadata();
            paragonTv.setId("paragon_tv");
            paragonTv.setAttributes(paragonAttributes);
            paragonTv.setType("http://tv-one.example");
            mStationList.add(paragonTv);
            mOriginalStationList.add(paragonTv);
        }

        if(context.getApplicationInfo().packageName.equals("com.kwhw.radio")){
            Attributes sunriseAttributes = new Attributes();
            sunriseAttributes.setStationSchool("Sunrise Online News");
            sunriseAttributes.setStationName("Sunrise Online News");
            sunriseAttributes.setStationTheme("#923C25");
            UsersMetadata sunrise = new UsersMetadata();
            sunrise.setId("sunrise");
            sunrise.setAttributes(sunriseAttributes);
            sunrise.setType("https://news-two.example/");
            mStationList.add(sunrise);
            mOriginalStationList.add(sunrise);
        }

        if(context.getApplicationInfo().packageName.equals("com.radiofx.radio4k")){
            Attributes radio4kAttributes = new Attributes();
            radio4kAttributes.setStationSchool("Classic Rock \"The Apple\"");
            radio4kAttributes.setStationName("Classic Rock \"The Apple\"");
            radio4kAttributes.setStationTheme("#923C25");
            UsersMetadata radio4k = new UsersMetadata();
            radio4k.setId("radio4k");
            radio4k.setAttributes(radio4kAttributes);
            radio4k.setType("https://stream-one.example/proxy/feed?mp=/xstream");
            mStationList.add(radio4k);
            mOriginalStationList.add(radio4k);
        }

        // Refreshes all rows at once, because both lists were replaced wholesale.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from the shown list in both modes, since getItemViewType and
        // onBindViewHolder read mStationList by position.
        return mStationList.size();
    }

    /**
     * Returns the same value as getItemCount: the size of the currently shown list.
     */
    public int getFilteredSize() {
        return mStationList.size();
    }

    /**
     * Must be set before binding and tapping, because both the holder constructor and row clicks
     * use it.
     */
    public void setItemClickListener(UserListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callbacks for a row tap (onItemClick) and a badge-area tap (onIconClick), each receiving the
     * entry bound to that row.
     */
    public interface UserListItemClickListener {
        void onItemClick(UsersMetadata station);

        void onIconClick(UsersMetadata station);

        void onPromotionBannerClicked();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Replaces only the shown list and leaves mOriginalStationList untouched. It is
     * package-private, so code in the same package can reach it.
     */
    void setFilteredItems(List<UsersMetadata> stations) {
        mStationList.clear();
        mStationList.addAll(stations);
        notifyDataSetChanged();
    }

    /**
     * Read by getItemViewType; it does not refresh the list, so callers set it before the data is
     * bound.
     */
    public void setIsFromAllStations(boolean isAllStations) {
        this.isAllStations = isAllStations;
    }

    /**
     * Read during binding; changing it has no effect on rows already on screen until they are
     * bound again.
     */
    public void setIsFromFavorites(boolean isFromFavorites) {
        this.isFavorites = isFromFavorites;
    }

    /**
     * A tap on the button that already shows the primary station opens no dialog. Otherwise, Yes
     * saves the new choice and No unchecks the tapped button, leaving the previous selection in
     * place.
     */
    private void showChangePrimaryStationDialog(RadioButton radioButton, String stationId, String stationName) {
        if ((selectedButton != null && selectedButton.equals(radioButton))) {
            return;
        }

        AlertDialog.Builder changePrimaryStationDialogBuilder =
                new AlertDialog.Builder(context);
        changePrimaryStationDialogBuilder.setTitle(
                context.getString(R.string.change_primary_station_to, stationName));

        changePrimaryStationDialogBuilder.setPositiveButton(R.string.yes,
                (dialog, which) -> saveNewPrimaryStation(stationId, radioButton));
        changePrimaryStationDialogBuilder.setNegativeButton(R.string.no,
                (dialog, which) -> radioButton.setChecked(false));
        changePrimaryStationDialogBuilder.show();
    }

    /**
     * commit() writes the preference synchronously before returning. Updating primaryStationId
     * keeps later binds checking the right row, and the shared updater is told about the new id.
     */
    private void saveNewPrimaryStation(String id, RadioButton radioButton) {
        //save new primary station
        SharedPreferences sp = PreferencesManager.getSharedPreferences(context);
        sp.edit()
                .putString("primary_station", id)
                .commit();
        primaryStationId = id;
        if (primaryStationUpdater != null) {
            primaryStationUpdater.updatePrimaryStation(id);
        }

        // Unchecks the previous primary row before recording the new one, so only one radio button
        // stays checked among the bound rows.
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        selectedButton = radioButton;
    }

    /**
     * Called by the scroll listeners once the end of the list comes into view, at most once until
     * setLoaded.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the loading placeholder row; it only keeps a reference to its progress bar.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Re-arms the scroll trigger. Callers invoke it after the next page has been added, or the
     * listener never fires again.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
