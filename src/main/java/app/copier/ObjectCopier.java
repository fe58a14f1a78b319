package app.copier;

import java.io.Serializable;

import app.game.GameCopier;

/**
 * The deep copy under the name the programs list calls; see {@link GameCopier}.
 */
public final class ObjectCopier {

    private ObjectCopier() {
    }

    public static <T extends Serializable> T copy(T original) {
        return GameCopier.copy(original);
    }
}
