/*
 * Shows device, OS, app and server details. It binds six switches and an OTA packet-interval field
 * to preferences through PrefsHolder, and offers a delete-account request. initView finds the
 * views that setListener and doAction both need, doAction fills in the info rows and restores
 * saved values, and unRegister saves the packet interval when the screen is torn down. Each switch
 * writes its checked state to its own key as soon as it changes. The delete button validates the
 * typed email before posting it, and DeleteAccountCallback shows the result.
 */
package com.obdadex.roxs2.fragment.dev;

import app.api.ApiUrls;

import app.prefs.PrefsHolder;
import app.views.ViewHelper;

import app.util.AppHelper;
import app.util3.AppInfo;
import app.util3.Singleton;
import app.util.EmailValidator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

/**
 * "开发者模式"Fragment
 *
 */

public class DevModeFragment extends BasePopFragment {

    /**
     * Info rows; doAction appends its values after any text these views already hold.
     */
    private TextView mTvDeviceInfo;
    private TextView mTvSystemInfo;
    private TextView mTvAppVersion;
    private TextView mTvBuildType;
    private TextView mTvBuildTime;
    private TextView mTvServer;
    private TextView mTvAppFlavor;

    /**
     * Shows the OTA packet interval as text: doAction loads it with a default of 10, and
     * unRegister parses it back.
     */
    private EditText mEtOtaPacketInterval;
    /**
     * Each of these switches mirrors one boolean preference key.
     */
    private Switch mSwitchOtaRadicalness;
    private Switch mSwitchEnableDebugParams;
    private Switch mSwitchRoxsMoreInfo;
    private Switch mSwitchForceUpdateToStableFw;
    private Switch mSwitchForceOtaFailure;
    private Switch mSwitchShowNetworkRequest;

    private RelativeLayout mRlDeleteAccount;
    /**
     * Email to send for account deletion; it must pass EmailValidator before any request goes out.
     */
    private EditText mEtDeleteAccount;
    private Button mBtnDeleteAccountConfirm;

    /**
     * Arguments are set but empty; the fragment reads all its state from preferences and the
     * views.
     */
    public static DevModeFragment newInstance() {
        Bundle args = new Bundle();
        DevModeFragment fragment = new DevModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dev_mode;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mTvDeviceInfo = view.findViewById(R.id.tv_device_info);
        mTvSystemInfo = view.findViewById(R.id.tv_system_info);
        mTvAppVersion = view.findViewById(R.id.tv_app_version);
        mTvBuildType = view.findViewById(R.id.tv_build_type);
        mTvBuildTime = view.findViewById(R.id.tv_build_time);
        mTvServer = view.findViewById(R.id.tv_server);
        mTvAppFlavor = view.findViewById(R.id.tv_app_flavor);
        mEtOtaPacketInterval = view.findViewById(R.id.et_ota_packet_interval);
        mSwitchOtaRadicalness = view.findViewById(R.id.switch_ota_radicalness);
        mSwitchEnableDebugParams = view.findViewById(R.id.switch_enable_debug_params);
        mSwitchRoxsMoreInfo = view.findViewById(R.id.switch_roxs_more_info);
        mSwitchForceUpdateToStableFw = view.findViewById(R.id.switch_force_update_to_stable_fw);
        mSwitchForceOtaFailure = view.findViewById(R.id.switch_force_ota_failure);
        mSwitchShowNetworkRequest = view.findViewById(R.id.switch_show_network_request);
        mRlDeleteAccount = view.findViewById(R.id.rl_delete_account);
        mEtDeleteAccount = view.findViewById(R.id.et_delete_account);
        mBtnDeleteAccountConfirm = view.findViewById(R.id.btn_delete_account_confirm);
    }

    @Override
    public void setListener() {
        // Two switches write their key inline, and the other four go through named methods that
        // the static bridges below also call.
        mSwitchOtaRadicalness.setOnCheckedChangeListener((buttonView, isChecked) -> saveOtaRadicalness(buttonView, isChecked));
        mSwitchEnableDebugParams.setOnCheckedChangeListener((buttonView, isChecked) -> saveEnableDebugParams(buttonView, isChecked));
        mSwitchRoxsMoreInfo.setOnCheckedChangeListener((buttonView, isChecked) -> PrefsHolder.get("").putBoolean("view_roxs_more_info", DevModeFragment.this.mSwitchRoxsMoreInfo.isChecked()));
        mSwitchForceUpdateToStableFw.setOnCheckedChangeListener((buttonView, isChecked) -> saveForceUpdateToStableFw(buttonView, isChecked));
        mSwitchForceOtaFailure.setOnCheckedChangeListener((buttonView, isChecked) -> PrefsHolder.get("").putBoolean("force_ota_failure", DevModeFragment.this.mSwitchForceOtaFailure.isChecked()));
        mSwitchShowNetworkRequest.setOnCheckedChangeListener((buttonView, isChecked) -> saveShowNetworkRequest(buttonView, isChecked));
        mBtnDeleteAccountConfirm.setOnClickListener(view -> onDeleteAccountClick(view));
    }

    /**
     * The isChecked argument is not used; the stored value always comes from the switch itself, as
     * in the three save methods below.
     */
    public void saveOtaRadicalness(CompoundButton buttonView, boolean isChecked) {
        PrefsHolder.get("").putBoolean("ota_radicalness", mSwitchOtaRadicalness.isChecked());
    }

    public void saveEnableDebugParams(CompoundButton buttonView, boolean isChecked) {
        PrefsHolder.get("").putBoolean("switch_enable_debug_params", mSwitchEnableDebugParams.isChecked());
    }

