package app.callback2;

/**
 * Selector 0 is OldOtaDialogActivity's finish reply and every other value OtaFragment's; neither
 * screen reads the code.
 */
public final class OtaFinishCallback implements com.inuker.bluetooth.library.BleWriteResponse {
    public final int selector;
    public OtaFinishCallback(int i) { this.selector = i; }
    @Override public final void onResponse(int code) {
        switch (selector) {
            // No code builds this callback, and neither OldOtaDialogActivity nor OtaFragment keeps a
            // handler for this write result (OtaFragment learns of the finish from the OtaFinish
            // event), so the code is not used.
            case 0: break;
            default: break;
        }
    }
}
