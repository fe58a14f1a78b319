/*
 * Adds no members; it narrows TypeArgument so getTypeParameterDescriptor can require it.
 */
package app.typesystem;

public interface ArgumentMarker extends TypeArgument {
}