    private void saveForceUpdateToStableFw(CompoundButton buttonView, boolean isChecked) {
        PrefsHolder.get("").putBoolean("force_update_to_stable_fw", mSwitchForceUpdateToStableFw.isChecked());
    }

    public void saveShowNetworkRequest(CompoundButton buttonView, boolean isChecked) {
        PrefsHolder.get("").putBoolean("show_network_request", mSwitchShowNetworkRequest.isChecked());
    }

    /**
     * The clicked view is ignored; the email comes from mEtDeleteAccount.
     */
    public void onDeleteAccountClick(View view) {
        deleteAccount();
    }

    // Bridges of the toggle and click routers (app.listeners) to the handlers above.
    public static void handleOtaRadicalnessToggle(DevModeFragment fragment, CompoundButton buttonView, boolean isChecked) {
        fragment.saveOtaRadicalness(buttonView, isChecked);
    }

    /**
     * Static so a caller holding only the fragment reference can reach the handler; each bridge
     * just forwards.
     */
    public static void handleDebugParamsToggle(DevModeFragment fragment, CompoundButton buttonView, boolean isChecked) {
        fragment.saveEnableDebugParams(buttonView, isChecked);
    }

    public static void handleForceUpdateToggle(DevModeFragment fragment, CompoundButton buttonView, boolean isChecked) {
        fragment.saveForceUpdateToStableFw(buttonView, isChecked);
    }

    public static void handleShowNetworkToggle(DevModeFragment fragment, CompoundButton buttonView, boolean isChecked) {
        fragment.saveShowNetworkRequest(buttonView, isChecked);
    }

    public static void handleDeleteAccountClick(DevModeFragment fragment, View view) {
        fragment.onDeleteAccountClick(view);
    }

    /**
     * Runs after initView, since it writes into the views found there.
     */
    @Override
    public void doAction() {
        Singleton.getInstance();
        String brand = Build.BRAND;
        String model = Build.MODEL;

        // Shows brand and model separated by a single space.
        mTvDeviceInfo.append(brand + " " + model);

        String androidVersion = Build.VERSION.RELEASE;
        mTvSystemInfo.append(androidVersion);

        // The version name is what gets displayed.
        String appVersionName = AppInfo.getVersionName(_mActivity);
        Context context = _mActivity;
        try {
            String packageName = context.getPackageName();
            int appVersionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTvAppVersion.append(appVersionName);

        // Build type, build time and flavor are fixed strings, not read from the running build.
        mTvBuildType.append("release");
        mTvBuildTime.append("2025-07-25 17:04:28");
        mTvAppFlavor.append("google_play");

        String baseUrl = ApiUrls.baseUrl;
        mTvServer.append(baseUrl);

        // All six flags default to false when never saved.
        boolean otaRadicalness = PrefsHolder.get("").prefs.getBoolean("ota_radicalness", false);
        boolean enableDebugParams = PrefsHolder.get("").prefs.getBoolean("switch_enable_debug_params", false);
        boolean roxsMoreInfo = PrefsHolder.get("").prefs.getBoolean("view_roxs_more_info", false);
        boolean forceUpdateToStableFw = PrefsHolder.get("").prefs.getBoolean("force_update_to_stable_fw", false);
        boolean forceOtaFailure = PrefsHolder.get("").prefs.getBoolean("force_ota_failure", false);
        boolean showNetworkRequest = PrefsHolder.get("").prefs.getBoolean("show_network_request", false);
        // setChecked fires a change listener only when the state actually changes, so if
        // setListener has already run, a restored value is written back under its own key
        // unchanged.
        mSwitchOtaRadicalness.setChecked(otaRadicalness);
        mSwitchEnableDebugParams.setChecked(enableDebugParams);
        mSwitchRoxsMoreInfo.setChecked(roxsMoreInfo);
        mSwitchForceUpdateToStableFw.setChecked(forceUpdateToStableFw);
        mSwitchForceOtaFailure.setChecked(forceOtaFailure);
        mSwitchShowNetworkRequest.setChecked(showNetworkRequest);

        // Defaults to 10 when no interval has been saved.
        int savedOtaPacketInterval = PrefsHolder.get("").prefs.getInt("ota_packet_interval", 10);
        mEtOtaPacketInterval.setText(String.valueOf(savedOtaPacketInterval));
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Runs after the base teardown, reading whatever the user left in the field.
        String s = ViewHelper.getText(mEtOtaPacketInterval);
        try {
            // Any text that parses as an int is stored, including zero or negative values. For
            // example "25" stores 25, while "", "abc" or a number outside int range throws and
            // leaves the old value.
            int interval = Integer.parseInt(s);
            PrefsHolder.get("").putInt(interval, "ota_packet_interval");
        } catch (NumberFormatException e) {
            // Keep the saved interval when the field is empty or not a number
        }
    }

    @Override
    public String getPageName() {
        return "Debug";
    }

    private void deleteAccount() {
        String email = ViewHelper.getText(mEtDeleteAccount);

        // An invalid email shows a toast and returns without sending a request.
        if (!EmailValidator.isValidEmail(email)) {
            // The shared toast is created once with the application context; later messages reuse
            // it by changing its text.
            if (AppHelper.toast == null) {
                AppHelper.toast = Toast.makeText(App.instance, "请输入正确的邮箱. ", Toast.LENGTH_SHORT);
            }
            AppHelper.toast.setText("请输入正确的邮箱. ");
            AppHelper.toast.show();
            return;
        }

        // Tagged with this fragment. The email is the only parameter, and DeleteAccountCallback
        // handles only the success response.
        PostRequest<String> request = OkGo.<String>post(ApiUrls.deleteAccountUrl).tag(this);
        request.params("email", email);
        request.execute(new DeleteAccountCallback());
    }

}
