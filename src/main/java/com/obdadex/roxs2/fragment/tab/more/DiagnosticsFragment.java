/*
 * Diagnostics menu that opens test and tool screens and lets the user switch the app language. The
 * visible ListView holds five labelled rows whose clicks go through ActionClickListener. A
 * three-column RecyclerView with three more labels is built but hidden in initView. The static
 * invoke helpers expose the private actions through an explicit instance. A language choice is
 * saved under the language key, applied to the activity's and application's resources and to the
 * Accept-Language header, and then the app restarts from SplashActivity. attachBaseContext and
 * changeAppLanguage later reapply the saved value.
 */
package com.obdadex.roxs2.fragment.tab.more;

import app.listeners.MultiEventRouter;
import app.listeners2.ActionClickListener;
import app.listeners2.TokenRemoveLongClickListener;

import app.prefs.PrefsHolder;

import app.color.ColorResolver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.DisconnectionFeedbackActivity;
import com.obdadex.roxs2.activity.SplashActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.fragment.dev.DeviceFoundedFragment;
import com.obdadex.roxs2.fragment.dev.SoundTestFragment;
import com.obdadex.roxs2.fragment.dev.StarnetTestFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.DiagnosisFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.FindLegacyRoxsFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.MasterLimitationFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.NetworkDiagnosticsFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.SubnetIdFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.HttpHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.adapter.GroupViewHolder;
import app.adapter.FragmentHolder;

public class DiagnosticsFragment extends BasePopFragment {

    private ListView mLvDevTool;
    private BaseQuickAdapter<String, BaseViewHolder> mRvAdapter;
    private List<String> mRvData;
    private RecyclerView mRvTools;
    private ImageButton mImgbBack;

    private void apiTest() {
        start(NetworkDiagnosticsFragment.newInstance(), 1);
    }

    /**
     * Like the other invoke helpers, this gives outside code access to a private action through
     * the fragment passed in.
     */
    public static void invokeApiTest(DiagnosticsFragment fragment) {
        fragment.apiTest();
    }

    public static void invokeDiagnostics(DiagnosticsFragment fragment) {
        fragment.diagnostics();
    }

    private void findLegacyRoxs() {
        start(FindLegacyRoxsFragment.newInstance(), 1);
    }

    public static void invokeFindLegacyRoxs(DiagnosticsFragment fragment) {
        fragment.findLegacyRoxs();
    }

    public static void invokeMasterLimitation(DiagnosticsFragment fragment) {
        fragment.masterLimitation();
    }

    public static void invokeDisconnectionFeedback(DiagnosticsFragment fragment) {
        fragment.disconnectionFeedback();
    }

    public static void invokeStarnetTest(DiagnosticsFragment fragment) {
        fragment.starnetTest();
    }


    public static void invokeSubnetTool(DiagnosticsFragment fragment) {
        fragment.subnetTool();
    }

    private void initLv() {
        // Rows are identified by position, which ActionClickListener receives, so reordering this
        // array changes which position each label has.
        String[] strArr = {
                getString(R.string.star_net_test),
                getString(R.string.android_change_language),
                getString(R.string.api_test),
                getString(R.string.subnet_id_tool),
                getString(R.string.diagnostics),
        };


        ToolsAdapter adapter = new ToolsAdapter(this, Arrays.asList(strArr));

        mLvDevTool.setAdapter(adapter);

    }

    /** The tool rows; ActionClickListener (kind 0) opens the tool of the clicked row. */
    public static final class ToolsAdapter extends FragmentHolder<String> {
        /**
         * The owning fragment, whose activity is used to resolve the row colour.
         */
        public final DiagnosticsFragment this$0;

        public ToolsAdapter(DiagnosticsFragment fragment, List<String> data) {
            super(R.layout.include_dev_tools_item, fragment._mActivity, data);
            this$0 = fragment;
        }

        @Override
        public void convert(GroupViewHolder holder, String item, int position) {
            holder.setText(R.id.tv_name, item);

            // The colour is set on every bind because ListView reuses row views.
            int defaultTextColor = ColorResolver.getColor(this$0._mActivity, R.color.diagnostics_default_text);
            TextView vTools = (TextView) holder.getView(R.id.tv_name);
            vTools.setTextColor(defaultTextColor);

            // A new listener is made on each bind with the current position, so a reused view
            // points at its new row.
            holder.setOnClickListener(R.id.tv_name, new ActionClickListener(this, position, 0));

            holder.getView(R.id.tv_name).setOnLongClickListener(new TokenRemoveLongClickListener(position));
        }
    }

    public static void invokeSwitchLanguage(DiagnosticsFragment fragment) {
        fragment.switchLanguage();
    }

