package pairs;

import android.graphics.Rect;

import java.util.Objects;

public final class Pair<F, S> {

    /** The first element in this pair. */
    public final F first;

    /** The second element in this pair. */
    public final S second;

    /** Constructs a new {@code Pair} with the given values. */
    public Pair(Rect first, Rect second) {
        this.first = (F) first;
        this.second = (S) second;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(o instanceof Pair<?, ?>)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        // Objects.equals lets either element be null on both sides.
        return Objects.equals(p.first, first) && Objects.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        int f = (first == null) ? 0 : first.hashCode();
        int s = (second == null) ? 0 : second.hashCode();
        // XOR makes Pair(a, b) and Pair(b, a) hash alike, and two equal elements hash to 0.
        return f ^ s;
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
