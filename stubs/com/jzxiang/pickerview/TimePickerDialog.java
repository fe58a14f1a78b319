/*
 * Stand-in for TimePickerDialog (com.jzxiang.pickerview, library not served): a dialog with a
 * cancel / title / confirm bar over one wheel per field of the configured type (the app picks
 * years). Confirming hands the picked time in milliseconds (the start value with the picked
 * fields) to the config's callback and closes; cancelling only closes. Built in code.
 */
package com.jzxiang.pickerview;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.adapters.ArrayWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerDialog extends DialogFragment {
    /** Years offered after the lower bound when the config gives no start value past it. */
    private static final int YEAR_SPAN = 100;

    private PickerConfig config = new PickerConfig();
    private WheelView yearWheel;
    private int minYear;

    public static TimePickerDialog newIntance(PickerConfig config) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.config = config;
        return dialog;
    }

    private Calendar startCalendar() {
        return config.currentCalendar != null ? config.currentCalendar.toCalendar() : Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setPadding(pad, pad, pad, pad);
        if (config.themeColor != 0) {
            toolbar.setBackgroundColor(config.themeColor);
        }
        TextView cancel = toolbarText(context, config.cancelText, Gravity.START);
        TextView title = toolbarText(context, config.titleText, Gravity.CENTER);
        TextView sure = toolbarText(context, config.sureText, Gravity.END);
        cancel.setOnClickListener(v -> dismiss());
        sure.setOnClickListener(v -> onSure());
        toolbar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        toolbar.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Type.YEAR: one wheel of years from the lower bound on.
        Calendar start = startCalendar();
        int startYear = start.get(Calendar.YEAR);
        minYear = config.minCalendar != null ? config.minCalendar.toCalendar().get(Calendar.YEAR) : startYear - YEAR_SPAN;
        int maxYear = Math.max(startYear, minYear + YEAR_SPAN);
        List<String> years = new ArrayList<>();
        for (int year = minYear; year <= maxYear; year++) {
            years.add(year + (config.yearUnit == null ? "" : config.yearUnit));
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, years);
        adapter.setConfig(config);
        yearWheel = new WheelView(context);
        yearWheel.setCyclic(false);
        yearWheel.setViewAdapter(adapter);
        yearWheel.setCurrentItem(Math.max(0, startYear - minYear));
        root.addView(yearWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bar's words and the wheel take the window's width, not the few pixels they wrap to.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView toolbarText(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        if (config.toolbarTextColor != 0) {
            view.setTextColor(config.toolbarTextColor);
        }
        return view;
    }

    /** The start value with the picked year, in milliseconds. */
    public long getCurrentMillSeconds() {
        Calendar calendar = startCalendar();
        if (yearWheel != null && yearWheel.getCurrentItem() >= 0) {
            calendar.set(Calendar.YEAR, minYear + yearWheel.getCurrentItem());
        }
        return calendar.getTimeInMillis();
    }

    private void onSure() {
        if (config.callback != null) {
            config.callback.onDateSet(this, getCurrentMillSeconds());
        }
        dismiss();
    }
}
