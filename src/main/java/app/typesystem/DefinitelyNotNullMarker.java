/*
 * Empty TypeMarker subtype, the only type lowerBoundOrSelf accepts.
 */
package app.typesystem;

public interface DefinitelyNotNullMarker extends TypeMarker {

}
