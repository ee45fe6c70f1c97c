package EvviRel;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Result des Lesevorgangs dieses Typs.
 */
public class ReadResult extends OperationResult {

    private eRegion region;
    private int db;
    private int startByte;
    private int len;
    private byte bit;
    private byte[] buffer;
    private boolean[] bufferBool;
    private Object tag;
    private boolean isBit;
    /**
     * Cursor into buffer for the sequential get_ methods. It starts at 0 and only grows. Each
     * method adds its width before checking the bounds, so a failed read still moves it past the
     * end.
     */
    private int readPosition;

    public eRegion Region() {
        return region;
    }

    final void setRegion(eRegion value) {
        region = value;
    }

    public int DB() {
        return db;
    }

    final void setDB(int value) {
        db = value;
    }

    public int StartByte() {
        return startByte;
    }

    final void setStartByte(int value) {
        startByte = value;
    }

    public int Len() {
        return len;
    }

    final void setLen(int value) {
        len = value;
    }

    public byte Bit() {
        return bit;
    }

    final void setBit(byte value) {
        bit = value;
    }

    public byte[] Buffer() {
        return buffer;
    }

    public boolean[] Bufferbool() {
        return this.bufferBool;
    }

    final void setBufferBool(boolean[] value) {
        this.bufferBool = value;
    }

    final void setBuffer(byte[] value) {
        buffer = value;
    }

    public Object Tag() {
        return tag;
    }

    final void setTag(Object value) {
        tag = value;
    }

    public boolean IsBit() {
        return isBit;
    }

    final void setIsBit(boolean value) {
        isBit = value;
    }

