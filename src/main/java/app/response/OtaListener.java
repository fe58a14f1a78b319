package app.response;

/**
 * The OTA notify listener of an OTA screen (NewOtaDialogActivity.OtaCallback,
 * OldOtaDialogActivity.OtaCallback). The write replies (OtaProgressCallback) hold it to reach the
 * screen.
 */
public interface OtaListener {
}
