/*
 * Welcome dialog that spans the full width, sits at the bottom with a 60 dp offset and can't be
 * dismissed by back press or outside touch. It greets the user by the stored nickname, or failing
 * that by the text before the last "@" of RoxsUtils.getStoredKey(). Its three buttons share one
 * listener: start-all opens WalkThroughActivity with "all", and skip marks the walkthrough skipped
 * and sets all five OOBE flags true. Explore marks it skipped, sets the flags false and opens the
 * walkthrough with "explore". Every click then dismisses.
 */
package com.obdadex.roxs2.view.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.AppHelper;
import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.WalkThroughActivity;

import java.util.List;

import app.prefs.PrefsHolder;
import app.listener.ViewClickListener;
import app.views.ViewHelper;

import me.yokeyword.fragmentation.SupportActivity;

public final class WelcomeDialog extends BaseDialog {
    public final TextView exploreButton;
    public final TextView greetingView;
    public final TextView skipButton;
    public final TextView startAllButton;

    public WelcomeDialog(SupportActivity activity) {
        super(activity);
        ViewClickListener clickListener=new ViewClickListener() {
            @Override
            public final void onViewClick(View view) {
                int id=view.getId();
                if (id != R.id.btn_f85305) {
                    if (id != R.id.btn_skip) {
                        if (id == R.id.btn_text_explore) {
                            // Same skip marker as the skip branch; only the OOBE flag values
                            // differ.
                            PrefsHolder.of("").put("walk_through_skip_1", true);
                            PrefsHolder oobePrefs = PrefsHolder.of("OOBE");
                            String str = "explore";
                            oobePrefs.put(str, false);
                            oobePrefs.put("create", false);
                            oobePrefs.put("setup", false);
                            oobePrefs.put("analytics", false);
                            oobePrefs.put("more", false);
                            WalkThroughActivity.start(getContext(), "explore");
                        }
                    } else {
                        // Skip sets every OOBE flag to true and starts no activity.
                        PrefsHolder.of("").put("walk_through_skip_1", true);
                        PrefsHolder oobePrefs2 = PrefsHolder.of("OOBE");
                        String str2 = "explore";
                        oobePrefs2.put(str2, true);
                        oobePrefs2.put("create", true);
                        oobePrefs2.put("setup", true);
                        oobePrefs2.put("analytics", true);
                        oobePrefs2.put("more", true);
                    }
                } else {
                    // Start-all writes no prefs.
                    WalkThroughActivity.start(getContext(), "all");
                }
                // Runs after every click, including ids that no branch matches.
                dismiss();
            }
        };

        setDismissible(false);
        setFullWidth();
        int offset=AppHelper.dpToPx(activity, 60.0f);
        // 80 is Gravity.BOTTOM, so y lifts the dialog off the bottom edge by the converted 60 dp.
        setGravityOffset(80, offset);
        List<String> entries = RoxsUtils.entries;
        String greetingName="";
        String value=PrefsHolder.of("").prefs.getString("nickname","");
        if (TextUtils.isEmpty(value)) {
            String cachedKey = RoxsUtils.getStoredKey();
            if (!TextUtils.isEmpty(cachedKey)) {
                // Keeps everything before the last "@", e.g. "a@b@c" gives "a@b".
                greetingName = cachedKey.substring(0, cachedKey.lastIndexOf("@"));
            }
            // An empty stored key leaves value empty, so no greeting is set.
            value = greetingName;
        }
        greetingView = (TextView) findViewById(R.id.tv_title);
        TextView descriptionText = (TextView) findViewById(R.id.tv_text);
        startAllButton = (TextView) findViewById(R.id.btn_f85305);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        exploreButton = (TextView) findViewById(R.id.btn_text_explore);
        ViewHelper.applyTextStyle(startAllButton);
        ViewHelper.applyTextStyle(exploreButton);
        ViewHelper.applyTextStyle(skipButton);
        // With no name the title keeps its layout text; otherwise, with the name "x", it reads the
        // welcome string followed by ", x!".
        if (!TextUtils.isEmpty(value)) {
            greetingView.setText(getContext().getString(R.string.welcome) + ", " + value + "!");
        }
        startAllButton.setOnClickListener(clickListener);
        exploreButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_welcome;
    }
}
