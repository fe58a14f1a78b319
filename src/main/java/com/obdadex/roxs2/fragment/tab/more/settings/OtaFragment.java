/*
 * Reads each bound ROXs in turn over BLE (battery, hardware, firmware, then bootloader and lidar
 * versions for some product codes) and compares the values with the server firmware info. Where a
 * newer image is already on disk with a matching MD5, it queues that ROXs for OTA. Control runs
 * doAction → readNextRoxs → readBattery → readHWVer → readFWVer, optionally through
 * readBLVer/readLIDARVer and their replies in onControlMsgReceived, then checkForUpdates →
 * handleVersion → readNextRoxs, until the read cursor reaches the end of mBoundRoxs. Confirming
 * the update prompt opens an OTA activity, and otaFw/otaMp3 post one sticky job at a time;
 * OtaFinish and OtaError events advance mWaitingOtaRoxsPosition, and onActivityResult turns the
 * outcome into a result dialog. All read callbacks write into the single mProductRoxsItem, so only
 * one ROXs may be read at a time, and mReadingAttributes marks that a chain is running.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.util3.AppPaths;

import app.ble.BleUuids;
import app.ble.OtaManager;

import app.mivoro.LedModePacket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.ota.MlvUpdateDialogActivity;
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.fragment.dev.Mp3ControlFragment;
import com.obdadex.roxs2.model.FwInfo;
import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.event.BleConnected;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.ControlMsgReceived;
import com.obdadex.roxs2.model.event.DfuRoxsConnected;
import com.obdadex.roxs2.model.event.NewMlvOta;
import com.obdadex.roxs2.model.event.NewOta;
import com.obdadex.roxs2.model.event.OtaAllFinish;
import com.obdadex.roxs2.model.event.OtaError;
import com.obdadex.roxs2.model.event.OtaFinish;
import com.obdadex.roxs2.view.dialog.LoadingDialog;
import com.obdadex.roxs2.view.dialog.OtaFailedDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.ui.CommonUtils;
import app.icon.ImageResolver;
import android.text.TextUtils;
import app.util3.RoxsUtils;
import app.files.FileHashUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionUtils;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log.Logger3;

import org.litepal.LitePal;

import app.collection.CollectionUtils;
import app.prefs.PrefsHolder;
import app.hex.HexUtils;

public class OtaFragment extends BaseBleFragment {

    /**
     * Substitute bootloader versions for ROX_15 units whose firmware is below 1025001, where the
     * bootloader is not read: LOW when the uid does not look like a version, HIGH once the unit
     * has been flashed successfully in this session, so newVersionBl needs a server version above
     * 1001999 to offer it again.
     */
    public static final int VIRTUAL_BL_VER_LOW = 1001000;
    public static final int VIRTUAL_BL_VER_HIGH = 1001999;

    /**
     * Backing list of the adapter: readFWVer adds a card per ROXs read, onBleDisconnected removes
     * it by mac.
     */
    private final List<ProductRoxsItem> mRoxs = new ArrayList<>();

    /**
     * 绑定的ROXs
     */
    private List<String> mBoundRoxs;

    private BaseQuickAdapter<ProductRoxsItem, BaseViewHolder> mAdapterRoxs;
    private TextView mTvCount;
    protected RecyclerView mRvRoxs;
    private String mRoxType;
    /**
     * The same map object BleSearchManager holds, not a copy; the product code it gives per mac
     * picks the read path in readFWVer and the firmware family in checkForUpdates.
     */
    private final Map<String, String> mMacProductCodeMap = BleSearchManager.getInstance().productCodes;

    /**
     * 需要OTA的ROXs的MAC
     */
    private List<String> mWaitingOtaRoxsMacs = new ArrayList<>();

    /**
     * 同一台ROXs两次OTA不同的文件为了防止记录覆盖，使用新的集合来存储
     */
    private final List<String> mWaitingOtaRoxsMacs2 = new ArrayList<>();

    /**
     * OTA完成的ROXs的MAC
     */
    private final List<String> mFinishOtaRoxsMacs = new ArrayList<>();

    /**
     * 已经是最新固件的ROXs的MAC
     */
    private final Set<String> mLatestFWMacs = new HashSet<>();

    /**
     * OTA成功的ROXs的MAC
     */
    private final List<String> mOtaSuccessRoxsMacs = new ArrayList<>();

    /**
     * 等待OTA后重新连接回来的ROXs的MAC
     */
    private final Set<String> mOtaReconnectionRoxsMacs = new HashSet<>();

    /**
     * 等待OTA的ROXs列表中掉线的ROXs的MAC
     */
    private final List<String> mWaitingOtaRoxsMacsDisconnected = new ArrayList<>();

    /**
     * mac / OTA文件的映射关系
     */
    private final Map<String, File> mOtaFiles = new HashMap<>();

    /**
     * 等待OTA的ROXs列表中第{@code mWaitingOtaRoxsPosition}个ROXs
     */
    private int mWaitingOtaRoxsPosition;

    /**
     * {@code mBoundRoxs}中正在读取属性的ROXs的位置
     */
    private int mReadAttributePosition;

    /**
     * Spinner shown by initView while the read chain runs; readNextRoxs dismisses it once every
     * bound ROXs has been started and finished.
     */
    private LoadingDialog mDialog;
    /**
     * Non-null means an update prompt is pending: popupFwUpdatableDialog and the second-queue
     * merge in readNextRoxs do nothing while it is set, and only onActivityResult clears it.
     */
    private PromptDialog mUpdatableDialog;

    private PromptDialog mOtaSucceedDialog;
    private OtaFailedDialog mOtaCanceledDialog;
    private OtaFailedDialog mRetryDialog;

    /**
     * Separate request codes let onActivityResult tell the firmware OTA screen from the music
     * (MLV) update screen.
     */
    private static final int REQUEST_CODE = 1000;
    private static final int REQUEST_CODE_MLV = 1001;

    /**
     * 待升级的mp3文件列表
     */
    private ArrayList<File> mMp3FileList;

    /**
     * 正在读取属性的ROXs
     */
    private ProductRoxsItem mProductRoxsItem;

    /**
     * Whether the read chain is reading a ROXs, so a newly connected one waits for it
     */
    private boolean mReadingAttributes;

    /**
     * Creates the fragment with its ROXs type; initData throws without these arguments. Values
     * handled in this class include "11_13", "00" and single product codes.
     */
    public static OtaFragment newInstance(String roxType) {
        Bundle args = new Bundle();
        args.putString("rox_type", roxType);
        OtaFragment fragment = new OtaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // Copies App.instance.secondaryList, so adding and removing macs here leaves the source
        // list unchanged; BleSearchManager.upgradeList gets its own copy.
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new RuntimeException();
        }
        mRoxType = arguments.getString("rox_type");
        mBoundRoxs = new ArrayList<>(App.instance.secondaryList);
        BleSearchManager manager = BleSearchManager.getInstance();
        manager.upgradeList = new ArrayList<>(mBoundRoxs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ota;
    }

    @Override
    public int getNavigationBarColor() {
        return R.color.chart_no_data_text;
    }

    @Override
    public void doAction() {
        // Starts the read chain; readNextRoxs dereferences mAdapterRoxs, so the adapter must exist
        // before this runs.
        super.doAction();
        readNextRoxs();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The loading dialog is skipped with no bound ROXs because readNextRoxs then returns early
        // and never dismisses it.
        mTvCount = rootView.findViewById(R.id.tv_count);
        mRvRoxs = rootView.findViewById(R.id.rv_roxs);
        addBackListener(rootView.findViewById(R.id.iv_back));
        displayRoxsCount();
        initRecyclerView();
        mDialog = (LoadingDialog) new LoadingDialog.Builder(_mActivity).create();
        // 绑定的ROXs为0台, 则不显示转圈
        if (!noBoundRoxs()) {
            mDialog.show(getFragmentManager());
        }
    }

    @Override
    public void initAdapter() {
        // Builds the card adapter over mRoxs; each bind takes its values from the ProductRoxsItem,
        // which the read chain keeps filling after the card is added.
        mAdapterRoxs = new BaseQuickAdapter<ProductRoxsItem, BaseViewHolder>(
                R.layout.item_roxs_ota, mRoxs) {
            @Override
            protected void convert(BaseViewHolder helper, ProductRoxsItem item) {
                helper.setImageResource(R.id.iv_battery, ImageResolver.batteryIcon(item.battery));
                helper.setImageResource(R.id.iv_disconnect, R.mipmap.icon_disconnect);
                final View btnPowerOff = helper.getView(R.id.iv_debug);
                final View ivUpdate = helper.getView(R.id.iv_update);
                // The selected state mirrors item.updatable and is what onItemChildClick checks to
                // choose between starting OTA and the no-update prompt.
                ivUpdate.setSelected(item.updatable);
                btnPowerOff.setOnClickListener(v -> promptPowerOff(item.mac));
                helper.addOnClickListener(R.id.iv_update);
                // Extra detail fields and their click and long-click handlers are wired only when
                // the "view_roxs_more_info" preference is on.
                if (PrefsHolder.getInstance("").prefs.getBoolean("view_roxs_more_info", false)) {
                    helper.setVisible(R.id.tv_product_code, true)
                            .addOnClickListener(R.id.tv_battery).addOnClickListener(R.id.tv_product_code)
                            .addOnLongClickListener(R.id.tv_battery).addOnLongClickListener(R.id.tv_product_code);
                }
            }
        };
    }


    /**
     * Two-column staggered grid with gap handling off; the empty-list view is attached only if no
     * ROXs is bound when the view is created.
     */
    public void initRecyclerView() {
        StaggeredGridLayoutManager layoutManagerNew = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManagerNew.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRvRoxs.setAdapter(mAdapterRoxs);
        mRvRoxs.setLayoutManager(layoutManagerNew);
        if (noBoundRoxs()) {
            // 展示空数据列表的View
            mAdapterRoxs.setEmptyView(R.layout.empty_list_view, (ViewGroup) mRvRoxs.getParent());
        }
    }

    /**
     * Debug path for zip firmware: once storage permission is fully granted, it lists matching
     * zips from Download/ROXs and flashes the chosen one to the ROXs at this adapter position
     * alone.
     */
    private void selectZipFile(int position){
        checkStorageManagerPermission(granted -> {
            if (granted) {
                File[] zipFiles = filterZip();

                if (zipFiles == null || zipFiles.length == 0) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
                    builder.setTitle("/Download/ROXs Folder \nno such \".zip\" file");
                    builder.setButtonColor(1);
                    PromptDialog promptDialog = (PromptDialog) builder.create();
                    promptDialog.show(getFragmentManager());
                    return;
                }
                String[] names = new String[zipFiles.length];
                for (int i = 0; i < zipFiles.length; i++) {
                    names[i] = zipFiles[i].getName();
                }

                // One-element holder so the choice lambda can update the index; it starts at 0 to
                // match the item pre-checked in setSingleChoiceItems.
                int[] selectedIndex = new int[]{0};

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(_mActivity, R.style.CheckBoxTheme);
                builder.setTitle("Select the firmware");

                builder.setSingleChoiceItems(names, 0, (dialog, which) -> {
                    selectedIndex[0] = which;
                });
                builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                    // Clearing first makes this ROXs the only OTA target; popupOtaAllDialog must
                    // run before otaFw because it resets the cursor to 0 that otaFw indexes with.
                    mWaitingOtaRoxsMacs.clear();
                    String mac = mAdapterRoxs.getItem(position).mac;
                    mWaitingOtaRoxsMacs.add(mac);
                    mOtaFiles.put(mac, zipFiles[selectedIndex[0]]);
                    popupOtaAllDialog();
                    otaFw();
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private static void onEraseFwResult(int status) {

    }

    /**
     * Picks at most one image per read for this ROXs: per product family it tests the bootloader
     * first, then the firmware, then the lidar version (the lidar check exists for 18, 15 and 19
     * only). The first that is newer goes to handleVersion with a path of firmware dir + family
     * folder + server version + extension. If none is newer the mac joins mLatestFWMacs. After
     * another read, for example after an OTA reboot, the next image in that order can be offered.
     */
    private void checkForUpdates(String mac) {
        String productCode = mMacProductCodeMap.get(mac);

        // Product code "00" skips the version check and the database save and moves straight to
        // the next ROXs.
        if ("00".equals(productCode)) {
            readNextRoxs();
            return;
        }

        FwInfo fw = App.instance.getFwInfo();
        switch (productCode) {
            case "18":
                FwInfo.Product rox18 = fw.prod.rox18;
                FwInfo.Version rox18BlInfo = rox18.bl;
                FwInfo.Version rox18FwInfo = rox18.latest;
                FwInfo.Version rox18LidarFwInfo = rox18.lidar;
                // Example: BLVer 1001000 and server bl.ver "1002000" make newVersionBl true, so
                // the path becomes <firmware dir>/rox18_bl/1002000.zip and the firmware and lidar
                // checks are not reached in this pass.
                if (newVersionBl(rox18BlInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_18 BootLoader有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox18_bl/");
                    String url2 = pathBuilder.append(rox18BlInfo.ver).append(".zip").toString();
                    handleVersion(mac, rox18BlInfo, url2);
                } else if (newVersionFw(rox18FwInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_18 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox18/");
                    String url3 = pathBuilder.append(rox18FwInfo.ver).append(".zip").toString();
                    handleVersion(mac, rox18FwInfo, url3);
                } else if (newVersionLidar(rox18LidarFwInfo.ver, mProductRoxsItem)) {
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/lidar/");
                    String url = pathBuilder.append(rox18LidarFwInfo.ver).append(".bin").toString();
                    handleVersion(mac, rox18LidarFwInfo, url);
                } else {
                    Logger3.debug("readFWVer(ROX_18 BootLoader和固件都是最新) called with: mac = [" + mac + "]");
                    // ROXs with nothing newer are collected here so unRegister can send them a
                    // reboot command.
                    mLatestFWMacs.add(mac);
                }
                break;
            case "16":
            case "17":
                FwInfo.Product rox16_17 = fw.prod.rox16_17;
                FwInfo.Version rox16_17BlInfo = rox16_17.bl;
                FwInfo.Version rox16_17FwInfo = rox16_17.latest;
                if (newVersionBl(rox16_17BlInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_16/ROX_17 BootLoader有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox16_17_bl/");
                    String url2 = pathBuilder.append(rox16_17BlInfo.ver).append(".zip").toString();
                    handleVersion(mac, rox16_17BlInfo, url2);
                } else if (newVersionFw(rox16_17FwInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_16/ROX_17 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox16_17/");
                    String url3 = pathBuilder.append(rox16_17FwInfo.ver).append(".zip").toString();
                    handleVersion(mac, rox16_17FwInfo, url3);
                } else {
                    Logger3.debug("readFWVer(ROX_16/ROX_17 BootLoader和固件都是最新) called with: mac = [" + mac + "]");
                    mLatestFWMacs.add(mac);
                }
                break;
            case "20":
            case "21":
                FwInfo.Product rox20_21 = fw.prod.rox20_21;
                FwInfo.Version rox20_21BlInfo = rox20_21.bl;
                FwInfo.Version rox20_21FwInfo = rox20_21.latest;
                if (newVersionBl(rox20_21BlInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_20/ROX_21 BootLoader有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox20_21_bl/");
                    String url2 = pathBuilder.append(rox20_21BlInfo.ver).append(".zip").toString();
                    handleVersion(mac, rox20_21BlInfo, url2);
                } else if (newVersionFw(rox20_21FwInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_20/ROX_21 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox20_21/");
                    String url3 = pathBuilder.append(rox20_21FwInfo.ver).append(".zip").toString();
                    handleVersion(mac, rox20_21FwInfo, url3);
                } else {
                    Logger3.debug("readFWVer(ROX_20/ROX_21 BootLoader和固件都是最新) called with: mac = [" + mac + "]");
                    mLatestFWMacs.add(mac);
                }
                break;
            // Codes 11 and 13 have no bootloader branch; their firmware image is a .bin file.
            case "13":
            case "11":
                FwInfo.Version rox11_13fwInfo = fw.prod.rox11_13.latest;
                if (newVersionFw(rox11_13fwInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(2代 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox11_13/");
                    String url3 = pathBuilder.append(rox11_13fwInfo.ver).append(".bin").toString();
                    handleVersion(mac, rox11_13fwInfo, url3);
                } else {
                    Logger3.debug("readFWVer(2代 固件已经是最新) called with: mac = [" + mac + "]");
                    mLatestFWMacs.add(mac);
                }
                break;
                case "15":
                    FwInfo.Product rox15 = fw.prod.rox15;
                    FwInfo.Version rox15BlVersion = rox15.bl;
                    FwInfo.Version rox15Version = rox15.latest;
                    FwInfo.Version rox15LidarVersion = rox15.lidar;
                    if (newVersionBl(rox15BlVersion.ver, mProductRoxsItem)) {
                        Logger3.debug("readFWVer(ROX_15 BootLoader有更新) called with: mac = [" + mac + "]");
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox15_bl/");
                        String url = pathBuilder.append(rox15BlVersion.ver).append(".zip").toString();
                        handleVersion(mac, rox15BlVersion, url);
                    } else if (newVersionFw(rox15Version.ver, mProductRoxsItem)) {
                        Logger3.debug("readFWVer(ROX_15 固件有更新) called with: mac = [" + mac + "]");
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox15/");
                        String url = pathBuilder.append(rox15Version.ver).append(".zip").toString();
                        handleVersion(mac, rox15Version, url);
                    } else if (newVersionLidar(rox15LidarVersion.ver, mProductRoxsItem)) {
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append(AppPaths.getFirmwareDir()).append("/lidar/");
                        String url = pathBuilder.append(rox15LidarVersion.ver).append(".bin").toString();
                        handleVersion(mac, rox15LidarVersion, url);
                    } else {
                        Logger3.debug("readFWVer(ROX_15 BootLoader和固件都是最新) called with: mac = [" + mac + "]");
                        mLatestFWMacs.add(mac);
                    }
                    break;
            case "19":
                FwInfo.Product rox19 = fw.prod.rox19;
                FwInfo.Version rox19BlVersion = rox19.bl;
                FwInfo.Version rox19Version = rox19.latest;
                FwInfo.Version rox19LidarVersion = rox19.lidar;
                if (newVersionBl(rox19BlVersion.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_19 BootLoader有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox19_bl/");
                    String url = pathBuilder.append(rox19BlVersion.ver).append(".zip").toString();
                    handleVersion(mac, rox19BlVersion, url);
                } else if (newVersionFw(rox19Version.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_19 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox19/");
                    String url = pathBuilder.append(rox19Version.ver).append(".zip").toString();
                    handleVersion(mac, rox19Version, url);
                } else if (newVersionLidar(rox19LidarVersion.ver, mProductRoxsItem)) {
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/lidar/");
                    String url = pathBuilder.append(rox19LidarVersion.ver).append(".bin").toString();
                    handleVersion(mac, rox19LidarVersion, url);
                } else {
                    Logger3.debug("readFWVer(ROX_19 BootLoader和固件都是最新) called with: mac = [" + mac + "]");
                    mLatestFWMacs.add(mac);
                }
                break;
            case "23":
                FwInfo.Product rox23 = fw.prod.rox23;
                FwInfo.Version rox23BlVersion = rox23.bl;
                FwInfo.Version rox23Version = rox23.latest;
                if (newVersionBl(rox23BlVersion.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_23 BootLoader有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox23_bl/");
                    String url2 = pathBuilder.append(rox23BlVersion.ver).append(".zip").toString();
                    handleVersion(mac, rox23BlVersion, url2);
                } else if (newVersionFw(rox23Version.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(ROX_23 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/rox23/");
                    String url3 = pathBuilder.append(rox23Version.ver).append(".zip").toString();
                    handleVersion(mac, rox23Version, url3);
                } else {
                    Logger3.debug("readFWVer(ROX_23 BootLoader和固件都是最新) called with: mac = [" + mac + "]");
                    mLatestFWMacs.add(mac);
                }
                break;
            // Codes 98 and 99 use the gsd firmware entry and a .bin file, with no bootloader or
            // lidar step.
            case "98":
            case "99":
                FwInfo.Version gsdFwInfo = fw.prod.gsd.latest;
                if (newVersionFw(gsdFwInfo.ver, mProductRoxsItem)) {
                    Logger3.debug("readFWVer(2代 固件有更新) called with: mac = [" + mac + "]");
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(AppPaths.getFirmwareDir()).append("/gsd/");
                    String url3 = pathBuilder.append(gsdFwInfo.ver).append(".bin").toString();
                    handleVersion(mac, gsdFwInfo, url3);
                } else {
                    Logger3.debug("readFWVer(2代 固件已经是最新) called with: mac = [" + mac + "]");
                    mLatestFWMacs.add(mac);
                }
                break;
            // Any other code, including 22, whose bootloader is read in readFWVer, queues nothing
            // and is not added to mLatestFWMacs.
            default:
                break;
        }
        // the pod as read, with the image it is offered: the OTA screens and the disconnect handler look it up by mac
        mProductRoxsItem.saveOrUpdate("mac = ?", mac);
        // Moves the chain on whether or not an image was queued.
        readNextRoxs();
    }

    /**
     * Queues this ROXs only when the local file's MD5 equals the server md5 ignoring case;
     * otherwise the item stays not updatable and nothing changes. A path made only of whitespace
     * leaves otaFile null.
     */
    private void handleVersion(String mac, FwInfo.Version otaInfo, String otaFilePath) {
        String otaFileHash = otaInfo.md5;
        File otaFile = null;
        // 路径不为空白时才创建文件
        if (otaFilePath != null) {
            // Stops at the first non-whitespace character; an empty or all-whitespace path never
            // creates a File.
            for (int i = 0; i < otaFilePath.length(); i++) {
                if (!Character.isWhitespace(otaFilePath.charAt(i))) {
                    otaFile = new File(otaFilePath);
                    break;
                }
            }
        }
        // 判断是否下载完成（md5校验）
        if (otaFileHash.equalsIgnoreCase(FileHashUtils.md5(otaFile))) {
            // 校验成功并且该ROXs没有在等待OTA的列表中则添加
            if (!mWaitingOtaRoxsMacs.contains(mac)) {
                // First image for this mac in the current queue.
                mWaitingOtaRoxsMacs.add(mac);
            } else {
                // 同一台ROXs两次OTA不同的文件时, 放入第二个集合
                File tempBin = mOtaFiles.get(mac);
                // The mac is already queued with a different file, e.g. a bootloader zip from an
                // earlier pass and now a firmware zip after it reconnected; it goes to the second
                // list, which readNextRoxs or finishOtaResult later merges into the main queue.
                if (!mWaitingOtaRoxsMacs2.contains(mac) && tempBin != null &&
                    !otaFilePath.equalsIgnoreCase(tempBin.getPath())) {
                    mWaitingOtaRoxsMacs2.add(mac);
                }
            }
            // The map keeps only the newest path per mac, so whichever file is checked last is the
            // one otaFw sends.
            mOtaFiles.put(mac, new File(otaFilePath));
            mProductRoxsItem.updatable = true;
            mProductRoxsItem.otaFilePath = otaFilePath;
            mProductRoxsItem.otaFileHash = otaInfo.md5;
            // otaInfo.ver must be a plain decimal string here; Integer.parseInt throws on anything
            // else.
            mProductRoxsItem.otaFileVer = Integer.parseInt(otaInfo.ver);
        }
    }

    /**
     * Stops the OtaManager loop and turns off notifications on the two vendor characteristics;
     * used when a "11_13" OTA is cancelled or its ROXs drops mid-transfer.
     */
    private void interruptOta(String mac) {
        Logger3.debug("interruptOta(用户中断OTA) called with: mac = [" + mac + "]: ");
        OtaManager.getInstance().running = false;
        mClient.unnotify(mac, BleUuids.vendorChar5, BleUuids.vendorChar6,
                code -> onInterruptOtaResult(code));
    }

    private static void onInterruptOtaResult(int status) {
    }

    /**
     * True only when the cursor is inside the queue and the mac at the cursor equals the given
     * one, i.e. that mac is the current OTA target.
     */
    private boolean isCurrentOtaRoxsDisconnected(String mac) {
        return mWaitingOtaRoxsPosition < mWaitingOtaRoxsMacs.size()
                && mWaitingOtaRoxsMacs.get(mWaitingOtaRoxsPosition).equals(mac);
    }

    /**
     * Newer only when the server value is strictly greater: server "1001005" against BLVer 1001000
     * gives 5 > 0, so true; equal gives false.
     */
    private boolean newVersionBl(String serverBlVer, ProductRoxsItem product) {
        int newBlVer = CompetitionValidator.toInt(0, serverBlVer);
        int appBlVer = product.BLVer;
        String builder = "BootLoader版本: " + appBlVer + "  最新版本: " + newBlVer + "  mac: " + product.mac;
        Logger3.info(builder);
        return newBlVer - appBlVer > 0;
    }

    /**
     * With the "force_update_to_stable_fw" preference on this returns true even for an equal or
     * older server version, so in checkForUpdates the firmware branch wins whenever the bootloader
     * is not newer and the lidar branch is never reached.
     */
    private boolean newVersionFw(String serverFwVer, ProductRoxsItem product) {
        int newFwVer = CompetitionValidator.toInt(0, serverFwVer);
        int appFwVer = product.FWVer;
        String builder = "固件版本: " + appFwVer + "  最新版本: " + newFwVer + "  mac: " + product.mac;
        Logger3.info(builder);

        // 可强制更新稳定版固件
        boolean forceUpdateToStableFw = PrefsHolder.getInstance("").prefs.getBoolean("force_update_to_stable_fw", false);
        if (forceUpdateToStableFw) {
            return true;
        }

        return newFwVer - appFwVer > 0;
    }

    /**
     * Uses inequality rather than greater-than, so a server lidar version lower than the installed
     * one also triggers an update.
     */
    private boolean newVersionLidar(String serverLidarFwVer, ProductRoxsItem product) {
        int appLidarFwVer = product.LIDARVer;
        String builder = "当前激光雷达版本: " + appLidarFwVer + "  最新激光雷达版本: " + serverLidarFwVer + "  mac: " + product.mac;
        Logger3.info(builder);
        int newLidarFwVer = CompetitionValidator.toInt(0, serverLidarFwVer);
        return newLidarFwVer != appLidarFwVer;
    }

    /**
     * Hub of the read chain: each finished or failed read ends here. Once the cursor reaches the
     * end it dismisses the spinner and either prompts for music (type "00") or prompts for queued
     * firmware. If nothing is queued but files were mapped, which is the case after an OTA run, it
     * shows the success dialog, except for "11_13". Otherwise it starts reading the next bound
     * mac.
     */
    private void readNextRoxs() {
        // 刷新列表
        mAdapterRoxs.notifyDataSetChanged();
        // Cleared before the early returns so onBleConnected may start a new chain when nothing is
        // being read.
        mReadingAttributes = false;
        // 没有绑定的ROXs则不读取
        if (noBoundRoxs()) {
            return;
        }
        if (readAllAttributeCompletion()) {
            dismissLoadingDialog();

            if ("00".equals(mRoxType)) {
                popupMLvUpdatableDialog();
            } else {
                // 第二个集合中有 mac 地址, 且没有弹出升级固件弹窗时, 合并到等待OTA的集合
                if (!CollectionUtils.isEmpty(mWaitingOtaRoxsMacs2) && mUpdatableDialog == null && isSupportVisible()) {
                    mWaitingOtaRoxsMacs.addAll(mWaitingOtaRoxsMacs2);
                    mWaitingOtaRoxsMacs2.clear();
                }
                if (!CollectionUtils.isEmpty(mWaitingOtaRoxsMacs)) {
                    Logger3.dump(mWaitingOtaRoxsMacs);
                    Logger3.dump(mOtaFiles);
                    popupFwUpdatableDialog();
                } else if (!mRoxType.equals("11_13") && !CollectionUtils.isEmptyMap(mOtaFiles)) {
                    popupOtaSucceedDialog();
                }
            }
            return;
        }
        // 有绑定ROXs未读取完毕, 则继续读取
        String mac = mBoundRoxs.get(mReadAttributePosition++);
        mReadingAttributes = true;
        // A fresh item per ROXs; every callback writes into this field, which is why reads must
        // not overlap.
        mProductRoxsItem = new ProductRoxsItem();
        mProductRoxsItem.mac = mac;
        readBattery(mac);
    }

    /**
     * Status 0 is success; the returned bytes become hex and are parsed base 16, e.g. one byte
     * 0x5A gives 90. Any failure drops this ROXs without a card and moves on.
     */
    private void readBattery(String mac) {
        mClient.read(mac, BleUuids.batteryService,
                BleUuids.batteryLevelChar, (status, batteryByte) -> {
                    if (status == 0) {
                        String batteryHex = HexUtils.bytesToHex(batteryByte, true);
                        mProductRoxsItem.battery = Integer.parseInt(batteryHex, 16);
                        Logger3.debug("readNextRoxs(BATTERY) called: " + batteryHex);
                        readHWVer(mac);
                    } else {
                        readNextRoxs();
                    }
                });
    }

    /**
     * Decodes the hardware revision bytes with the platform default charset.
     */
    private void readHWVer(String mac) {
        mClient.read(mac, BleUuids.deviceInfoService,
                BleUuids.hardwareRevisionChar, (status, bytesHwVer) -> {
                    if (status == 0) {
                        String hwVer = new String(bytesHwVer);
                        Logger3.debug("readNextRoxs(readHWVer) called: " + hwVer);

                        mProductRoxsItem.HWVer = hwVer;
                        readFWVer(mac);
                    } else {
                        readNextRoxs();
                    }
                });
    }

    /**
     * Converts the firmware string with RoxsUtils.versionToInt and adds the card now, so later
     * bootloader and lidar values land in an item already on screen and appear when readNextRoxs
     * refreshes the list. The product code then decides whether to read the bootloader or go
     * straight to checkForUpdates.
     */
    private void readFWVer(String mac) {
        mClient.read(mac, BleUuids.deviceInfoService,
                BleUuids.firmwareRevisionChar, (status, bytesFwVer) -> {
                    if (status == 0) {
                        String fwVer = new String(bytesFwVer);
                        Logger3.debug("readNextRoxs(readFWVer) called: " + fwVer);
                        mProductRoxsItem.FWVer = RoxsUtils.versionToInt(fwVer);
                        // 获得了版本信息, 展示出列表
                        mAdapterRoxs.addData(mProductRoxsItem);
                        String productCode = mMacProductCodeMap.get(mac);
                        // Codes 16 to 23 always read the bootloader; the chain then continues in
                        // onControlMsgReceived when the reply arrives.
                        if ("16".equals(productCode) || "17".equals(productCode)
                                || "18".equals(productCode) || "19".equals(productCode)
                                || "20".equals(productCode) || "21".equals(productCode)
                                || "22".equals(productCode) || "23".equals(productCode)) {
                            readBLVer(mac);
                        } else if ("15".equals(productCode)) {
                            // ROX_15固件低于1025001时不读取BootLoader版本
                            if (mProductRoxsItem.FWVer < 1025001) {
                                // Already flashed in this session: HIGH keeps the bootloader from
                                // being offered again unless the server version exceeds 1001999.
                                if (mOtaSuccessRoxsMacs.contains(mac)) {
                                    mProductRoxsItem.BLVer = VIRTUAL_BL_VER_HIGH;
                                } else {
                                    // A uid of seven digits starting with 1, e.g. 1001500, is
                                    // taken as the bootloader version; anything else, or no uid,
                                    // gives LOW.
                                    Integer uid = (Integer) BleSearchManager.getInstance().uidMap.get(mac);
                                    // 读取不到版本号时使用虚拟版本号
                                    if (uid != null && String.valueOf(uid).length() == 7 && String.valueOf(uid).startsWith("1")) {
                                        mProductRoxsItem.BLVer = uid;
                                    } else {
                                        mProductRoxsItem.BLVer = VIRTUAL_BL_VER_LOW;
                                    }
                                }
                                checkForUpdates(mac);
                            } else {
                                // At 1025001 or above, ROX_15 reports its bootloader over the
                                // control channel like the other families.
                                readBLVer(mac);
                            }
                        } else {
                            checkForUpdates(mac);
                        }
                    } else {
                        readNextRoxs();
                    }
                });
    }

    /**
     * Writes command byte 0x11 to the control characteristic; the write status is not acted on.
     */
    private void readSN(String mac) {
        mWriter.gattClient.write(mac, BleUuids.controlService, BleUuids.controlWriteChar,
                HexUtils.hexToBytes("11"), code -> onSnRead(code));
    }

    private static void onSnRead(int status) {

    }

    /**
     * Writes command byte 0x13; success does not advance the chain here, since it continues when
     * onControlMsgReceived gets a reply starting with "13". A failed write skips to the next ROXs.
     */
    private void readBLVer(String mac) {
        mWriter.gattClient.write(mac, BleUuids.controlService, BleUuids.controlWriteChar,
                HexUtils.hexToBytes("13"), code -> onBlVerResult(code));
    }

    private void onBlVerResult(int status) {
        if (status != 0) {
            readNextRoxs();
        }
    }

    /**
     * Stores the RSSI on the item being read without advancing the chain.
     */
    private void readRssi(String mac) {
        mClient.readRssi(mac, (status, rssi) -> {
            Logger3.debug("readNextRoxs(readRssi) called: " + rssi);
            mProductRoxsItem.signal = rssi;
        });

    }


    /**
     * Writes command byte 0x14; the reply starting with "14" is handled in onControlMsgReceived.
     */
    private void readLIDARVer(String mac) {
        mWriter.gattClient.write(mac, BleUuids.controlService, BleUuids.controlWriteChar,
                HexUtils.hexToBytes("14"), code -> onLidarVerResult(code));
    }

    private void onLidarVerResult(int status) {
        if (status != 0) {
            readNextRoxs();
        }
    }

    /**
     * 判断是否所有的属性都读取完成
     *
     * @return 是, 否
     */
    private boolean readAllAttributeCompletion() {
        // Equality, not >=: onBleDisconnected keeps the cursor within the shrinking list, so with
        // 3 bound and cursor 3 every read has been started.
        int bindRoxs = mBoundRoxs.size();
        return mReadAttributePosition == bindRoxs;
    }

    /**
     * 判断手机是否绑定过ROXs
     *
     * @return 是, 否
     */
    private boolean noBoundRoxs() {
        return mBoundRoxs.size() < 1;
    }

    private void displayRoxsCount() {
        mTvCount.setText(String.valueOf(mBoundRoxs.size()));
    }

    private void debugOtaFw(int position) {

        // The permission callback runs only on a full grant, so a denial leaves this debug action
        // doing nothing.
        checkStorageManagerPermission(granted -> onDebugFwPermission(position, granted));
    }

    private void debugOtaMp3(int position) {

        checkStorageManagerPermission(granted -> onDebugMp3Permission(position, granted));
    }

    /**
     * Opens the MP3 control screen for the mac on that card.
     */
    private void debugMp3Control(int position) {
        start(Mp3ControlFragment.newInstance(mAdapterRoxs.getItem(position).mac));
    }

    private void eraseFwAndBlSettings(int position) {
        // Writes command byte 0xD1 to the control characteristic of that card's ROXs; the result
        // handler ignores the status.
        String mac = mAdapterRoxs.getItem(position).mac;
        mWriter.gattClient.write(mac, BleUuids.controlService, BleUuids.controlWriteChar,
                HexUtils.hexToBytes("D1"), code -> onEraseFwResult(code));
    }

    /**
     * 调试菜单: 0 MP3控制, 1 选择固件OTA, 2 选择MP3 OTA, 3 擦除固件和BootLoader设置
     */
    private void onDebugMenuItemSelected(int position, DialogInterface dialog, int which) {
        if (which == 0) {
            debugMp3Control(position);
        } else if (which == 1) {
            ProductRoxsItem item = mAdapterRoxs.getItem(position);
            if (item != null) {
                String productCode = mMacProductCodeMap.get(item.mac);
                List<String> modelNames = RoxsUtils.modelNames;
                // Example: code "18" gives 18 ≥ 15, so the zip picker; "13" gives the bin picker;
                // "99" passes the ≥ 15 test but is excluded and also uses the bin picker.
                if (CompetitionValidator.toInt(0, productCode) >= 15 && !productCode.equals("98") && !productCode.equals("99")) {
                    selectZipFile(position);
                } else {
                    debugOtaFw(position);
                }
            }
        } else if (which == 2) {
            debugOtaMp3(position);
        } else if (which == 3) {
            eraseFwAndBlSettings(position);
        }
    }

    /**
     * Receives the outcome of checkStorageManagerPermission; it is invoked only with true.
     */
    public interface StoragePermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * 申请 MANAGE_EXTERNAL_STORAGE 权限
     */
    private void checkStorageManagerPermission(StoragePermissionCallback callback) {
        // Adds MANAGE_EXTERNAL_STORAGE to the request if absent and asks for it. The callback runs
        // only when all are granted; a denial just logs, and "do not ask again" opens the system
        // permission page instead.
        FragmentActivity activity = getActivity();
        XXPermissions request = new XXPermissions(activity);
        ArrayList permissions = request.permissions;
        if (!PermissionUtils.containsPermission(permissions, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
        }
        request.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List arrayList, boolean doNotAskAgain) {
                if (doNotAskAgain) {
                    Logger3.debug("Permission.MANAGE_EXTERNAL_STORAGE Denied with Do not ask again");
                    XXPermissions.startPermissionActivity(_mActivity, arrayList);
                } else {
                    Logger3.debug("Permission.MANAGE_EXTERNAL_STORAGE Denied");
                }
            }

            @Override
            public void onGranted(List arrayList, boolean allGranted) {
                if (allGranted) {
                    Logger3.debug("Permission.MANAGE_EXTERNAL_STORAGE Granted: " + arrayList);
                    callback.onResult(allGranted);
                } else {
                    Logger3.debug("Permission.MANAGE_EXTERNAL_STORAGE 部分权限未授予: " + arrayList);
                }
            }
        });
    }

    private void onDebugFwPermission(int position, boolean granted) {
        if (granted) {
            // Same picker flow as selectZipFile but for .bin images; a name starting with 0001 or
            // 0002 gets a model label appended for display only, and the index still maps to
            // binFiles because both arrays share order.
            File[] binFiles = filterBin();

            if (binFiles == null || binFiles.length == 0) {
                PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
                builder.setTitle("/Download/ROXs Folder \nno such \".bin\" file");
                builder.setButtonColor(1);
                PromptDialog promptDialog = (PromptDialog) builder.create();
                promptDialog.show(getFragmentManager());
                return;
            }
            
            String[] names = new String[binFiles.length];
            for (int i = 0; i < binFiles.length; i++) {
                String name = binFiles[i].getName();
                if (name.startsWith("0001")) {
                    name += "(ROXs 2s)";
                } else if (name.startsWith("0002")) {
                    name += "(ROXs 2)";
                }
                names[i] = name;
            }

            int[] selectedIndex = new int[]{0};

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(_mActivity, R.style.CheckBoxTheme);
            builder.setTitle("Select the firmware");

            builder.setSingleChoiceItems(names, 0, (dialog, which) -> {
                selectedIndex[0] = which;
            });
            builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                // Replaces the queue with this single ROXs, as in the zip path, before the OTA
                // screen resets the cursor.
                mWaitingOtaRoxsMacs.clear();
                String mac = mAdapterRoxs.getItem(position).mac;
                mWaitingOtaRoxsMacs.add(mac);
                mOtaFiles.put(mac, binFiles[selectedIndex[0]]);
                popupOtaAllDialog();
                otaFw();
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Lists .bin files in the public Download/ROXs folder; when the folder does not exist the
     * result is an empty array.
     */
    private File[] filterBin() {
        String binInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ROXs";
        File downloadDir = new File(binInternalPath);
        File[] binFiles = {};
        // 文件夹存在遍历更新
        if (downloadDir.exists()) {
            binFiles = (File[]) CommonUtils.concatArrays(binFiles, downloadDir.listFiles(file -> isBinFile(file)));
        }
        return binFiles;
    }

    private File[] filterZip() {
        String zipInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ROXs";
        File downloadDir = new File(zipInternalPath);
        File[] zipFiles = {};
        // 文件夹存在遍历更新
        if (downloadDir.exists()) {
            zipFiles = (File[]) CommonUtils.concatArrays(zipFiles, downloadDir.listFiles(file -> isZipFile(file)));
        }
        return zipFiles;
    }

    /**
     * Shows a multi-choice list of music files from Download/ROXs. A hashed 36-character name is
     * shown as its first part plus "music.mp3", e.g. "123_<md5>" as "123music.mp3". The display
     * name maps back to the file, so two files that share a display name end up as one map entry.
     */
    private void onDebugMp3Permission(int position, boolean granted) {
        if (granted) {
            File[] mp3Files = filterMp3();

            if (mp3Files == null || mp3Files.length == 0) {
                PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
                builder.setTitle("/Download/ROXs Folder \nno such \".mp3\" file");
                builder.setButtonColor(1);
                PromptDialog promptDialog = (PromptDialog) builder.create();
                promptDialog.show(getFragmentManager());
                return;
            }

            Map<String, File> mMp3Map = new HashMap<>();
            String[] names = new String[mp3Files.length];
            ArrayList<File> mp3List = new ArrayList<>();
            for (int i = 0; i < mp3Files.length; i++) {
                File file = mp3Files[i];
                String name = file.getName();
                // 36 characters is three digits, an underscore and a 32-hex MD5, the name
                // onDebugMp3Selected produces.
                if (name.length() == 36 && name.contains("_")) {
                    name = name.split("_")[0] + "music.mp3";
                }
                names[i] = name;
                mMp3Map.put(name, file);
            }

            // Sorting only the names changes list order, but lookups still work because the file
            // is found by name in mMp3Map.
            Arrays.sort(names);

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(_mActivity, R.style.CheckBoxTheme);
            builder.setTitle("Select the mp3");

            // The dialog updates this array as boxes are ticked, and the positive handler reads it
            // to find the chosen names.
            boolean[] checkedItems = new boolean[names.length];
            builder.setMultiChoiceItems(names, checkedItems, (dialog, which, isChecked) -> {
                onDebugMp3Choice(dialog, which, isChecked);
            });
            builder.setPositiveButton(getString(R.string.confirm), (dialog, which) ->
                    onDebugMp3Selected(checkedItems, mMp3Map, names, mp3List, position, dialog, which));
            builder.setNegativeButton(getString(R.string.cancel), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Same folder scan as filterBin with the music-file filter.
     */
    private File[] filterMp3() {
        String binInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ROXs";
        File downloadDir = new File(binInternalPath);
        File[] mp3Files = {};
        // 文件夹存在遍历更新
        if (downloadDir.exists()) {
            mp3Files = (File[]) CommonUtils.concatArrays(mp3Files, downloadDir.listFiles(file -> isMp3File(file)));
        }
        return mp3Files;
    }

    static void onDebugMp3Choice(DialogInterface dialog, int which, boolean checked) {

    }

    /**
     * Exactly one dot, a .bin ending, 12 characters and 8 leading digits; e.g. "00021025.bin"
     * passes, "0002102.bin" fails on length.
     */
    static boolean isBinFile(File pathname) {
        String name = pathname.getName();
        return name.split("\\.").length == 2 && name.endsWith(".bin") && name.length() == 12 &&
                TextUtils.isDigitsOnly(name.substring(0, 8));
    }

    /**
     * 13 characters with nine leading digits and one dot, e.g. "123456789.zip".
     */
    static boolean isZipFile(File pathname) {
        String name = pathname.getName();
        return name.split("\\.").length == 2 && name.endsWith(".zip") && name.length() == 13
                && TextUtils.isDigitsOnly(name.substring(0, 9));
    }

    /**
     * Accepts "NNNmusic.mp3" (3 digits + 9 = 12 characters) or the 36-character hashed form
     * beginning with three digits.
     */
    static boolean isMp3File(File file) {
        String name = file.getName();
        return (name.split("\\.").length == 2 && name.endsWith("music.mp3") && TextUtils.isDigitsOnly(name.substring(0, 3)) && name.length() == 12)
                || (name.length() == 36 && name.contains("_") && TextUtils.isDigitsOnly(name.substring(0, 3)));
    }

    private boolean isItemLongClickHandled(BaseQuickAdapter adapter, View view, int i) {
        return false;
    }

    /**
     * Only the hashed form counts here: 36 characters, underscore at index 3, three leading
     * digits.
     */
    static boolean isMlvFile(File pathname) {
        String name = pathname.getName();
        return name.length() == 36 && name.indexOf("_") == 3 && TextUtils.isDigitsOnly(name.substring(0, 3));
    }

    private void onRetryDismiss(View view) {
        mRetryDialog.dismissAllowingStateLoss();
    }

    private static void onSetListenerIndex(int index) {

    }

    private static void dismissNoUpdateDialog(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Sends a reboot command to that ROXs and closes the prompt; it is wired to the prompt's
     * positive button.
     */
    private void rebootRoxs(String mac, PromptDialog dialog, View view) {
        mWriter.sendRebootCommand(mac);
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Shows a non-cancelable confirm prompt and at the same time sends an LED mode packet to that
     * ROXs; cancelPowerOff sends a default LedModePacket when the user backs out.
     */
    private void promptPowerOff(String mac) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle(getString(R.string.power_off_manual));
        builder.setButtonColor(1);
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setCancelable(false);
        promptDialog.setPositiveButton(getString(R.string.update), v -> rebootRoxs(mac, promptDialog, v));
        promptDialog.setNegativeButton(getString(R.string.cancel), v -> cancelPowerOff(mac,
                promptDialog, v));
        promptDialog.show(getFragmentManager());
        mWriter.sendPacket(mac, new LedModePacket("FF0000", 20, 65535), code -> {
        });
    }

    private void cancelPowerOff(String mac, PromptDialog dialog, View view) {
        mWriter.sendPacket(mac, new LedModePacket(), code -> {
        });
        dialog.dismissAllowingStateLoss();
    }

    private static void dismissDetailsDialog(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    void onOtaSucceedOk(View view) {
        mOtaSucceedDialog.dismissAllowingStateLoss();
    }

    void onOtaCanceledOk(View view) {
        mOtaCanceledDialog.dismissAllowingStateLoss();
    }


    /**
     * The update icon starts OTA for the whole current queue, not only this card's ROXs; an
     * unselected icon, i.e. an item not updatable, gets the no-update prompt.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (id == R.id.tv_product_code) {
            // 查看ROXs具体详细参数
            displayRoxsDetails(mAdapterRoxs.getItem(position));
        } else if (id == R.id.iv_update) {
            // 手动更新固件
            if (view.isSelected()) {
                popupOtaAllDialog();
                otaFw();
            } else {
                promptNoUpdate();
            }
        }
    }

    /**
     * Consumes every registered child long-click; only the product-code field triggers an SN read.
     */
    private boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_product_code) {
            // 读取ROXs的SN
            readSN(mAdapterRoxs.getItem(position).mac);
        }
        return true;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes mBoundRoxs rather than the adapter data, and the bounds check skips
        // positions beyond its size.
        if (position >= 0 && mBoundRoxs.size() > position) {
            String boundRoxsMac = mBoundRoxs.get(position);
            LedModePacket packet = new LedModePacket("FF0000", 20);
            packet.mode = "06";
            packet.freq = 1;
            mWriter.sendPacket(boundRoxsMac, packet, code -> onSetListenerIndex(code));
        }
    }

    /**
     * 查看ROXs设备基本信息
     *
     * @param product ROXs绑定对象
     */
    private void displayRoxsDetails(ProductRoxsItem product) {
        // The detail dialog's text is the item's toString output.
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage(product.toString());
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.update), v -> dismissDetailsDialog(promptDialog, v));
        promptDialog.show(getFragmentManager());
    }

    /**
     * 提示用户没有固件可更新
     */
    private void promptNoUpdate() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle(getString(R.string.no_update));
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.ok), v -> dismissNoUpdateDialog(promptDialog, v));
        promptDialog.show(getFragmentManager());
    }

    /**
     * 确认升级固件
     */
    void onFwUpdateConfirm(View view) {
        // 开始OTA之前先把升级弹窗关闭
        mUpdatableDialog.dismissAllowingStateLoss();
        // Each queued ROXs is sent changeShutdownTime2 with the bound count before the OTA screen
        // opens.
        for (String mac : mWaitingOtaRoxsMacs) {
            mWriter.changeShutdownTime2(mBoundRoxs.size(), mac);
        }
        // popupOtaAllDialog resets the cursor and result lists, so it must come before otaFw.
        popupOtaAllDialog();
        otaFw();
    }

    void onFwUpdateCancel(View view) {
        mUpdatableDialog.dismissAllowingStateLoss();
    }

    private void popupFwUpdatableDialog() {
        // Shown only when no prompt is pending and the fragment is visible; other result dialogs
        // are closed first so only this one is on screen.
        if (mUpdatableDialog == null && isSupportVisible()) {
            PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
            builder.setTitle(getString(R.string.mp3_update_tip));
            builder.setMessage(getString(R.string.ota_update_attention));
            builder.args.putInt("message_text_size", 14);
            builder.setButtonColor(1);
            mUpdatableDialog = (PromptDialog) builder.create();
            mUpdatableDialog.setPositiveButton(getString(R.string.update), v -> onFwUpdateConfirm(v));
            mUpdatableDialog.setNegativeButton(getString(R.string.update_cancel), v -> onFwUpdateCancel(v));
            dismissOtaSucceedDialog();
            dismissOtaCanceledDialog();
            dismissRetryDialog();
            mUpdatableDialog.show(getFragmentManager());
        }
    }

    private void onMlvUpdateConfirm(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();

        // Same shutdown-time step as the firmware confirm, then the MLV screen resets the cursor
        // before otaMp3 reads it.
        for (String mac : mWaitingOtaRoxsMacs) {
            mWriter.changeShutdownTime2(mBoundRoxs.size(), mac);
        }
        popupMlvUpdateDialog();
        otaMp3();
    }

    /**
     * 取消MLV升级弹窗
     */
    private static void dismissMlvUpdate(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Collects the ticked files; each not already in the hashed form is renamed to its first three
     * characters, "_" and the file's MD5 hex, e.g. "123music.mp3" to "123_<32 hex>", so the name
     * matches isMlvFile. If hashing fails, md5 stays empty and the name ends with "_". The mac is
     * appended to the queue without clearing it first, unlike the firmware debug paths.
     */
    void onDebugMp3Selected(boolean[] checkedItems, Map mMp3Map, String[] names,
                                    ArrayList<File> mp3List, int position, DialogInterface dialog, int which) {
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                File file = (File) mMp3Map.get(names[i]);
                String name = file.getName();
                if (name.length() == 36 && name.contains("_")) {
                    mp3List.add(file);
                    continue;
                }

                // 重命名为 "前三位_文件md5"
                StringBuilder macBuilder = new StringBuilder();
                macBuilder.append(name.substring(0, 3)).append("_");
                FileInputStream in = null;
                FileChannel inputChannel = null;
                String md5 = "";
                try {
                    in = new FileInputStream(file);
                    inputChannel = in.getChannel();
                    // Maps the whole file read-only so the digest can consume it in one update
                    // call.
                    MappedByteBuffer buffer = inputChannel.map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.update(buffer);
                    md5 = HexUtils.bytesToHex(messageDigest.digest(), true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex1) {
                            ex1.printStackTrace();
                        }
                    }
                    if (inputChannel != null) {
                        try {
                            inputChannel.close();
                        } catch (IOException ex1) {
                            ex1.printStackTrace();
                        }
                    }
                }
                macBuilder.append(md5);
                File dest = new File(file.getParent(), macBuilder.toString());
                // The renamed destination is queued whatever renameTo returns.
                file.renameTo(dest);
                mp3List.add(dest);
            }
        }
        String mac = mAdapterRoxs.getItem(position).mac;
        mWaitingOtaRoxsMacs.add(mac);
        mMp3FileList = new ArrayList<>();
        mMp3FileList.addAll(mp3List);
        popupMlvUpdateDialog();
        otaMp3();
    }

    private void dismissLoadingDialog() {
        // Dismisses only a showing dialog and only before state is saved, to avoid a state-loss
        // error after onSaveInstanceState.
        if (mDialog.getDialog() != null && mDialog.getDialog().isShowing()) {
            if (!mDialog.isStateSaved()) {
                mDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * For type "00": queues every bound mac, then looks for hashed music files in the app's
     * files/mp3 folder. With none there it returns with the macs queued but no prompt; otherwise
     * it shows a non-cancelable update prompt.
     */
    private void popupMLvUpdatableDialog() {
        for (String boundMac : mBoundRoxs) {
            if (!mWaitingOtaRoxsMacs.contains(boundMac)) {
                mWaitingOtaRoxsMacs.add(boundMac);
            }
        }
        File mp3FilePath = new File(App.instance.getFilesDir().getPath() + "/mp3");
        File[] mp3Files = mp3FilePath.listFiles(file -> isMlvFile(file));
        if (mp3Files == null || mp3Files.length == 0) {
            return;
        }
        mMp3FileList = new ArrayList<>();
        Collections.addAll(mMp3FileList, mp3Files);

        PromptDialog.Builder builder;
        builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle(getString(R.string.mp3_update_tip));
        builder.setMessage(getString(R.string.ota_update_attention));
        builder.args.putInt("message_text_size", 14);
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.update), v -> onMlvUpdateConfirm(dialog, v));
        dialog.setNegativeButton(getString(R.string.update_cancel), v -> dismissMlvUpdate(dialog, v));
        dialog.show(getFragmentManager());
    }

    /**
     * Works through the queue from mWaitingOtaRoxsPosition: macs marked disconnected are skipped
     * by recursion, and the first online one gets a sticky NewMlvOta with its index, the total and
     * the file list. A sticky post lets the MLV screen receive it even if it subscribes
     * afterwards, and onOtaFinish with type 1 calls back here for the next mac.
     */
    private void otaMp3() {
        // The cursor equals the queue size once every mac is finished or skipped, which posts a
        // plain OtaAllFinish.
        if (mWaitingOtaRoxsPosition == mWaitingOtaRoxsMacs.size()) {
            Logger3.debug("otaMp3: 所有ROXs otaMp3 完成");
            EventBus.getDefault().post(new OtaAllFinish());
            return;
        }
        String mac = mWaitingOtaRoxsMacs.get(mWaitingOtaRoxsPosition);
        // 升级之前已经掉线了, 直接跳过
        if (mWaitingOtaRoxsMacsDisconnected.contains(mac)) {
            Logger3.info("这个ROXs已经掉线了 otaMlv下一个 mac = [" + mac + "]");
            mWaitingOtaRoxsPosition++;
            otaMp3();
        } else {
            Logger3.info("otaMp3-postSticky: 在等待otaMlv列表中, 并且在线, mac = " + mac);
            EventBus.getDefault().postSticky(new NewMlvOta(mac, mWaitingOtaRoxsPosition, mWaitingOtaRoxsMacs.size(), mMp3FileList));
        }
    }

    private void popupMlvUpdateDialog() {
        // The cursor is reset here because otaMp3 reads it next.
        mWaitingOtaRoxsPosition = 0;
        Intent intentMlvStart = new Intent(_mActivity, MlvUpdateDialogActivity.class);
        startActivityForResult(intentMlvStart, REQUEST_CODE_MLV);
    }

    /**
     * Firmware counterpart of otaMp3: it skips macs marked disconnected, otherwise posts a sticky
     * NewOta carrying the card's item, the index, the total and the mapped file. If no card has
     * this mac, a new empty ProductRoxsItem is sent.
     */
    private void otaFw() {
        Logger3.debug("otaFw() called mWaitingOtaRoxsMacs = [" + mWaitingOtaRoxsMacs + "] mWaitingOtaRoxsPosition = [" + mWaitingOtaRoxsPosition + "]");
        if (mWaitingOtaRoxsPosition == mWaitingOtaRoxsMacs.size()) {
            // 需要OTA的ROXs均完成OTA_FW升级
            Logger3.debug("otaFw: 所有ROXs OTA 完成");
            EventBus.getDefault().post(new OtaAllFinish());
            return;
        }
        String mac = mWaitingOtaRoxsMacs.get(mWaitingOtaRoxsPosition);
        List<ProductRoxsItem> rawDataList = mAdapterRoxs.getData();
        ProductRoxsItem item = new ProductRoxsItem();
        for (ProductRoxsItem otaItem : rawDataList) {
            if (otaItem.mac.equals(mac)) {
                item = otaItem;
                break;
            }
        }
        // 升级之前已经掉线了, OTA下一个
        if (mWaitingOtaRoxsMacsDisconnected.contains(mac)) {
            Logger3.info("这个ROXs已经掉线了 OTA下一个 mac = [" + mac + "]");
            mWaitingOtaRoxsPosition++;
            otaFw();
        } else {
            Logger3.info("otaFw-postSticky: 在等待OTA列表中, 并且在线, mac = " + mac);
            EventBus.getDefault().postSticky(new NewOta(mac, item, mWaitingOtaRoxsPosition, mWaitingOtaRoxsMacs.size(), mOtaFiles.get(mac)));
        }
    }

    private void popupOtaSucceedDialog() {
        Logger3.debug("popupOtaSucceed(所有ROXs正常OTA) called: ");
        dismissOtaSucceedDialog();
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage(getString(R.string.ota_successful_no_reconnect));
        mOtaSucceedDialog = (PromptDialog) builder.create();
        mOtaSucceedDialog.setPositiveButton(getString(R.string.ok), v -> onOtaSucceedOk(v));
        mOtaSucceedDialog.show(getFragmentManager());
    }

    private void dismissOtaSucceedDialog() {
        if (mOtaSucceedDialog != null && mOtaSucceedDialog.getDialog() != null) {
            if (mOtaSucceedDialog.getDialog().isShowing()) {
                if (!mOtaSucceedDialog.isStateSaved()) {
                    mOtaSucceedDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 用户主动取消OTA后弹窗提示
     */
    private void popupOtaCanceledDialog() {
        Logger3.debug("popupOtaCanceledResult(用户主动取消OTA) called: ");
        String title = getString(R.string.ota_cancel);
        dismissOtaCanceledDialog();
        OtaFailedDialog.Builder builder = new OtaFailedDialog.Builder(_mActivity);
        // Failures are queued minus succeeded, e.g. 3 queued and 1 done gives "2" plus the tip
        // text; the count must be taken before the finished macs are removed below.
        String failed = mWaitingOtaRoxsMacs.size() - mOtaSuccessRoxsMacs.size() +
                getString(R.string.failed_tip);
        builder.args.putString("failed_text", failed);
        builder.args.putString("title", title);
        mOtaCanceledDialog = (OtaFailedDialog) builder.create();
        mOtaCanceledDialog.setNegativeButton(getString(R.string.cancel), v -> onOtaCanceledOk(v));
        mOtaCanceledDialog.show(getFragmentManager());
        mWaitingOtaRoxsMacs.removeAll(mFinishOtaRoxsMacs);
    }

    private void dismissOtaCanceledDialog() {
        if (mOtaCanceledDialog != null && mOtaCanceledDialog.getDialog() != null && mOtaCanceledDialog.getDialog().isShowing()) {
            if (!mOtaCanceledDialog.isStateSaved()) {
                mOtaCanceledDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 当有ROXs OTA失败后弹窗提示
     */
    private void popupRetryDialog() {
        // Saves a warning record first, then shows the retry dialog with the same
        // queued-minus-succeeded count.
        new WarningEvent(getString(R.string.ota_failed_warning)).save();
        Logger3.debug("popupRetry有部分OTA失败) called: ");
        dismissRetryDialog();
        OtaFailedDialog.Builder builder = new OtaFailedDialog.Builder(_mActivity);
        String failed = mWaitingOtaRoxsMacs.size() - mOtaSuccessRoxsMacs.size() +
                getString(R.string.failed_tip);
        builder.args.putString("failed_text", failed);
        builder.args.putString("title", getString(R.string.ota_failed));
        builder.args.putString("message", getString(R.string.ota_retry));
        builder.args.putInt("buttoncolor", 1);
        mRetryDialog = (OtaFailedDialog) builder.create();
        mRetryDialog.setNegativeButton(getString(R.string.cancel), v -> onRetryDismiss(v));
        mRetryDialog.show(getFragmentManager());
    }

    private void dismissRetryDialog() {
        if (mRetryDialog != null && mRetryDialog.getDialog() != null && mRetryDialog.getDialog().isShowing()) {
            if (!mRetryDialog.isStateSaved()) {
                mRetryDialog.dismissAllowingStateLoss();
            }
        }
    }

    private void popupOtaAllDialog() {
        // Resets the cursor and the per-run success, finish and reconnect lists, then opens the
        // old OTA screen for "11_13" and the new one otherwise; the result returns to
        // onActivityResult with REQUEST_CODE.
        mWaitingOtaRoxsPosition = 0;
        mOtaSuccessRoxsMacs.clear();
        mFinishOtaRoxsMacs.clear();
        mOtaReconnectionRoxsMacs.clear();

        Intent intentOtaStart = "11_13".equals(mRoxType) ?
                new Intent(_mActivity, OldOtaDialogActivity.class) : new Intent(_mActivity, NewOtaDialogActivity.class);
        startActivityForResult(intentOtaStart, REQUEST_CODE);
    }

    @Subscribe
    public void onOtaFinish(OtaFinish event) {
        String mac = event.getMac();
        // The cursor advances before the next job is posted; the mac counts as both succeeded and
        // finished. Type 0 continues firmware, type 1 continues music, and any other type advances
        // without starting anything.
        mWaitingOtaRoxsPosition++;
        mOtaSuccessRoxsMacs.add(mac);
        mFinishOtaRoxsMacs.add(mac);
        int otaType = event.getOtaType();
        switch (otaType) {
            case 0: {
                Logger3.debug("onOtaFinish(OTA_FW成功) called with: mac = [" + mac + "]");
                otaFw();
                break;
            }
            case 1: {
                Logger3.debug("onOtaMlvFinish(OTA_MP3成功) called with: mac = [" + mac + "]");
                otaMp3();
                break;
            }
        }
    }

    @Subscribe
    public void onOtaError(OtaError event) {
        String mac = event.getMac();
        Logger3.debug("onOtaError(OTA发生错误) called with: mac = [" + mac + "]");
        // The failed mac is not added to the success list, so handleOtaResult counts it as failed;
        // the queue continues through otaFw.
        mWaitingOtaRoxsPosition++;
        otaFw();
    }

    /**
     * A mac missing from mBoundRoxs is appended, which puts it beyond the read cursor, so the
     * read chain reads it: the running one, or the one readNextRoxs starts here when none runs.
     * This is how a ROXs rebooted by OTA gets re-read and can receive its next queued file.
     */
    @Subscribe
    public void onBleConnected(BleConnected event) {
        String mac = event.getMac();
        event.getRoxsName();
        if (!mBoundRoxs.contains(mac)) {
            // Appending places the mac past the read cursor, so readNextRoxs will reach it.
            mBoundRoxs.add(mac);
        }
        if (mWaitingOtaRoxsMacs.contains(mac)) {
            // finishOtaResult waits until every successful mac appears in this set before
            // prompting again.
            mOtaReconnectionRoxsMacs.add(mac);
        }
        displayRoxsCount();
        // 新连接的ROXs(可能是OTA重启后重新连接回来的)继续读取数据
        if (!mReadingAttributes) {
            // Only starts a chain when none is running; a running chain reaches the new mac on its
            // own.
            readNextRoxs();
        }
        if (mWaitingOtaRoxsMacsDisconnected.contains(mac)) {
            Logger3.debug("等待OTA过程中掉线的ROXs 又重新连接了: mac = [" + mac + "]");
            // Clearing the mark lets otaFw or otaMp3 serve this mac again if it has not been
            // passed yet.
            mWaitingOtaRoxsMacsDisconnected.remove(mac);
        }
    }

    /**
     * EventBus calls this before lower-priority subscribers of BleDisconnected in the same thread
     * mode.
     */
    @Subscribe(priority = 998)
    public void onBleDisconnected(BleDisconnected event) {
        String mac = event.getMac();
        // 移除掉线的ROXs, 并更新MAC集合
        int indexOf = mBoundRoxs.indexOf(mac);
        // Keeps the read cursor aligned with the shrinking mBoundRoxs. The cursor moves back for
        // any ROXs before it, read or being read, and its card is found by mac. Example: bound
        // [A,B,C] with A and B read gives cursor 2; B drops, the list becomes [A,C], the cursor
        // becomes 1 and C is read next. If C drops instead while only A is read, index 2 is not
        // below the cursor 1, so the cursor stays at 1 and B is read next.
        if (indexOf < mReadAttributePosition && indexOf >= 0) {
            mReadAttributePosition--;
        }
        // Removes the card by mac, since card positions do not match mBoundRoxs indexes.
        List<ProductRoxsItem> shownRoxs = mAdapterRoxs.getData();
        for (int i = 0; i < shownRoxs.size(); i++) {
            if (mac.equals(shownRoxs.get(i).mac)) {
                mAdapterRoxs.remove(i);
                break;
            }
        }
        mBoundRoxs.remove(mac);
        displayRoxsCount();

        // OTA bookkeeping only for "11_13", only while the fragment is hidden behind the OTA
        // screen and the queue is not empty. The current target gets a status-2 OTAResult, is
        // interrupted, and the queue moves on; a queued, unfinished mac is marked so it is skipped
        // later.
        if (mRoxType.equals("11_13") && !isSupportVisible() && !CollectionUtils.isEmpty(mWaitingOtaRoxsMacs)) {
            if (isCurrentOtaRoxsDisconnected(mac)) {
                Logger3.debug("onBleDisconnected(正在OTA 掉线了) called with: mac = [" + mac + "]");
                // Reads the item checkForUpdates saved for this mac, which holds the file version
                // that was offered.
                ProductRoxsItem product = LitePal.where("mac=?", mac).findFirst(ProductRoxsItem.class);
                if (product != null) {
                    OTAResult result = new OTAResult(product.mac, product.HWVer,
                            RoxsUtils.intToVersion(product.FWVer),
                            RoxsUtils.intToVersion(product.otaFileVer),
                            product.battery, 2);
                    result.save();
                }
                interruptOta(mac);
                mWaitingOtaRoxsPosition++;
                otaFw();
            } else if (mWaitingOtaRoxsMacs.contains(mac) && !mFinishOtaRoxsMacs.contains(mac)) {
                Logger3.debug("onBleDisconnected(等待OTA 掉线了) called with: mac = [" + mac + "]");
                mWaitingOtaRoxsMacsDisconnected.add(mac);
            } else {
                Logger3.debug("onBleDisconnected(已完成 OTA 掉线了) called with: mac = [" + mac + "]");
            }
        }
    }

    /**
     * Routes control replies by their first byte: "13" carries the bootloader version, "14" the
     * lidar version. Both are written into mProductRoxsItem, the ROXs being read, while the event
     * mac picks the product code. Example: ROX_15 with FWVer 1025003 reads the bootloader (≥
     * 1025001) but skips the lidar (< 1025005).
     */
    @Subscribe
    public void onControlMsgReceived(ControlMsgReceived event) {
        Logger3.debug("onBlVerReceived() called with: event = [" + event + "]");
        String mac = event.getMac();
        byte[] bytesVerInfo = event.getValue();
        String verInfoHex = HexUtils.bytesToHex(bytesVerInfo, true);
        if (verInfoHex.startsWith("13")) {
            mProductRoxsItem.BLVer = RoxsUtils.parseVersionFromBytes(bytesVerInfo);
            String productCode = mMacProductCodeMap.get(mac);
            if ("18".equals(productCode) || "19".equals(productCode)) {
                // ROX_18/19 继续读取激光雷达版本
                readLIDARVer(mac);
            } else if ("15".equals(productCode)) {
                // ROX_15固件不低于1025005时继续读取激光雷达版本
                if (mProductRoxsItem.FWVer < 1025005) {
                    checkForUpdates(mac);
                } else {
                    readLIDARVer(mac);
                }
            } else {
                checkForUpdates(mac);
            }
        } else if (verInfoHex.startsWith("14")) {
            // A lidar reply that arrives while the current item has no bootloader version is
            // ignored.
            if (mProductRoxsItem.BLVer == 0) {
                return;
            }
            mProductRoxsItem.LIDARVer = RoxsUtils.parseVersionFromBytes(bytesVerInfo);
            checkForUpdates(mac);
        }
    }

    @Subscribe
    public void onDfuRoxsConnected(DfuRoxsConnected event) {
        Logger3.debug("onDfuRoxsConnected() called with: event = [" + event + "]");

        String mac = event.getMac();
        // A ROXs that shows up in DFU mode is disconnected at once.
        mClient.disconnect(mac);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the pending-prompt marker so readNextRoxs or finishOtaResult can show a new
        // update prompt.
        mUpdatableDialog = null;
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Logger3.debug("用户主动退出了OTA页面");
                if ("11_13".equals(mRoxType)) {
                    // Only the "11_13" flow needs the BLE notification stop; the mac comes from
                    // the result intent.
                    interruptOta(data.getStringExtra("current_ota_mac"));
                }
                // The user left the OTA screen early; moving the cursor to the end of the queue
                // stops further jobs, and the cancel dialog reports queued minus succeeded as
                // failed.
                mWaitingOtaRoxsPosition = mWaitingOtaRoxsMacs.size();
                popupOtaCanceledDialog();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger3.debug("OTA升级完成后退出了OTA页面");
                handleOtaResult();
            }
        }

        if (requestCode == REQUEST_CODE_MLV) {
            if (resultCode == Activity.RESULT_OK) {
                Logger3.debug("用户主动退出了OTA_MLV页面");
                mWaitingOtaRoxsPosition = mWaitingOtaRoxsMacs.size();
                popupOtaCanceledDialog();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger3.debug("OTA升级完成后退出了OTA页面");
                handleOtaResult();
            }
        }
    }

    /**
     * All succeeded: finished macs leave the queue, then "11_13" shows success at once while other
     * types wait 1000 ms for finishOtaResult. Fewer successes show the retry dialog; a count above
     * the queue size does nothing.
     */
    private void handleOtaResult() {
        int waitingSize = mWaitingOtaRoxsMacs.size();
        if (mOtaSuccessRoxsMacs.size() == waitingSize) {
            // 全部OTA成功
            mWaitingOtaRoxsMacs.removeAll(mFinishOtaRoxsMacs);
            if (mRoxType.equals("11_13")) {
                popupOtaSucceedDialog();
            } else {
                App.mainHandler.postDelayed(() -> finishOtaResult(), 1000);
            }
        } else if (mOtaSuccessRoxsMacs.size() < waitingSize) {
            // 有部分OTA失败
            popupRetryDialog();
            mWaitingOtaRoxsMacs.removeAll(mFinishOtaRoxsMacs);
        }
    }

    public void finishOtaResult() {
        // Guards the delayed call against a detached fragment. Nothing more happens until every
        // successful mac has reconnected; the re-read started by onBleConnected then ends in
        // readNextRoxs, which can prompt instead.
        if (isAdded()) {
            if (mOtaReconnectionRoxsMacs.containsAll(mOtaSuccessRoxsMacs)) {
                // Unlike readNextRoxs, this merge does not check for a pending prompt or
                // visibility.
                if (!CollectionUtils.isEmpty(mWaitingOtaRoxsMacs2)) {
                    mWaitingOtaRoxsMacs.addAll(mWaitingOtaRoxsMacs2);
                    mWaitingOtaRoxsMacs2.clear();
                }
                // 有ROXs要升级则弹升级弹窗
                if (!CollectionUtils.isEmpty(mWaitingOtaRoxsMacs)) {
                    Logger3.dump(mWaitingOtaRoxsMacs);
                    Logger3.dump(mOtaFiles);
                    popupFwUpdatableDialog();
                } else if (!mRoxType.equals("00") && !CollectionUtils.isEmptyMap(mOtaFiles) &&
                        mBoundRoxs.containsAll(mOtaSuccessRoxsMacs)) {
                    // 没有ROXs要升级, 并且升级成功的ROXs已经重连
                    popupOtaSucceedDialog();
                }
            } else {
                Logger3.warn("handleOtaResult#: mOtaReconnectionRoxsMacs.containsAll(mOtaSuccessRoxsMacs) false");
            }
        }
    }

    @Override
    public String getPageName() {
        // Maps the ROXs type to a page name; any other type gives null.
        return switch (mRoxType) {
            case "15" -> "Unlock Pro X – Device Manager";
            case "16" -> "Unlock Home – Device Manager";
            case "17" -> "Unlock Pro New – Device Manager";
            case "18" -> "Unlock Pro X New – Device Manager";
            case "23" -> "Unlock Reader – Device Manager";
            case "11_13" -> "Unlock Pro – Device Manager";
            case "00" -> "Upgrade Music Library – Device Manager";
            default -> null;
        };
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        // On leaving, ROXs already on the latest firmware are rebooted, except in the music-update
        // mode "00".
        if (!mRoxType.equals("00")) {
            for (String mac : mLatestFWMacs) {
                mWriter.sendRebootCommand(mac);
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {
        // Each adapter callback delegates to the matching private handler, which the static
        // bridges below also reach.
        mAdapterRoxs.setOnItemClickListener( (adapter, view, i) -> {
            onItemClick(adapter, view, i);
        });
        mAdapterRoxs.setOnItemLongClickListener( (adapter, view, i) -> {
            return isItemLongClickHandled(adapter, view, i);
        });
        mAdapterRoxs.setOnItemChildClickListener( (adapter, view, i) -> {
            onItemChildClick(adapter, view, i);
        });
        mAdapterRoxs.setOnItemChildLongClickListener( (adapter, view, i) -> {
            return onItemChildLongClick(adapter, view, i);
        });
    }

    // Entry points of the router classes; each one runs the handler named in its body.

    public static void onPromptDialogClick(PromptDialog dialog, View view) {
        dismissDetailsDialog(dialog, view);
    }

    public static void promptNoUpdateBridge(PromptDialog dialog, View view) {
        dismissNoUpdateDialog(dialog, view);
    }

    public static void popupRetryBridge(OtaFragment fragment, View view) {
        fragment.onRetryDismiss(view);
    }

    public static void popupMlvUpdatableBridge(OtaFragment fragment, PromptDialog dialog, View view) {
        fragment.onMlvUpdateConfirm(dialog, view);
    }

    // The power-off prompt's cancel, as clicks.ClickHandler's last kind runs it.
    public static void promptPowerOffBridge(OtaFragment fragment, String mac, PromptDialog dialog, View view) {
        fragment.cancelPowerOff(mac, dialog, view);
    }

    /**
     * Opens the power-off prompt for the given mac on the given fragment.
     */
    public static void promptPowerOffAction(OtaFragment fragment, String mac) {
        fragment.promptPowerOff(mac);
    }

    public static void onItemClickBridge(OtaFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onItemClick(adapter, view, position);
    }

    public static void onItemChildClickBridge(OtaFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onItemChildClick(adapter, view, position);
    }

    public static boolean onItemChildLongClickBridge(OtaFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.onItemChildLongClick(adapter, view, position);
    }

    public static boolean onItemLongClickBridge(OtaFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.isItemLongClickHandled(adapter, view, position);
    }

    /**
     * Runs the bin-picker flow directly with a known permission result.
     */
    public static void debugOtaFwPermissionBridge(OtaFragment fragment, int position, boolean granted) {
        fragment.onDebugFwPermission(position, granted);
    }

    /**
     * Passes a status to onEraseFwResult, which ignores it.
     */
    public static void eraseFwAndBlSettingsBridge(int status) {
        onEraseFwResult(status);
    }

    /**
     * Passes an index to onSetListenerIndex, which ignores it.
     */
    public static void setListenerBridge(int index) {
        onSetListenerIndex(index);
    }
}
