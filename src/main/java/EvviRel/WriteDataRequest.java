/*
 * Collects the data for one write to a controller: a target address (memory region, data block
 * number, start byte and, in bit mode, a bit position) plus values that the add methods encode
 * into a growing byte list or, in boolean mode, a bit list. When the byte list is empty, the first
 * addBit call switches the request into boolean mode, and after that the byte-producing methods
 * throw. An addS7String call locks the request, and the add methods then reject further data. Each
 * add method appends, so the byte order follows the order of the calls, while setBuffer replaces
 * the whole list. Package-private getters hand out the bytes or bits as fresh arrays, together
 * with the mode flags.
 */
package EvviRel;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Zum Schreiben von Daten in eine SPS im Rahmen einer
 * Schreibanfrage.
 */
public class WriteDataRequest {

    private eRegion region;
    /**
     * Holds the data block number only for the DataBlock region; the constructors store 0 for
     * every other region.
     */
    private int db;
    private int startAddress;
    /**
     * Bit position inside the start byte. It is 0 to 7 when the four-argument constructor sets it
     * and 0 otherwise. It is boxed, but both constructors assign it, so getBit can unbox it.
     */
    private Byte bit;
    /**
     * Caller-supplied object carried along with the request; within this class only getTag reads
     * it.
     */
    private Object tag;
    /**
     * Encoded bytes in write order; this list holds the data unless booleanMode is set.
     */
    private ArrayList<Byte> buffer;
    /**
     * Bit values for boolean mode; only the addBit overloads fill it.
     */
    private ArrayList<Boolean> bits;
    /**
     * Turns true with the first addBit call and stays true; from then on setBuffer and the
     * byte-producing add methods throw.
     */
    private boolean booleanMode = false;
    /**
     * Turns true after addS7String has appended its string, and the add methods then throw.
     * setBuffer does not test it and still replaces the bytes.
     */
    private boolean s7StringMode = false;

    /**
     * Speichert verschiedene Daten, die ein Teil einer Schreibanforderung zu einer SPS (Siemens S7)
     * sind.
     *
     * @param region         Hintergrundspeicher (Merker, Datenbstein, etc.)
     * @param db             DB-Nr. bei mehreren DBs identifizierungsmerkmal
     * @param startAddress   erste Speicherbyte,Zelle um Daten hineinzuschreiben
     *
     * @see eRegion
     */
    public WriteDataRequest(eRegion region, int db, int startAddress) {
        // A negative db is rejected for every region, even though the value is kept only for
        // DataBlock; for example, any other region with db 5 stores 0. The bit stays 0, so the
        // request addresses whole bytes.
        buffer = new ArrayList<Byte>();
        bits = new ArrayList<Boolean>();
        this.bit = 0;

        this.region = region;
        this.startAddress = startAddress;

        if (db >= 0) {
            if (this.region == eRegion.DataBlock) { this.db = db; }
            else { this.db = 0; }
        }
        else {
            throw new IllegalArgumentException("Param DB smaller than 0");
        }
    }
    
    /**
     *
     * Speichert verschiedene Daten, die ein Teil einer Schreibanforderung zu einer SPS (Siemens S7)
     * sind. Im Boolschem Modus!!!
     *
     * @param region         Hintergrundspeicher (Merker, Datenbstein, etc.)
     * @param db             DB-Nr. bei mehreren DBs identifizierungsmerkmal
     * @param startAddress   erste Speicherbyte,Zelle um Daten hineinzuschreiben
     * @param bit            Zelle in Bits um Daten im boolschen Modus hineinzuschreiben
     *
     *
     *
     */
    public WriteDataRequest(eRegion region, int db, int startAddress, byte bit) {
        buffer = new ArrayList<Byte> ();
        bits = new ArrayList<Boolean>();
        this.bit = 0;

        // The bit range is tested first, so bit 9 with db -1 reports the bit error; region,
        // address and bit are assigned only once the bit is valid.
        if (bit >= 0 && bit <= 7) {
            this.region = region;
            this.startAddress = startAddress;
            this.bit = bit;

            if (db >= 0) {
                if (this.region == eRegion.DataBlock) { this.db = db; }
                else { this.db = 0; }
            } else {
                throw new IllegalArgumentException("Param DB smaller than 0");
            }
        } else {
            throw new IllegalArgumentException("Bit out of range! Value not between 0 and 7!");
        }
    }

