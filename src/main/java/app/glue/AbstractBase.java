/*
 * Empty abstract base type; its public constructor does nothing and it holds no state.
 */
package app.glue;

public abstract class AbstractBase {
    public AbstractBase() {
    }
}
