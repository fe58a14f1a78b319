package app.callbacks;

/**
 * Told the new text value of a setup picker (time-out, delay, sensitivity).
 */
public interface ValueChangeCallback {
    void onValueChanged(String value);
}
