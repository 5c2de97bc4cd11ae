/*
 * Turns TLV tags and values into readable form. describeTag returns a decoded label for known
 * universal-class tags, chosen by primitive or constructed form and by the low five tag-number
 * bits; any other tag gets a text built around its hex value. decodeValue turns the values of
 * certain universal tags into Strings or a parsed Date and returns the raw bytes for everything
 * else.
 */
package app.glue;

import com.pririra.payment.utils.HexUtils;
import com.pririra.payment.utils.tlv.TagUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TlvValueFormatter {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(""));

    public static String describeTag(int tag) {
        if (TagUtils.getTagClass(tag) == 0) {
            if (TagUtils.isPrimitive(tag)) {
                // Only the low five bits are compared; for example, primitive tag 0x0C masks to 12
                // and takes that case.
                switch (tag & 0x001F) {
                    case 1:
                        return StringDecoder.decode("");
                    case 2:
                        return StringDecoder.decode("");
                    case 3:
                        return StringDecoder.decode("");
                    case 4:
                        return StringDecoder.decode("");
                    case 5:
                        return StringDecoder.decode("");
                    case 6:
                        return StringDecoder.decode("");
                    case 9:
                        return StringDecoder.decode("");
                    case 12:
                        return StringDecoder.decode("");
                    case 19:
                        return StringDecoder.decode("");
                    case 20:
                        return StringDecoder.decode("");
                    case 22:
                        return StringDecoder.decode("");
                    case 23:
                        return StringDecoder.decode("");
                    case 24:
                        return StringDecoder.decode("");
                    case 26:
                        return StringDecoder.decode("");
                    case 27:
                        return StringDecoder.decode("");
                    case 28:
                        return StringDecoder.decode("");
                    case 30:
                        return StringDecoder.decode("");
                    default:
                        break;
                }
            }
            else {
                // Constructed tags are matched on the same low bits; for example, 0x30 masks to
                // 16.
                switch (tag & 0x001F) {
                    case 10:
                        return StringDecoder.decode("");
                    case 16:
                        return StringDecoder.decode("");
                    case 17:
                        return StringDecoder.decode("");
                }
            }
        }

        // Tags of other classes and tag numbers that match no case fall through to this hex form.
        return StringDecoder.decode("") + HexUtils.intToHex(tag) + StringDecoder.decode("");
    }

    public static Object decodeValue(int tag, byte[] value) {
        // Values of non-universal tags are returned as the raw byte array.
        if (TagUtils.getTagClass(tag) != 0) return value;
        // Unlike describeTag, this switch compares the whole tag, so a constructed tag such as
        // 0x30 reaches the default and returns raw bytes.
        switch (tag) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return value;
            case 12:
            case 30:
            case 19:
            case 20:
            case 22:
                // new String(value) decodes the bytes with the platform default charset.
                return new String(value);
            case 23:
                try {
                    return dateFormat.parse(new String(value));
                } catch (ParseException e) {
                    // A value that the date pattern cannot parse is returned as its raw bytes.
                    return value;
                }
            case 26:
            case 27:
            case 28:
                return new String(value);
            default:
                return value;
        }
    }
}
