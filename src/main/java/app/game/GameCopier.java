package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copy of a game (or any serializable model) through Java serialization, so the copy keeps the
 * subclasses of its groups and shares no state with the original.
 */
public final class GameCopier {

    private GameCopier() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copy(T original) {
        if (original == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(original);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot copy " + original.getClass().getName(), e);
        }
    }
}
