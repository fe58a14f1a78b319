/*
 * The TopMessage arrives as msg.obj; each handled message sets the layout's visibility and the
 * showing flag together, so the two stay in step.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obdadex.roxs2.view.topdialog.TopMessage;

/**
 * TopMessage's handler work: message 0 shows the message layout, message 1 (sent after the
 * message's duration) hides it again.
 */
public final class TopMessageCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        TopMessage topMessage = (TopMessage) msg.obj;
        // A message without a TopMessage, or whose layout is gone, returns false so the Handler's
        // own handleMessage gets it.
        if (topMessage == null || topMessage.messageLayout == null) {
            return false;
        }
        switch (msg.what) {
            case 0:
                topMessage.messageLayout.setVisibility(View.VISIBLE);
                topMessage.showing = true;
                return true;
            case 1:
                topMessage.messageLayout.setVisibility(View.GONE);
                topMessage.showing = false;
                return true;
            default:
                return false;
        }
    }
}
