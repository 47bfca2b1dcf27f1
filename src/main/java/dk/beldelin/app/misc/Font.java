/*
 * Three font weights that TypefaceSpan maps to Roboto typefaces.
 */
package dk.beldelin.app.misc;

public enum Font {
    Light,
    Regular,
    Medium
}
