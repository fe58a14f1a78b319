/*
 * Empty TypeMarker subtype that lowerBoundOrNull returns and several queries require.
 */
package app.typesystem;

public interface NullableTypeMarker extends TypeMarker {
}
