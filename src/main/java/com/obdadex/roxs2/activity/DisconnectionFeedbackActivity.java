/*
 * Form that collects a user's description of Bluetooth disconnections and posts it to
 * ApiUrls.DISCONNECTION_FEEDBACK. The launcher passes a type through the "type" extra, and
 * initData stores it in mType. Listeners on the radio groups and the barrier text re-check
 * sendButtonEnable, so the Send button only enables once the required answers are present. send
 * maps the checked radio ids and seek bar positions to numbers or text and converts yards to
 * metres. On success it closes the screen.
 */
package com.obdadex.roxs2.activity;

import app.seekbar.OnSeekBarChangeListenerCompat;
import app.listener.TextChangedListener;
import app.listener.ViewClickListener;

import com.lzy.okgo.model.Response;

import app.views.ViewHelper;

import app.callback.StringResponseCallback;

import app.api.ApiUrls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.allen.library.SuperButton;
import com.lzy.okgo.request.PostRequest;

public class DisconnectionFeedbackActivity extends BaseContentActivity {

    private RadioGroup mRgFrequency;
    private SeekBar mSeekBarHowFar;
    private TextView mTvSeekValueHowFar;
    private RadioGroup mRgUnit;
    private RadioGroup mRgUse;
    private RadioGroup mRgBarrier;
    private EditText mEtBarrier;
    private SeekBar mSeekBarOtherBle;
    private TextView mTvSeekValueOtherBle;
    private RadioGroup mRgInterference;
    private SuperButton mBtnSend;

    /**
     * Read from the "type" extra, and 0 if the extra is missing. It is sent unchanged as the
     * "type" parameter.
     */
    private int mType;

    public static final int TYPE_DIAGNOSIS = 1;
    public static final int TYPE_GAME = 2;

    /**
     * Callers pass TYPE_DIAGNOSIS or TYPE_GAME, which later becomes the "type" field of the
     * request.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, DisconnectionFeedbackActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "Disconnection Feedback";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_disconnection_feedback;
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {
            mType = getIntent().getIntExtra("type", 0);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mRgFrequency = findViewById(R.id.rg_frequency);
        mSeekBarHowFar = findViewById(R.id.seek_bar_how_far);
        mTvSeekValueHowFar = findViewById(R.id.tv_seek_value_how_far);
        mRgUnit = findViewById(R.id.rg_unit);
        mRgUse = findViewById(R.id.rg_use);
        mRgBarrier = findViewById(R.id.rg_barrier);
        mEtBarrier = findViewById(R.id.et_barrier);
        mSeekBarOtherBle = findViewById(R.id.seek_bar_other_ble);
        mTvSeekValueOtherBle = findViewById(R.id.tv_seek_value_other_ble);
        mRgInterference = findViewById(R.id.rg_interference);
        mBtnSend = findViewById(R.id.btn_send);

        addBackListener(findViewById(R.id.img_back));
    }

    @Override
    public void setListener() {
        super.setListener();

        // Each seek bar mirrors its current progress into its label as the thumb moves.
        mSeekBarHowFar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvSeekValueHowFar.setText(String.valueOf(progress));
            }
        });

        mSeekBarOtherBle.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvSeekValueOtherBle.setText(String.valueOf(progress));
            }
        });

        // Only frequency, unit and barrier trigger a re-check, because only they decide whether
        // Send is enabled; use and interference are optional.
        mRgFrequency.setOnCheckedChangeListener((group, checkedId) -> sendButtonEnable());
        mRgUnit.setOnCheckedChangeListener((group, checkedId) -> sendButtonEnable());
        mRgBarrier.setOnCheckedChangeListener((group, checkedId) -> sendButtonEnable());
        // Typing in the barrier field matters only when the second barrier option is checked.
        mEtBarrier.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                sendButtonEnable();
            }
        });

        mBtnSend.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and -1 falls through every
        // mapping below to its default.
        int frequency = mRgFrequency.getCheckedRadioButtonId();
        int unit = mRgUnit.getCheckedRadioButtonId();
        int use = mRgUse.getCheckedRadioButtonId();
        int barrier = mRgBarrier.getCheckedRadioButtonId();
        int interference = mRgInterference.getCheckedRadioButtonId();

        // Maps the checked button to 1–3, for example rb_frequency_02 gives 2; no match leaves 0.
        int frequencyValue = 0;
        if (frequency == R.id.rb_frequency_01) {
            frequencyValue = 1;
        } else if (frequency == R.id.rb_frequency_02) {
            frequencyValue = 2;
        } else if (frequency == R.id.rb_frequency_03) {
            frequencyValue = 3;
        }

        // Raw seek bar progress. With the yards unit, a progress of 50 becomes 0.9144 × 50 = 45.72
        // metres; otherwise the value is sent as is.
        double howFar = mSeekBarHowFar.getProgress();
        // yards to metres
        if (unit == R.id.rb_unit_02) {
            howFar = 0.9144 * howFar;
        }

        int useSiteValue = 0;
        if (use == R.id.rb_use_01) {
            useSiteValue = 1;
        } else if (use == R.id.rb_use_02) {
            useSiteValue = 2;
        }

        // The free-text barrier is sent only for the second barrier option; the first option or no
        // choice sends "".
        String barrierValue = "";
        if (barrier == R.id.rb_barrier_02) {
            barrierValue = ViewHelper.getText(mEtBarrier);
        }

        int otherBleDevices = mSeekBarOtherBle.getProgress();

        // Only the first interference option gives 1, and every other state gives 0.
        int interferenceValue = 0;
        if (interference == R.id.rb_interference_01) {
            interferenceValue = 1;
        }

        PostRequest<String> request =
                new PostRequest<String>(ApiUrls.DISCONNECTION_FEEDBACK)
                        .params("type", mType)
                        .params("frequency", frequencyValue)
                        .params("distance", howFar)
                        .params("used_site", useSiteValue)
                        .params("barrier", barrierValue)
                        .params("other_bluetooth_devices", otherBleDevices)
                        .params("environmental_disturbance", interferenceValue);

        // On a successful response the screen is closed with back().
        request.execute(new StringResponseCallback<String>(0) {

            @Override
            public void onSuccess(Response<String> response) {
                back();
            }
        });
    }

    /**
     * Send is enabled only when frequency and unit are both checked and either barrier option 01
     * is chosen, or option 02 is chosen with non-empty text. For example, option 02 with an empty
     * field leaves it disabled.
     */
    private void sendButtonEnable() {
        int frequency = mRgFrequency.getCheckedRadioButtonId();
        int unit = mRgUnit.getCheckedRadioButtonId();
        int barrier = mRgBarrier.getCheckedRadioButtonId();

        boolean isEnable = false;
        if (frequency != -1 && unit != -1) {
            if (barrier == R.id.rb_barrier_02) {
                String barrierText = ViewHelper.getText(mEtBarrier);
                if (!TextUtils.isEmpty(barrierText)) {
                    isEnable = true;
                }
            }
            if (barrier == R.id.rb_barrier_01) {
                isEnable = true;
            }
            mBtnSend.setEnabled(isEnable);
        } else {
            mBtnSend.setEnabled(false);
        }
    }
}
