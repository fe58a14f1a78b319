/*
 * Hosts a web page and answers its image file-chooser requests with a square photo cropped from
 * the system photo picker. When the page opens a chooser, FileChooserClient parks the web callback
 * in mValueCallback and launches the picker. A picked uri goes to cropImage, which starts UCrop
 * writing a JPEG into the temp directory. onActivityResult then hands the cropped uri back to the
 * page. A null pick, a crop error, a cancel or a missing output answers the callback with null and
 * clears it, so a request is answered at most once.
 */
package com.obdadex.roxs2.fragment.tab.create;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import com.blankj.utilcode.util.FileUtils;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;


import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWorkoutsFragment;
import com.yalantis.ucrop.UCrop;


import java.io.File;

import app.log.Logger3;

import app.color.ColorResolver;

import app.api.ApiUrls;

import app.util3.AppPaths;

public class SessionsFragment extends BaseWorkoutsFragment implements MainFragment.TabSelectCallback {

    /**
     * Pending web file-chooser callback, held from onShowFileChooser until the crop finishes; null
     * when no request is waiting. Whoever answers it must also null it so the next reply cannot
     * reach a stale request.
     */
    private ValueCallback<Uri[]> mValueCallback;
    // 从系统相册中选择
    // 选择图片
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> onPickedUri(uri));

    /**
     * Crops to 1:1 with the result capped at 500x500. The output name is the source's last path
     * segment without its extension, plus a millisecond timestamp, e.g. "photo.png" becomes
     * "photo_<millis>.jpg".
     */
    private void cropImage(Uri picUri) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(500, 500);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ColorResolver.getColor(_mActivity, R.color.org_color));
        String fileName = FileUtils.getFileNameNoExtension(picUri.getLastPathSegment());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(fileName)
                .append("_")
                .append(System.currentTimeMillis())
                .append(".jpg");

        // The timestamp keeps repeated crops of the same source from overwriting each other in the
        // temp directory.
        Uri resultUri = Uri.fromFile(new File(AppPaths.getTempDir(), stringBuilder.toString()));
        // Starting with this fragment routes the crop result to this fragment's onActivityResult
        // rather than only to the activity.
        UCrop.of(picUri, resultUri).withOptions(options).start(_mActivity, this);
    }

    public static SessionsFragment newInstance() {
        return new SessionsFragment();
    }

    /**
     * A null uri means the picker closed with nothing chosen. The web callback is still answered
     * with null.
     */
    // Bridge of the activity-result router.
    public static void onUriResult(SessionsFragment fragment, Uri uri) {
        // Takes the same path as the registered picker launcher, so a non-null uri goes on to
        // cropping.
        fragment.onPickedUri(uri);
    }

    private void onPickedUri(Uri uri) {
        if (uri != null) {
            cropImage(uri);
        } else {
            resetWebSelectImageCallBack();
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    /**
     * Sends null to any pending callback and clears it; once cleared, further calls do nothing
     * until a new request arrives.
     */
    private void resetWebSelectImageCallBack() {
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

    private void selectImage() {
        // Restricts the picker to images, since only images can be fed to the cropper.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        mPickMedia.launch(request);
    }

    @Override
    public String getWebUrl() {
        return ApiUrls.SESSIONS_URL;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Pans the window when the soft keyboard opens, so focused inputs on the web page stay
        // visible.
        mImmersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).init();
    }


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Without this client the page's file inputs would never reach selectImage.
        setWebChromeClient(new FileChooserClient());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result is accepted only for the crop request code.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                // The cropped uri is delivered only if a chooser request is still pending.
                if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(new Uri[]{resultUri});
                    mValueCallback = null;
                }
            } else {
                resetWebSelectImageCallBack();
                Logger3.warn("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            resetWebSelectImageCallBack();
            final Throwable cropError = UCrop.getError(data);
            Logger3.error("cropError: ", cropError);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            resetWebSelectImageCallBack();
        }
    }

    @Override
    public void onInterceptUrl() {
        onWorkouts();
    }

    @Override
    public void onTabSelected() {
        resetPage();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_create;
    }

    /**
     * Replaces the default chooser with the photo picker and crop flow.
     */
    public final class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier pending callback gets null before being replaced, so it is not left
            // unanswered.
            resetWebSelectImageCallBack();
            mValueCallback = filePathCallback;
            selectImage();
            // Returning true tells WebView the app handles the chooser and will call
            // filePathCallback itself.
            return true;
        }
    }
}
