/*
 * Wraps one Intent for transfer between processes; writeToParcel stores it as safe-parcel field 1
 * inside an object header, the layout IntentCreator reads back.
 */
package app.notify;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.SafeParcelHelper;
import app.parcel.BaseSafeParcelable;

public final class IntentParcelable extends BaseSafeParcelable {
    public static final Parcelable.Creator<IntentParcelable> CREATOR = new IntentCreator();

    public final Intent intent;

    public IntentParcelable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned position is handed to finishObjectHeader to close the object after the
        // field is written.
        int w = SafeParcelHelper.beginObjectHeader(dest, 20293);
        SafeParcelHelper.writeParcelable(dest, 1, this.intent, flags);
        SafeParcelHelper.finishObjectHeader(dest, w);
    }
}
