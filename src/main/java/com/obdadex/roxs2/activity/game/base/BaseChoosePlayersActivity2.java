/*
 * Runs a simpler player picker for game setup that also lets the user create a new athlete with an
 * avatar. choosePlayer loads the whole athlete list once, caches it in mAthleteData and then shows
 * AthletePickerDialog. Adding an athlete opens EditProfileDialog, and its save posts the athlete
 * and reloads the list. The avatar path runs pick image, crop, request an upload token, and upload
 * the file with the token's form fields. It finally writes the key and a preview back into the
 * edit dialog held in mAthleteEditDialog.
 */
package com.obdadex.roxs2.activity.game.base;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.LayoutRes;


import app.api.ApiUrls;
import app.athletes.AthletePickerDialog;
import app.callback.JsonCallback;
import app.helpers.CommonHelpers;
import com.lzy.okgo.model.Response;
import app.log.Logger3;
import app.convert.LengthConverter;
import app.ui.CommonUtils;
import app.util3.AppPaths;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.AthleteList;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.event.AthleteAddSuccess;
import com.obdadex.roxs2.view.dialog.EditProfileDialog;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseChoosePlayersActivity2 extends BaseContentActivity {

    private static final int REQUEST_CODE_AVATAR = 1001;
    private EditProfileDialog mAthleteEditDialog;
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * activity result API requires; picked images arrive in onPhotoPicked, with null when nothing
     * was chosen.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                                                                   uri -> onPhotoPicked(uri));
    protected List<Athlete> mAthleteData = new ArrayList<>();
    /**
     * Set once the first list load succeeds; afterwards choosePlayer reuses mAthleteData without
     * asking the server again.
     */
    private boolean mPlayerGetSuc;

    @LayoutRes
    @Override
    public abstract int getLayoutResId();

    public abstract void onSelectAthlete(Athlete player);

    public abstract List<Athlete> getCanChooseAthlete();

    public void choosePlayer() {
        // The first call only fetches; getAllAthlete calls back here after success, and that
        // second pass shows the dialog.
        if (mPlayerGetSuc) {
            // Subclasses decide which athletes the picker receives as its filter list.
            List<Athlete> filterAthletes = getCanChooseAthlete();
            AthletePickerDialog dialog = new AthletePickerDialog(this, filterAthletes);
            dialog.listener = new AthletePickerDialog.PickerCallback() {
                @Override
                public void onPlayerSelected(Athlete player) {
                    onSelectAthlete(player);
                }

                @Override
                public void onAddAthlete() {
                    addAthlete();
                }

                @Override
                public void onReSelectPlayer() {
                    choosePlayer();
                }
            };
            dialog.show();
        } else {
            getAllAthlete();
        }
    }

    private void getAllAthlete() {
        GetRequest<Result<AthleteList>> get = new GetRequest<>(ApiUrls.ATHLETE_URL);
        get.tag(this);
        get.execute(new JsonCallback<Result<AthleteList>>(this) {
            @Override
            public void handleSuccess(Response<Result<AthleteList>> response) {
                Result<AthleteList> result = response.body;
                AthleteList athleteList = result.data;
                List<Athlete> json_players = athleteList.athlete_list;
                // A null list leaves the flag false and shows nothing, so the next choosePlayer
                // call tries the request again.
                if (json_players != null) {
                    // Cleared and refilled in place, so subclasses holding the protected
                    // mAthleteData reference see the new contents.
                    mAthleteData.clear();
                    mAthleteData.addAll(json_players);
                    mPlayerGetSuc = true;
                    choosePlayer();
                }
            }
        });
    }

    private void addAthlete() {
        // Kept in a field because the avatar upload callback later writes the key and preview
        // image into this same dialog.
        mAthleteEditDialog = new EditProfileDialog(this);
        mAthleteEditDialog.setTitle(R.string.add_athlete);
        EditProfileDialog dialog = mAthleteEditDialog;
        dialog.listener = new EditProfileDialog.OnEditProfileListener() {

            @Override
            public void onClose() {
                // The dialog's onClose callback is what starts the avatar flow: image picker, then
                // crop, then upload.
                chooseAvatar();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSave(String name, String email, String birth, String avatarKey) {
                PostRequest<Result> request = new PostRequest<>(ApiUrls.ATHLETE_URL);
                request.params("athlete", name, new boolean[0]);
                request.params("email", email, new boolean[0]);
                request.params("birth", birth, new boolean[0]);
                request.params("avatar_key", avatarKey, new boolean[0]);
                request.execute(new JsonCallback<Result>(BaseChoosePlayersActivity2.this) {
                    @Override
                    public void handleSuccess(Response<Result> response) {
                        CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                        // Reloading the list reopens the picker through choosePlayer, and
                        // AthleteAddSuccess is posted on the default EventBus.
                        getAllAthlete();
                        EventBus.getDefault().post(new AthleteAddSuccess());
                    }
                });
            }
        };
        dialog.show();
    }

    public void chooseAvatar() {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        mPickMedia.launch(request);
    }

    public void onPhotoPicked(Uri uri) {
        if (uri != null) {
            cropImage(uri);
        } else {
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    private void cropImage(Uri resultUri) {
        final UCrop.Options options = new UCrop.Options();
        // Square crop capped at 500 by 500 pixels, with the bottom controls hidden.
        float ratioX = 1.0f, ratioY = 1.0f;
        options.withAspectRatio(ratioX, ratioY);
        int maxWidth = 500, maxHeight = 500;
        options.withMaxResultSize(maxWidth, maxHeight);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        String fileName = FileUtils.getFileNameNoExtension(resultUri.getLastPathSegment());
        // The output name is the source name without extension plus a millisecond timestamp, so
        // repeated crops do not overwrite each other. For example, photo.png at time 123456
        // becomes photo_123456.jpg in the temp directory.
        String destinationFileName = new StringBuilder().append(fileName).append("_").append(System.currentTimeMillis()).append(".jpg").toString();
        File _file = new File(AppPaths.getTempDir(), destinationFileName);
        Uri fromFile = Uri.fromFile(_file);
        UCrop.of(resultUri, fromFile)
             .withOptions(options)
             .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UCrop delivers its result under UCrop.REQUEST_CROP; a successful crop goes on to the
        // upload token request with the local file's absolute path.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            File file = UriUtils.uri2File(resultUri);
            if (file != null) {
                String path = file.getAbsolutePath();
                getFilesUploadToken(path);
            } else {
                Logger3.debug("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Logger3.error("cropError: ", UCrop.getError(data));
        }
    }

    /**
     * Shared between the token callback, which sets it, and the upload callback, which copies it
     * into the edit dialog.
     */
    private String mAvatarKey;

    private void getFilesUploadToken(String path) {
        String file_use = "athlete_avatar";
        GetRequest<Result<FilesUploadToken>> get = new GetRequest<>(ApiUrls.FILES_UPLOAD_TOKEN_URL);
        get.tag(this);
        // The server gets the local path and the purpose; uploadAvatar later reads the file from
        // the file_path in the response.
        get.params("file_path", path, new boolean[0]);
        get.params("file_use", file_use, new boolean[0]);
        get.execute(new JsonCallback<Result<FilesUploadToken>>(this, false, false) {
            @Override
            public void handleSuccess(Response<Result<FilesUploadToken>> response) {
                Result<FilesUploadToken> body = response.body;
                FilesUploadToken filesUploadToken = body.data;
                // The key is stored before the upload runs; if token or fields are missing, it
                // keeps its previous value.
                if (filesUploadToken.token != null && filesUploadToken.token.fields != null) {
                    mAvatarKey = filesUploadToken.token.fields.key;
                }
                uploadAvatar(filesUploadToken);
            }
        });
    }

    private void uploadAvatar(FilesUploadToken filesUploadToken) {
        FilesUploadToken.TokenBean tokenBean = filesUploadToken.token;
        if (tokenBean != null) {
            FilesUploadToken.TokenBean.FieldsBean fieldsBean = tokenBean.fields;
            if (fieldsBean != null) {
                // The eight form fields from the token are sent as multipart parameters next to
                // the file. If the token or its fields are missing, the upload is skipped with no
                // message.
                Map<String, String> params = new HashMap<>(8);
                params.put("Content-Type", fieldsBean.ContentType);
                params.put("acl", fieldsBean.acl);
                params.put("key", fieldsBean.key);
                params.put("policy", fieldsBean.policy);
                params.put("x-amz-algorithm", fieldsBean.xamzalgorithm);
                params.put("x-amz-credential", fieldsBean.xamzcredential);
                params.put("x-amz-date", fieldsBean.xamzdate);
                params.put("x-amz-signature", fieldsBean.xamzsignature);

                String uploadUrl = filesUploadToken.token.url;
                PostRequest<String> post = new PostRequest<>(uploadUrl);
                post.tag(this);
                post.params(params);
                post.params("file", new File(filesUploadToken.file_path));
                post.execute(new JsonCallback<String>(this, false, false) {
                    @Override
                    public void handleSuccess(Response<String> response) {
                        // On success the response body is used as the image URL for the preview,
                        // and the dialog receives the key saved earlier; any other response goes
                        // to handleError.
                        if (LengthConverter.isSuccess(response)) {
                            String url = LengthConverter.getBody(response);
                            EditProfileDialog dialog = mAthleteEditDialog;
                            dialog.avatarKey = mAvatarKey;
                            CommonUtils.loadImageNoError(dialog.getContext(), url, dialog.closeIcon);
                        } else {
                            handleError(response);
                        }
                    }
                });
            }
        }
    }

}