    /**
     * onItemClick matches these labels by exact text, so a change here needs the same change
     * there.
     */
    private void initRv() {
        mRvData = new ArrayList<>();
        mRvData.add("声音测试");
        mRvData.add("扫描设备");
        mRvData.add("切换语言");
        mRvAdapter = new DiagnosticsListAdapter(android.R.layout.simple_list_item_1, mRvData);
        mRvTools.setLayoutManager(new GridLayoutManager(_mActivity, 3));
        mRvTools.setAdapter(mRvAdapter);
        mRvAdapter.setOnItemClickListener(new MultiEventRouter(23, this));
    }

    /**
     * Looks up the label at the clicked position and dispatches on its text. The first label opens
     * soundTest, the second deviceFounded and the third switchLanguage. A label with no matching
     * case does nothing.
     */
    public static void onItemClick(DiagnosticsFragment diagnosticsFragment, BaseQuickAdapter adapter, View view, int position) {
        String item = diagnosticsFragment.mRvData.get(position);
        switch (item) {
            case "声音测试":
                diagnosticsFragment.soundTest();
                break;
            case "扫描设备":
                diagnosticsFragment.deviceFounded();
                break;
            case "切换语言":
                diagnosticsFragment.switchLanguage();
                break;
        }
    }

    private void disconnectionFeedback() {
        DisconnectionFeedbackActivity.start(_mActivity, 1);
    }

    private void masterLimitation() {
        start(MasterLimitationFragment.newInstance(), 1);
    }

    public static DiagnosticsFragment newInstance() {
        return new DiagnosticsFragment();
    }

    private void diagnostics() {
        start(DiagnosisFragment.newInstance(), 1);
    }

    private void soundTest() {
        start(SoundTestFragment.newInstance(), 1);
    }

    private void starnetTest() {
        start(StarnetTestFragment.newInstance(), 1);
    }

    private void subnetTool() {
        start(SubnetIdFragment.newInstance(), 1);
    }

    private void deviceFounded() {
        start(DeviceFoundedFragment.newInstance(), 1);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_diagnostics;
    }

    @Override
    public String getPageName() {
        return "Diagnostics";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mImgbBack = (ImageButton) view.findViewById(R.id.imgbBack);
        mLvDevTool = (ListView) view.findViewById(R.id.lvDevTool);
        mRvTools = (RecyclerView) view.findViewById(R.id.rvTools);

        initLv();
        initRv();

        // The grid is built and wired but hidden, so only the ListView is shown.
        mRvTools.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        super.setListener();
        addBackListener(mImgbBack);
    }

    private void switchLanguage() {
        AlertDialog.Builder menuDialog = new AlertDialog.Builder(_mActivity);
        // The dialog index follows the order of R.array.language: 0 is English, 1 German, 2 the
        // language code es, and any later index the device's default locale. The dialog is
        // dismissed before switching.
        menuDialog.setItems(R.array.language, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            switch (i) {
                case 0:
                    switchLanguage(Locale.ENGLISH);
                    break;
                case 1:
                    switchLanguage(Locale.GERMAN);
                    break;
                case 2:
                    switchLanguage(new Locale("es"));
                    break;
                default:
                    switchLanguage(Locale.getDefault());
                    break;
            }
        });
        menuDialog.create().show();
    }

    /**
     * Only the language code is stored, so Locale.GERMAN is saved as de and any country part is
     * dropped. The activity's and the application's resources are both updated, so strings loaded
     * through either context follow the new locale. The activity then finishes and SplashActivity
     * starts again.
     */
    private void switchLanguage(Locale locale) {
        PrefsHolder sp = PrefsHolder.getInstance("");
        sp.put("language", locale.getLanguage());
        setLocale(_mActivity, locale);
        setLocale(App.instance, locale);

        HttpHeaders.setAcceptLanguage(locale.getLanguage());

        _mActivity.finish();
        Intent refresh = new Intent(_mActivity, SplashActivity.class);
        startActivity(refresh);
    }

    /**
     * Changes the given context's resource configuration in place and returns that same context.
     * An empty or absent value leaves it unchanged.
     */
    public static Context attachBaseContext(Context mContext) {
        // the file switchLanguage writes through PrefsHolder.getInstance("")
        SharedPreferences sp = mContext.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
        String language = sp.getString("language", "");

        // 根据上面存储的语言设置应用语言
        if (!TextUtils.isEmpty(language)) {
            Resources resources = mContext.getResources();
            Locale locale = new Locale(language);
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return mContext;
    }

    /**
     * Same rule as attachBaseContext, but it reads through PrefsHolder and returns nothing.
     */
    public static void changeAppLanguage(Context mContext) {
        SharedPreferences sp = PrefsHolder.getInstance("").prefs;
        String language = sp.getString("language", "");
        if (!TextUtils.isEmpty(language)) {
            Resources resources = mContext.getResources();
            Locale locale = new Locale(language);
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Changes the Configuration taken from the context's resources and writes it back with the
     * current display metrics.
     */
    private void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
