/*
 * Commons Lang toString style that prints the short class name with no identity hash and puts each
 * field on its own line, starting with a separator before the first field and ending with a line
 * break.
 */
package app.glue;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class CustomToStringStyle extends ToStringStyle {
    private static final long serialVersionUID = 1L;
    public CustomToStringStyle() {
        setUseShortClassName(true);
        setUseIdentityHashCode(false);
        setContentStart(StringDecoder.decode(""));
        setFieldSeparator(SystemUtils.LINE_SEPARATOR + StringDecoder.decode(""));
        setFieldSeparatorAtStart(true);
        setContentEnd(SystemUtils.LINE_SEPARATOR + StringDecoder.decode(""));
    }
}
