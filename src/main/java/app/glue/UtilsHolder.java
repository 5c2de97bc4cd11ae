/*
 * Holds one Utils instance, created when this class loads and returned by getInstance.
 */
package app.glue;

import com.pririra.util.Utils;

public class UtilsHolder {
    private static final Utils instance = new Utils();

    private UtilsHolder() {

    }

    public static Utils getInstance() {
        return UtilsHolder.instance;
    }
}
