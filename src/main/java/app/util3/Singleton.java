/*
 * Creates one shared instance on the first getInstance call, then reuses it.
 */
package app.util3;

public final class Singleton {
    public static Singleton instance;

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }
}
