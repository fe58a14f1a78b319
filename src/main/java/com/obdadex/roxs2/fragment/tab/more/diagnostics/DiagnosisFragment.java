/*
 * Builds a diagnostic report for every connected host and its sub-devices and readers, fills it in
 * as Bluetooth replies arrive, and sends it to the server together with device logs. initData
 * builds the Diagnosis tree from the app's host list and indexes each Roxs by MAC in mRoxsMap. It
 * then sends two read packets per device and loads stored OTA results. The EventBus handlers copy
 * serial numbers and battery or version data into the matching Roxs and advance the progress bar.
 * Once every device has answered both reads, a server ping records reachability and response time,
 * and the JSON is shown again. The send button confirms first, then posts the JSON, uploads zipped
 * logs through a token-signed form, and posts page-path logs.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.task2.MultiTypeHandler;

import app.callback.LoadingCallback;
import app.callback.StringResponseCallback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import com.lzy.okgo.OkGo;

import app.recycler.RecyclerUtils;


import app.json.JsonParser;

import com.lzy.okgo.model.Response;

import app.api.ApiUrls;

import app.log.Logger3;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.diagnosis.Diagnosis;
import com.obdadex.roxs2.model.diagnosis.Master;
import com.obdadex.roxs2.model.diagnosis.Roxs;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.view.JsonTextView;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog.Builder;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePal;

public class DiagnosisFragment extends BaseBleFragment {
    /**
     * Holds the same list object that App owns, taken when the fragment is constructed; hosts
     * added to App later appear here because the reference is shared.
     */
    private final List<HostRoxs> mHostRoxsList = App.instance.hostRoxsList;
    /**
     * Flat list of every sub-device and reader across all hosts, in host order. Its size is the
     * denominator for progress: each device counts twice, once for info and once for its serial
     * number.
     */
    private final List<SubRoxs> mRoxs = new ArrayList<>();
    /**
     * Devices whose info reply has arrived; adding the same device object again does not raise the
     * count.
     */
    private final Set<SubRoxs> mInfoReceivedRoxs = new HashSet<>();
    private final Set<SubRoxs> mSnReceivedRoxs = new HashSet<>();
    /**
     * Keyed by device MAC. If two devices share a MAC, the later one replaces the earlier entry
     * here, while both Roxs stay in their Master's list.
     */
    private final Map<String, Roxs> mRoxsMap = new HashMap<>();
    private Diagnosis mDiagnosis;
    private JsonTextView mJsonText;
    private Button mBtnSend;
    /**
     * Null until setJson first runs; send() refuses to open the confirmation while it is empty.
     */
    private String mDiagnosisJson;
    /**
     * Kept in a field so the success message appears only once, even though each uploaded log
     * calls showSentSuccessDialog.
     */
    private PromptDialog dialog;
    private ProgressBar mProgressBar;

    public static DiagnosisFragment newInstance() {
        Bundle bundle = new Bundle();
        DiagnosisFragment fragment = new DiagnosisFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads every stored OTAResult row whose mac column equals the given MAC and attaches them to
     * the report entry. The map lookup must succeed; initData puts each MAC into mRoxsMap before
     * calling this, so it does.
     */
    private void findRoxsOTAResult(String mac) {
        List<OTAResult> ota_results = LitePal.where("mac=?", mac).find(OTAResult.class);
        Roxs roxs = mRoxsMap.get(mac);
        roxs.ota_results = ota_results;
    }

    /**
     * First step of a log upload: asks the server for an upload token for the zipped path. On
     * success it passes that token, together with the unzipped log file, to uploadLogByToken.
     * Nothing further happens here if the request fails.
     */
    private void getFilesUploadToken(String path, final File file) {
        GetRequest<Result<FilesUploadToken>> request = new GetRequest<Result<FilesUploadToken>>(ApiUrls.FILES_UPLOAD_TOKEN_URL)
                .tag(this)
                .params("file_path", path)
                .params("file_use", "app_log");
        request.execute(new StringResponseCallback<Result<FilesUploadToken>>(0) {
            @Override
            public void onSuccess(Response<Result<FilesUploadToken>> response) {
                FilesUploadToken token = response.body.data;
                uploadLogByToken(token, file);
            }
        });
    }

    /**
     * Sends a head-"0F" packet over a channel made from the device index and "0c" to the device's
     * host; it differs from readSubRoxsSN only in the head byte.
     */
    private void readSubRoxsInfo(SubRoxs subRoxs) {
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "0F";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // the write result is not used
        mWriter.sendPacket(subRoxs.hostMac, packet, status -> { });
    }

    private void readSubRoxsSN(SubRoxs subRoxs) {
        ChannelData channelData = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "12";
        packet.body = "00";
        packet.tail = "00";
        packet.key = channelData;
        // the write result is not used
        mWriter.sendPacket(subRoxs.hostMac, packet, status -> { });
    }

    @Override
    public String getPageName() {
        return "Diagnostics Code";
    }

    /**
     * Until the report JSON exists, only a wait message is shown. Otherwise the confirm button
     * runs sendFeedback and then dismisses the dialog. The local dialog shadows the field, so the
     * success dialog's once-only check is unaffected.
     */
    public void send() {
        if (!TextUtils.isEmpty(mDiagnosisJson)) {
            Builder builder = new Builder(_mActivity);
            builder.setTitle2(getString(R.string.send_confirm_dialog_title));
            builder.setMessage2(getString(R.string.send_confirm_dialog_content));
            builder.setButtonColor(1);
            PromptDialog dialog = (PromptDialog) builder.build();
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.add_second_id_sent_dialog_button),
                    view -> {
                        sendFeedback();
                        dialog.dismissAllowingStateLoss();
                    });
            dialog.setNegativeButton(getString(R.string.cancel), view -> dialog.dismissAllowingStateLoss());
            dialog.show(getFragmentManager());
        } else {
            TopMessageHelper.show(getString(R.string.wait_for_diagnosis_loaded));
        }
    }

    /**
     * Posts whatever JSON is current, type 2 and the send time. If the server test has not
     * finished yet, the posted report lacks the network fields and late replies.
     */
    private void sendDiagnostic() {
        PostRequest<String> request = new PostRequest<String>(ApiUrls.DIAGNOSIS_URL)
                .tag(this)
                .params("type", 2)
                .params("ts", System.currentTimeMillis())
                .params("data", mDiagnosisJson);
        request.execute(new StringResponseCallback<String>(0) {
            @Override
            public void onSuccess(Response<String> response) {
                // the response is not used
            }
        });
    }

    /**
     * Starts three independent uploads in order without waiting for any of them, so they run
     * concurrently and one failing does not stop the others.
     */
    public void sendFeedback() {
        sendDiagnostic();
        uploadLog();
        uploadPagePath();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_diagnosis;
    }

    /**
     * For each host, builds one Master whose Roxs list holds sub-devices first, then readers, the
     * same order they are appended to mRoxs. initView derives the progress maximum from mRoxs, so
     * this must run before it.
     */
    @Override
    public void initData() {
        super.initData();
        ArrayList<Master> masters = new ArrayList<>();
        for (HostRoxs hostRoxs : mHostRoxsList) {
            List<SubRoxs> subRoxsList = hostRoxs.subRoxsList;
            List<SubRoxs> readerList = hostRoxs.readerList;
            mRoxs.addAll(subRoxsList);
            mRoxs.addAll(readerList);
            ArrayList<Roxs> roxsList = new ArrayList<>();
            for (SubRoxs subRoxs : subRoxsList) {
                Roxs roxs = new Roxs(subRoxs);
                roxsList.add(roxs);
                mRoxsMap.put(subRoxs.mac, roxs);
            }
            for (SubRoxs subRoxs : readerList) {
                Roxs roxs = new Roxs(subRoxs);
                roxsList.add(roxs);
                mRoxsMap.put(subRoxs.mac, roxs);
            }
            Master master = new Master(hostRoxs.mac, roxsList);
            masters.add(master);
        }
        // The Diagnosis is built before any reply arrives; the handlers later change the Roxs
        // objects inside it in place, so serializing again picks up their new values.
        mDiagnosis = new Diagnosis(masters);
        // Two packets and one database query per device. For example, two hosts each with two
        // sub-devices and one reader give six devices and twelve packets.
        for (SubRoxs subRoxs : mRoxs) {
            readSubRoxsInfo(subRoxs);
            readSubRoxsSN(subRoxs);
            findRoxsOTAResult(subRoxs.mac);
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.pb_diagnosis_progress);
        mJsonText = view.findViewById(R.id.tv_diagnosis);
        mBtnSend = view.findViewById(R.id.btn_send);
        addBackListener(view.findViewById(R.id.ibtn_back));
        // With no devices no replies are expected, so the bar is hidden rather than left empty.
        if (CollectionUtils.isEmpty(mRoxs)) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            // Two replies per device: six devices give a maximum of 12.
            mProgressBar.setMax(mRoxs.size() * 2);
        }
        // First rendering: entries have no serial, battery, version or network data yet.
        setJson();
    }

    @Subscribe
    public void onSNReceived(SNReceived event) {
        Logger3.debug("onSNReceived() called with: event = [" + event + "]");
        String mac = event.getMac();
        String sn = event.getSn();
        int index = event.getIndex();
        // Only the first device whose host MAC and index both match is updated. With no match,
        // nothing is recorded, but the progress bar is still refreshed.
        for (SubRoxs subRoxs : mRoxs) {
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                mSnReceivedRoxs.add(subRoxs);
                Roxs roxs = mRoxsMap.get(subRoxs.mac);
                roxs.sn = sn;
                break;
            }
        }
        setProgress();
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo subROXsInfo) {
        String mac = subROXsInfo.mac;
        int index = subROXsInfo.index;
        for (SubRoxs subRoxs : mRoxs) {
            if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                mInfoReceivedRoxs.add(subRoxs);
                Roxs roxs = mRoxsMap.get(subRoxs.mac);
                roxs.battery = subROXsInfo.battery;
                roxs.fw_ver = subROXsInfo.fw_ver;
                roxs.hw_ver = subROXsInfo.hw_ver;
                break;
            }
        }
        setProgress();
    }

    /**
     * Joins the file's lines with the platform line separator, so the last newline is dropped.
     * Returns null when the path is not a regular file and wraps any read or close failure in a
     * RuntimeException.
     */
    public String readFileToString(File file) {
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String text = null;
            while ((text = reader.readLine()) != null) {
                // The separator is added only once the builder holds text, so leading empty lines
                // vanish: lines "", "", "a" give "a".
                if (!"".equals(sb.toString())) {
                    sb.append(System.getProperty("line.separator"));
                }
                sb.append(text);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void register() {
        super.register();
        // Starts delivery of the SNReceived and SubROXsInfo events; unRegister stops it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnSend.setOnClickListener(v -> {
            send();
        });
    }

    private void setJson() {
        // Serializes the whole tree each time, so every change made to the Roxs objects since the
        // last call is shown.
        mDiagnosisJson = JsonParser.DEFAULT.toJson(mDiagnosis);
        mJsonText.setJson(mDiagnosisJson);
    }

    /**
     * Progress is the sum of the two sets: six devices with four info and five serial replies show
     * 9 of 12. The server test starts only when both sets hold every device.
     */
    private void setProgress() {
        mProgressBar.setProgress(mInfoReceivedRoxs.size() + mSnReceivedRoxs.size());
        if (mInfoReceivedRoxs.size() == mRoxs.size() && mSnReceivedRoxs.size() == mRoxs.size()) {
            testServerConnection();
        }
    }

    /**
     * Built and shown only while the field is null; after dismissal the field stays set, so later
     * successful uploads show nothing.
     */
    private void showSentSuccessDialog() {
        if (dialog == null) {
            Builder builder = new Builder(_mActivity);
            builder.setMessage2(getString(R.string.diagnosis_send_success));
            builder.setButtonColor(1);
            dialog = (PromptDialog) builder.build();
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.add_second_id_sent_dialog_button),
                    view -> dialog.dismissAllowingStateLoss());
            dialog.show(getFragmentManager());
        }
    }

    /**
     * The start time is taken before the request. onFinish runs after either success or error, so
     * response_time is recorded in both cases. The flag is set first, then the bar is hidden and
     * the JSON re-rendered with the network result.
     */
    private void testServerConnection() {
        final long startTime = System.currentTimeMillis();
        GetRequest<String> request = new GetRequest<String>(ApiUrls.SERVER_TEST_URL).tag(this);
        request.execute(new StringResponseCallback<String>(0) {
            @Override
            public void onFinish() {
                Logger3.debug("onFinish() called");
                mDiagnosis.device.network.response_time = System.currentTimeMillis() - startTime;
                mProgressBar.setVisibility(View.GONE);
                setJson();
            }

            @Override
            public void onSuccess(Response<String> response) {
                MultiTypeHandler.logMessage("onSuccess() called with: response = [", response, "]");
                mDiagnosis.device.network.server_available = true;
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mDiagnosis.device.network.server_available = false;
                MultiTypeHandler.logMessage("onError() called with: response = [", response, "]");
            }
        });
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Cancels every request tagged with this fragment, which includes the report, token,
        // upload and log-record requests, then stops event delivery.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lists files in the app's log directory, skipping ones already ending in ".zip". Each file
     * whose name splits into exactly three "---" parts is zipped on an IO thread to a sibling
     * ".zip". An empty result marks a failed zip, and that file is skipped.
     */
    private void uploadLog() {
        String rootPath = App.instance.getFilesDir().getPath();
        String path = rootPath + "/log";
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                return (name.startsWith("")
                        || name.startsWith(""))
                        && !name.endsWith(".zip");
            }
        };
        // The cast requires the library to return an ArrayList.
        ArrayList<File> files = (ArrayList<File>) FileUtils.listFilesInDirWithFilter(path, filter);
        for (File logFile : files) {
            // Splits the file name, such as "crash---x---y", into three parts; names with any
            // other count are not uploaded.
            String content = FileUtils.getFileName(logFile);
            final String[] arr = content.split("---");
            if (arr.length == 3) {
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
                    @Override
                    public String doInBackground() throws Throwable {
                        File zipFile = new File(logFile.getPath() + ".zip");
                        if (ZipUtils.zipFile(logFile, zipFile)) {
                            return zipFile.getPath();
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            getFilesUploadToken(result, logFile);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless the token carries both its inner token and form fields. It posts the
     * fields with the file named by token.file_path to the token's URL. Then, if the reply has a
     * Location header, it records the upload through the log API using the parts of the original
     * log file's name.
     */
    private void uploadLogByToken(FilesUploadToken token, final File file) {
        if (token.token != null && token.token.fields != null) {
            // The form field names use the S3-style presigned POST format.
            Map<String, String> params = new HashMap<>(8);
            FilesUploadToken.TokenBean.FieldsBean fields = token.token.fields;
            params.put("Content-Type", fields.ContentType);
            params.put("", fields.acl);
            params.put("key", fields.key);
            params.put("policy", fields.policy);
            params.put("x-amz-algorithm", fields.xamzalgorithm);
            params.put("x-amz-credential", fields.xamzcredential);
            params.put("", fields.xamzdate);
            params.put("x-amz-signature", fields.xamzsignature);
            // The file sent is the path returned in the token, not the file parameter; that
            // parameter is used only for its name afterwards.
            File uploadFile = new File(token.file_path);
            PostRequest<String> postRequest = new PostRequest<String>(token.token.url)
                    .tag(this)
                    .params(params)
                    .params("file", uploadFile);
            postRequest.execute(new LoadingCallback<String>(_mActivity, true, false) {
                @Override
                public void onSuccess(Response<String> response) {
                    // The Location header gives where the upload was stored; without it no log
                    // record is posted and no success dialog appears.
                    String location = response.rawResponse.header("Location");
                    if (location != null) {
                        RecyclerUtils.logLine("onSuccess() called with: location = [", location, "]");
                        String content = FileUtils.getFileName(file);
                        final String[] arr = content.split("---");
                        if (arr.length == 3) {
                            // For "crash---x---y", event_type is "crash", email is "y", and
                            // log_path is the uploaded location.
                            PostRequest<String> request = new PostRequest<String>(ApiUrls.LOG_URL)
                                    .tag(DiagnosisFragment.this)
                                    .params("event_type", arr[0])
                                    .params("", arr[1])
                                    .params("email", arr[2])
                                    .params("log_path", location);
                            request.execute(new StringResponseCallback<String>(0) {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Logger3.info("file: " + file.getName() + " uploaded");
                                    showSentSuccessDialog();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /** Reads one page-path log off the main thread; the upload's reply names its file. */
    public abstract static class DiagnosisHandler extends ThreadUtils.SimpleTask<String> {
        /**
         * Keeps the log file with the task so its callbacks can reach it; the page-path upload
         * passes the task itself to its response callback.
         */
        public final File file;

        public DiagnosisHandler(File file) {
            this.file = file;
        }
    }

    /**
     * Handles files whose names start with "path---" and have exactly three parts, for example
     * "path---42---name". Each is read on an IO thread; non-empty contents are wrapped into a JSON
     * body with the third name part as email and posted to the page-path endpoint.
     */
    private void uploadPagePath() {
        String rootPath = App.instance.getFilesDir().getPath();
        String path = rootPath + "/log";
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                return name.startsWith("path---");
            }
        };
        ArrayList<File> files = (ArrayList<File>) FileUtils.listFilesInDirWithFilter(path, filter);
        for (File logFile : files) {
            String content = FileUtils.getFileName(logFile);
            String[] arr = content.split("---");
            if (arr.length == 3) {
                // throws if the middle part is not a number
                long time = Long.parseLong(arr[1]);
                final String[] finalArr = arr;
                ThreadUtils.executeByIo(new DiagnosisHandler(logFile) {
                    @Override
                    public String doInBackground() throws Throwable {
                        return readFileToString(logFile);
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!CollectionUtils.isEmptyText(result)) {
                            // Drops the last character before closing the array, so file contents
                            // like {a},{b}, become "path_list":[{a},{b}]. The email is inserted
                            // without escaping, and "diagnosis" is the string "true".
                            result = "{\"path_list\":[" + result.substring(0, result.length() - 1) + "]," +
                                    "\"email\":\"" + finalArr[2] + "\"," + "\"diagnosis\":\"true\"" + "}";
                            Logger3.json(result);
                            PostRequest<String> request = new PostRequest<String>(ApiUrls.PAGE_PATH_URL)
                                    .upJson(result);
                            // The callback receives this task, giving it the log file held in
                            // DiagnosisHandler; unlike the other requests, this one carries no
                            // tag.
                            request.execute(new FileDeleteCallback(this));
                        }
                    }
                });
            }
        }
    }
}
