package audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

/**
 * The game screens' sound player: the ready and countdown cues before a round starts, and audio
 * files of a session (start, rest and playing prompts) from a path.
 */
public class AudioPlayer {

    /** Told when a file started with {@link #play(String)} has played to its end. */
    public interface Callback {
        void onComplete();
    }

    public MediaPlayer mediaPlayer;
    public Callback callback;
    private ToneGenerator toneGenerator;

    /** The single cue that a round starts. */
    public void play(Context context) {
        tone(ToneGenerator.TONE_PROP_BEEP, 200);
    }

    /** The countdown cue played on each of the last seconds before a start. */
    public void playCountdown(Context context) {
        tone(ToneGenerator.TONE_PROP_BEEP2, 300);
    }

    public void playReady(Context context) {
        tone(ToneGenerator.TONE_PROP_ACK, 300);
    }

    public void playReadySound(Context context) {
        playReady(context);
    }

    /** Plays a file; the callback, when set, hears of its end. */
    public void play(String path) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(mp -> {
                Callback listener = callback;
                if (listener != null) listener.onComplete();
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A missing or unreadable file plays nothing; the callback still lets the caller go on.
            Callback listener = callback;
            if (listener != null) listener.onComplete();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private void tone(int tone, int durationMs) {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            }
            toneGenerator.startTone(tone, durationMs);
        } catch (RuntimeException e) {
            // No audio output on this device: the game runs silently.
        }
    }
}