    /**
     *
     * liest einen String aus einem Byte Array
     * wenn die Länge des Strings bei der Position nicht in den Puffer passt, wird eine Exeption ausgelöst
     * @param index    Startposition
     * @param count    Länge
     * @param buffer   Byte Array
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    private static String readStringAt(int index, int count, byte[] buffer, String charset, boolean defaultcodierung)
    {
        // Precondition is index + count <= buffer.length. Example: with a buffer of 10 bytes,
        // index 8 and count 2 pass, and index 8 and count 3 throw. Nothing resets or moves the
        // cursor here.
        if (index + count > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        else {
            byte[] buffer2 = new byte[count];
            System.arraycopy(buffer, index, buffer2, 0, count);

            String encodedString;

            // The two catch blocks behave the same way. An unknown or malformed charset name falls
            // back to the platform default only when defaultcodierung is true; otherwise the
            // library exception is passed on.
            try {
                Charset chars = Charset.forName(charset);
                encodedString = new String(buffer2, chars);
            }
            catch (IllegalCharsetNameException e){
                if(defaultcodierung)
                {
                    encodedString = new String(buffer2, Charset.defaultCharset()); //default Zeichensatz
                }
                else
                {
                    throw e;
                }
            }
            catch (IllegalArgumentException ie){
                if(defaultcodierung)
                {
                    encodedString = new String(buffer2, Charset.defaultCharset()); //default Zeichensatz
                }
                else
                {
                    throw ie;
                }
            }

            return encodedString;
        }
    }

    /**
     * Lådt ein String mit der Länge von der durch den Result erstellten byte[] Array
     * String, wenn String an der Position nicht in den Puffer passt, wird eine Exeption ausgelöst
     * Buffer länge muss bei den anderen lese funktionen nicht mehr angepasst werden!
     * @param count    Länge
     * @param buffer   Byte Array
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    private String readString(int count, byte[] buffer, String charset, boolean defaultcodierung)
    {
        // The cursor is advanced before the bounds check. A string that does not fit still leaves
        // readPosition past the end, and later cursor reads keep failing.
        this.readPosition = (this.readPosition + count);

        if (this.readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] buffer2 = new byte[count];
        // The start is recovered from the advanced cursor. Example: with the cursor at 4 and count
        // 3, readPosition becomes 7 and bytes 4..6 are copied.
        System.arraycopy(buffer, (this.readPosition - count), buffer2, 0, count);

        String encodedString;

        try {
            Charset chars = Charset.forName(charset);
            encodedString = new String(buffer2, chars);
        }
        catch (IllegalCharsetNameException e){
            if(defaultcodierung)
            {
                encodedString = new String(buffer2, Charset.defaultCharset()); //default Zeichensatz
            }
            else
            {
                throw e;
            }
        }
        catch (IllegalArgumentException ie){
            if(defaultcodierung)
            {
                encodedString = new String(buffer2, Charset.defaultCharset()); //default Zeichensatz
            }
            else
            {
                throw ie;
            }
        }

        return encodedString;
    }

    /**
     * length des String auslesen, S7-String positionieren und String auslesen
     * @param index    Startposition
     * @param buffer   Byte Array
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    private static String readS7StringAt(int index, byte[] buffer, String charset, boolean defaultcodierung)
    {
        int lenmax;
        int actlen;

        // An S7 string needs at least its two header bytes: the first is read as lenmax and the
        // second as actlen.
        if ((buffer.length - index) < 2) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        lenmax = ByteUtils.toUnsigned(buffer[index]);
        actlen = ByteUtils.toUnsigned(buffer[index + 1]);

        // The number of bytes decoded is the smaller of the two header values. Example: a header
        // of 10, 3 decodes 3 bytes.
        if (lenmax > actlen){
            lenmax = actlen;
        }
        // If the header promises more than the buffer holds, the count is cut to what is left
        // after the header.
        if (index + lenmax + 2 > buffer.length) {
            lenmax = buffer.length - index - 2;
        }


        byte[] newBuffer = new byte[lenmax];
        System.arraycopy(buffer, (index + 2), newBuffer, 0, lenmax);

        String encodedString;

        try {
            Charset chars = Charset.forName(charset);
            encodedString = new String(newBuffer, chars);
        }
        catch (IllegalCharsetNameException e){
            if(defaultcodierung)
            {
                encodedString = new String(newBuffer, Charset.defaultCharset()); //default Zeichensatz
            }
            else
            {
                throw e;
            }
        }
        catch (IllegalArgumentException ie){
            if(defaultcodierung)
            {
                encodedString = new String(newBuffer, Charset.defaultCharset()); //default Zeichensatz
            }
            else
            {
                throw ie;
            }
        }

        return encodedString;
    }

    /**
     * length des String auslesen, S7-String positionieren und String auslesen
     * String wird durch buffer repräsentiert
     * @param buffer   Byte Array
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    private String readS7String(byte[] buffer, String charset, boolean defaultcodierung)
    {
        int lenmax;
        int actlen;

        // This check tests the whole buffer length, not the data left behind the cursor. The
        // cursor is moved by 2 before the exception, like the other cursor reads.
        if (buffer.length < 2){

            this.readPosition = (this.readPosition + 2);

            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        // The header is read at the cursor, and the text is cut to what is left behind the header.
        lenmax = ByteUtils.toUnsigned(buffer[readPosition]);
        actlen = ByteUtils.toUnsigned(buffer[readPosition + 1]);
        int fieldLength = lenmax;

        if (lenmax > actlen) {
            lenmax = actlen;
        }
        if (readPosition + lenmax + 2 > buffer.length) {
            lenmax = buffer.length - readPosition - 2;
        }

        // The cursor moves past the header and the whole field of maximum length. Example: with
        // the cursor at 0 and header 10, 4, bytes 2..5 are decoded and readPosition becomes 12.
        readPosition = (readPosition + lenmax + 2);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[lenmax];
        System.arraycopy(buffer, (readPosition - lenmax), newBuffer, 0, lenmax);
        readPosition = (readPosition - lenmax + fieldLength);

        String encodedString;

        try {
            Charset chars = Charset.forName(charset);
            encodedString = new String(newBuffer, chars);
        }
        catch (IllegalCharsetNameException e){
            if(defaultcodierung)
            {
                encodedString = new String(newBuffer, Charset.defaultCharset()); //default Zeichensatz
            }
            else
            {
                throw e;
            }
        }
        catch (IllegalArgumentException ie){
            if(defaultcodierung)
            {
                encodedString = new String(newBuffer, Charset.defaultCharset()); //default Zeichensatz
            }
            else
            {
                throw ie;
            }
        }

        return encodedString;
    }

    public int BufferLen() {
        // In bit mode the length refers to bufferBool. A buffer that has not been set counts as
        // length 0.
        if (this.isBit) {
            if (bufferBool == null) {
                return 0;
            }
            return bufferBool.length;
        } else {
            if (buffer == null) {
                return 0;
            }
            return buffer.length;
        }
    }

    /**
     * True while the cursor is still inside the active buffer, which is bufferBool in bit mode and
     * buffer otherwise. A null buffer gives false.
     */
    public boolean DataAvailable() {
        if (this.isBit) {
            if (bufferBool == null) {
                return false;
            }

            if (readPosition >= bufferBool.length) {
                return false;
            }

            return true;
        } else {
            if (buffer == null) {
                return false;
            }

            if (readPosition >= buffer.length) {
                return false;
            }

            return true;
        }
    }

