package app.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class  BmpEncoder {

    /**
     * mono 1 gives 1 bpp, 24 gives 24 bpp; any other value gives 32 bpp.
     */
    public static byte[] encode(Bitmap bmp, int mono) throws IOException {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int pix[] = new int[width * height];
        bmp.getPixels(pix, 0, width, 0, 0, width, height);

        if(mono == 1) {
            return encodeMonochrome(pix, width, height);
        } else if (mono == 24) {
            return encode24Bit(pix,width, height);

        } else {
            return encode32Bit(pix, width, height);
        }
    }
    public static byte[] encodeMonochrome(int[] pix, int width, int height) throws IOException{
        // 1 bpp is special, because it's bit-packed, so we first need to
        // reformat the array
        int rowWords = width / 8;
        // Row padding is based on bytes per row, width / 8. For width 16: rowWords 2, pad 2. The
        // pad is counted in filesize and written after each row.
        int pad = (4 - (rowWords % 4)) % 4;
        // The 8 extra bytes are the two 4-byte palette entries after the headers. Example: 16x2
        // gives 2*2 + 2*2 + 62 = 70.
        int filesize = rowWords * height + pad * height + 14 + 40 + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(filesize);
        DataOutputStream bmpFile = new DataOutputStream(out);

        // FileHeader (14 bytes)
        bmpFile.writeByte('B'); // magic
        bmpFile.writeByte('M');
        bmpFile.writeInt(swapInt(filesize)); // filesize
        bmpFile.writeInt(0); // reserved
        bmpFile.writeInt(swapInt(14 + 40 + 8)); // bitmap offset

        // DIB header (40 bytes)
        bmpFile.writeInt(swapInt(40)); // Size of this header, in bytes
        bmpFile.writeInt(swapInt(width)); // Width
        bmpFile.writeInt(swapInt(height)); // Height
        bmpFile.writeShort(swapShort((short) 1)); // # color planes
        bmpFile.writeShort(swapShort((short) 1)); // 1 bpp
        bmpFile.writeInt(0); // Compression method 0=BI_RGB
        bmpFile.writeInt(0); // Image size
        bmpFile.writeInt(0); // Horiz. resolution (pixel/metre)
        bmpFile.writeInt(0); // Vert. resolution (pixel/metre)
        bmpFile.writeInt(0); // # of colors in palette
        bmpFile.writeInt(0); // # of "important" colors (0: all)
        bmpFile.writeInt(0); // palette entry 0 (black)

        // Map white pixels to 1, all others to 0
        for(int i = 0; i < width * height; i++) {
            // Only fully opaque white becomes bit 1; any other colour, including translucent
            // white, becomes 0.
            if(pix[i] == 0xffffffff) pix[i] = 0x01;
            else pix[i] = 0x00;
        }

        // The pixels are packed in one continuous run of bits, so rows line up only when width is
        // a multiple of 8.
        byte[] bitmap = new byte[width * height / 8];
        for (int iBit = 0, iByte = 0; iByte < bitmap.length; iByte++) {
            for (int b = 0; b < 8; b++, iBit++) {
                bitmap[iByte] |= pix[iBit] << (7 - b);
            }
        }

        //행 순서를 뒤집음 (BMP는 아래 행부터 저장)
        byte[] reverse = new byte[bitmap.length];
        int i = 0;
        int j = 0;
        for(i = 0; i < height; i++) {
            for(j = 0; j < rowWords; j++) {
                reverse[i * rowWords + j] = bitmap[(height - 1 - i) * rowWords + j];
            }
        }

        // The second palette entry is written after the pixel packing. The order only matters for
        // the output stream, which still gets the full header before the data.
        bmpFile.write(new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255}); // palette entry 1 (white)
        for(i = 0; i < height; i++) {
            bmpFile.write(reverse, i * rowWords, rowWords);
            bmpFile.write(new byte[pad]);
        }

        byte[] result = out.toByteArray();
        out.close();

        // assert that we've written exactly filesize bytes
        if (result.length != filesize) throw new RuntimeException("bad math");

        return result;
    }
    public static byte[] encode24Bit(int pix[], int width, int height) throws IOException {
        // Row padding counts bytes: width 5 gives a 15-byte row, which needs
        // 1 pad byte for 4-byte alignment.
        int pad = (4 - ((width * 3) % 4)) % 4;
        int filesize = width * 3 * height + pad * height + 14 + 40;
        ByteArrayOutputStream out = new ByteArrayOutputStream(filesize);
        DataOutputStream bmpFile = new DataOutputStream(out);

        // FileHeader (14 bytes)
        bmpFile.writeByte('B'); // magic
        bmpFile.writeByte('M');
        bmpFile.writeInt(swapInt(filesize)); // filesize
        bmpFile.writeInt(0); // reserved
        bmpFile.writeInt(swapInt(14+40)); // bitmap offset

        // DIB header (40 bytes)
        bmpFile.writeInt(swapInt(40)); // Size of this header, in bytes
        bmpFile.writeInt(swapInt(width)); // Width
        bmpFile.writeInt(swapInt(height)); // Height
        bmpFile.writeShort(swapShort((short)1)); // # color planes
        bmpFile.writeShort(swapShort((short)24)); // 24 bpp
        bmpFile.writeInt(0); // Compression method 0=BI_RGB
        bmpFile.writeInt(0); // Image size
        bmpFile.writeInt(0); // Horiz. resolution (pixel/metre)
        bmpFile.writeInt(0); // Vert. resolution (pixel/metre)
        bmpFile.writeInt(0); // # of colors in palette
        bmpFile.writeInt(0); // # of "important" colors (0: all)

        // Data
        for(int y = height -1 ; y >= 0; y--)  {
            for(int x = 0; x < width; x++)  {
                int color = pix[y * width + x];
                // The alpha value is automatically dropped because it's
                // ignored from an Int.
                bmpFile.writeByte((int)(color & 0xff)); // Blue
                bmpFile.writeByte((int)((color >>> 8) &0xff)); // Green
                bmpFile.writeByte((int)((color >>> 16) &0xff)); // Red
            }
            // Pad length to a multiple of 4
            for(int x = 0; x < pad; x++) bmpFile.writeByte(0);
        }

        byte[] result = out.toByteArray();
        out.close();

        // assert that we've written exactly filesize bytes
        if(result.length != filesize) throw new RuntimeException("bad math");

        return result;
    }


    public static byte[] encode32Bit(int pix[], int width, int height) throws IOException {
        int pad = (4 - ((width * 4) % 4)) % 4;
        int filesize = width * 4 * height + pad * height + 14 + 40;
        ByteArrayOutputStream out = new ByteArrayOutputStream(filesize);
        DataOutputStream bmpFile = new DataOutputStream(out);

        // FileHeader (14 bytes)
        bmpFile.writeByte('B'); // magic
        bmpFile.writeByte('M');
        bmpFile.writeInt(swapInt(filesize)); // filesize
        bmpFile.writeInt(0); // reserved
        bmpFile.writeInt(swapInt(14+40)); // bitmap offset

        // DIB header (40 bytes)
        bmpFile.writeInt(swapInt(40)); // Size of this header, in bytes
        bmpFile.writeInt(swapInt(width)); // Width
        bmpFile.writeInt(swapInt(height)); // Height
        bmpFile.writeShort(swapShort((short)1)); // # color planes
        bmpFile.writeShort(swapShort((short)32)); // bpp
        bmpFile.writeInt(0); // Compression method 0=BI_RGB
        bmpFile.writeInt(0); // Image size
        bmpFile.writeInt(0); // Horiz. resolution (pixel/metre)
        bmpFile.writeInt(0); // Vert. resolution (pixel/metre)
        bmpFile.writeInt(0); // # of colors in palette
        bmpFile.writeInt(0); // # of "important" colors (0: all)

        // Data
        for(int y = height -1 ; y >= 0; y--)  {
            for(int x = 0; x < width; x++)  {
                int color = pix[y * width + x];
                // Swapping ARGB gives the bytes B, G, R, A in little-endian order.
                bmpFile.writeInt(swapInt(color));
            }
            // Pad length to a multiple of 4
            for(int x = 0; x < pad; x++) bmpFile.writeByte(0);
        }

        byte[] result = out.toByteArray();
        out.close();

        // assert that we've written exactly filesize bytes
        if(result.length != filesize) throw new RuntimeException("bad math");

        return result;
    }
    /**
     * Reverses byte order, because DataOutputStream writes big-endian and BMP fields are
     * little-endian. Example: 0x0018 becomes 0x1800.
     */
    private static short swapShort(short number){
        short b1 = (short)(number & 0xff);
        short b2 = (short)((number >> 8) & 0xff);
        return (short)((b1 << 8) | b2);
    }

    /**
     * Example: 0x00000028 becomes 0x28000000, so the bytes come out as 28 00 00 00.
     */
    private static int swapInt(int number){
        int b1 = number & 0xff;
        int b2 = (number >> 8) & 0xff;
        int b3 = (number >> 16) & 0xff;
        int b4 = (number >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }
}
