/*
 * Builds a full-screen multi-select picker. Every name from ImageResolver.colorNames goes into
 * allItems, SignalParser builds four groupings of rows from that list, and each grouping is also
 * flattened into one item list. Each grouping gets a column-header strip and a vertical row list,
 * and there is also a flat strip over all names. Clicks change the selected set, then the matching
 * refresh methods re-notify the affected adapters and recompute opacities: 1.0 when every covered
 * name is selected, 0.5 otherwise. Confirm passes the selected names to callback in list order and
 * dismisses.
 */
package app.picker;

import app.util.AppHelper;
import app.util3.AppConstants;
import app.util3.RoxsUtils;
import app.icon.ImageResolver;
import app.signal.SignalParser;
import app.layout2.SequenceViewHelper;
import app.callback2.UiTaskRunnable;
import app.listener.ViewClickListener;
import app.listeners.CallbackRouter;
import app.listeners.MultiEventRouter;
import logging.CodeLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.view.dialog.BaseDialog;
import com.obdadex.roxs2.view.setup.SetupButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Full-screen picker over every name in ImageResolver.colorNames, shown once as a flat strip and
 * again in four groupings. The set selected is the only selection state; adapters read it while
 * binding and the refresh methods redraw from it.
 */
public final class SelectionDialog extends BaseDialog {

    public final TextView titleView, confirmButton;
    public final ImageView selectAllIcon, closeButton;

    public final SetupButton firstButton;
    public final SetupButton secondButton;
    public final SetupButton thirdButton;
    public final SetupButton fourthButton;
    public final Group firstGroup;
    public final Group secondGroup;
    public final Group thirdGroup;
    public final Group fourthGroup;
    public final ConstraintLayout firstLayout;
    public final ConstraintLayout secondLayout;
    public final ConstraintLayout thirdLayout;
    public final ConstraintLayout fourthLayout;
    public final RecyclerView firstRecycler;
    public final RecyclerView secondRecycler;
    public final RecyclerView thirdRecycler;
    public final RecyclerView fourthRecycler;
    public final RecyclerView fifthRecycler;
    public final RecyclerView sixthRecycler;
    public final RecyclerView seventhRecycler;
    public final RecyclerView eighthRecycler;
    public final RecyclerView ninthRecycler;

    public final IconRowAdapter firstAdapter;
    public final ColorTextAdapter secondAdapter;
    public final ColorListAdapter thirdAdapter;
    public final GroupAdapter fifthAdapter;
    public final ColorAdapter sixthAdapter;
    public final GroupRowAdapter seventhAdapter;
    public final IconRowAdapter ninthAdapter;
    public final ColorSwatchAdapter eighthAdapter;
    public final ColorTextAdapter tenthAdapter;

    /**
     * The listener fields are created first in the constructor because row adapters read them from
     * the dialog each time a row binds, to hand them to their nested cell adapters.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final ColorPickClickListener firstRowListener;
    @SuppressLint("NotifyDataSetChanged")
    public final SectionClickListener secondRowListener;
    @SuppressLint("NotifyDataSetChanged")
    public final ColorPickClickListener thirdRowListener;
    @SuppressLint("NotifyDataSetChanged")
    public final OptionClickListener fourthRowListener;

    /**
     * allItems holds every name in colorNames order. It is the data of the flat strip and of all
     * four header strips, and the target of select-all.
     */
    public final ArrayList<String> allItems = new ArrayList<>();
    /**
     * Each row list is one grouping built from allItems. Row adapters show one row per entry, and
     * header adapters read entries across the rows by column position.
     */
    public final ArrayList<List<String>> firstRows = new ArrayList<>();
    public final ArrayList<List<String>> secondRows = new ArrayList<>();
    public final ArrayList<List<String>> thirdRows = new ArrayList<>();
    public final ArrayList<List<String>> fourthRows = new ArrayList<>();
    /**
     * These are flattened copies of the matching row lists, in row order, used for the group
     * toggles and the group opacity checks.
     */
    public final ArrayList<String> firstItems = new ArrayList<>();
    public final ArrayList<String> secondItems = new ArrayList<>();
    public final ArrayList<String> thirdItems = new ArrayList<>();
    public final ArrayList<String> fourthItems = new ArrayList<>();
    /**
     * Names from initSelected stay here even if no list holds them, but collectSelected reports
     * only names found in allItems or the rows.
     */
    public final HashSet<String> selected = new HashSet<>();
    /**
     * Header adapters refill this scratch list on each bind, so it carries no meaning between
     * binds.
     */
    public final ArrayList<String> tempSelection = new ArrayList<>();
    /**
     * selectGroup walks buttons and groups to clear every highlight and hide every group before
     * showing one.
     */
    public final ArrayList<SetupButton> buttons;
    public final ArrayList<Group> groups;
    public final ViewClickListener clickListener;

