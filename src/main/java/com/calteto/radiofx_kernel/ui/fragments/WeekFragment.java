package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A strip of the next {@link #DAYS} days, starting today. Tapping a day marks it and reports it,
 * with its place in the strip, to the activity.
 */
public class WeekFragment extends Fragment {
    public static final int DAYS = 7;

    private OnFragmentInteractionListener listener;

    public WeekFragment() {
    }

    public static WeekFragment newInstance() {
        return new WeekFragment();
    }

    /**
     * Midnight of the instant's day in the device's time zone. Calendars made here for the same day
     * are equal, so they can key the calendar's day sections.
     */
    public static GregorianCalendar startOfDay(long millis) {
        GregorianCalendar day = new GregorianCalendar();
        day.setTimeInMillis(millis);
        day.set(GregorianCalendar.HOUR_OF_DAY, 0);
        day.set(GregorianCalendar.MINUTE, 0);
        day.set(GregorianCalendar.SECOND, 0);
        day.set(GregorianCalendar.MILLISECOND, 0);
        return day;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout week = (LinearLayout) inflater.inflate(R.layout.fragment_week_strip, container, false);
        SimpleDateFormat format = new SimpleDateFormat("EEE\nd", Locale.getDefault());
        GregorianCalendar day = startOfDay(System.currentTimeMillis());
        for (int i = 0; i < DAYS; i++) {
            final GregorianCalendar date = (GregorianCalendar) day.clone();
            final int index = i;
            TextView cell = (TextView) inflater.inflate(R.layout.item_week_day, week, false);
            cell.setText(format.format(date.getTime()));
            select(cell, i == 0);
            cell.setOnClickListener(v -> {
                for (int j = 0; j < week.getChildCount(); j++) {
                    select(week.getChildAt(j), j == index);
                }
                if (listener != null) {
                    listener.onDateSelected(date, index);
                }
            });
            week.addView(cell);
            day.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }
        return week;
    }

    /**
     * The marked day is drawn fully opaque, the others faded.
     */
    public static void select(View view, boolean selected) {
        view.setSelected(selected);
        view.setAlpha(selected ? 1f : 0.5f);
    }

    public interface OnFragmentInteractionListener {
        void onDateSelected(GregorianCalendar date, int index);
    }
}
