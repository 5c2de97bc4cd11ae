/*
 * Empty abstract base type with no fields or methods to inherit.
 */
package app.glue;

public abstract class BaseRecord {
}