    // Constructor
    public SelectionDialog(Context context, List<String> initSelected) {
        super(context, R.style.TransparentDialogWithBarTheme);

        firstRowListener = new ColorPickClickListener(this, 0);
        secondRowListener = new SectionClickListener(this, 0);
        thirdRowListener = new ColorPickClickListener(this, 1);
        fourthRowListener = new OptionClickListener(this, 1);

        // Make the dialog fill the screen
        if (window != null && layoutParams != null) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // initSelected must be non-null because addAll iterates it. Repeated names collapse into
        // one entry in the set.
        selected.addAll(initSelected);

        titleView = findViewById(R.id.title_text);
        selectAllIcon = findViewById(R.id.select_all_icon);
        firstRecycler = findViewById(R.id.recycler_view_first);
        firstLayout = findViewById(R.id.row_layout_first);
        secondRecycler = findViewById(R.id.recycler_view_second);
        thirdRecycler = findViewById(R.id.recycler_view_third);
        secondLayout = findViewById(R.id.row_layout_second);
        fourthRecycler = findViewById(R.id.recycler_view_fourth);
        fifthRecycler = findViewById(R.id.recycler_view_fifth);
        thirdLayout = findViewById(R.id.row_layout_third);
        sixthRecycler = findViewById(R.id.recycler_view_sixth);
        seventhRecycler = findViewById(R.id.recycler_view_seventh);
        fourthLayout = findViewById(R.id.row_layout_fourth);
        eighthRecycler = findViewById(R.id.recycler_view_eighth);
        ninthRecycler = findViewById(R.id.recycler_view_ninth);
        firstGroup = findViewById(R.id.group_first);
        secondGroup = findViewById(R.id.group_second);
        thirdGroup = findViewById(R.id.group_third);
        fourthGroup = findViewById(R.id.group_fourth);
        confirmButton = findViewById(R.id.button_confirm);
        closeButton = findViewById(R.id.button_close);
        firstButton = findViewById(R.id.button_first);
        secondButton = findViewById(R.id.button_second);
        thirdButton = findViewById(R.id.button_third);
        fourthButton = findViewById(R.id.button_fourth);

        buttons = new ArrayList<>();
        buttons.add(firstButton);
        buttons.add(secondButton);
        buttons.add(thirdButton);
        buttons.add(fourthButton);

        groups = new ArrayList<>();
        groups.add(firstGroup);
        groups.add(secondGroup);
        groups.add(thirdGroup);
        groups.add(fourthGroup);

        titleView.setText(AppConstants.formatText(getContext().getString(R.string.app_name)));

        allItems.addAll(Arrays.asList(ImageResolver.colorNames));
        firstRows.addAll(SignalParser.buildNumberGroups(allItems));
        secondRows.addAll(SignalParser.buildLetterGroups(allItems));
        thirdRows.addAll(SignalParser.buildLowerLetterGroups(allItems));
        fourthRows.addAll(SignalParser.buildSymbolGroups(allItems));

        // Flattening keeps row order, so each item list names things in the order its rows show
        // them.
        for (List<String> item : firstRows) {
            firstItems.addAll(item);
        }

        for (List<String> item : secondRows) {
            secondItems.addAll(item);
        }

        for (List<String> item : thirdRows) {
            thirdItems.addAll(item);
        }

        for (List<String> item : fourthRows) {
            fourthItems.addAll(item);
        }

        // This is applied to the flat strip's recycler and the four row-list recyclers, not to the
        // header strips.
        SequenceViewHelper.configureRecyclerView(firstRecycler, true);
        SequenceViewHelper.configureRecyclerView(thirdRecycler, true);
        SequenceViewHelper.configureRecyclerView(fifthRecycler, true);
        SequenceViewHelper.configureRecyclerView(seventhRecycler, true);
        SequenceViewHelper.configureRecyclerView(ninthRecycler, true);

        // Strips over allItems use one grid span per name so every name sits on a single line.
        // allItems must therefore be non-empty, since GridLayoutManager rejects a span count of 0.
        firstAdapter = new IconRowAdapter(this, allItems, 0);
        firstRecycler.setLayoutManager(new GridLayoutManager(getContext(), allItems.size()));
        firstRecycler.setAdapter(firstAdapter);

        // Adapter and recycler numbers differ. secondAdapter heads firstRows in secondRecycler,
        // and thirdAdapter heads secondRows in fourthRecycler. sixthAdapter and eighthAdapter also
        // take allItems, with viewType 1.
        secondAdapter = new ColorTextAdapter(this, allItems, 0);
        secondRecycler.setLayoutManager(new GridLayoutManager(getContext(), allItems.size()));
        secondRecycler.setAdapter(secondAdapter);

        thirdAdapter = new ColorListAdapter(this, allItems);
        fourthRecycler.setLayoutManager(new GridLayoutManager(getContext(), allItems.size()));
        fourthRecycler.setAdapter(thirdAdapter);

        sixthAdapter = new ColorAdapter(this, allItems, 1);
        sixthRecycler.setLayoutManager(new GridLayoutManager(getContext(), allItems.size()));
        sixthRecycler.setAdapter(sixthAdapter);

        eighthAdapter = new ColorSwatchAdapter(this, allItems, 1);
        eighthRecycler.setLayoutManager(new GridLayoutManager(getContext(), allItems.size()));
        eighthRecycler.setAdapter(eighthAdapter);

        // Row lists: firstRows go in thirdRecycler, secondRows in fifthRecycler, thirdRows in
        // seventhRecycler and fourthRows in ninthRecycler, one row per entry.
        fifthAdapter = new GroupAdapter(this, firstRows, 1);
        thirdRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        thirdRecycler.setAdapter(fifthAdapter);

        seventhAdapter = new GroupRowAdapter(this, secondRows, 1);
        fifthRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        fifthRecycler.setAdapter(seventhAdapter);

        ninthAdapter = new IconRowAdapter(this, thirdRows, 1);
        seventhRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        seventhRecycler.setAdapter(ninthAdapter);

        tenthAdapter = new ColorTextAdapter(this, fourthRows, 1);
        ninthRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        ninthRecycler.setAdapter(tenthAdapter);

        clickListener = new ViewClickListener() {

            @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
            @Override
            public final void onViewClick(View v) {
                int id = v.getId();

                // A group toggle redraws that group's header, row list and group opacity, and the
                // flat strip with the select-all icon.
                if (id == R.id.row_layout_second) {
                    toggleItems(secondItems);
                    refreshSecondRows();
                    refreshHeader();
                } else if (id == R.id.select_all_icon) {
                    // Because select-all goes through toggleItems, any partial selection first
                    // becomes full; everything is cleared only when all names are already
                    // selected. Every view is then redrawn.
                    toggleItems(allItems);
                    refreshHeader();
                    refreshFirstRows();
                    refreshSecondRows();
                    refreshThirdRows();
                    refreshFourthRows();
                } else if (id == R.id.row_layout_first) {
                    // Only this grouping and the flat strip are redrawn. Other groupings that show
                    // the same names keep their old opacities until one of their own refresh
                    // methods runs.
                    toggleItems(firstItems);
                    refreshFirstRows();
                    refreshHeader();
                } else if (id == R.id.row_layout_third) {
                    toggleItems(thirdItems);
                    refreshThirdRows();
                    refreshHeader();
                } else if (id == R.id.row_layout_fourth) {
                    toggleItems(fourthItems);
                    refreshFourthRows();
                    refreshHeader();
                } else if (id == R.id.button_first) {
                    // The buttons map to groups as written: the second button shows fourthGroup,
                    // the third shows secondGroup and the fourth shows thirdGroup.
                    selectGroup(SelectionDialog.this, firstButton, firstGroup);
                } else if (id == R.id.button_second) {
                    selectGroup(SelectionDialog.this, secondButton, fourthGroup);
                } else if (id == R.id.button_third) {
                    selectGroup(SelectionDialog.this, thirdButton, secondGroup);
                } else if (id == R.id.button_fourth) {
                    selectGroup(SelectionDialog.this, fourthButton, thirdGroup);
                } else if (id == R.id.button_confirm) {
                    // On confirm, an empty set shows a toast and keeps the dialog open. With no
                    // callback set nothing happens. Otherwise the callback gets the names and the
                    // dialog closes.
                    if (selected.size() == 0) {
                        String prompt = getContext().getString(R.string.no_roxs_selected);

                        // Set the text and show the toast
                        if (AppHelper.toast == null) {
                            // A single Toast is created lazily from the application instance and
                            // reused, so repeated taps replace its text rather than creating new
                            // toasts.
                            AppHelper.toast = Toast.makeText(App.instance, prompt, Toast.LENGTH_SHORT);
                        }

                        AppHelper.toast.setText(prompt);
                        AppHelper.toast.show();
                    } else if (callback != null) {
                        ArrayList<String> selectedList = new ArrayList<>();

                        // allItems is walked first, then each grouping's rows in order. A selected
                        // name is added once for every list that holds it: with selected {x} and x
                        // in allItems and in one row of firstRows, the list is [x, x].
                        collectSelected(SelectionDialog.this, selectedList, allItems);

                        for (List<String> items : firstRows)
                            collectSelected(SelectionDialog.this, selectedList, items);

                        for (List<String> items : secondRows)
                            collectSelected(SelectionDialog.this, selectedList, items);

                        for (List<String> items : thirdRows)
                            collectSelected(SelectionDialog.this, selectedList, items);

                        for (List<String> items : fourthRows)
                            collectSelected(SelectionDialog.this, selectedList, items);

                        callback.onSelectionChanged(selectedList);

                        // Dismissal happens only after the callback has returned.
                        dismiss();
                    }
                } else if (id == R.id.button_close) {
                    dismiss();
                }
            }
        };

        // One handler serves all eleven clickable views and tells them apart by view id.
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        selectAllIcon.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        firstLayout.setOnClickListener(clickListener);
        secondLayout.setOnClickListener(clickListener);
        thirdLayout.setOnClickListener(clickListener);
        fourthLayout.setOnClickListener(clickListener);
        // Item clicks on the flat strip and header strips, and title child clicks on the four row
        // lists, get their listeners here. Cell clicks inside rows use the row listener fields
        // instead.
        firstAdapter.setOnItemClickListener(new ColorListClickListener(this));
        secondAdapter.setOnItemClickListener(new ColorListItemClickListener(this));
        thirdAdapter.setOnItemClickListener(new SectionClickListener(this, 1));
        sixthAdapter.setOnItemClickListener(new ColorPickClickListener(this, 2));
        eighthAdapter.setOnItemClickListener(new OptionClickListener(this, 0));
        fifthAdapter.setOnItemChildClickListener(new CallbackRouter(5, this));
        seventhAdapter.setOnItemChildClickListener(new MultiEventRouter(3, this));
        ninthAdapter.setOnItemChildClickListener(new ColorListClickListener(this));
        tenthAdapter.setOnItemChildClickListener(new ColorListItemClickListener(this));

        // These draw the starting opacities from initSelected. After this, the refresh methods
        // keep them in step.
        refreshHeader();

        firstLayout.setAlpha(selected.containsAll(firstItems) ? 1.0f : 0.5f);
        secondLayout.setAlpha(selected.containsAll(secondItems) ? 1.0f : 0.5f);
        thirdLayout.setAlpha(selected.containsAll(thirdItems) ? 1.0f : 0.5f);
        fourthLayout.setAlpha(selected.containsAll(fourthItems) ? 1.0f : 0.5f);

        // If the count is 0, all four grouping buttons are hidden. Otherwise a UiTaskRunnable is
        // posted on thirdRecycler to run after at least 10 ms.
        int roxsCount = getAvailableMatrixLEDRoxsCount();

        CodeLogger.logValue(roxsCount, "getAvailableMatrixLEDRoxsCount() called with: roxsCount = [", "]");

        if (roxsCount == 0) {
            for (SetupButton button : buttons)
                button.setVisibility(View.GONE);

        } else {
            thirdRecycler.postDelayed(new UiTaskRunnable(2, this), 10);
        }
    }

