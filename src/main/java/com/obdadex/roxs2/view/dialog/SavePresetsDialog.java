/*
 * Lets the user enter a preset title and description and pick a thumbnail. An optional PresetInfo
 * under "preset_info" pre-fills the fields, and text watchers copy every edit back into that same
 * object. Tapping the thumbnail only calls AddThumbListener. The host then previews an image with
 * showChooseImg, keeps it with saveImgUrl, or reverts with resetChooseImg. Saving builds a fresh
 * PresetInfo from the two fields, passes it to OnPresetSaveListener, and then hides the keyboard
 * and closes the dialog.
 */
package com.obdadex.roxs2.view.dialog;

import app.util3.ViewUtils;
import app.views.ViewHelper;
import app.ui.CommonUtils;
import app.listener.TextChangedListener;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdadex.roxs2.model.preset.PresetInfo;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class SavePresetsDialog extends BaseCustomDialog {

    //region Properties

    private EditText mEtTitle;
    private EditText mEtDesc;
    private ImageView mImgThumb;
    private Button mBtnNegative;
    private Button mBtnPositive;
    /**
     * Must be set before the thumbnail is tapped, since clickAddThumbAction calls it without a
     * null check.
     */
    private AddThumbListener mAddThumbListener;

    private PresetInfo mPresetInfo;

    /**
     * The URL that resetChooseImg restores. It starts as the preset's img_url and is replaced by
     * each saveImgUrl call.
     */
    private String mLastImgUrl;
    /**
     * Makes the initial thumbnail load and the mLastImgUrl setup run once per instance. Later
     * bindViews calls refill only the text fields.
     */
    private boolean mShowed;

    //endregion

    //region Init

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_save_presets;
    }

    @Override
    public void bindViews(View view) {
        mEtTitle = view.findViewById(R.id.et_title);
        mEtDesc = view.findViewById(R.id.et_desc);
        mImgThumb = view.findViewById(R.id.img_thumb);
        mBtnNegative = view.findViewById(R.id.btn_negative);
        mBtnPositive = view.findViewById(R.id.btn_positive);

        if(mPresetInfo != null){
            String title = mPresetInfo.title;
            String desc = mPresetInfo.description;
            String imgKey = mPresetInfo.img_key;
            String imgUrl = mPresetInfo.img_url;
            if (!TextUtils.isEmpty(title)) {
                mEtTitle.setText(title);
                // Puts the cursor after the pre-filled title so typing appends to it.
                mEtTitle.setSelection(mEtTitle.length());
            }
            if (!TextUtils.isEmpty(desc)) {
                mEtDesc.setText(desc);
            }
            if (!mShowed) {
                mShowed = true;
                mLastImgUrl = imgUrl;
                CommonUtils.loadImageNoError(getContext(), imgUrl, mImgThumb);
            }
        }
    }

    @Override
    public void setViews() {

        mImgThumb.setOnClickListener(v -> clickAddThumbAction(v));

        mBtnPositive.setOnClickListener(v -> clickSaveAction(v));

        mBtnNegative.setOnClickListener(v -> clickCancelAction(v));

        // Sets the window dim amount to zero, so the content behind the dialog is not darkened.
        setWindow();

        // Posted to the title field 100 ms later, so the keyboard request runs after setViews has
        // returned.
        mEtTitle.postDelayed(() -> showKeyboardAction(), 100);

        mEtTitle.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Edits go straight into the passed preset, so its title and description reflect
                // the fields even if the user cancels.
                if (mPresetInfo != null) {
                    mPresetInfo.title = s.toString();
                }
            }
        });

        mEtDesc.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mPresetInfo != null) {
                    mPresetInfo.description = s.toString();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPresetInfo = (PresetInfo) bundle.getSerializable("preset_info");
        }
    }

    //endregion

    //region Public methods

    public void setAddThumbListener(AddThumbListener addThumbListener) {
        mAddThumbListener = addThumbListener;
    }

    public void showChooseImg(String imgUrl){
        CommonUtils.loadImageNoError(getContext(), imgUrl, mImgThumb);
    }

    public void resetChooseImg(){
        CommonUtils.loadImageNoError(getContext(), mLastImgUrl, mImgThumb);
    }

    public void saveImgUrl(String url){
        mLastImgUrl = url;
    }

    /**
     * Required before saving, because clickSaveAction calls it unconditionally.
     */
    public void setPositiveButton(OnPresetSaveListener onPresetSaveListener){
        mPositiveListener = onPresetSaveListener;
    }

    //endregion

    //region Private methods

    private void clickAddThumbAction(View v) {
        mAddThumbListener.onAddThumb();
    }

    private OnPresetSaveListener mPositiveListener;
    /**
     * An empty title shows a hint and keeps the dialog open; for example, title "" with desc "x"
     * saves nothing. Otherwise the listener gets a new PresetInfo built only from the name and
     * description, so the passed preset's image fields are not carried into it.
     */
    public void clickSaveAction(View v) {
        String presetName = ViewHelper.getText(mEtTitle);
        String desc = ViewHelper.getText(mEtDesc);
        if (TextUtils.isEmpty(presetName)) {
            TopMessageHelper.show(getString(R.string.save_presets_input_tips));
        } else {
            PresetInfo presetInfo = new PresetInfo(presetName, desc);
            mPositiveListener.onSave(presetInfo);
            dismissDialog();
        }
    }

    public void clickCancelAction(View v) {
        dismissDialog();
    }

    private void showKeyboardAction() {
        View view = mEtTitle;
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even though the user has not tapped the field.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void setWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }
    /**
     * The keyboard is hidden for both fields before dismissing, so it does not stay open over the
     * screen underneath.
     */
    private void dismissDialog() {
        ViewUtils.hideKeyboard(mEtTitle);
        ViewUtils.hideKeyboard(mEtDesc);
        dismissAllowingStateLoss();
    }

    //endregion

    //region Standard builder

    public interface AddThumbListener{

        void onAddThumb();

    }

    public interface OnPresetSaveListener{

        void onSave(PresetInfo presetInfo);

    }

    /**
     * Callers put "preset_info" into bundle before build; createDialog attaches it as the
     * arguments read in onCreate.
     */
    public static final class SavePresetsBuilder extends BaseEasyDialog.Builder<SavePresetsBuilder> {

        public final Bundle bundle = new Bundle();

        public SavePresetsBuilder(Context context) {
            super(context);
        }

        @Override
        public EasyDialog createDialog() {
            SavePresetsDialog savePresetDialog = new SavePresetsDialog();
            savePresetDialog.setArguments(bundle);
            return savePresetDialog;
        }

    }

    //endregion
}
