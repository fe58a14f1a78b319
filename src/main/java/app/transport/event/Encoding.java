/*
 * Immutable value holding a non-null encoding name. Equality and hash depend only on that name, so
 * two instances built from equal strings behave as the same key in hash-based collections.
 */
package app.transport.event;

import app.task2.TextJoins;

import java.util.Objects;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        Objects.requireNonNull(name, "name is null");
        this.name = name;
    }

    public String toString() {
        return TextJoins.concat(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) o).name);
    }

    public int hashCode() {
        return this.name.hashCode() ^ 1000003;
    }
}
