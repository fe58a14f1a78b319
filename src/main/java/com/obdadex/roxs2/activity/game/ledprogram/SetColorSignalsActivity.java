package com.obdadex.roxs2.activity.game.ledprogram;

import app.recycler.RecyclerUtils;
import app.signal.SignalParser;
import app.layout2.SequenceViewHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;
import app.icon.ImageResolver;
import app.listener.ViewClickListener;
import app.ui.ToastHolder;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设置信号颜色
 */
public class SetColorSignalsActivity extends BaseContentActivity {

    private TextView mTvTitle;
    private TextView mTvSelectColors;
    private ImageView mImgAllColors;
    private RecyclerView mRvColors;
    private TextView mTvSelectNumbers;
    private ConstraintLayout mConsAllNumbers;
    private RecyclerView mRvAllNumbers;
    private RecyclerView mRvNumbers;
    private TextView mTvSelectLetters;
    private ConstraintLayout mConsAllLetters;
    private RecyclerView mRvAllLetters;
    private RecyclerView mRvLetters;
    private TextView mTvSelectLettersLower;
    private ConstraintLayout mConsAllLettersLower;
    private RecyclerView mRvAllLettersLower;
    private RecyclerView mRvLettersLower;
    private TextView mTvSelectSymbols;
    private ConstraintLayout mConsAllSymbols;
    private RecyclerView mRvAllSymbols;
    private RecyclerView mRvSymbols;
    private Group mGroupColor;
    private Group mGroupNumbers;
    private Group mGroupLetters;
    private Group mGroupLettersLower;
    private Group mGroupSymbols;
    private TextView mTvSave;
    private ImageView mImgClose;

    /**
     * Filled once in initData. Its order sets the column order of every row, and all groups are
     * built from it.
     */
    private final List<String> mColors = new ArrayList<>();
    private final List<List<String>> mNumbers = new ArrayList<>();
    private final List<String> mAllNumbers = new ArrayList<>();
    private final List<List<String>> mLetters = new ArrayList<>();
    private final List<List<String>> mLettersLower = new ArrayList<>();
    private final List<List<String>> mSymbols = new ArrayList<>();
    private final List<String> mAllLetters = new ArrayList<>();
    private final List<String> mAllLettersLower = new ArrayList<>();
    private final List<String> mAllSymbols = new ArrayList<>();

    /**
     * A set, so duplicate signals passed in collapse into one. Binding, toggling and saving all
     * read membership from here.
     */
    private final Set<String> mSignalsEdit = new HashSet<>();
    /**
     * Signals passed in as signals_other. They are never added by a toggle and are left out of
     * every select-all test that goes through containsAll.
     */
    private final List<String> mSignalsOther = new ArrayList<>();

    private BaseQuickAdapter<String, BaseViewHolder> mColorsAdapter;

    private BaseQuickAdapter<String, BaseViewHolder> mAllNumbersAdapter;
    private BaseQuickAdapter<List<String>, BaseViewHolder> mNumbersAdapter;

    private BaseQuickAdapter<String, BaseViewHolder> mAllLettersAdapter;
    private BaseQuickAdapter<List<String>, BaseViewHolder> mLettersAdapter;

    private BaseQuickAdapter<String, BaseViewHolder> mAllLettersLowerAdapter;
    private BaseQuickAdapter<List<String>, BaseViewHolder> mLettersLowerAdapter;

    private BaseQuickAdapter<String, BaseViewHolder> mAllSymbolsAdapter;
    private BaseQuickAdapter<List<String>, BaseViewHolder> mSymbolsAdapter;

    // Flag indicating whether the current edit is a right edit
    private boolean isEditRight;
    // Flag indicating whether Signals is needed
    private boolean isNeedSignals;
    // Temporary list for storing data
    private final List<String> mTemp = new ArrayList<>();

    /**
     * Start the activity with the given context and parameters
     *
     * @param context       The context to start the activity with
     * @param signalsEdit   The list of signals to be edited
     * @param signalsOther  The list of other signals
     * @param isEditRight   Flag indicating whether the current edit is a right edit
     * @param isNeedSignals Flag indicating whether Signals is needed
     * @param requestCode   The request code for the activity
     */
    public static void start(Activity context, ArrayList<String> signalsEdit, ArrayList<String> signalsOther, boolean isEditRight, boolean isNeedSignals, int requestCode) {
        // Create an intent for the activity
        Intent intent = new Intent(context, SetColorSignalsActivity.class);
        // Put the signals to be edited into the intent as an extra
        intent.putExtra("signals_edit", signalsEdit);
        // Put the other signals into the intent as an extra
        intent.putExtra("signals_other", signalsOther);
        // Put the flag indicating whether the current edit is a right edit into the intent as an extra
        intent.putExtra("edit_right", isEditRight);
        // Put the flag indicating whether Signals is needed into the intent as an extra
        intent.putExtra("need_signals", isNeedSignals);
        // Start the activity with the given intent and request code
        context.startActivityForResult(intent, requestCode);
        // Apply a custom activity transition animation
        context.overridePendingTransition(R.anim.app_bottom_push_in, R.anim.app_bottom_push_down);
    }

    // GET list of letters
    private static List<List<String>> getLetters(SetColorSignalsActivity activity) {
        // These getters return the live collections held by the activity, not copies.
        return activity.mLetters;
    }

    // GET list of letters lowercase
    private static List<List<String>> getLettersLower(SetColorSignalsActivity activity) {
        return activity.mLettersLower;
    }

    // GET list of numbers
    private static List<List<String>> getNumbers(SetColorSignalsActivity activity) {
        return activity.mNumbers;
    }

    // GET set of signals edit
    private static Set getSignalsEdit(SetColorSignalsActivity activity) {
        return activity.mSignalsEdit;
    }

    // GET list of symbols
    private static List<List<String>> getSymbols(SetColorSignalsActivity activity) {
        return activity.mSymbols;
    }

