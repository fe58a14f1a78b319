package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.obdadex.roxs2.view.video.VideoPlayerProgram;

/**
 * Animator end callback. Kind 1: a program video's thumbnail has faded out, so it is hidden.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            VideoPlayerProgram player = (VideoPlayerProgram) target;
            player.thumbImage.setVisibility(View.INVISIBLE);
        }
    }
}
