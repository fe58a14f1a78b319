package app.wheel;

/**
 * Told once a wheel has settled on an item.
 */
public interface WheelSettleListener {
    void onWheelSettled();
}