    /**
     * Tells whether the collected data lives in the bit list (true) or the byte list (false).
     */
    final boolean getBooleanMode() {

        return this.booleanMode;
    }

    /**
     * True once addS7String has appended its header and text.
     */
    final boolean getS7StringMode(){
    
        return this.s7StringMode;
    }
    
    /**
     *  Ruft Hintergrundspeicher (Merker, Datenbbstein, etc.) der Datenanfrage ab.
     */
    public eRegion getRegion()  {
        return this.region;
    }

    /**
     * Ruft DB-Nr. der Datenanfrage ab.
     */
    public int getDB() {
        return this.db;
    }

    /**
     * Ruft erste Speicherbyte,Zelle der Datenanfrage ab.
     */
    public int getStartAddress() {
        return this.startAddress;
    }

    /**
     * Ruft die TargetCelle in Bits der Datenanfrage ab.
     */
    public byte getBit() {
        // Unboxes the stored bit; it is 0 unless the four-argument constructor set it.
        return this.bit;
    }

    final Object getTag() {

        // Returns whatever setTag stored, or null if setTag was never called.
        return this.tag;
    }

    /**
     * Setzt einen benutzerdefinierten Datenwert.
     */
    public void setTag(Object value)  {
        this.tag = value;
    }

    final byte[] getBuffer() {
        // Copies the list into a new array on each call, so changing the result does not touch the
        // request; an empty list gives a zero-length array.
        byte[] tmp = new byte[buffer.size()];

        for (int i = 0; i < buffer.size(); i++) {
            tmp[i] = buffer.get(i);
        }

        return tmp;
    }

    final boolean[] getBits() {
        // Same copy as getBuffer, but for the bit list; it is empty outside boolean mode.
        boolean[] tmp = new boolean[bits.size()];

        for (int i = 0; i < bits.size(); i++) {
            tmp[i] = bits.get(i);
        }

        return tmp;
    }

