package copier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copy through Java serialization, so a started game never changes the program card it came
 * from.
 */
public final class ObjectCopier {

    private ObjectCopier() {
    }

    /** A copy sharing nothing with the original; null when the object can't be serialized. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copy(T object) {
        if (object == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
