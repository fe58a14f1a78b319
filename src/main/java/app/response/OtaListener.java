package app.response;

/**
 * Marks the OTA screens' notify listeners (NewOtaDialogActivity.OtaCallback and
 * OldOtaDialogActivity.OtaCallback). OtaProgressCallback takes one and reaches the screen through
 * its activity field.
 */
public interface OtaListener {
}