    /**
     * Returns the elements left from the cursor, never a negative value. Example: a length of 10
     * with the cursor at 12 gives 0.
     */
    public int NumberOfAvailableBytes() {
        if (this.isBit) {
            if (bufferBool == null) {
                return 0;
            }
            if (bufferBool.length - readPosition > 0) {
                return bufferBool.length - readPosition;
            } else {
                return 0;
            }
        } else {
            if (buffer == null) {
                return 0;
            }
            if (buffer.length - readPosition > 0) {
                return buffer.length - readPosition;
            } else {
                return 0;
            }
        }
    }

    /**
     * This and every other typed getter use buffer directly, even in bit mode. If buffer is null,
     * the length check throws NullPointerException.
     */
    public byte get_Byte() {
        readPosition = (readPosition + 1);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        else {
            // The cursor was already advanced, so the value is taken at readPosition - 1.
            return buffer[readPosition - 1];
        }
    }

    public byte get_Byte(int index) {
        if ((index + 1) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        else {
            return buffer[index];
        }
    }

    /**
     * Returns the byte as 0..255 through ByteUtils.toUnsigned. Example: 0xFF gives 255, while
     * get_Byte gives -1.
     */
    public int get_UByte() {
        readPosition = (readPosition + 1);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        else {
            return ByteUtils.toUnsigned(buffer[readPosition - 1]);
        }
    }

    public int get_UByte(int index) {
        if ((index + 1) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        else {
            return ByteUtils.toUnsigned(buffer[index]);
        }
    }

    /**
     * Reads 2 bytes at the cursor and decodes them with ByteUtils.readInt16. The two bytes are
     * copied to a scratch array first so the converter always reads at offset 0.
     */
    public int get_INT() {
        readPosition = (readPosition + 2);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }
        else {

            byte[] newBuffer = new byte[2];
            System.arraycopy(buffer, (readPosition - 2), newBuffer, 0, 2);
            return ByteUtils.readInt16(newBuffer, 0);
        }
    }

    public int get_INT(int index) {
        if ((index + 2) > buffer.length){
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];
        System.arraycopy(buffer, index, newBuffer, 0, 2);
        return ByteUtils.readInt16(newBuffer, 0);
    }

    /**
     * Reads 4 bytes with ByteConverter.readInt; the result is widened to long.
     */
    public long get_DINT() {

        readPosition = (readPosition + 4);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];
        System.arraycopy(buffer, (readPosition - 4), newBuffer, 0, 4);
        return ByteConverter.readInt(newBuffer, 0);
    }

    public long get_DINT(int index) {
        if ((index + 4) > buffer.length){
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];
        System.arraycopy(buffer, index, newBuffer, 0, 4);
        return ByteConverter.readInt(newBuffer, 0);
    }