    // Toggle a single signal; returns false if it is already used by the other signals
    private boolean addOrDelSignal(String composite) {
        // If the composite signal is present in the signals list, remove it
        if (mSignalsEdit.contains(composite)) {
            // Deselecting is always allowed. The conflict check below only applies when adding.
            mSignalsEdit.remove(composite);
        } else {
            // If the composite signal is not present in the signals list, check if it is present in other signals list
            if (mSignalsOther.contains(composite)) {
                TopMessageHelper.show(getString(R.string.signal_conflict));
                // A signal already used by the other signals is not added. Callers use false to
                // skip their refresh, since the set did not change.
                return false;
            }
            // If the composite signal is not present in other signals list, add it to the signals list
            mSignalsEdit.add(composite);
        }
        return true;
    }

    // Add or remove the signals of a given list that are not used by the other signals
    private void addOrDelSignals(List<String> list) {
        // If all selectable items of the list are selected, remove them from mSignalsEdit, otherwise add them
        if (containsAll(mSignalsEdit, list)) {
            // This relies on the containsAll call in the condition just above having refilled
            // optional with those items of list that the other signals do not use. Moving that
            // call, or calling containsAll again in between, would toggle the wrong set. A partly
            // selected list becomes fully selected on the first tap and is cleared on the next.
            mSignalsEdit.removeAll(optional);
        } else {
            // Only the filtered items are added, so a signal held by the other signals never
            // enters mSignalsEdit this way. Example: 4 items, 1 held by the other signals, 2
            // selected: optional has 3 items, not all are selected, so all 3 end up selected. If
            // every item is held by the other signals, optional is empty, the check returns false,
            // and adding nothing leaves the set unchanged.
            mSignalsEdit.addAll(optional);
        }
    }

    // Update the opacity of mConsAllLetters based on the return value of chooseAllLetters() method
    private void allStateAllLetters() {
        // Full alpha means every selectable letter is selected. Otherwise 0.5, including the case
        // where no letter is selectable.
        mConsAllLetters.setAlpha(chooseAllLetters() ? 1f : 0.5f);
    }

    // Update the opacity of mConsAllLettersLower based on the return value of chooseAllLettersLower() method
    private void allStateAllLettersLower() {
        mConsAllLettersLower.setAlpha(chooseAllLettersLower() ? 1f : 0.5f);
    }

    // Update the opacity of mConsAllNumbers based on the return value of chooseAllNumbers() method
    private void allStateAllNumbers() {
        mConsAllNumbers.setAlpha(chooseAllNumbers() ? 1f : 0.5f);
    }

    // Update the opacity of mConsAllSymbols based on the return value of chooseAllSymbols() method
    private void allStateAllSymbols() {
        mConsAllSymbols.setAlpha(chooseAllSymbols() ? 1f : 0.5f);
    }

