/*
 * Placeholder for a missing value. As a formatter it reports not present and returns its message
 * for any duration. As a Gson constructor it throws JsonIOException carrying that message.
 */
package app.format;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

public final class UnavailableValue implements DurationFormatter, ObjectConstructor {
    public final String message;
    public final int kind;

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public String format(final long millis) {
        return this.message;
    }

    public UnavailableValue(final String message, final int kind) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public Object construct() {
        throw new JsonIOException(this.message);
    }

    @Override
    public String toString() {
        // Only kind 2 gets brackets, so message "x" prints as "<x>"; other kinds use Object's
        // default text.
        switch (this.kind) {
            case 2: {
                return "<" + this.message + ">";
            }
            default: {
                return super.toString();
            }
        }
    }
}
