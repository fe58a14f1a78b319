/*
 * Second registration step: it collects full name, country and birth year for the RegisterInfo
 * passed in the arguments, then hands that object to PersonalTagsFragment. initData reads the info
 * and the country list from user/country.json, and initView prefills email and name from the info.
 * One click listener routes the birth year, country and confirm views. Picker results come back
 * through applyCountryText and applyBirthTime, which write into the text views that doConfirm
 * later reads.
 */
package com.obdadex.roxs2.fragment.user;

import app.listener.ViewClickListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.color.ColorResolver;
import app.json.JsonParser;
import app.views.ViewHelper;
import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.user.RegisterInfo;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.blankj.utilcode.util.ResourceUtils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;

import java.util.Date;
import java.util.List;

import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.WheelCalendar;

public class CompletePersonalFragment extends BasePopFragment {

    private ImageView mImgBack;
    private TextView mTvTitle;
    private TextView mTvEmail;
    private EditText mEtName;
    private TextView mTvCountry;
    private TextView mTvBirthdate;

    private Button mBtnConfirm;

    /**
     * Set from the register_info argument in initData. initView dereferences it, so that argument
     * must be present and non-null.
     */
    private RegisterInfo mInfo;

    /**
     * Milliseconds of the last birth time picked; 0 means nothing has been picked yet. It lets the
     * picker reopen at the previous choice.
     */
    private long mSelectedTime;
    /**
     * Country names parsed from the asset; this is the list the wheel picker shows.
     */
    private List<String> mCountryData;


    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void initData() {
        // Without arguments mInfo stays null, and initView then throws on mInfo.email.
        if (getArguments() != null) {
            mInfo = (RegisterInfo) getArguments().getSerializable("register_info");
        }

        mCountryData = JsonParser.parseList(String.class, ResourceUtils.readAssets2String("user/country.json"));
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mImgBack = view.findViewById(R.id.img_back);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvEmail = view.findViewById(R.id.tv_email);
        mEtName = view.findViewById(R.id.et_name);
        mTvCountry = view.findViewById(R.id.tv_choose_country);
        mTvBirthdate = view.findViewById(R.id.tv_choose_birthdate);
        mBtnConfirm = view.findViewById(R.id.btn_confirm);

        mTvEmail.setText(mInfo.email);
        mEtName.setText(mInfo.name);
    }

    @Override
    public void setListener() {
        super.setListener();

        super.addBackListener(mImgBack);

        mTvBirthdate.setOnClickListener(mClickListener);
        mBtnConfirm.setOnClickListener(mClickListener);
        mTvCountry.setOnClickListener(mClickListener);
    }

    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    doConfirm();
                    break;
                case R.id.tv_choose_birthdate:
                    chooseBirth();
                    break;
                case R.id.tv_choose_country:
                    chooseCountry();
                    break;
            }
        }
    };

    /**
     * Handles the confirm button: validates inputs and navigates.
     */
    private void doConfirm() {
        // The values are read back from the views, so country and birth year are whatever the
        // pickers wrote there. Checks run name, then country, then birth year, and stop at the
        // first empty one with its hint. For example, a filled name with an empty country shows
        // the country hint and leaves mInfo unchanged.
        String name = ViewHelper.getText(mEtName);
        String birthdate = ViewHelper.getText(mTvBirthdate);
        String country = ViewHelper.getText(mTvCountry);

        if (TextUtils.isEmpty(name)) {
            TopMessageHelper.show(getString(R.string.account_setup_full_name_hint));
            return;
        }

        if (TextUtils.isEmpty(country)) {
            TopMessageHelper.show(getString(R.string.register_personal_select_country_hint));
            return;
        }

        if (TextUtils.isEmpty(birthdate)) {
            TopMessageHelper.show(getString(R.string.register_personal_select_birthdate_hint));
            return;
        }

        // mInfo is updated in place, and the same object is passed on to the next step.
        mInfo.setNameBirthCountry(name, birthdate, country);

        PersonalTagsFragment fragment = PersonalTagsFragment.newInstance(mInfo);
        start(fragment);
    }

    /**
     * Shows a country picker (wheel) with the current country pre-selected.
     */
    private void chooseCountry() {
        String text = ViewHelper.getText(mTvCountry);
        // The current text is passed so the wheel opens on the country already chosen. Its
        // selection returns through applyCountryText.
        WheelPickerDialog picker = new WheelPickerDialog(_mActivity, mCountryData, text);
        picker.listener = this::applyCountryText;
        picker.show();
    }

    /**
     * Opens the birth date picker (year selector) with the current value.
     */
    private void chooseBirth() {
        // With no prior pick, a fixed default start time is used so the wheel has an initial
        // position.
        if (mSelectedTime == 0) {
            mSelectedTime = 631159200000L;
        }

        PickerConfig builder = new PickerConfig();
        Type type = Type.YEAR;
        builder.type = type;
        builder.minCalendar = new WheelCalendar(-946764000L);
        // mSelectedTime is in milliseconds, since it comes from the picker callback and is
        // formatted as a Date. It is divided by 1000 before being given to WheelCalendar, matching
        // the scale of the literal used for minCalendar.
        builder.currentCalendar = new WheelCalendar(mSelectedTime / 1000);
        builder.themeColor = ColorResolver.resolve(_mActivity, R.color.text_theme);
        builder.toolbarTextColor = ColorResolver.resolve(_mActivity, R.color.normal_text_color);
        builder.wheelSelectedColor = ColorResolver.resolve(_mActivity, R.color.text_theme);
        builder.wheelNormalColor = ColorResolver.resolve(_mActivity, R.color.normal_text_color);
        builder.lineColor = ColorResolver.resolve(_mActivity, R.color.window_background);
        builder.cancelText = getString(R.string.cancel);
        builder.sureText = getString(R.string.enter);
        //Unit labels set empty
        builder.titleText = "";
        builder.monthUnit = "";
        builder.yearUnit = "";
        builder.textSize = 20;
        builder.callback = this::applyBirthTime;
        // Type.YEAR limits the picker to a year wheel. The chosen time comes back in milliseconds
        // to applyBirthTime under the "year" tag in the child fragment manager.
        TimePickerDialog timePickerDialog = TimePickerDialog.newIntance(builder);
        timePickerDialog.show(getChildFragmentManager(), "year");
    }

    private void applyCountryText(String item) {
        mTvCountry.setText(item);
    }

    private void applyBirthTime(TimePickerDialog dialog, long millseconds) {
        this.mSelectedTime = millseconds;
        // Only the year is shown, so any instant in 1995 displays as 1995. The full millisecond
        // value stays in mSelectedTime.
        String text = TimeFormats.formatDate(new Date(millseconds), "yyyy");

        mTvBirthdate.setText(text);
    }

    /**
     * Factory for creating this fragment with arguments.
     *
     * @param info registration info
     * @return new fragment instance
     */
    public static CompletePersonalFragment newInstance(RegisterInfo info) {
        // The info is stored as a Serializable under register_info, the key initData reads back.
        Bundle args = new Bundle();
        args.putSerializable("register_info", info);

        CompletePersonalFragment fragment = new CompletePersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Create Account \u2013 Personal";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_complete_personal;
    }

    /** Entry points of CallbackRouter and ListenerHub: the country and birth year pickers. */
    public static void setCountryText(CompletePersonalFragment fragment, String item) {
        fragment.applyCountryText(item);
    }

    public static void setBirthTime(CompletePersonalFragment fragment, TimePickerDialog dialog, long millseconds) {
        // Forwards to applyBirthTime with the same effect as the picker's own callback.
        fragment.applyBirthTime(dialog, millseconds);
    }
}
