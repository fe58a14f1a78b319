/*
 * Reads a strong binder from the parcel and wraps it as a MessengerParcelable, mirroring
 * MessengerParcelable.writeToParcel.
 */
package app.notify;

import android.os.Parcel;
import android.os.Parcelable;

public final class MessengerCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new MessengerParcelable(parcel.readStrongBinder());
    }

    @Override
    public final Object[] newArray(int size) {
        return new MessengerParcelable[size];
    }
}