    /**
     * Clears every button and hides every group before setting the chosen pair, so no earlier
     * choice stays highlighted or visible.
     */
    public static void selectGroup(SelectionDialog dialog, SetupButton button, Group group) {
        for (SetupButton btn : dialog.buttons)
            btn.applySelected(false);

        button.applySelected(true);

        for (Group group1 : dialog.groups)
            group1.setVisibility(View.GONE);

        group.setVisibility(View.VISIBLE);
    }

    /**
     * Appends, in items order, each name of items that is in selected. Names already present in
     * selectedList are not checked.
     */
    public static void collectSelected(SelectionDialog dialog, ArrayList<String> selectedList, List<String> items) {
        for (String item : items) {
            if (dialog.selected.contains(item)) {
                selectedList.add(item);
            }
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_selection;
    }

    // Method to toggle item selection
    public final void toggleItem(String item) {
        // Flips one name without redrawing anything, so the caller must run the refresh methods
        // that cover that name.
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
    }

    // Method to toggle selection for a list of items
    public final void toggleItems(List<String> items) {
        // Works all-or-nothing. For [a,b] with selected {a}, the result is {a,b}, and a second
        // call gives {}. An empty list counts as all selected, and removing it changes nothing.
        if (selected.containsAll(items)) {
            selected.removeAll(items);
        } else {
            selected.addAll(items);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshHeader() {
        // Redraws what depends on every name: the select-all icon and the flat strip.
        selectAllIcon.setAlpha(selected.containsAll(allItems) ? 1.0f : 0.5f);
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * Each of these four methods re-notifies one grouping's header strip and row list and
     * recomputes that grouping's layout opacity. A full notify makes every row rebuild its nested
     * cell adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void refreshSecondRows() {
        thirdAdapter.notifyDataSetChanged();
        seventhAdapter.notifyDataSetChanged();
        secondLayout.setAlpha(selected.containsAll(secondItems) ? 1.0f : 0.5f);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshThirdRows() {
        sixthAdapter.notifyDataSetChanged();
        ninthAdapter.notifyDataSetChanged();
        thirdLayout.setAlpha(selected.containsAll(thirdItems) ? 1.0f : 0.5f);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshFirstRows() {
        secondAdapter.notifyDataSetChanged();
        fifthAdapter.notifyDataSetChanged();
        firstLayout.setAlpha(selected.containsAll(firstItems) ? 1.0f : 0.5f);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshFourthRows() {
        eighthAdapter.notifyDataSetChanged();
        tenthAdapter.notifyDataSetChanged();
        fourthLayout.setAlpha(selected.containsAll(fourthItems) ? 1.0f : 0.5f);
    }

    // Counts the connected sub-devices that are awake and have a matrix LED
    private int getAvailableMatrixLEDRoxsCount() {
        int roxsCount = 0;

        List<String> modelNames = RoxsUtils.modelNames;

        // Counts sub-devices across every host whose doze is false and whose hasMatrixLED() is
        // true. The constructor only compares the result with zero.
        for (HostRoxs hostRoxs : App.instance.hostRoxsList) {
            for (SubRoxs subRoxs : hostRoxs.subRoxsList) {
                if (!subRoxs.doze && subRoxs.hasMatrixLED()) {
                    roxsCount++;
                }
            }
        }

        return roxsCount;
    }

    /**
     * The caller sets this after construction. Confirm reads it only at click time, so it can be
     * assigned any time before the tap.
     */
    public SelectionCallback callback;

    /**
     * Receives the list built by collectSelected, in allItems-then-rows order, with possible
     * repeats.
     */
    public interface SelectionCallback {
        void onSelectionChanged(ArrayList<String> selectedItems);
    }
}
