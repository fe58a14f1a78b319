package app.typesystem;

/**
 * Type equality checker
 */
public interface TypeEqualityChecker {

    /**
     * Compares two type markers. TypeSystemContext inherits this contract unchanged.
     */
    boolean areEqualTypes(TypeMarker first, TypeMarker second);
}