    /**
     * Same 4 bytes as get_DINT, but decoded with readUInt32.
     */
    public long get_DWORD() {
        readPosition = (readPosition + 4);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];
        System.arraycopy(buffer, (readPosition - 4), newBuffer, 0, 4);
        return ByteUtils.readUInt32(newBuffer, 0);
    }

    public long get_DWORD(int index) {
        if ((index + 4) > buffer.length){
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];
        System.arraycopy(buffer, index, newBuffer, 0, 4);
        return ByteUtils.readUInt32(newBuffer, 0);
    }

    /**
     * Same 2 bytes as get_INT(index), but decoded with readUInt16.
     */
    public int get_WORD(int index) {
        if ((index + 2) > buffer.length){
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];
        System.arraycopy(buffer, index, newBuffer, 0, 2);
        return ByteUtils.readUInt16(newBuffer, 0);
    }

    public int get_WORD() {
        readPosition = (readPosition + 2);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];
        System.arraycopy(buffer, (readPosition - 2), newBuffer, 0, 2);
        return ByteUtils.readUInt16(newBuffer, 0);
    }

    /**
     * The 16-bit value from readUInt16 is cast straight to a char, so each read gives exactly one
     * UTF-16 code unit.
     */
    public char get_UniCodeChar(int index) {
        if ((index + 2) > buffer.length){
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];
        System.arraycopy(buffer, index, newBuffer, 0, 2);
        return (char) ByteUtils.readUInt16(newBuffer, 0);
    }

    public char get_UniCodeChar() {
        readPosition = (readPosition + 2);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];
        System.arraycopy(buffer, (readPosition - 2), newBuffer, 0, 2);
        return (char) ByteUtils.readUInt16(newBuffer, 0);
    }

    public float get_REAL() {
        readPosition = (readPosition + 4);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];
        System.arraycopy(buffer, (readPosition - 4), newBuffer, 0, 4);
        return ByteConverter.readFloat(newBuffer, 0);
    }

    public float get_REAL(int index) {
        if ((index + 4) > buffer.length){
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];
        System.arraycopy(buffer, index, newBuffer, 0, 4);
        return ByteConverter.readFloat(newBuffer, 0);
    }

    /**
     * Reads 8 bytes as packed BCD, two digits per byte with the high nibble as the tens digit.
     * Example: 0x12 gives 12.
     */
    public int get_BCD64() {
        readPosition = (readPosition + 8);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[8];

        System.arraycopy(buffer, (readPosition - 8), newBuffer, 0, 8);
        // Each byte is turned into its decimal value and then into text; every byte after the
        // first gives two digits. Example: bytes 0x12 0x05 give "1205".
        String high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));
        String high1 = String.format("%02d", (newBuffer[1] & 0x0F) + (10 * ((newBuffer[1] >> 4) & 0x0F)));
        String high2 = String.format("%02d", (newBuffer[2] & 0x0F) + (10 * ((newBuffer[2] >> 4) & 0x0F)));
        String high3 = String.format("%02d", (newBuffer[3] & 0x0F) + (10 * ((newBuffer[3] >> 4) & 0x0F)));
        String low0 = String.format("%02d", (newBuffer[4] & 0x0F) + (10 * ((newBuffer[4] >> 4) & 0x0F)));
        String low1 = String.format("%02d", (newBuffer[5] & 0x0F) + (10 * ((newBuffer[5] >> 4) & 0x0F)));
        String low2 = String.format("%02d", (newBuffer[6] & 0x0F) + (10 * ((newBuffer[6] >> 4) & 0x0F)));
        String low3 = String.format("%02d", (newBuffer[7] & 0x0F) + (10 * ((newBuffer[7] >> 4) & 0x0F)));

        String bcd64String = high0.concat(high1).concat(high2).concat(high3).concat(low0).concat(low1).concat(low2).concat(low3);

        try {
            // Integer.parseInt fails for a result above Integer.MAX_VALUE, which 8 bytes of digits
            // can easily reach. The failure is raised again as a NumberFormatException with the
            // digit string added.
            return Integer.parseInt(bcd64String);
        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + high0.concat(high1.concat(high2).concat(high3).concat(low0).concat(low1).concat(low2).concat(low3)) + ") from buffer is to big for a int value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }

    }

    /**
     * Reads the same BCD layout as get_BCD64() at a fixed index, without moving the cursor.
     */
    public int get_BCD64(int index) {
        if ((index + 8) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[8];

        System.arraycopy(buffer, index, newBuffer, 0, 8);
        String high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));
        String high1 = String.format("%02d", (newBuffer[1] & 0x0F) + (10 * ((newBuffer[1] >> 4) & 0x0F)));
        String high2 = String.format("%02d", (newBuffer[2] & 0x0F) + (10 * ((newBuffer[2] >> 4) & 0x0F)));
        String high3 = String.format("%02d", (newBuffer[3] & 0x0F) + (10 * ((newBuffer[3] >> 4) & 0x0F)));
        String low0 = String.format("%02d", (newBuffer[4] & 0x0F) + (10 * ((newBuffer[4] >> 4) & 0x0F)));
        String low1 = String.format("%02d", (newBuffer[5] & 0x0F) + (10 * ((newBuffer[5] >> 4) & 0x0F)));
        String low2 = String.format("%02d", (newBuffer[6] & 0x0F) + (10 * ((newBuffer[6] >> 4) & 0x0F)));
        String low3 = String.format("%02d", (newBuffer[7] & 0x0F) + (10 * ((newBuffer[7] >> 4) & 0x0F)));

        String bcd64String = high0.concat(high1).concat(high2).concat(high3).concat(low0).concat(low1).concat(low2).concat(low3);

        try {
            return Integer.parseInt(bcd64String);
        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + bcd64String + ") from buffer is to big for a int value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }

    /**
     * Reads 4 BCD bytes, with the same per-byte text joining as get_BCD64.
     */
    public int get_BCD32() {
        readPosition = (readPosition + 4);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];

        System.arraycopy(buffer, (readPosition - 4), newBuffer, 0, 4);
        String high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));
        String high1 = String.format("%02d", (newBuffer[1] & 0x0F) + (10 * ((newBuffer[1] >> 4) & 0x0F)));
        String high2 = String.format("%02d", (newBuffer[2] & 0x0F) + (10 * ((newBuffer[2] >> 4) & 0x0F)));
        String high3 = String.format("%02d", (newBuffer[3] & 0x0F) + (10 * ((newBuffer[3] >> 4) & 0x0F)));

        String bcd32String = high0.concat(high1).concat(high2).concat(high3);

        try {

            return Integer.parseInt(bcd32String);

        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + high0.concat(high1.concat(high2).concat(high3)) + ") from buffer is to big for a int value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }

    public int get_BCD32(int index) {
        if ((index + 4) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[4];

        System.arraycopy(buffer, index, newBuffer, 0, 4);
        String high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));
        String high1 = String.format("%02d", (newBuffer[1] & 0x0F) + (10 * ((newBuffer[1] >> 4) & 0x0F)));
        String high2 = String.format("%02d", (newBuffer[2] & 0x0F) + (10 * ((newBuffer[2] >> 4) & 0x0F)));
        String high3 = String.format("%02d", (newBuffer[3] & 0x0F) + (10 * ((newBuffer[3] >> 4) & 0x0F)));

        String bcd32String = high0.concat(high1).concat(high2).concat(high3);

        try {

            return Integer.parseInt(bcd32String);

        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + bcd32String + ") from buffer is to big for a int value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }


    /**
     * Reads 2 BCD bytes. Example: 0x12 0x34 gives 1234; 0x01 0x02 gives "1" + "02", that is 102.
     */
    public int get_BCD16() {
        readPosition = (readPosition + 2);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];

        System.arraycopy(buffer, (readPosition - 2), newBuffer, 0, 2);
        String high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));
        String high1 = String.format("%02d", (newBuffer[1] & 0x0F) + (10 * ((newBuffer[1] >> 4) & 0x0F)));

        String bcd16String = high0.concat(high1);

        try {
            return Integer.parseInt(bcd16String);
        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + high0.concat(high1) + ") from buffer is to big for a int value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }

    public int get_BCD16(int index) {
        if ((index + 2) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[2];

        System.arraycopy(buffer, index, newBuffer, 0, 2);
        String high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));
        String high1 = String.format("%02d", (newBuffer[1] & 0x0F) + (10 * ((newBuffer[1] >> 4) & 0x0F)));

        String bcd16String = high0.concat(high1);

        try {
            return Integer.parseInt(bcd16String);
        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + Long.valueOf(Long.toHexString(Long.parseLong(high0.concat(high1)))) + ") from buffer is to big for a int value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }

    /**
     * Reads one BCD byte at the cursor. The result is 0..99 for valid digits and at most 165 for
     * invalid nibbles. Values from 128 up fail Byte.parseByte.
     */
    private byte readBcdByte() {
        readPosition = (readPosition + 1);

        if (readPosition > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[1];

        System.arraycopy(buffer, (readPosition - 1), newBuffer, 0, 1);

        String high0 = "";

        try {

            high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));

            return Byte.parseByte(high0);
        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + Integer.parseInt(high0) + ") from buffer is to big for a byte value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }

    /**
     * Reads one BCD byte at an index, the same way as readBcdByte, without moving the cursor.
     */
    private byte readBcdByteAt(int index) {
        if ((index + 1) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        byte[] newBuffer = new byte[1];

        System.arraycopy(buffer, index, newBuffer, 0, 1);

        String high0 = "";

        try {

            high0 = Integer.toString((newBuffer[0] & 0x0F) + (10 * ((newBuffer[0] >> 4) & 0x0F)));

            return Byte.parseByte(high0);
        }
        catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + System.getProperty("line.separator") +
                    "the bcd value (" + Integer.parseInt(high0) + ") from buffer is to big for a byte value" +
                    System.getProperty("line.separator") + "Please check your values in PLC");
        }
    }

    /**
     * Layout is 8 BCD bytes: year, month, day, hour, minute, second, then two bytes that carry the
     * milliseconds. The 8 bytes are checked in advance, so the readBcdByte calls below do not fail
     * on length.
     */
    public Calendar get_DATE_AND_TIME() {

        if ((readPosition + 8) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        int highYear = readBcdByte();
        byte month = readBcdByte();
        byte day = readBcdByte();
        byte hour = readBcdByte();
        byte min = readBcdByte();
        byte sec = readBcdByte();
        // The seventh byte holds the hundreds and tens of the milliseconds. Multiplying its two
        // digits by 10 gives for example 0x12 -> 120.
        int highMillisec = readBcdByte() * 10;
        byte lowMillisec = readBcdByte();
        int millisec;

        // nur die erste Ziffer des letzten Bytes gehört zu den Millisekunden
        if (lowMillisec > 9) {
            String lastDigit = String.valueOf(lowMillisec);
            lastDigit = lastDigit.substring(0, 1);
            millisec = Byte.parseByte(lastDigit);
        } else {
            millisec = 0;
        }

        millisec = highMillisec + millisec;
        int year;

        // Two-digit years 0..89 map to 2000..2089, and 90..99 map to 1990..1999.
        if (highYear < 90){
            year = 2000 + highYear;
        }
        else{
            year = 1900 + highYear;
        }

        // The calendar starts from the current time in the default time zone. Every field from
        // year to milliseconds is overwritten, but the zone stays local.
        Calendar dateTime = new GregorianCalendar();
        dateTime.set(Calendar.YEAR, year);
        // Calendar months are 0-based, while the PLC sends 1..12.
        dateTime.set(Calendar.MONTH, month - 1);
        dateTime.set(Calendar.DAY_OF_MONTH, day);
        dateTime.set(Calendar.HOUR_OF_DAY, hour);
        dateTime.set(Calendar.MINUTE, min);
        dateTime.set(Calendar.SECOND, sec);
        dateTime.set(Calendar.MILLISECOND, millisec);

        return dateTime;
    }

    /**
     * Same layout as the cursor version: byte 6 holds the hundreds and tens of the milliseconds,
     * the tens digit of byte 7 their last digit.
     */
    public Calendar get_DATE_AND_TIME(int index) {

        if ((index + 8) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        int highYear = readBcdByteAt(index);
        byte month = readBcdByteAt(index + 1);
        byte day = readBcdByteAt(index + 2);
        byte hour = readBcdByteAt(index + 3);
        byte min = readBcdByteAt(index + 4);
        byte sec = readBcdByteAt(index + 5);
        byte firstNibCent = readBcdByteAt(index + 6);
        byte secondNibCent = readBcdByteAt(index + 7);
        // secondNibCent is already a decimal value of at most 99, whose tens digit is the last
        // millisecond digit. Example: 0x12, 0x35 -> 120 + 3 = 123.
        int millisec = firstNibCent * 10 + secondNibCent / 10;
        int year;

        if (highYear < 90) {
            year = 2000 + highYear;
        }
        else
        {
            year = 1900 + highYear;
        }

        Calendar dateTime = new GregorianCalendar();
        dateTime.set(Calendar.YEAR, year);
        dateTime.set(Calendar.MONTH, month - 1);
        dateTime.set(Calendar.DAY_OF_MONTH, day);
        dateTime.set(Calendar.HOUR_OF_DAY, hour);
        dateTime.set(Calendar.MINUTE, min);
        dateTime.set(Calendar.SECOND, sec);
        dateTime.set(Calendar.MILLISECOND, millisec);

        return dateTime;
    }

    /**
     * S5TIME is 2 bytes: the time base sits in the top nibble of the first byte, and three BCD
     * digits follow. The value is returned in milliseconds.
     */
    public long get_S5TIME() {

        if ((readPosition + 2) > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!" + System.getProperty("line.separator") +
                    "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        }

        // The bytes are read by index, so the cursor stays where it is until the end of the
        // method.
        byte nibble4 = readBcdByteAt(readPosition + 1); //current Position + 1
        byte nibble3 = readBcdByteAt(readPosition); //current Position
        // Example: bytes 0x21 0x23 give nibble3 = 21 and nibble4 = 23. The count is 1*100 + 23 =
        // 123 and the base is 2, which returns 123000.
        int ms = nibble4 + ((nibble3 % 10) * 100);
        // Zeitbasis steht im oberen Nibble des ersten Bytes
        byte value = (byte) (nibble3 / 10);
        long ret = 0;

        // Base 0..3 multiplies by 10, 100, 1000 or 10000 ms.
        switch (value) {
            case 3:
                ret = 10000 * ms;
                break;
            case 2:
                ret = 1000 * ms;
                break;
            case 1:
                ret = 100 * ms;
                break;
            case 0:
                ret = 10 * ms;
                break;
            default:
                // An unknown base returns 0 without moving the cursor, so the next cursor read
                // starts at the same 2 bytes again.
                return 0;

        }
        readPosition = (readPosition + 2);
        return ret;
    }

    /**
     * Same decoding as get_S5TIME() at a fixed index, without moving the cursor. An unknown time
     * base returns 0 here as well.
     */
    public long get_S5TIME(int index) {

        if ((index + 2) > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        byte nibble4 = readBcdByteAt(index + 1);
        byte nibble3 = readBcdByteAt(index);
        int ms = nibble4 + ((nibble3 % 10) * 100);
        // Zeitbasis steht im oberen Nibble des ersten Bytes
        byte value = (byte) (nibble3 / 10);
        long ret = 0;
        switch (value) {
            case 3:
                ret = 10000 * ms;
                break;
            case 2:
                ret = 1000 * ms;
                break;
            case 1:
                ret = 100 * ms;
                break;
            case 0:
                ret = 10 * ms;
                break;
            default:
                return 0;

        }
        return ret;

    }

    /**
     * The 4 bytes are read big-endian as an unsigned value. The cursor moves only after a
     * successful read.
     */
    public long get_TIME_OF_DAY() {

        if ((readPosition + 4) > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        }

        long ret = 0;

        // The casts to long keep byte values of 0x80 and above from turning into a negative int
        // when they are shifted.
        ret = ((long) ByteUtils.toUnsigned(buffer[readPosition])) << 24;
        ret += ((long) ByteUtils.toUnsigned(buffer[readPosition + 1])) << 16;
        ret += ((long) ByteUtils.toUnsigned(buffer[readPosition + 2])) << 8;
        // Example: 00 00 03 E8 gives 1000.
        ret += ByteUtils.toUnsigned(buffer[readPosition + 3]);

        readPosition = (readPosition + 4);
        return ret;
    }

    /**
     * Same big-endian unsigned decoding as get_TIME_OF_DAY() at a fixed index, without moving the
     * cursor.
     */
    public long get_TIME_OF_DAY(int index) {

            if ((index + 4) > buffer.length){
                throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
            }
            long ret = 0;
            ret = ((long) ByteUtils.toUnsigned(buffer[index])) << 24;
            ret += ((long) ByteUtils.toUnsigned(buffer[index + 1])) << 16;
            ret += ((long) ByteUtils.toUnsigned(buffer[index + 2])) << 8;
            ret += ByteUtils.toUnsigned(buffer[index + 3]);


                return ret;

    }

    /**
     * Read as a signed 32-bit value through get_DINT, so negative durations stay negative.
     */
    public long get_TIME() {
        return get_DINT();
    }

    public long get_TIME(int index) {
        return get_DINT(index);
    }

    /**
     * Read as the unsigned 16-bit value from get_WORD, in the range 0..65535.
     */
    public int get_DATE() {
        return get_WORD();
    }

    public int get_DATE(int index) {
        return get_WORD(index);
    }

    /**
     * liest String direkt aus dem von Result repräsentierem Byte Array
     * wenn die Länge des Strings bei der Position nicht in den Puffer passt, wird eine Exeption ausgelöst
     * @param index   Startposition
     * @param count    Länge
     */
    public String getString(int index, int count)
    {
        // The platform charset is passed by name with no fallback. An unsupported name reaches the
        // caller as an exception.
        return readStringAt(index, count, this.buffer, Charset.defaultCharset().name(), false);
    }

    /**
     * Lådt ein String mit der Länge von der übergebenen Variable vom result
     * String, wenn String an der Position nicht in den Puffer passt, wird eine Exeption ausgelöst
     * Buffer länge muss bei den anderen lese funktionen nicht mehr angepasst werden!
     * @param count    Länge
     */
    public String getString(int count)
    {
        // Advances the cursor by count, even when the bytes do not fit.
        return readString(count, this.buffer, Charset.defaultCharset().name(), false);
    }

    /**
     * liest String direkt aus dem von Result repräsentierem Byte Array
     * wenn die Länge des Strings bei der Position nicht in den Puffer passt, wird eine Exeption ausgelöst
     * @param index    Startposition
     * @param count    Länge
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    public String getString(int index, int count, String charset, boolean defaultcodierung)
    {
        return readStringAt(index, count, this.buffer, charset, defaultcodierung);
    }

    /**
     * Lådt ein String mit der Länge von der übergebenen Variable vom result
     * String, wenn String an der Position nicht in den Puffer passt, wird eine Exeption ausgelöst
     * Buffer länge muss bei den anderen lese funktionen nicht mehr angepasst werden!
     * @param count    Länge
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    public String getString(int count, String charset, boolean defaultcodierung)
    {
        return readString(count, this.buffer, charset, defaultcodierung);
    }

    /**
     * length des S7-String auslesen, Position positionieren und String auslesen von
     * dem von result repräsentierten Byte Array
     *
     * @param index    Startposition
     */
    public String getS7String(int index)
    {
        return readS7StringAt(index, this.buffer, Charset.defaultCharset().name(), false);
    }

    /**
     * length des S7-String auslesen, Position positionieren und String auslesen von
     * dem von result repräsentierten Byte Array
     * String wird durch buffer repräsentiert
     */
    public String getS7String()
    {
        // Reads the two-byte header and the text at the cursor, then moves the cursor past both.
        return readS7String(this.buffer, Charset.defaultCharset().name(), false);
    }

    /**
     * length des S7-String auslesen, Position positionieren und String auslesen von
     * dem von result repräsentierten Byte Array
     * @param index    Startposition
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    public String getS7String(int index, String charset, boolean defaultcodierung)
    {
        return readS7StringAt(index, this.buffer, charset, defaultcodierung);
    }

    /**
     * length des S7-String auslesen, Position positionieren und String auslesen von
     * dem von result repräsentierten Byte Array
     * String wird durch buffer repräsentiert
     * @param charset Bezeichnung des Zeichensatzes
     * @param defaultcodierung true wenn er den default Zeichensatz benutzen soll sofern der übergebene nicht erkennt wird
     */
    public String getS7String(String charset, boolean defaultcodierung)
    {
        return readS7String(this.buffer, charset, defaultcodierung);
    }

}
