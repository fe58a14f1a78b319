/*
 * Rebuilds an IntentParcelable from a safe-parcel stream: it reads the object's end position,
 * walks each field header up to it, keeps field id 1 as the intent and skips the rest, checks the
 * end, and wraps the result, whose intent is null when no field 1 appears.
 */
package app.notify;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.l(parcel);
        Intent intent = null;
        while (parcel.dataPosition() < end) {
            // The char cast below keeps the header's low 16 bits, which hold the field id.
            int header = parcel.readInt();
            // Field id 1 holds the intent; anything else is skipped
            if (((char) header) != 1) {
                SafeParcelReader.k(parcel, header);
            } else {
                intent = SafeParcelReader.b(parcel, header, Intent.CREATOR);
            }
        }
        SafeParcelReader.e(parcel, end);
        return new IntentParcelable(intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntentParcelable[size];
    }
}
