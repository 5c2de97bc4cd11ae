/*
 * Declares PopUpAccessToken as an empty public class with no fields or methods.
 */
package app.glue;

public class PopUpAccessToken {}
