/*
 * Converts byte arrays to uppercase hex text and back, reads big-endian ints of up to four bytes,
 * and tests or sets single bits. Both hex writers delegate to format, and fromHex skips
 * whitespace, so spaced output round-trips. Bad arguments raise IllegalArgumentException.
 */
package com.pririra.util;

import app.glue.StringDecoder;

public abstract class ByteUtils {

    /**
     * Fills a presized char array with two hex digits per byte, plus a space per byte when spaced.
     * A null array, an empty one, or one that trim reduces to nothing yields an empty string.
     */
    private static String format(byte[] data, boolean spaced, boolean trim) {
        if (data == null) {
            return "";
        }
        int startIndex;
        if (trim) {
            startIndex = 0;
            while (startIndex < data.length && data[startIndex] == 0) {
                startIndex++;
            }
        } else {
            startIndex = 0;
        }
        if (startIndex >= data.length) {
            return "";
        }
        int chunk = spaced ? 3 : 2;
        int sumSpace = (data.length - startIndex) * chunk;
        char[] buffer = new char[sumSpace];
        int outIndex = 0;
        for (int index = startIndex; index < data.length; index++) {
            byte value = data[index];
            int high = (byte) ((value & 0xF0) >> 4);
            // Adding 48 maps 0-9 to '0'-'9' and adding 55 maps 10-15 to 'A'-'F', so 0x3F gives '3'
            // then 'F'.
            int hexValue = high > 9 ? high + 55 : high + 48;
            char nibble = (char) hexValue;
            buffer[outIndex] = nibble;
            outIndex++;
            int low = (byte) (value & 0x0F);
            low = low > 9 ? low + 55 : low + 48;
            nibble = (char) low;
            buffer[outIndex] = nibble;
            outIndex++;
            if (spaced) {
                buffer[outIndex] = ' ';
                outIndex++;
            }
        }
        char[] result = buffer;
        if (spaced) {
            // drop the trailing separator
            return new String(result, 0, --sumSpace);
        }
        return new String(result);
    }

    public static int toInt(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        return toInt(data, 0, data.length);
    }

    public static int toInt(byte[] data, int offset, int size) {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        if (size <= 0 || size > 4) {
            throw new IllegalArgumentException(StringDecoder.decode("") + size);
        }
        if (offset < 0 || data.length < (offset + size)) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        int value = 0;
        // big-endian accumulation
        for (int index = 0; index < size; index++) {
            int nibble = data[offset + index] & 0xff;
            // The first byte lands highest: {0x01, 0x02} shifts 0x01 by 8 and 0x02 by 0, giving
            // 258. With size 4, a first byte of 0x80 or more sets the sign bit and gives a
            // negative int.
            int shift = (size - index - 1) * 8;
            value += nibble << shift;
        }
        return value;
    }

    public static String toSpacedHex(byte[] data) {
        return format(data, true, false);
    }

    public static String toHex(byte[] data) {
        return format(data, false, false);
    }

    /**
     * Whitespace anywhere is ignored and either letter case is accepted, so "01 ab" and "01AB"
     * both give {0x01, (byte) 0xAB}.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        StringBuilder filtered = new StringBuilder(hex);
        int write = 0;
        // Compacts non-whitespace to the front in place; write never passes read, so no unread
        // character is overwritten.
        for (int read = 0; read < filtered.length(); read++) {
            if (!Character.isWhitespace(filtered.charAt(read))) {
                filtered.setCharAt(write, filtered.charAt(read));
                write++;
            }
        }
        filtered.delete(write, filtered.length());
        if (filtered.length() % 2 != 0) {
            throw new IllegalArgumentException(StringDecoder.decode("") + hex);
        }
        byte[] output = new byte[filtered.length() / 2];
        int wp = 0;
        for (int index = 0; index < filtered.length(); index += 2) {
            // The first character of each pair is the high nibble: "ff" gives 0xF0 + 0x0F, stored
            // as (byte) 0xFF, which is -1.
            int high = Character.digit(filtered.charAt(index), 16) << 4;
            int low = Character.digit(filtered.charAt(index + 1), 16);
            output[wp] = (byte) (high + low);
            wp++;
        }
        return output;
    }

    public static boolean testBit(int value, int bit) {
        if (bit < 0 || bit > 31) {
            throw new IllegalArgumentException(StringDecoder.decode("") + bit);
        }
        return (value & (1 << bit)) != 0;
    }

    public static byte withBit(byte value, int bit, boolean flag) {
        if (bit < 0 || bit > 7) {
            throw new IllegalArgumentException(StringDecoder.decode("") + bit);
        }
        if (flag) {
            // Compound assignment narrows back to byte, so setting bit 7 on 0x01 yields (byte)
            // 0x81, which is -127.
            value |= 1 << bit;
        } else {
            value &= ~(1 << bit);
        }
        return value;
    }
}
