/*
 * Empty interface that makes every TypeMarker also a GroupStepListener.
 */
package app.typesystem;

public interface TypeMarker extends GroupStepListener {
}
