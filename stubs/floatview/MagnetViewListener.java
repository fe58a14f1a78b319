/*
 * Stand-in for the floating magnet view library's MagnetViewListener (EnFloatingView's library,
 * not served; named here in the package the app imports): told when the floating view is clicked
 * or removed. Both do nothing unless overridden.
 */
package floatview;

public interface MagnetViewListener {
    default void onRemove(FloatView view) {
    }

    default void onClick(FloatView view) {
    }
}
