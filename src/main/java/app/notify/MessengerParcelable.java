/*
 * Parcelable wrapper around a Messenger built from a binder; equality and hash code follow the
 * underlying binder, so two wrappers for the same binder compare equal. Only the binder is written
 * to the parcel, and MessengerCreator rebuilds the Messenger from it.
 */
package app.notify;

import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public final class MessengerParcelable implements Parcelable {
    public static final Parcelable.Creator<MessengerParcelable> CREATOR = new MessengerCreator();

    public final Messenger messenger;

    public MessengerParcelable(IBinder b) {
        this.messenger = new Messenger(b);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // An argument of any other class raises ClassCastException, which is treated as unequal.
        try {
            return this.messenger.getBinder().equals(((MessengerParcelable) other).messenger.getBinder());
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.messenger.getBinder().hashCode();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(this.messenger.getBinder());
    }
}
