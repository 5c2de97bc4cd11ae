/*
 * Reads fields of any bit width from a byte array, most significant bit first, through one cursor,
 * bitPos, that every read method shares. readBits is the core and copies a bit range into a byte
 * array; readBytes, readHex and readString are built on it. readLong and readInt assemble a number
 * instead, and readDate parses the result of a string or hex read. Each read advances the cursor
 * by the bits it consumed, so fields must be read in their stored order, with skipBits used to
 * pass over unused ones.
 */
package com.pririra.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.glue.StringDecoder;

public final class BitReader {
    public static final String LABEL = StringDecoder.decode("");
    private final static Charset CHARSET = Charset.forName(StringDecoder.decode(""));
    private final byte[] data;
    private final int bitLength;
    private int bitPos;

    public BitReader(byte[] data) {
        // Reads work on a private copy, so later changes to the caller's array do not affect them.
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        bitLength = data.length * 8;
    }

    public void skipBits(int bits) {
        bitPos += bits;
        // A negative skip can move backwards, but never before the first bit.
        if (bitPos < 0) bitPos = 0;
    }

    /**
     * Builds a byte with count bits set, starting offset bits from the most significant end. For
     * example, offset 2 and count 3 give 0x3F after the first shift; clearing the low 3 bits then
     * gives 0x38, binary 00111000. When offset plus count is 8 or more, no bits are cleared.
     */
    public byte mask(int offset, int count) {
        byte mask = (byte) (0xFF << offset);
        byte output = (byte) ((mask & 0xFF) >> offset);
        int inverseMaskSize = 8 - (count + offset);
        if (inverseMaskSize > 0) {
            output = (byte) (output >> inverseMaskSize);
            output = (byte) (output << inverseMaskSize);
        }
        return output;
    }

    public byte[] readBytes(int size) {
        return readBits(size, true);
    }

    public byte[] readBits(int size, boolean bytePacking) {
        int outputBitOff = 0;
        int outputByteSize = (int) Math.ceil(size / 8f);
        byte[] output = new byte[outputByteSize];
        if (bitPos % 8 == 0) {
            System.arraycopy(data, bitPos / 8, output, 0, outputByteSize);

            // Zero unwanted data at (end of input % 8) offset..
            int inputBitOff = size % 8 == 0 ? 8 : size % 8;
            // For example, size 12 copies two bytes and masks the second with mask(0, 4) = 0xF0,
            // which keeps only its top four bits.
            output[outputByteSize - 1] &= mask(bitPos % 8, inputBitOff);
            bitPos += size;
        } else {
            int oldPos = bitPos;
            // Each pass copies the largest run that fits inside both the current input byte and
            // the current output byte. For example, with bitPos 4, size 8 and packing on, the low
            // nibble of data[0] is shifted left 4 into the top of output[0], then the top nibble
            // of data[1] is shifted right 4 into its bottom.
            while (bitPos < (oldPos + size)) {
                int clipSize;
                int inputBitOff = bitPos % 8;
                int outputBitOff2 = outputBitOff % 8;
                int clip1 = (oldPos + size) - bitPos;
                int clip2 = 8 - inputBitOff;
                int clip3 = 8 - outputBitOff2;
                clipSize = Math.min(clip1, Math.min(clip2, clip3));

                // Select clipped bits
                byte piece = (byte) (data[bitPos / 8] & mask(inputBitOff, clipSize));

                // Byte pack to adjacent bit offset
                if (bytePacking || (size % 8) == 0) {
                    if (inputBitOff != 0) {
                        piece <<= Math.min(inputBitOff, 8 - clipSize);
                    } else {
                        piece = (byte) ((piece & 0xFF) >> outputBitOff2);
                    }
                }
                output[outputBitOff / 8] |= piece;

                bitPos += clipSize;
                outputBitOff += clipSize;
            }
            // Zero unwanted data in the last byte
            if (!bytePacking && (size % 8) != 0) {
                int end = oldPos - 1;
                output[outputByteSize - 1] &= mask(end % 8, 8);
            }
        }

        return output;
    }

    public Date readDate(int size, String pattern) {
        return readDate(size, pattern, false);
    }

    public Date readDate(int size, String pattern, boolean hex) {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        // When hex is set, the field is read as hex digits of raw bytes instead of as characters.
        // A failed parse is logged, and the method returns null.
        String dateInput = hex ? readHex(size) : readString(size);
        try {
            date = dateFormat.parse(dateInput);
        } catch (ParseException e) {
            DebugLog.error(StringDecoder.decode(""), e.getMessage());
        }
        return date;
    }

    public String readHex(int size) {
        return ByteUtils.toHex(readBits(size, true));
    }

    public int readInt(int size) {
        // Keeps only the low 32 bits of the long.
        return (int) readLong(size);
    }

    public long readLong(int size) {
        ByteBuffer output = ByteBuffer.allocate(16);
        int endPos = bitPos + size;
        int clipSize = size;
        long longValue = 0;
        // Each pass takes the remaining bits of the current byte, right-aligns them and appends
        // them below the bits already gathered. For example, bitPos 4 and size 12 take the low
        // nibble of data[0] and then all of data[1], which gives (nibble << 8) | data[1] and
        // leaves bitPos at 16.
        while (bitPos < endPos) {
            int inputBitOff = bitPos % 8;

            // Select clipped bits
            long piece = (data[bitPos / 8] & mask(inputBitOff, clipSize) & 0xFF) & 0xFF;
            piece = (piece >>> Math.max(8 - (inputBitOff + clipSize), 0)) & 0xFF;

            longValue = (longValue << Math.min(clipSize, 8)) | piece;
            int consumed = 8 - inputBitOff;
            clipSize -= consumed;
            bitPos = Math.min(bitPos + consumed, endPos);
        }

        output.putLong(longValue);
        output.rewind();
        return output.getLong();
    }

    public String readString(int size) {
        return readString(size, CHARSET);
    }

    public String readString(int size, Charset charset) {
        return new String(readBits(size, true), charset);
    }

}