    // Update the opacity of mImgAllColors and notify mColorsAdapter of data changes
    @SuppressLint("NotifyDataSetChanged")
    private void allStateColors() {
        mImgAllColors.setAlpha(chooseAllColors() ? 1f : 0.5f);
        // Colour cells read mSignalsEdit while binding, so the adapter must be told after every
        // change, or the cells keep their old alpha.
        mColorsAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh the state of all letters
     * This function notifies the letter adapters and updates the select-all state of the letters
     */
    @SuppressLint("NotifyDataSetChanged")
    private void allStateLetters() {
        // The column row and the group list both derive their alpha from mSignalsEdit, so both are
        // rebound after any letter change, followed by the select-all control.
        mAllLettersAdapter.notifyDataSetChanged();
        mLettersAdapter.notifyDataSetChanged();
        allStateAllLetters();
    }

    /**
     * Refresh the state of all letters lower
     * Notify mAllLettersLowerAdapter and mLettersLowerAdapter
     * Then call allStateAllLettersLower() function
     */
    @SuppressLint("NotifyDataSetChanged")
    private void allStateLettersLower() {
        mAllLettersLowerAdapter.notifyDataSetChanged();
        mLettersLowerAdapter.notifyDataSetChanged();
        allStateAllLettersLower();
    }

    /**
     * Refresh the state of all numbers
     * Notify mAllNumbersAdapter and mNumbersAdapter
     * Then call allStateAllNumbers() function
     */
    @SuppressLint("NotifyDataSetChanged")
    private void allStateNumbers() {
        mAllNumbersAdapter.notifyDataSetChanged();
        mNumbersAdapter.notifyDataSetChanged();
        allStateAllNumbers();
    }

    /**
     * Refresh the state of all symbols
     * Notify mAllSymbolsAdapter and mSymbolsAdapter
     * Then call allStateAllSymbols() function
     */
    @SuppressLint("NotifyDataSetChanged")
    private void allStateSymbols() {
        mAllSymbolsAdapter.notifyDataSetChanged();
        mSymbolsAdapter.notifyDataSetChanged();
        allStateAllSymbols();
    }

    /**
     * Check if all selectable letters at a given position of the letter groups are in the mSignalsEdit set
     *
     * @param position position of the letter in each letter group
     * @return true if all selectable letters at that position are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAColorAllLetters(int position) {
        // mTemp is shared with the column click listeners. It is cleared on every bind of a column
        // cell, so its contents are only valid until the next such bind.
        mTemp.clear();
        // Add all letters at a given position to the mTemp list
        for (List<String> list : mLetters) {
            // Every group must hold at least mColors.size() entries, with entry i belonging to
            // colour column i, or get(position) throws. position comes from a column row whose
            // data is mColors.
            mTemp.add(list.get(position));
        }
        // Check if all selectable letters in the mTemp list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mTemp);
    }

    /**
     * Check if all selectable letters at a given position of the lower letter groups are in the mSignalsEdit set
     *
     * @param position position of the letter in each lower letter group
     * @return true if all selectable letters at that position are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAColorAllLettersLower(int position) {
        mTemp.clear();
        // Add all letters at a given position to the mTemp list
        for (List<String> list : mLettersLower) {
            mTemp.add(list.get(position));
        }
        // Check if all selectable letters in the mTemp list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mTemp);
    }

    /**
     * Check if all selectable numbers at a given position of the number groups are in the mSignalsEdit set
     *
     * @param position position of the number in each number group
     * @return true if all selectable numbers at that position are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAColorAllNumbers(int position) {
        mTemp.clear();
        // Add all numbers at a given position to the mTemp list
        for (List<String> list : mNumbers) {
            mTemp.add(list.get(position));
        }
        // Check if all selectable numbers in the mTemp list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mTemp);
    }

    /**
     * Check if all selectable symbols at a given position of the symbol groups are in the mSignalsEdit set
     *
     * @param position position of the symbol in each symbol group
     * @return true if all selectable symbols at that position are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAColorAllSymbols(int position) {
        mTemp.clear();
        // Add all symbols at a given position to the mTemp list
        for (List<String> list : mSymbols) {
            mTemp.add(list.get(position));
        }
        // Check if all selectable symbols in the mTemp list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mTemp);
    }

    /**
     * Check if all selectable colors of the mColors list are selected
     *
     * @return true if all selectable colors of the mColors list are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAllColors() {
        // Check if all selectable colors in the mColors list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mColors);
    }

    /**
     * Check if all selectable letters in the mAllLetters list are present in the mSignalsEdit set
     *
     * @return true if all selectable letters in the mAllLetters list are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAllLetters() {
        // Check if all selectable letters in the mAllLetters list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mAllLetters);
    }

    /**
     * Check if all selectable lower case letters in the mAllLettersLower list are present in the mSignalsEdit set
     *
     * @return true if all selectable lower case letters in the mAllLettersLower list are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAllLettersLower() {
        // Check if all selectable lower case letters in the mAllLettersLower list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mAllLettersLower);
    }

    /**
     * Check if all selectable numbers in the mAllNumbers list are present in the mSignalsEdit set
     *
     * @return true if all selectable numbers in the mAllNumbers list are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAllNumbers() {
        // Check if all selectable numbers in the mAllNumbers list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mAllNumbers);
    }

    /**
     * Check if all selectable symbols in the mAllSymbols list are present in the mSignalsEdit set
     *
     * @return true if all selectable symbols in the mAllSymbols list are present in the mSignalsEdit set, false otherwise
     */
    private boolean chooseAllSymbols() {
        // Check if all selectable symbols in the mAllSymbols list are present in the mSignalsEdit set
        return containsAll(mSignalsEdit, mAllSymbols);
    }

    // Collect the items not used by the other signals into optional;
    // true only if there are such items and all of them are in the given set
    private boolean containsAll(Set<String> signalsEdit, List<String> list) {
        // optional is a shared field, not a local. Each call overwrites what the previous call
        // left, and addOrDelSignals reads it right after its own call.
        optional.clear();
        for (String s : list) {
            if (!mSignalsOther.contains(s)) {
                optional.add(s);
            }
        }
        // Items used by the other signals are left out of the test, so a list counts as fully
        // selected once every remaining item is selected.
        if (optional.size() > 0) {
            return signalsEdit.containsAll(optional);
        }
        // A list that is empty, or whose items all belong to the other signals, is never reported
        // as fully selected, so its control stays at half alpha.
        return false;
    }

    /**
     * Output of containsAll, valid only until the next call to it.
     */
    private final List<String> optional = new ArrayList<>();

    // Expand or hide a group and switch the arrow of its text view
    private void expandOrHide(TextView view, View group) {
        // Check if the group is not visible
        if (group.getVisibility() == View.GONE) {
            // Make the group visible
            group.setVisibility(View.VISIBLE);
            // Set compound drawables for the view (up)
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vector_up, 0);
        } else {
            // Hide the group
            group.setVisibility(View.GONE);
            // Set compound drawables for the view (down)
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vector_down, 0);
        }
    }

    // Add the selected signals of a list to datas
    private void matchedData(final ArrayList<String> datas, final List<String> list) {
        // Appends only the selected signals, in the order of list. datas is shared across calls,
        // so the final order follows the order of the calls.
        for (String s : list) {
            if (mSignalsEdit.contains(s)) {
                datas.add(s);
            }
        }
    }

    // Generate adapter
    private BaseQuickAdapter<List<String>, BaseViewHolder> getAdapterL(final List<List<String>> datas) {
        // Each row shows one group. Its name stays at full alpha only when all selectable signals
        // of the group are selected. The signals themselves sit in a nested RecyclerView that is
        // rebuilt on every bind.
        return new BaseQuickAdapter<List<String>, BaseViewHolder>(R.layout.view_item_color_signals, datas) {
            @Override
            public void convert(BaseViewHolder helper, List<String> item) {
                // Makes taps on the group name reach the child click listener set in setListener,
                // rather than the row as a whole.
                helper.addOnClickListener(R.id.tv_name);

                TextView tvName = helper.getView(R.id.tv_name);
                RecyclerView rv = helper.getView(R.id.rv);

                // Set the alpha of the TextView based on whether the signals are contained in the list
                tvName.setAlpha(containsAll(mSignalsEdit, item) ? 1f : 0.5f);

                // Set up the RecyclerView
                SetColorSignalsActivity.this.setRvL(rv, item);
            }
        };
    }

    // Generate adapter
    private BaseQuickAdapter<List<String>, BaseViewHolder> getAdapterLettersLower(final List<List<String>> datas) {
        return new BaseQuickAdapter<List<String>, BaseViewHolder>(R.layout.view_item_color_signals, datas) {
            @Override
            public void convert(BaseViewHolder helper, List<String> item) {
                helper.addOnClickListener(R.id.tv_name);

                TextView tvName = helper.getView(R.id.tv_name);
                RecyclerView rv = helper.getView(R.id.rv);

                // Set the alpha of the TextView based on whether the signals are contained in the list
                tvName.setAlpha(containsAll(mSignalsEdit, item) ? 1f : 0.5f);

                // Set up the RecyclerView
                SetColorSignalsActivity.this.setRvLettersLower(rv, item);
            }
        };
    }

    // Generate adapter
    private BaseQuickAdapter<List<String>, BaseViewHolder> getAdapterN(final List<List<String>> datas) {
        return new BaseQuickAdapter<List<String>, BaseViewHolder>(R.layout.view_item_color_signals, datas) {
            @Override
            public void convert(BaseViewHolder helper, List<String> item) {
                helper.addOnClickListener(R.id.tv_name);

                TextView tvName = helper.getView(R.id.tv_name);
                RecyclerView rv = helper.getView(R.id.rv);

                // Set the alpha of the TextView based on whether the signals are contained in the list
                tvName.setAlpha(containsAll(mSignalsEdit, item) ? 1f : 0.5f);

                // Set up the RecyclerView
                SetColorSignalsActivity.this.setRvN(rv, item);
            }
        };
    }

    // Generate adapter
    private BaseQuickAdapter<List<String>, BaseViewHolder> getAdapterSymbols(final List<List<String>> datas) {
        return new BaseQuickAdapter<List<String>, BaseViewHolder>(R.layout.view_item_color_signals, datas) {
            @Override
            public void convert(BaseViewHolder helper, List<String> item) {
                helper.addOnClickListener(R.id.tv_name);

                TextView tvName = helper.getView(R.id.tv_name);
                RecyclerView rv = helper.getView(R.id.rv);

                // Set the alpha of the TextView based on whether the signals are contained in the list
                tvName.setAlpha(containsAll(mSignalsEdit, item) ? 1f : 0.5f);

                // Set up the RecyclerView
                SetColorSignalsActivity.this.setRvSymbols(rv, item);
            }
        };
    }

    // Close the page without returning a selection
    private void setResultCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // Return the selected signals and close the page
    private void setResultOk(ArrayList<String> datas) {
        Intent intent = new Intent();
        intent.putExtra("signals_edit", datas);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setRvL(RecyclerView rv, final List<String> datas) {
        // A new adapter is created on every bind of the outer row, so the nested cells always read
        // the current mSignalsEdit. Its cells use the single-signal letters listener.
        final BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_single_sequence_view_2, datas) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                TextView tv = helper.getView(R.id.tv_color);
                String code = SignalParser.getColorCode(item);
                code = RoxsUtils.mapModelCode(code);
                String text = SignalParser.getDisplayText(item);
                // Color.parseColor only takes #RRGGBB or #AARRGGBB here, so the mapped code must
                // be 6 or 8 hex digits. Anything else throws IllegalArgumentException during
                // binding.
                tv.setTextColor(Color.parseColor("#" + code));
                tv.setText(text);
                helper.setAlpha(R.id.cons_parent, mSignalsEdit.contains(item) ? 1f : 0.5f);
            }
        };
        // One span per signal puts the whole group in a single row. An empty group would give a
        // span count of 0, which GridLayoutManager rejects.
        rv.setLayoutManager(new GridLayoutManager(this, datas.size()));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListenerL);
    }

    private void setRvLettersLower(RecyclerView rv, final List<String> datas) {
        final BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_single_sequence_view_2, datas) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                TextView tv = helper.getView(R.id.tv_color);
                String code = SignalParser.getColorCode(item);
                code = RoxsUtils.mapModelCode(code);
                String text = SignalParser.getDisplayText(item);
                tv.setTextColor(Color.parseColor("#" + code));
                tv.setText(text);
                helper.setAlpha(R.id.cons_parent, mSignalsEdit.contains(item) ? 1f : 0.5f);
            }
        };
        rv.setLayoutManager(new GridLayoutManager(this, datas.size()));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListenerLettersLower);
    }

    private void setRvN(RecyclerView rv, final List<String> datas) {
        final BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_single_sequence_view_2, datas) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                TextView tv = helper.getView(R.id.tv_color);
                String code = SignalParser.getColorCode(item);
                code = RoxsUtils.mapModelCode(code);
                String text = SignalParser.getDisplayText(item);
                tv.setTextColor(Color.parseColor("#" + code));
                tv.setText(text);
                helper.setAlpha(R.id.cons_parent, mSignalsEdit.contains(item) ? 1f : 0.5f);
            }
        };
        rv.setLayoutManager(new GridLayoutManager(this, datas.size()));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListenerN);
    }

    // Symbol
    private void setRvSymbols(RecyclerView rv, final List<String> datas) {
        // Create BaseQuickAdapter for the RecyclerView
        final BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_single_sequence_view_2, datas) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                TextView tv = helper.getView(R.id.tv_color);
                // Both views get their visibility set in each branch because holders are recycled
                // and would otherwise keep the state of the signal they showed before.
                ImageView iv = helper.getView(R.id.img_symbol);
                // Get color code and map it to the corresponding code
                String code = SignalParser.getColorCode(item);
                code = RoxsUtils.mapModelCode(code);
                // Get display text for the signal
                String text = SignalParser.getDisplayText(item);
                // If the signal has an image visual
                if (ImageResolver.hasIcon(text)) {
                    // Hide the TextView
                    tv.setVisibility(View.GONE);
                    // Show the ImageView
                    iv.setVisibility(View.VISIBLE);
                    // Set the ImageView resource to the image visual for the signal
                    iv.setImageResource(ImageResolver.getIconRes(text));
                    // Set the ImageView tint to the color code
                    iv.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + code)));
                } else {
                    // Show the TextView
                    tv.setVisibility(View.VISIBLE);
                    // Hide the ImageView
                    iv.setVisibility(View.GONE);
                    // Set the TextView text to the display text for the signal
                    tv.setText(text);
                    // Set the TextView text color to the color code for the signal
                    tv.setTextColor(Color.parseColor("#" + code));
                }

                // Set the alpha value for the item view based on whether the signal is in the list of edit signals
                helper.setAlpha(R.id.cons_parent, mSignalsEdit.contains(item) ? 1f : 0.5f);
            }
        };
        // Set the layout manager for the RecyclerView to a grid layout with the number of columns equal to the size of the data list
        rv.setLayoutManager(new GridLayoutManager(this, datas.size()));
        // Set the adapter for the RecyclerView
        rv.setAdapter(adapter);
        // Set the item click listener for the adapter
        adapter.setOnItemClickListener(onItemClickListenerSymbols);
    }

    // Initialize RecyclerView
    private void initRv() {
        // This code configures the RecyclerView views if necessary
        SequenceViewHelper.configureRecyclerView(mRvColors, true);
        SequenceViewHelper.configureRecyclerView(mRvNumbers, true);
        SequenceViewHelper.configureRecyclerView(mRvLetters, true);
        SequenceViewHelper.configureRecyclerView(mRvLettersLower, true);
        SequenceViewHelper.configureRecyclerView(mRvSymbols, true);


        // This code initializes a BaseQuickAdapter for the RecyclerView mRvColors
        mColorsAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_single, mColors) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                // Each colour cell shows the image found by RoxsUtils.findCodeByName and dims to
                // 0.5 unless that colour is in mSignalsEdit.
                helper.setImageResource(R.id.iv_color, RoxsUtils.findCodeByName(item)).setAlpha(R.id.iv_color, mSignalsEdit.contains(item) ? 1f : 0.5f);
            }
        };
        // One span per colour keeps all colours in one row. The column rows below use the same
        // span count so that their cells line up with the colours. mColors must not be empty,
        // since a span count of 0 is rejected.
        mRvColors.setLayoutManager(new GridLayoutManager(this, mColors.size()));
        mRvColors.setAdapter(mColorsAdapter);

        // Initialize BaseQuickAdapter for all numbers
        mAllNumbersAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_pick, mColors) {
            // The data is mColors, so the adapter position doubles as the column index passed to
            // chooseAColorAllNumbers. The cell is tinted with that colour and dims unless the
            // whole column is selected.
            @Override
            public void convert(BaseViewHolder helper, String item) {
                // Get the color code for the item
                int color = Color.parseColor("#" + RoxsUtils.mapModelCode(item));
                // Set the text color of the TextView with id name to the color
                helper.setTextColor(R.id.tv_name, color);
                // Set the image tint list of the ImageView to the color
                ((ImageView) helper.getView(R.id.img_bg)).setImageTintList(ColorStateList.valueOf(color));
                // Set the alpha of the item view based on whether the whole color column is selected
                helper.setAlpha(R.id.cons_parent, chooseAColorAllNumbers(helper.getAdapterPosition()) ? 1f : 0.5f);
            }
        };
        // Same span count as mRvColors, so each column cell sits under its colour.
        mRvAllNumbers.setLayoutManager(new GridLayoutManager(this, mColors.size()));
        mRvAllNumbers.setAdapter(mAllNumbersAdapter);

        // Initialize BaseQuickAdapter for all letters
        mAllLettersAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_pick, mColors) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                // Get the color code for the item
                int color = Color.parseColor("#" + RoxsUtils.mapModelCode(item));
                // Set the text color of the TextView with id name to the color
                helper.setTextColor(R.id.tv_name, color);
                // Set the image tint list of the ImageView to the color
                ((ImageView) helper.getView(R.id.img_bg)).setImageTintList(ColorStateList.valueOf(color));
                // Set the alpha of the item view based on whether the whole color column is selected
                helper.setAlpha(R.id.cons_parent, chooseAColorAllLetters(helper.getAdapterPosition()) ? 1f : 0.5f);
            }
        };
        mRvAllLetters.setLayoutManager(new GridLayoutManager(this, mColors.size()));
        mRvAllLetters.setAdapter(mAllLettersAdapter);

        // Initialize BaseQuickAdapter for all lowercase letters
        mAllLettersLowerAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_pick, mColors) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                // Get the color code for the item
                int color = Color.parseColor("#" + RoxsUtils.mapModelCode(item));
                // Set the text color of the TextView with id name to the color
                helper.setTextColor(R.id.tv_name, color);
                // Set the image tint list of the ImageView to the color
                ((ImageView) helper.getView(R.id.img_bg)).setImageTintList(ColorStateList.valueOf(color));
                // Set the alpha of the item view based on whether the whole color column is selected
                helper.setAlpha(R.id.cons_parent, chooseAColorAllLettersLower(helper.getAdapterPosition()) ? 1f : 0.5f);
            }
        };
        mRvAllLettersLower.setLayoutManager(new GridLayoutManager(this, mColors.size()));
        mRvAllLettersLower.setAdapter(mAllLettersLowerAdapter);

        // Initialize BaseQuickAdapter for all symbols
        mAllSymbolsAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.view_item_color_pick, mColors) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                // Get the color code for the item
                int color = Color.parseColor("#" + RoxsUtils.mapModelCode(item));
                // Set the text color of the TextView with id name to the color
                helper.setTextColor(R.id.tv_name, color);
                // Set the image tint list of the ImageView to the color
                ((ImageView) helper.getView(R.id.img_bg)).setImageTintList(ColorStateList.valueOf(color));
                // Set the alpha of the item view based on whether the whole color column is selected
                helper.setAlpha(R.id.cons_parent, chooseAColorAllSymbols(helper.getAdapterPosition()) ? 1f : 0.5f);
            }
        };
        mRvAllSymbols.setLayoutManager(new GridLayoutManager(this, mColors.size()));
        mRvAllSymbols.setAdapter(mAllSymbolsAdapter);

        // This code initializes a BaseQuickAdapter for the mNumbers list
        mNumbersAdapter = getAdapterN(mNumbers);
        // Unlike the column rows, the group lists get no GridLayoutManager here. Each group row
        // lays out its own signals in a nested grid.
        RecyclerUtils.setupRecyclerView(mRvNumbers);
        mRvNumbers.setAdapter(mNumbersAdapter);

        // This code initializes a BaseQuickAdapter for the mLetters list
        mLettersAdapter = getAdapterL(mLetters);
        RecyclerUtils.setupRecyclerView(mRvLetters);
        mRvLetters.setAdapter(mLettersAdapter);

        // This code initializes a BaseQuickAdapter for the mLettersLower list
        mLettersLowerAdapter = getAdapterLettersLower(mLettersLower);
        RecyclerUtils.setupRecyclerView(mRvLettersLower);
        mRvLettersLower.setAdapter(mLettersLowerAdapter);

        // This code initializes a BaseQuickAdapter for the mSymbols list
        mSymbolsAdapter = getAdapterSymbols(mSymbols);
        RecyclerUtils.setupRecyclerView(mRvSymbols);
        mRvSymbols.setAdapter(mSymbolsAdapter);
    }

    /**
     * This is a method that is called when leaving an Activity.
     * It also overrides the parent class's finish() method and adds a custom transition animation.
     */
    @Override
    public void finish() {
        // Call the parent class's finish() method
        super.finish();
        // Add a custom transition animation
        overridePendingTransition(R.anim.app_bottom_push_in, R.anim.app_bottom_push_down);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_activity_color_signals;
    }

    /*
     * This method is used to initialize the Adapter.
     * */
    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    /*
     * The back press is ignored on this page.
     * */

    @Override
    public void onBackPressedSupport() {
    }

    // This code initializes the data from the intent that started this activity.
    // It retrieves the data from the "signals_edit" and "signals_other" keys, and assigns them to the values of a set and a list, respectively.
    @Override
    public void initData() {
        super.initData();
        // Get the data from the intent that started this activity
        Bundle data = getIntent().getExtras();
        // Without extras the page opens with nothing selected, no conflicting signals and both
        // flags false. With extras, both lists must be present: a missing or null list makes
        // getSerializable return null, and addAll then throws NullPointerException.
        if (data != null) {
            // Store the data from the "signals_edit" key into the set
            mSignalsEdit.addAll((ArrayList<String>) data.getSerializable("signals_edit"));
            // Store the data from the "signals_other" key into the list
            mSignalsOther.addAll((ArrayList<String>) data.getSerializable("signals_other"));
            // Determine whether the current edit is a right edit
            isEditRight = data.getBoolean("edit_right");
            // Determine whether it is necessary to use Signals
            isNeedSignals = data.getBoolean("need_signals");
        }
        // Add all color values to the list of colors
        mColors.addAll(Arrays.asList(ImageResolver.colorNames));
        // Build the number signal groups for the colors
        mNumbers.addAll(SignalParser.buildNumberGroups(mColors));
        // Build the letter signal groups for the colors
        mLetters.addAll(SignalParser.buildLetterGroups(mColors));
        // Build the lowercase letter signal groups for the colors
        mLettersLower.addAll(SignalParser.buildLowerLetterGroups(mColors));
        // Build the symbol signal groups for the colors
        mSymbols.addAll(SignalParser.buildSymbolGroups(mColors));
        // The flat lists copy the groups, so they must be built after them, and the groups after
        // mColors. They hold the same signals in group order and feed the select-all controls.
        for (List<String> list : mNumbers) {
            mAllNumbers.addAll(list);
        }
        for (List<String> list : mLetters) {
            mAllLetters.addAll(list);
        }
        for (List<String> list : mLettersLower) {
            mAllLettersLower.addAll(list);
        }
        for (List<String> list : mSymbols) {
            mAllSymbols.addAll(list);
        }
    }

    // This code initializes the views for the current activity
    @Override
    public void initView(Bundle savedInstanceState) {
        // This reads isEditRight and the lists filled in initData. initRv must run before the
        // allState calls below, because they use the adapters it creates.
        super.initView(savedInstanceState);
        // Get the TextView object with the ID "tv_title"
        mTvTitle = findViewById(R.id.tv_title);

        // Get the TextView object with the ID "tv_select_colors"
        mTvSelectColors = findViewById(R.id.tv_select_colors);

        // Get the ImageView object with the ID "img_all_colors"
        mImgAllColors = findViewById(R.id.img_all_colors);

        // Get the RecyclerView object with the ID "rv_colors"
        mRvColors = findViewById(R.id.rv_colors);

        // Get the TextView object with the ID "tv_select_numbers"
        mTvSelectNumbers = findViewById(R.id.tv_select_numbers);

        // Get the ConstraintLayout object with the ID "cons_all_numbers"
        mConsAllNumbers = findViewById(R.id.cons_all_numbers);

        // Get the RecyclerView object with the ID "rv_all_numbers"
        mRvAllNumbers = findViewById(R.id.rv_all_numbers);

        // Get the RecyclerView object with the ID "rv_numbers"
        mRvNumbers = findViewById(R.id.rv_numbers);

        // Get the TextView object with the ID "tv_select_letters"
        mTvSelectLetters = findViewById(R.id.tv_select_letters);

        // Get the ConstraintLayout object with the ID "cons_all_letters"
        mConsAllLetters = findViewById(R.id.cons_all_letters);

        // Get the RecyclerView object with the ID "rv_all_letters"
        mRvAllLetters = findViewById(R.id.rv_all_letters);

        // Get the RecyclerView object with the ID "rv_letters"
        mRvLetters = findViewById(R.id.rv_letters);

        // Get the TextView object with the ID "tv_select_letters_lower"
        mTvSelectLettersLower = findViewById(R.id.tv_select_letters_lower);

        // Get the ConstraintLayout object with the ID "cons_all_letters_lower"
        mConsAllLettersLower = findViewById(R.id.cons_all_letters_lower);

        // Get the RecyclerView object with the ID "rv_all_letters_lower"
        mRvAllLettersLower = findViewById(R.id.rv_all_letters_lower);

        // Get the RecyclerView object with the ID "rv_letters_lower"
        mRvLettersLower = findViewById(R.id.rv_letters_lower);

        // Get the TextView object with the ID "tv_select_symbols"
        mTvSelectSymbols = findViewById(R.id.tv_select_symbols);

        // Get the ConstraintLayout object with the ID "cons_all_symbols"
        mConsAllSymbols = findViewById(R.id.cons_all_symbols);

        // Get the RecyclerView object with the ID "rv_all_symbols"
        mRvAllSymbols = findViewById(R.id.rv_all_symbols);

        // Get the RecyclerView object with the ID "rv_symbols"
        mRvSymbols = findViewById(R.id.rv_symbols);

        // Get the Group object with the ID "group_color"
        mGroupColor = findViewById(R.id.group_color);

        // Get the Group object with the ID "group_numbers"
        mGroupNumbers = findViewById(R.id.group_numbers);

        // Get the Group object with the ID "group_letters"
        mGroupLetters = findViewById(R.id.group_letters);

        // Get the Group object with the ID "group_letters_lower"
        mGroupLettersLower = findViewById(R.id.group_letters_lower);

        // Get the Group object with the ID "group_symbols"
        mGroupSymbols = findViewById(R.id.group_symbols);

        // Get the TextView object with the ID "tv_save"
        mTvSave = findViewById(R.id.tv_save);

        // Get the ImageView object with the ID "img_close"
        mImgClose = findViewById(R.id.img_close);

        // set the text of TextView mTvTitle
        mTvTitle.setText(isEditRight ? R.string.signal : R.string.opposite_color_signal);

        // initialize the RecyclerView views within the current activity
        initRv();

        // update the state of mImgAllColors
        allStateColors();

        // update the state of mConsAllNumbers
        allStateAllNumbers();

        // update the state of mConsAllLetters
        allStateAllLetters();

        // update the state of mConsAllLettersLower
        allStateAllLettersLower();

        // update the state of mConsAllSymbols
        allStateAllSymbols();

        // update the width of mImgAllColors
        mRvColors.post(() -> {
            // width of one color column of mRvColors minus 4dp
            int maxMeasuredWidth = mRvColors.getWidth() / mColors.size() - AppUtils.dpToPx(this, 4);
            // get the layout parameters of mImgAllColors
            ViewGroup.LayoutParams layoutParams = mImgAllColors.getLayoutParams();
            // set the width of mImgAllColors
            layoutParams.width = maxMeasuredWidth;
            // This runs in post because mRvColors has a width only after layout; the select-all
            // image is sized to one colour cell minus a margin. Integer division, e.g. a width of
            // 720 px with 8 colours and 4 dp at density 2 gives 720 / 8 - 8 = 82 px. mColors must
            // not be empty here.
            mImgAllColors.setLayoutParams(layoutParams);
        });
    }

    /*
     * This method is used to set a click listener for the entire page.
     * */
    @Override
    public void setListener() {
        // The adapters are created in initRv, so this must run after the views are initialized, or
        // these calls hit null.
        super.setListener();
        mTvSelectColors.setOnClickListener(onClickListener);
        mTvSelectNumbers.setOnClickListener(onClickListener);
        mTvSelectLetters.setOnClickListener(onClickListener);
        mTvSelectLettersLower.setOnClickListener(onClickListener);
        mTvSelectSymbols.setOnClickListener(onClickListener);
        mImgAllColors.setOnClickListener(onClickListener);
        mTvSave.setOnClickListener(onClickListener);
        mImgClose.setOnClickListener(onClickListener);
        mConsAllNumbers.setOnClickListener(onClickListener);
        mConsAllLetters.setOnClickListener(onClickListener);
        mConsAllLettersLower.setOnClickListener(onClickListener);
        mConsAllSymbols.setOnClickListener(onClickListener);
        // A tap on a single cell goes to an item click listener. Taps on a group name go to the
        // child listeners below.
        mColorsAdapter.setOnItemClickListener(onItemClickListener);
        mAllNumbersAdapter.setOnItemClickListener(onItemClickListenerAll);
        mAllLettersAdapter.setOnItemClickListener(onItemClickListenerAllLetters);
        mAllLettersLowerAdapter.setOnItemClickListener(onItemClickListenerAllLettersLower);
        mAllSymbolsAdapter.setOnItemClickListener(onItemClickListenerAllSymbols);
        mNumbersAdapter.setOnItemChildClickListener(onItemChildClickListenerN);
        mLettersAdapter.setOnItemChildClickListener(onItemChildClickListenerL);
        mLettersLowerAdapter.setOnItemChildClickListener(onItemChildClickListenerLettersLower);
        mSymbolsAdapter.setOnItemChildClickListener(onItemChildClickListenerSymbols);
    }

    /*
     * Set the listener for onLettersItemClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerL = (adapter, view, position) -> {
        // The refresh runs only when the toggle changed the set. A conflict leaves the views as
        // they are.
        if (addOrDelSignal((String) adapter.getItem(position))) {
            allStateLetters();
        }
    };

    /*
     * Set the listener for onLettersLowerItemClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    public final BaseQuickAdapter.OnItemClickListener onItemClickListenerLettersLower = (adapter, view, position) -> {
        // The lowercase views are refreshed after every tap, including one whose toggle was
        // refused.
        addOrDelSignal((String) adapter.getItem(position));
        allStateLettersLower();
    };

    /*
     * Set the listener for onNumbersItemClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerN = (adapter, view, position) -> {
        if (addOrDelSignal((String) adapter.getItem(position))) {
            allStateNumbers();
        }
    };

    /*
     * Set the listener for onSymbolsItemClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerSymbols = (adapter, view, position) -> {
        addOrDelSignal((String) adapter.getItem(position));
        allStateSymbols();
    };

    /*
     * Set the listener for onNumbersChildClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemChildClickListener onItemChildClickListenerN = (adapter, view, position) -> {
        // tv_name is the only child registered for clicks in the group adapters, so this check
        // picks the group-name tap. That tap toggles the selectable signals of the whole group.
        if (view.getId() == R.id.tv_name) {
            List<String> list = mNumbersAdapter.getItem(position);
            if (list != null) {
                addOrDelSignals(list);
                allStateNumbers();
            }
        }
    };

    /*
     * Set the listener for onLettersChildClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemChildClickListener onItemChildClickListenerL = (adapter, view, position) -> {
        if (view.getId() == R.id.tv_name) {
            List<String> list = mLettersAdapter.getItem(position);
            if (list != null) {
                addOrDelSignals(list);
                allStateLetters();
            }
        }
    };

    /*
     * Set the listener for onLettersLowerChildClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemChildClickListener onItemChildClickListenerLettersLower = (adapter, view, position) -> {
        if (view.getId() == R.id.tv_name) {
            List<String> list = mLettersLowerAdapter.getItem(position);
            if (list != null) {
                addOrDelSignals(list);
                allStateLettersLower();
            }
        }
    };

    /*
     * Set the listener for onSymbolsChildClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemChildClickListener onItemChildClickListenerSymbols = (adapter, view, position) -> {
        if (view.getId() == R.id.tv_name) {
            List<String> list = mSymbolsAdapter.getItem(position);
            if (list != null) {
                addOrDelSignals(list);
                allStateSymbols();
            }
        }
    };

    /*
     * Set the listener for onItemClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, position) -> {
        // The colour row is bound to mColors, so the click position indexes it directly.
        if (addOrDelSignal(mColors.get(position))) {
            allStateColors();
        }
    };

    /*
     * Set the listener for onNumbersColumnClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerAll = (adapter, view, position) -> {
        // Collect column position, the position-th signal of every number group, and toggle it as
        // one block. This happens before the refresh below, because rebinding the column row
        // clears mTemp again.
        mTemp.clear();
        for (List<String> n : mNumbers) {
            mTemp.add(n.get(position));
        }
        addOrDelSignals(mTemp);
        allStateNumbers();
    };

    /*
     * Set the listener for onLettersColumnClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerAllLetters = (adapter, view, position) -> {
        mTemp.clear();
        for (List<String> n : mLetters) {
            mTemp.add(n.get(position));
        }
        addOrDelSignals(mTemp);
        allStateLetters();
    };

    /*
     * Set the listener for onLettersLowerColumnClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerAllLettersLower = (adapter, view, position) -> {
        mTemp.clear();
        for (List<String> n : mLettersLower) {
            mTemp.add(n.get(position));
        }
        addOrDelSignals(mTemp);
        allStateLettersLower();
    };

    /*
     * Set the listener for onSymbolsColumnClick event
     * */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseQuickAdapter.OnItemClickListener onItemClickListenerAllSymbols = (adapter, view, position) -> {
        mTemp.clear();
        for (List<String> n : mSymbols) {
            mTemp.add(n.get(position));
        }
        addOrDelSignals(mTemp);
        allStateSymbols();
    };

    /*
     * This is an implementation of ViewClickListener which handles click events for various views.
     * It is used to expand and hide group views, save, cancel, and select all letters, numbers and symbols.
     * */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @SuppressLint({"NonConstantResourceId","NotifyDataSetChanged"})
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select_colors:
                    // Expand or hide the color selection group
                    expandOrHide(mTvSelectColors, mGroupColor);
                    break;
                case R.id.tv_select_numbers:
                    // Expand or hide the number selection group
                    expandOrHide(mTvSelectNumbers, mGroupNumbers);
                    break;
                case R.id.tv_select_letters:
                    // Expand or hide the letter selection group
                    expandOrHide(mTvSelectLetters, mGroupLetters);
                    break;
                case R.id.tv_select_letters_lower:
                    // Expand or hide the lowercase letter selection group
                    expandOrHide(mTvSelectLettersLower, mGroupLettersLower);
                    break;
                case R.id.tv_select_symbols:
                    // Expand or hide the symbol selection group
                    expandOrHide(mTvSelectSymbols, mGroupSymbols);
                    break;
                // Same toggle rule as for one group, applied to all colours. Colours held by the
                // other signals are never changed.
                case R.id.img_all_colors:
                    // Toggle all selectable colors
                    addOrDelSignals(mColors);
                    allStateColors();
                    break;
                case R.id.tv_save:
                    // A selection is required before saving when signals are needed
                    if (isNeedSignals && (getSignalsEdit(SetColorSignalsActivity.this) == null || getSignalsEdit(SetColorSignalsActivity.this).size() == 0)) {
                        // With isNeedSignals, an empty selection blocks saving. Without it, an
                        // empty list is returned as a valid result.
                        String des = getString(R.string.please_select);
                        // One shared Toast, created with App.instance, is reused, so repeated taps
                        // replace its text instead of queueing new toasts.
                        if (ToastHolder.toast == null) {
                            ToastHolder.toast = Toast.makeText(App.instance, des, Toast.LENGTH_SHORT);
                        }
                        ToastHolder.toast.setText(des);
                        ToastHolder.toast.show();
                        return;
                    }
                    // The result is rebuilt in a fixed order: colours, numbers, letters, lowercase
                    // letters, symbols, each in list order. It does not keep the order received,
                    // and a selected signal found in none of these lists is dropped. Example:
                    // receiving [b, a], where a is a colour and b a number, returns [a, b].
                    ArrayList<String> datas = new ArrayList<>();
                    matchedData(datas, mColors);
                    for (List<String> list : getNumbers(SetColorSignalsActivity.this)) {
                        matchedData(datas, list);
                    }
                    for (List<String> list : getLetters(SetColorSignalsActivity.this)) {
                        matchedData(datas, list);
                    }
                    for (List<String> list : getLettersLower(SetColorSignalsActivity.this)) {
                        matchedData(datas, list);
                    }
                    for (List<String> list : getSymbols(SetColorSignalsActivity.this)) {
                        matchedData(datas, list);
                    }
                    // Set the result to OK and finish the activity
                    setResultOk(datas);
                    break;
                case R.id.img_close:
                    // Set the result to canceled and finish the activity
                    setResultCanceled();
                    // A canceled result carries no intent, so the edited selection is discarded.
                    break;
                // Partly selected becomes fully selected, and fully selected becomes cleared.
                // Numbers held by the other signals stay out of the set.
                case R.id.cons_all_numbers:
                    // Toggle all selectable numbers
                    addOrDelSignals(mAllNumbers);
                    allStateNumbers();
                    break;
                case R.id.cons_all_letters:
                    // Toggle all selectable letters
                    addOrDelSignals(mAllLetters);
                    allStateLetters();
                    break;
                case R.id.cons_all_letters_lower:
                    // Toggle all selectable lowercase letters
                    addOrDelSignals(mAllLettersLower);
                    allStateLettersLower();
                    break;
                case R.id.cons_all_symbols:
                    // Toggle all selectable symbols
                    addOrDelSignals(mAllSymbols);
                    allStateSymbols();
                    break;
            }
        }
    };
}
