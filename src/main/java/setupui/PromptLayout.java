/*
 * Base frame layout that can show a prompt dialog. The prompt is held either as a string or as a
 * resource id, and each setter clears the other one. showPromptDialog needs a non-empty string or
 * a nonzero id, plus an activity taken from the field or else from the context. It then builds a
 * dialog with an OK button and shows it through that activity's fragment manager.
 */
package setupui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DialogActionListener;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SizeUtils;

public abstract class PromptLayout extends FrameLayout {
  public String dialogText;
  public int dialogTextRes;
  public AppCompatActivity activity;
  public boolean dismissed;

  public PromptLayout(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }
  public PromptLayout(Context context, AttributeSet attributeSet, int i) {
    super(context, attributeSet, i);
    dialogText = "";
    dialogTextRes = 0;
  }

  /** Widens the view's touch area by 18 dp on every side (the view needs a parent). */
  public static void expandClickArea(final ImageView view) {
    ClickUtils.expandClickArea(view, SizeUtils.dp2px(18.0f));
  }

  public final void showPromptDialog() {
    // Returns silently when neither a string nor a resource id is set, which is the state right
    // after construction.
    if (TextUtils.isEmpty(this.dialogText) && this.dialogTextRes == 0) {
      return;
    }
    AppCompatActivity appCompatActivity = this.activity;
    if (appCompatActivity == null) {
      // Falls back to the context only when it is itself an AppCompatActivity; any other context
      // gives null and no dialog is shown.
      appCompatActivity = getContext() instanceof AppCompatActivity ? (AppCompatActivity) getContext() : null;
    }
    if (appCompatActivity == null) {
      return;
    }
    PromptDialog.Builder builder = new PromptDialog.Builder(getContext());
    builder.setMessage2(this.dialogText);
    int i = this.dialogTextRes;
    // The builder gets both the string and the id; after either setter one of them is always empty
    // or zero.
    builder.args.putInt("message_id", i);
    PromptDialog dialog = (PromptDialog) builder.create();
    dialog.setPositiveButton(appCompatActivity.getString(R.string.Dialog_OK), new DialogActionListener(dialog, 2));
    dialog.show(appCompatActivity.getSupportFragmentManager());
  }

  public void setDialogText(int i) {
    dialogTextRes = i;
    dialogText = "";
  }
  public void setDialogText(String str) {
    dialogText = str;
    dialogTextRes = 0;
  }
}