    /**
     * Setzt Bestimmung Bytes zum Schreiben.
     *
     * @param value Bytes zum Schreiben
     */
    public void setBuffer(byte[] value) {

        // The null check comes before the mode check, so null always gives a NullPointerException.
        // clear drops every byte added earlier, including a header and text from addS7String,
        // while s7StringMode keeps its value.
        if (value == null) {throw new java.lang.NullPointerException();}

        if (booleanMode == true) {throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");}

        booleanMode = false;

        this.buffer.clear(); 
        this.buffer.trimToSize();

        for (int cnt = 0; cnt < value.length; cnt++) {
            this.buffer.add(value[cnt]);
        }
    }

    /**
     * Fügt einen Biedeutung bit in einen Puffer im boolschen Modus.
     */
    public void addBit(boolean value) {

        if (s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        // The first bit switches the request into boolean mode, unless bytes were added before.
        // After that, only further bits may follow.
        if (buffer.size() != 0) {throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");}

        // The flag is set before the bit is stored, so a single bit is enough to make every later
        // addByte, addWord or setBuffer call throw.
        booleanMode = true;
        bits.add(value);
    }
    
    /**
     * Fügt einen Biedeutung bits in einen Puffer im boolschen Modus.
     */
    public void addBit(boolean[] value) {

        // An empty array still switches to boolean mode, because the flag is set before the loop.
        // A null array throws a NullPointerException from the loop after the flag is already set.
        if (s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!"); }

        if (buffer.size() != 0) {throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");}

        booleanMode = true;

        for(boolean b : value ) {
            bits.add(b);
        }
    }

    /**
     * Fügt einen byte einen Wert.
     */
    public void addByte(byte value) {

        // The lock set by addS7String is tested before boolean mode, so after addS7String that
        // message wins; the byte is appended unchanged.
        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {buffer.add(value);}
        else { throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");}
    }

    /**
     * Fügt mehrere Bytes in einen Puffer.
     */
    public void addByte(byte[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        // Boolean mode is tested before the loop, so nothing is appended when it is set; otherwise
        // the elements are appended in array order.
        if (booleanMode == false) {
            for (byte b : value) { buffer.add(b);}
        }
        else {throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");}
    }

    /**
     * Converts the int with ByteConverter.intToBytes and appends only elements 2 and 3 of the
     * result, in that order, so each word adds exactly two bytes and elements 0 and 1 are dropped.
     */
    public void addWord(int value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            byte[] tmp = ByteConverter.intToBytes(value);
            buffer.add(tmp[2]);
            buffer.add(tmp[3]);
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Same two-byte encoding as addWord(int), repeated for each element, so an array of length n
     * adds 2n bytes.
     */
    public void addWord(int[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (int i : value) {
                byte[] tmp = ByteConverter.intToBytes(i);
                buffer.add(tmp[2]);
                buffer.add(tmp[3]);
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Appends elements 0 to 3 of ByteConverter.longToBytes4 in order, so each call adds four bytes
     * whatever the size of the long.
     */
    public void addDWord(long value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {

            byte[] tmp = ByteConverter.longToBytes4(value);

            for (int i = 0; i < 4; i++) {
                buffer.add(tmp[i]);
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addDWord(long[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (long l : value) {

                byte[] tmp = ByteConverter.longToBytes4(l);

                for (int i = 0; i < 4; i++) {
                    buffer.add(tmp[i]);
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Takes the two bytes from ByteConverter.shortToBytes and appends element 1 before element 0,
     * the reverse of the converter's order.
     */
    public void addInt(short value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            byte[] tmp = ByteConverter.shortToBytes(value);
            buffer.add(tmp[1]);
            buffer.add(tmp[0]);
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Unlike addInt(short), this overload uses ByteConverter.intToTwoBytes and appends its two
     * elements in their original order, two bytes per int.
     */
    public void addInt(int [] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (int i : value) {
                byte[] tmp = ByteConverter.intToTwoBytes(i);
                for (int j = 0; j < 2; j++) {
                    buffer.add(tmp[j]);
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Appends all four elements of ByteConverter.intToBytes in order; these are the same bytes
     * from which addWord takes only the last two.
     */
    public void addDInt(int value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            byte[] tmp = ByteConverter.intToBytes(value);

            for (int i = 0; i < 4; i++) {
                buffer.add(tmp[i]);
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * The cast keeps only the low 32 bits of the long, so 4294967297L becomes 1 and 2147483648L
     * becomes -2147483648 before conversion; addTIME passes its values through this overload.
     */
    public void addDInt(long value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            byte[] tmp = ByteConverter.intToBytes((int) value);

            for (int i = 0; i < 4; i++) {
                buffer.add(tmp[i]);
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addDInt(int[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (int i : value) {
                byte[] tmp = ByteConverter.intToBytes(i);
                for (int j = 0; j < 4; j++) {
                    buffer.add(tmp[j]);
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addDInt(long[] value) {

        // Each element is cut to its low 32 bits, as in addDInt(long), and adds four bytes.
        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (long l : value) {
                byte[] tmp = ByteConverter.intToBytes((int) l);
                for (int i = 0; i < 4; i++) {
                    buffer.add(tmp[i]);
                }
            }
        } else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Appends every element that ByteConverter.floatToBytes returns, however many there are.
     */
    public void addReal(float value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            byte[] tmp = ByteConverter.floatToBytes(value);
            for (byte b : tmp) {
                buffer.add(b);
            }
        } else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }


    public void addReal(float[] value) {
        
        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}
        
        if (booleanMode == false) {
            // Each float is encoded as in addReal(float), and the bytes are appended in array
            // order.
            for (float f : value) {
                byte[] tmp = ByteConverter.floatToBytes(f);
                for (byte b : tmp) {
                    buffer.add(b);
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }


    /**
     * Only 0 to 99 passes the range check. The decimal text is then read as hexadecimal, which
     * puts each decimal digit into its own half byte: 42 becomes "42", parsed as 0x42 = 66, and 99
     * becomes 0x99 = 153, which the byte cast stores as -103 with the same bit pattern.
     */
    public void addBCD8(byte value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {


            if (value <= 99 && value >= 0) {

                byte data = (byte) Integer.parseInt(String.valueOf(value), 16);
                buffer.add(data);
            }
            else {
                throw new IllegalArgumentException("Value not between 0 and 99");
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }

    public void addBCD8(byte[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (byte b : value) {

                // Values are checked one at a time inside the loop, so the first element outside 0
                // to 99 throws after the earlier elements were already appended.
                if (b <= 99 && b >= 0) {
                    b = (byte) Integer.parseInt(String.valueOf(b), 16);
                    buffer.add(b);
                }
                else {
                    throw new IllegalArgumentException("Value not between 0 and 99");
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Same digit trick as addBCD8, but for up to four digits: 1234 is parsed from "1234" as 0x1234
     * = 4660, and ByteConverter.intToTwoBytes then supplies the two bytes, appended in its order.
     */
    public void addBCD16(short value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            if (value <= 9999 && value >= 0) {

                value = (short) Integer.parseInt(String.valueOf(value), 16);

                byte[] tmp = ByteConverter.intToTwoBytes(value);
                for (int i = 0; i < 2; i++) {
                    buffer.add(tmp[i]);
                }
            }
            else {
                throw new IllegalArgumentException("Value not between 0 and 9999");
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addBCD16(short[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            for (short s : value) {
                // As in addBCD8(byte[]), an element out of range stops the loop after the earlier
                // ones were appended.
                if (s <= 9999 && s >= 0) {

                    s = (short) Integer.parseInt(String.valueOf(s), 16);

                    byte[] tmp = ByteConverter.intToTwoBytes(s);
                    for (int i = 0; i < 2; i++) {
                        buffer.add(tmp[i]);
                    }
                }
                else {
                    throw new IllegalArgumentException("Value not between 0 and 9999");
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Accepts up to eight decimal digits. parseUnsignedInt lets the hexadecimal reading go past
     * the signed int range: 12345678 gives 0x12345678 = 305419896, and 99999999 gives 0x99999999,
     * kept as a negative int with the same bits. ByteConverter.longToBytes4 then supplies four
     * bytes.
     */
    public void addBCD32(int value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            if (value <= 99999999 && value >= 0) {

                value = Integer.parseUnsignedInt(String.valueOf(value), 16);

                byte[] tmp = ByteConverter.longToBytes4(value);
                for (int i = 0; i < 4; i++) {
                    buffer.add(tmp[i]);
                }
            }
            else {
                throw new IllegalArgumentException("Value not between 0 and 99999999");
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addBCD32(short[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            // Each short carries at most five decimal digits and negatives are rejected; 1234
            // becomes 0x1234 before longToBytes4 expands it to four appended bytes.
            for (short s : value) {
                if (s <= 99999999 && s >= 0) {

                    int parsed = Integer.parseInt(String.valueOf(s), 16);

                    byte[] tmp = ByteConverter.longToBytes4(parsed);
                    for (int i = 0; i < 4; i++) {
                        buffer.add(tmp[i]);
                    }
                }
                else {
                    throw new IllegalArgumentException("Value not between 0 and 99999999");
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    /**
     * Allows up to sixteen decimal digits. The hexadecimal reading of 9999999999999999 exceeds
     * Long.MAX_VALUE, and parseUnsignedLong accepts it by keeping the bit pattern in a negative
     * long. ByteConverter.longToBytes supplies the eight bytes appended.
     */
    public void addBCD64(long value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            if (value <= 9999999999999999L && value >= 0) {

                value = Long.parseUnsignedLong(String.valueOf(value), 16);

                byte[] tmp = ByteConverter.longToBytes(value);
                for (int i = 0; i < 8; i++) {
                    buffer.add(tmp[i]);
                }
            }
            else {
                throw new IllegalArgumentException("Value not between 0 and 9999999999999999");
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addBCD64(long[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if(booleanMode == false) {
            for (long l : value) {
                // Same encoding as addBCD64(long) for each element; an element out of range stops
                // the loop after the earlier ones were appended.
                if (l <= 9999999999999999L && l >= 0) {
                    l = Long.parseUnsignedLong(String.valueOf(l), 16);
                    byte[] tmp = ByteConverter.longToBytes(l);
                    for (int i = 0; i < 8; i++) {
                        buffer.add(tmp[i]);
                    }
                }
                else {
                    throw new IllegalArgumentException("Value not between 0 and 9999999999999999");
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }


    /**
     * Schreibt Datum und Uhrzeit als 8 Bytes im BCD-Format.
     */
    public void addDATE_AND_TIME(Calendar value) {

        // The year is cut to two digits by its century, so 1995 gives 95 and 2005 gives 5. The
        // decimal text of each field goes to ByteConverter.hexToByte, and the month is raised by 1
        // because Calendar.MONTH counts from 0. Milliseconds are zero-padded to three digits, so
        // 45 ms becomes "045": "04" fills byte 6 and the digit 5 is shifted into byte 7.
        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            byte[] dateBytes = new byte[8];
            DecimalFormat format = new DecimalFormat("000");
            int year = value.get(Calendar.YEAR);
            String ms = format.format(value.get(Calendar.MILLISECOND));

            // Years outside 1990 to 2089 are rejected after the calendar fields were read, and
            // nothing is appended.
            if (year >= 1990 && year <= 2089) {

                if (year < 2000) { year -= 1900; }
                else { year -= 2000; }

                dateBytes[0] = ByteConverter.hexToByte(String.valueOf(year));
                dateBytes[1] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.MONTH) + 1));
                dateBytes[2] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.DAY_OF_MONTH)));
                dateBytes[3] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.HOUR_OF_DAY)));
                dateBytes[4] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.MINUTE)));
                dateBytes[5] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.SECOND)));
                dateBytes[6] = ByteConverter.hexToByte(ms.substring(0, 2));

                // letzte Millisekunden-Ziffer im oberen Halbbyte, Wochentag im unteren
                byte tmp = (byte) (Byte.parseByte(ms.substring(2, 3)) << 4);

                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, as the S7 weekday does.
                dateBytes[7] = (byte) (tmp + (byte) value.get(Calendar.DAY_OF_WEEK));

                // All eight bytes are built before any is appended, so a conversion that throws
                // leaves the byte list unchanged.
                for (byte b : dateBytes) {
                    buffer.add(b);
                }
            }

            else {
                throw new IllegalArgumentException("Value not between 1990 and 2089!");
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addDATE_AND_TIME(Calendar[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        // The boolean-mode check sits inside the loop, so an empty array returns without throwing
        // even in boolean mode. Each element is encoded as in the single overload, and a year out
        // of range stops the loop after earlier dates were appended.
        for (Calendar c : value) {
            if (booleanMode == false) {

                byte[] dateBytes = new byte[8];

                DecimalFormat format = new DecimalFormat("000");

                int year = c.get(Calendar.YEAR);
                String ms = format.format(c.get(Calendar.MILLISECOND));

                if (year >= 1990 && year <= 2089) {

                    if (year < 2000) {
                        year -= 1900;
                    }
                    else {
                        year -= 2000;
                    }

                    dateBytes[0] = ByteConverter.hexToByte(String.valueOf(year));
                    dateBytes[1] = ByteConverter.hexToByte(String.valueOf(c.get(Calendar.MONTH) + 1));
                    dateBytes[2] = ByteConverter.hexToByte(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                    dateBytes[3] = ByteConverter.hexToByte(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
                    dateBytes[4] = ByteConverter.hexToByte(String.valueOf(c.get(Calendar.MINUTE)));
                    dateBytes[5] = ByteConverter.hexToByte(String.valueOf(c.get(Calendar.SECOND)));
                    dateBytes[6] = ByteConverter.hexToByte(ms.substring(0, 2));

                    byte tmp = (byte) (Byte.parseByte(ms.substring(2, 3)) << 4);

                    dateBytes[7] = (byte) (tmp + (byte) c.get(Calendar.DAY_OF_WEEK));

                    for (byte b : dateBytes) {
                        buffer.add(b);
                    }
                }
                else {
                    throw new IllegalArgumentException("Value not between 1990 and 2089!");
                }
            }
            else {
                throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
            }
        }
    }



    /**
     * Picks a time base and a count of up to three digits from the millisecond value. Values below
     * 10, negatives included, give count 0. The branches are tested in order, so base 1 is reached
     * only for 9991 to 99900, base 2 only for 99901 to 999999, and the counting base-3 branch only
     * for 1000000 to 9990999; anything larger gives base 3 with count 0.
     */
    public void addS5TIME(long value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {

            byte[] newBuffer = new byte[2];
            int timeBase;
            long numer = 0;

            if (value < 10) {
                timeBase = 0;
                numer = 0;
            }

            else if (value >= 10 && value <= 9990) {
                timeBase = 0;
                numer = value / 10;
            }

            else if (value >= 100 && value <= 99900) {
                timeBase = 1;
                numer = value / 100;
            }

            else if (value / 1000 >= 1 && value / 1000 <= 999) {
                timeBase = 2;
                numer = value / 1000;
            }

            else if (value / 1000 >= 10 && value / 1000 <= 9990) {
                timeBase = 3;
                numer = (value / 1000) / 10;
            }

            else {
                timeBase = 3;
                numer = 0;
            }

            // The first byte carries the base as its tens digit and the count's hundreds as its
            // units digit, and the second byte carries the count's last two digits, each passed as
            // decimal text to ByteConverter.hexToByte. For 50000 ms this gives base 1, count 500
            // and texts "15" and "0"; for 1500 ms it gives base 0, count 150 and texts "1" and
            // "50".
            newBuffer[0] = ByteConverter.hexToByte(String.valueOf((timeBase * 10) + (numer / 100)));
            newBuffer[1] = ByteConverter.hexToByte(String.valueOf(numer % 100));

            for (byte b : newBuffer) {
                buffer.add(b);
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }


    public void addS5TIME(long[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {

            // Each element goes through the same base and count selection as addS5TIME(long) and
            // adds two bytes.
            for (long l : value) {

                byte[] newBuffer = new byte[2];
                int timeBase;
                long numer = 0;

                if (l < 10) {
                    timeBase = 0;
                    numer = 0;
                }

                else if (l >= 10 && l <= 9990) {
                    timeBase = 0;
                    numer = l / 10;
                }

                else if (l >= 100 && l <= 99900) {
                    timeBase = 1;
                    numer = l / 100;
                }

                else if (l / 1000 >= 1 && l / 1000 <= 999) {
                    timeBase = 2;
                    numer = l / 1000;
                }

                else if (l / 1000 >= 10 && l / 1000 <= 9990) {
                    timeBase = 3;
                    numer = (l / 1000) / 10;
                }

                else {
                    timeBase = 3;
                    numer = 0;
                }

                newBuffer[0] = ByteConverter.hexToByte(String.valueOf((timeBase * 10) + (numer / 100)));
                newBuffer[1] = ByteConverter.hexToByte(String.valueOf(numer % 100));

                for (byte b : newBuffer) {
                    buffer.add(b);
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addTIME_OF_DAY(long value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        // The range check comes before the mode check, so an out-of-range value reports the range
        // error even in boolean mode. The upper bound 86400000 is admitted and wraps to 0 through
        // the modulo.
        if (value >= 0 && value <= 86400000L) {
            if (booleanMode == false) {

                value = (value % 86400000);
                int value2 = (int) value;

                // Splits the value into four bytes, most significant first, and the byte casts
                // keep the low eight bits of each quotient. One hour, 3600000 = 0x0036EE80, gives
                // 0x00, 0x36, 0xEE, 0x80.
                byte[] newBuffer = new byte[4];
                newBuffer[0] = (byte) (value2 / 256 / 256 / 256);
                newBuffer[1] = (byte) (value2 / 256 / 256);
                newBuffer[2] = (byte) (value2 / 256);
                newBuffer[3] = (byte) (value2 % 256);

                for (byte b : newBuffer) {
                    buffer.add(b);
                }
            }
            else {
                throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
            }
        }
        else {
            throw new IllegalArgumentException("Parameter value is out of range. min = 0 milliseconds, max = 86400000 milliseconds");
        }
    }



    public void addTIME_OF_DAY(long[] value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {

            for (long l : value) {
                // Here the mode check comes before the loop and the range check runs per element,
                // so a bad value stops the loop after the earlier times were appended.
                if (l >= 0 && l <= 86400000) {

                    l = (l % 86400000);
                    int value2 = (int) l;
                    byte[] newBuffer = new byte[4];
                    newBuffer[0] = (byte) (value2 / 256 / 256 / 256);
                    newBuffer[1] = (byte) (value2 / 256 / 256);
                    newBuffer[2] = (byte) (value2 / 256);
                    newBuffer[3] = (byte) (value2 % 256);
                    for (byte b : newBuffer) {
                        buffer.add(b);
                    }
                }
                else {
                    throw new IllegalArgumentException("Parameter value is out of range. min = 0 milliseconds, max = 86400000 milliseconds");
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addTIME(long value) {

        // Delegates to addDInt(long), which applies the mode checks and keeps the low 32 bits, so
        // a time takes four bytes.
        addDInt(value);
    }



    public void addTIME(long[] value) {

        // Each element passes through addDInt(long) separately, so an empty array returns without
        // any mode check.
        for (long l : value) {
            addDInt(l);
        }
    }



    /**
     *  Nur für Add die DATE Wert eingeben
     */
    public void addDATE(int value) throws ParseException {

        // Only negative values are rejected here; everything else goes to addWord, which keeps
        // elements 2 and 3 of the converted int, so each date takes two bytes. The sign check runs
        // before the mode checks in addWord.
        if (value < 0) {
            throw new IllegalArgumentException("desired Date smaller than 1990/01/01");
        }
        else {
            addWord(value);
        }
    }



    /**
     *  Nur für Add die DATE Wert eingeben
     */
    public void addDATE(int[] value) throws ParseException {

        // Elements are validated one at a time, so a negative value stops the loop after the
        // earlier dates were appended, and an empty array skips every check.
        for (int i : value) {
            if (i < 0) {
                throw new IllegalArgumentException("desired Date smaller than 1990/01/01");
            }
            else {
                addWord(i);
            }
        }
    }


    public void addString (String value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (booleanMode == false) {
            // Appends the text's bytes in the platform default charset, with no length prefix or
            // terminator; a null string throws a NullPointerException from getBytes.
            for (byte b : value.getBytes(Charset.defaultCharset())) {
                buffer.add(b);
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addString(String value, String charsetName, boolean fehlerToleranz) {
        
        if(s7StringMode == true) { throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!"); }
        
        if (booleanMode == false) {

            try {
                // Charset.forName throws IllegalCharsetNameException for a malformed name, and
                // another IllegalArgumentException, such as UnsupportedCharsetException, for an
                // unsupported or null name. The lookup runs before the loop, so a failure appends
                // nothing.
                for (byte b : value.getBytes(Charset.forName(charsetName))) {
                    buffer.add(b);
                }
            }
            catch (IllegalCharsetNameException e1) {
                // IllegalCharsetNameException is a subclass of IllegalArgumentException, so it has
                // to be caught first; with fehlerToleranz both branches fall back to the default
                // charset, otherwise they rethrow.
                if (fehlerToleranz) {
                    for (byte b : value.getBytes(Charset.defaultCharset())) {
                        buffer.add(b);
                    }
                }
                else { throw e1; }
            }
            catch (IllegalArgumentException e2) {
                if (fehlerToleranz) {
                    for (byte b : value.getBytes(Charset.defaultCharset())) {
                        buffer.add(b);
                    }
                }
                else {
                    throw e2;
                }
            }
        }
        else {
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }



    public void addS7String(String value) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}


        // The 254 limit is checked against the character count, while the header bytes hold the
        // encoded byte count, and these can differ for characters that take more than one byte.
        // Bytes added earlier are kept, and the string follows them.
        if (value.length() <= 254)
        {
            if (booleanMode == false)
            {
                // The byte cast keeps the low eight bits of the length, so a 200-byte text stores
                // both header bytes as -56, the bit pattern of 200.
                byte[] tmp = value.getBytes(Charset.defaultCharset());

                buffer.add((byte) tmp.length);  // header byte: maximum length
                buffer.add((byte) tmp.length);  // header byte: actual length
                for (byte b : tmp) {
                    buffer.add(b);
                }
                // Set only after the whole string was appended, so no add method can append
                // anything behind it.
                s7StringMode = true;
            }
            else {throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");}
        }
        else {throw new IllegalArgumentException("the maximum string length of 254 characters was exceeded");}
    }



    public void addS7String(String value, String charsetName, boolean fehlerToleranz) {

        if(s7StringMode == true){throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");}

        if (value.length() <= 254)
        {
            if (booleanMode == false)
            {
                byte[] tmp;

                try {
                    // The lookup can fail before anything is appended; with fehlerToleranz the
                    // text is then encoded in the default charset, otherwise the exception is
                    // rethrown, as in addString with a charset name.
                    tmp = value.getBytes(Charset.forName(charsetName));
                }
                catch (IllegalCharsetNameException e1) {
                    if (fehlerToleranz) {
                        tmp = value.getBytes(Charset.defaultCharset());
                    }
                    else { throw e1; }
                }
                catch (IllegalArgumentException e2) {
                    if (fehlerToleranz) {
                        tmp = value.getBytes(Charset.defaultCharset());
                    }
                    else {
                        throw e2;
                    }
                }

                buffer.add((byte) tmp.length);  // header byte: maximum length
                buffer.add((byte) tmp.length);  // header byte: actual length
                for (byte b : tmp) {
                    buffer.add(b);
                }
                s7StringMode = true;
            }
            else {
                throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
            }
        }
        else {
            throw new IllegalArgumentException("the maximum string length of 254 characters was exceeded");
        }
    }


    /**
     * Builds a summary that starts with "writing 3 Bits at Address Region:" and the region in
     * boolean mode. In byte mode the count is joined to "Bytes" without a space, as in "writing
     * 4Bytes". The DB part appears only for the DataBlock region.
     */
    @Override
    public String toString() {
    
        StringBuilder str = new StringBuilder();
        
        str.append("writing ");
        
        if (booleanMode)  {
            str.append(String.valueOf(bits.size()));
            str.append(" ");
            str.append("Bits");
        }
        else {
            
            str.append(String.valueOf(buffer.size()));
            str.append("Bytes");
        }
        
        str.append(" at Address Region:");
        str.append(String.valueOf(this.region));
        
        if (this.region.equals(eRegion.DataBlock)) {
            
             str.append(" DB:");
             str.append(String.valueOf(this.db));
        }
        
        str.append(" StartAdress:");
        str.append(String.valueOf(this.startAddress));
        
        // The bit suffix is added only in boolean mode, giving for example "StartAdress:10.2".
        if (booleanMode) { str.append("." + String.valueOf(this.getBit())); }
        
        final String format = str.toString();
        
        return String.format(Locale.getDefault(), format, new Object());

    }
}
