package handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obdadex.roxs2.view.topdialog.MessageLayout;
import com.obdadex.roxs2.view.topdialog.TopMessage;

/**
 * Main-thread side of TopMessage: message 0 slides the banner in from the top, message 1 slides
 * it out and removes it from the decor view.
 */
public final class TopMessageCallback implements Handler.Callback {
    private static final long ANIMATION_MS = 250L;

    @Override
    public boolean handleMessage(Message msg) {
        final TopMessage topMessage = (TopMessage) msg.obj;
        final MessageLayout layout = topMessage == null ? null : topMessage.messageLayout;
        if (layout == null) return true;
        if (msg.what == 0) {
            topMessage.showing = true;
            // Posted so the banner has been measured and can start just above the screen.
            layout.post(() -> {
                layout.setTranslationY(-layout.getHeight());
                layout.setVisibility(View.VISIBLE);
                layout.animate().translationY(0f).setDuration(ANIMATION_MS).start();
            });
        } else if (msg.what == 1) {
            topMessage.showing = false;
            layout.animate().translationY(-layout.getHeight()).setDuration(ANIMATION_MS).withEndAction(() -> {
                if (topMessage.decorView != null) topMessage.decorView.removeView(layout);
            }).start();
        }
        return true;
    }
}
