/*
 * Holds one public constant table of attribute ids, in a final class with no instance state or
 * behavior.
 */
package app.theme;

public final class ThemeAttrs {

    // Styleable attribute ids, in declaration order
    public static final int[] attrIds = {
            16843071,
            16843072,
            2130968817,
            2130968818,
            2130968819,
            2130968821,
            2130968822,
            2130968823,
            2130968994,
            2130968995,
            2130968997,
            2130968998,
            2130969000,
    };

}
