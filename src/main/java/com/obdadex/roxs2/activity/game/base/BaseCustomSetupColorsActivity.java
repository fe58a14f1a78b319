/*
 * Adds colour-light selection to the custom setup: one row of eight lights always, and a second
 * indicator row of eight when the layout has ll_roxs2. Each light's position i maps to
 * ImageResolver.colorsByIndex[i], so getColors turns checked positions into a colour list and
 * setROXsView turns a list back into checked states. Saving and the next-page button are both
 * blocked while a required row has nothing checked. A confirmed save runs the base description
 * update and then hands the colours and the dialog info to the subclass's onPositiveButtonClick.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.ROXsView5;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import app.brightness.GameRegistry;
import app.icon.ImageResolver;
import app.collection.CollectionUtils;
import app.log.Logger3;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCustomSetupColorsActivity extends BaseCustomSetupActivity {

    private LinearLayout mLlRoxs;
    private LinearLayout mLlRoxs2;

    /**
     * Views kept in display order, so a list index equals the light's position and its colour
     * index.
     */
    private final List<ROXsView5> mRoxColor = new ArrayList<>(); // 颜色
    private final List<ROXsView5> mRoxColor2 = new ArrayList<>(); // 第二颜色

    // 第一排的灯查询第二排同位置的选中状态，反之亦然
    private final ROXsView5.ItemCheckListener mListener = this::isRox2ndChecked;
    private final ROXsView5.ItemCheckListener mListener2 = this::isRoxChecked;


    @Override
    public abstract int getLayoutResId();

    /**
     * Receives the first-row colours that were checked when save was pressed, and the info
     * returned by the dialog.
     */
    public abstract void onPositiveButtonClick(List<String> colors, PresetInfo presetInfo);



    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mLlRoxs = findViewById(R.id.ll_roxs);
        mLlRoxs2 = findViewById(R.id.ll_roxs2);

        addROXsView();
    }


    // 添加ROXs
    private void addROXsView() {

        // The position i maps each light to ImageResolver.images[i] and ImageResolver.colorsByIndex[i],
        // so both arrays need at least 8 entries.
        for (int i = 0; i < 8; i++) {
            ROXsView5 roXsView = new ROXsView5(this, null);
            roXsView.setImgWidth(42);
            roXsView.setImage(ImageResolver.images[i]);
            // Position 4 is always pre-checked; position 1 is also pre-checked for games where
            // GameRegistry.isVariantA is true or the id is 35.
            if (i == 4) {
                roXsView.setCbRoxsChecked(true);
            }
            if (i == 1 && (GameRegistry.isVariantA(mGame.getId()) || mGame.getId() == 35)) {
                roXsView.setCbRoxsChecked(true);
            }
            roXsView.setIndex(i);
            mRoxColor.add(roXsView);
            mLlRoxs.addView(roXsView);
        }

        // The second row and the cross-row listeners are set up only when the layout supplies
        // ll_roxs2.
        if (isIndicator()) { // 条件满足才会添加indicator灯
            for (int i = 0; i < 8; i++) {
                ROXsView5 roXsView = new ROXsView5(this, null);
                roXsView.setImgWidth(42);
                roXsView.setImage(ImageResolver.images[i]);
                // In the indicator row only position 1 is pre-checked, and only for game id 49.
                if (i == 1 && mGame.getId() == 49) {
                    roXsView.setCbRoxsChecked(true);
                }
                roXsView.setIndex(i);
                mRoxColor2.add(roXsView);
                mLlRoxs2.addView(roXsView);
            }

            // Listener
            for (ROXsView5 roXsView5 : mRoxColor) {
                // Each first-row view gets the listener that reads the second row at the same
                // position, and each second-row view the one that reads the first row.
                roXsView5.setRoXsView5Listener(mListener);
            }

            for (ROXsView5 roXsView5 : mRoxColor2) {
                roXsView5.setRoXsView5Listener(mListener2);
            }
        }
    }


    @Override
    public void savePresets() {

        // The colours are read now and captured in the dialog callback, so changes made on screen
        // while the dialog is open are not what gets saved.
        List<String> colors = getColors();
        List<String> colors2nd = getColors2nd();
        // Example: with an indicator row present, checking only first-row lights still shows the
        // select-colour message, because the second list is empty.
        if ((CollectionUtils.isEmpty(colors))
                || (isIndicator() && CollectionUtils.isEmpty(colors2nd))) {
            TopMessageHelper.show(getString(R.string.select_message_color));
        } else {
            popupSavePresetsDialog(colors);
        }
    }


    /**
     * 弹框 - 预设保存
     *
     */
    private void popupSavePresetsDialog(List<String> colors) {
        PresetInfo presetInfo = new PresetInfo(mPresetTitle, mPresetDescription, mPresetKey, mPresetUrl);
        SavePresetsDialog.SavePresetsBuilder builder = new SavePresetsDialog.SavePresetsBuilder(this);
        builder.bundle.putSerializable("preset_info", presetInfo);
        mSavePresetsDialog = (SavePresetsDialog) builder.build();
        // The positive button passes the colours captured in savePresets on to
        // savePresetsConfirmed.
        mSavePresetsDialog.setPositiveButton(info -> savePresetsConfirmed(colors, info));
        mSavePresetsDialog.setAddThumbListener(this::onChoosePresetThumb);
        mSavePresetsDialog.show(getSupportFragmentManager());

        Logger3.log("popupSavePresetsDialog() called with: colors = [" + colors + "]");
    }




    public static void onSavePresetsConfirmed(BaseCustomSetupColorsActivity baseCustomSetupColorsActivity, List list, PresetInfo presetInfo) {
        baseCustomSetupColorsActivity.savePresetsConfirmed(list, presetInfo);
    }

    public static boolean isRoxColorChecked(BaseCustomSetupColorsActivity baseCustomSetupColorsActivity, int i) {
        return baseCustomSetupColorsActivity.isRoxChecked(i);
    }


    public static boolean isRoxColor2ndChecked(BaseCustomSetupColorsActivity baseCustomSetupColorsActivity, int i) {
        return baseCustomSetupColorsActivity.isRox2ndChecked(i);
    }

    @Override
    public void onClick(View view) {
        // Only next-page is validated here; any other id goes straight to the base dispatch.
        if (view.getId() == R.id.btn_next_page) {
            List<String> colors = getColors();
            List<String> colors2nd = getColors2nd();
            if ((CollectionUtils.isEmpty(colors))
                    || (isIndicator() && CollectionUtils.isEmpty(colors2nd))) {
                TopMessageHelper.show(getString(R.string.select_message_color));
                return;
            }
        }

        super.onClick(view);
    }


    /**
     * 设置ROXs状态
     *
     * @param colors ROXs颜色
     */
    public void setROXsView(List<String> colors) {
        for (int i = 0; i < mRoxColor.size(); i++) {
            ROXsView5 roXsView = mRoxColor.get(i);
            String color = ImageResolver.colorsByIndex[i];
            // A light is checked when the list holds its table colour either lower-cased or
            // exactly as stored, so a table entry AbC matches abc or AbC but not ABC.
            roXsView.setCbRoxsChecked(colors.contains(color.toLowerCase()) || colors.contains(color));
        }
    }

    /**
     * 设置ROXs2状态
     *
     * @param colors ROXs颜色
     */
    public void setROXsView2nd(List<String> colors) {
        for (int i = 0; i < mRoxColor2.size(); i++) {
            ROXsView5 roXsView = mRoxColor2.get(i);
            String color = ImageResolver.colorsByIndex[i];
            roXsView.setCbRoxsChecked(colors.contains(color.toLowerCase()) || colors.contains(color));
        }
    }

    /**
     * 获取当前选中颜色列表
     *
     * @return List<String>
     */
    public List<String> getColors() {
        return getColorsByList(mRoxColor);
    }

    /**
     * 2nd指示灯的选中情况
     *
     * @return List<String>
     */
    public List<String> getColors2nd() {
        return getColorsByList(mRoxColor2);
    }

    // 条件满足才会添加indicator灯
    private boolean isIndicator() {
        // True only when the layout contains ll_roxs2 and initView has already run.
        return mLlRoxs2 != null;
    }

    private boolean isRoxChecked(int pos) {
        // Out-of-range positions read as unchecked, so a missing or shorter row never throws here.
        if (pos < 0 || pos >= mRoxColor.size()) {
            return false;
        }

        return mRoxColor.get(pos).getCbRoxsChecked();
    }

    // 指示灯
    private boolean isRox2ndChecked(int pos) {
        if (pos < 0 || pos >= mRoxColor2.size()) {
            return false;
        }

        return mRoxColor2.get(pos).getCbRoxsChecked();
    }


    /**
     * 获取状态列表
     *
     * @return 选中颜色列表
     */
    private List<String> getColorsByList(List<ROXsView5> viewList) {
        // Example: with positions 1 and 4 checked the result is [colorsByIndex[1],
        // colorsByIndex[4]] in position order; with nothing checked it is an empty list.
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < viewList.size(); i++) {
            boolean checked = viewList.get(i).getCbRoxsChecked();
            if (checked) {
                String color = ImageResolver.colorsByIndex[i];
                colors.add(color);
            }
        }
        return colors;
    }

    /**
     * Builds new lower-cased strings; the strings in the table itself stay unchanged.
     */
    public List<String> getColorsLowerCase() {
        List<String> colors = getColors();
        List<String> colorCopys = new ArrayList<>();
        for (String color : colors) {
            colorCopys.add(color.toLowerCase());
        }
        return colorCopys;
    }

    public List<String> getColors2ndLowerCase() {
        List<String> colors = getColors2nd();
        List<String> colorCopys = new ArrayList<>();
        for (String color : colors) {
            colorCopys.add(color.toLowerCase());
        }
        return colorCopys;
    }

    /**
     * Runs the base class's description update first, then the subclass hook with the captured
     * colours.
     */
    private void savePresetsConfirmed(List list, PresetInfo presetInfo) {
        super.onSavePresetsPositiveButtonClick(presetInfo);

        onPositiveButtonClick(list, presetInfo);
    }



}
