/*
 * Collects the value bytes of one TLV element along with its tag and an optional declared length.
 * Callers append bytes with write, may set the declared length once it is known, and read the
 * collected bytes with toByteArray. getSize reports how many bytes have been collected so far,
 * which is separate from getLength.
 */
package app.glue;

import com.pririra.payment.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TlvBuilder implements Cloneable {
    public final TlvDecoder owner;
    private int tag;
    private ByteArrayOutputStream data;
    private int length;
    private boolean lengthSet;

    public TlvBuilder(TlvDecoder owner, int initialTag) {
        this.owner = owner;
        this.tag = initialTag;
        // Until setLength is called, the length reads as Integer.MAX_VALUE and lengthSet stays
        // false, so use hasLength to tell whether a real length was given.
        this.length = Integer.MAX_VALUE;
        this.lengthSet = false;
        this.data = new ByteArrayOutputStream();
    }

    @Override
    public Object clone() {
        // The copy shares the owner but gets its own byte buffer filled from this one, so later
        // writes to either do not affect the other.
        TlvBuilder copy = new TlvBuilder(this.owner, this.tag);
        copy.length = this.length;
        copy.lengthSet = this.lengthSet;
        copy.data = new ByteArrayOutputStream();
        try {
            copy.data.write(this.data.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public int getLength() {
        return length;
    }

    public int getTag() {
        return tag;
    }

    @Override
    public String toString() {
        byte[] bytes = this.data.toByteArray();
        // When no length was set, the length part uses decoded text instead of a number; the byte
        // count shown is that of the collected data.
        return
            StringDecoder.decode("") + Integer.toHexString(tag) +
            StringDecoder.decode("") + (this.lengthSet ? this.length : StringDecoder.decode("")) +
            StringDecoder.decode("") + HexUtils.bytesToHex(bytes) +
            StringDecoder.decode("") + bytes.length +
            StringDecoder.decode("");
    }

    public int getSize() {
        return this.data.size();
    }

    public void setLength(int length) {
        this.length = length;
        this.lengthSet = true;
    }

    public byte[] toByteArray() {
        return this.data.toByteArray();
    }

    public boolean hasLength() {
        return this.lengthSet;
    }

    public void write(byte[] b, int off, int len) {
        this.data.write(b,off,len);
    }
}
