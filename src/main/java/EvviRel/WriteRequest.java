/*
 * Builds the payload and address of one write request to a controller memory area. The address is
 * a region, a data block number that is kept only for the DataBlock region, a start byte and a bit
 * number. The payload is either a list of single bits or a byte list. Each typed add method
 * converts its value, mostly through ByteConverter, and appends the resulting bytes in call order.
 * The booleanMode and s7StringMode flags enforce which appends may follow which: bits cannot mix
 * with bytes, and nothing may follow an S7 string. The final package-private getters hand the
 * address and the payload, as fresh arrays, to code elsewhere in the package.
 */
package EvviRel;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class WriteRequest {
    /**
     * Compared against eRegion.DataBlock by setRegion and setDB to decide whether dbNumber may
     * hold anything other than 0.
     */
    private eRegion region;
    /**
     * Holds a non-zero value only if setDB was called while the region was already DataBlock.
     */
    private int dbNumber;
    private int startByte;
    /**
     * Stored boxed; getBit unboxes it to a primitive byte.
     */
    private Byte bit;
    /**
     * Only stored and returned here; no add method or payload getter reads it.
     */
    private Object tag;
    /**
     * Payload for every append method except addBit. Bytes are kept in call order, and getBuffer
     * copies them out.
     */
    private ArrayList<Byte> bytes = new ArrayList<>();
    /**
     * Filled only by addBit. No method here clears it, and setBuffer does not touch it.
     */
    private ArrayList<Boolean> booleans = new ArrayList<>();
    /**
     * Set by the first addBit and never reset. Once true, every byte-appending method and
     * setBuffer throw, so a request carries either bits or bytes.
     */
    private boolean booleanMode = false;

    /**
     * Set by addS7String and never reset. Once true, every add method throws, so the S7 string is
     * always the last part of the payload. setBuffer does not check it.
     */
    private boolean s7StringMode = false;


    /**
     * siehe {@link eRegion}
     */
    final eRegion getRegion() {
        return this.region;
    }

    public void setRegion(eRegion region) {
        this.region = region;
        // Leaving DataBlock clears the DB number. A value set earlier therefore survives only
        // while the region stays DataBlock.
        if (this.region != eRegion.DataBlock) {
            this.dbNumber = 0;
        }
    }

    /** Auswahl des Datenbausteins. Bei der Verwendung vom Speichertyp ungleich
     * {@code eRegion.DataBlock} wird automatisch der Wert 0 gesetzt. min = 0
     */
    final int getDB() {
        return this.dbNumber;
    }


    /**
     * Negative numbers throw whatever the region is. A non-negative number is kept only when the
     * region is already DataBlock, so setRegion must be called first. For example, setDB(5) before
     * setRegion(DataBlock) leaves 0.
     */
    public void setDB(int dbNumber) {
        if (dbNumber >= 0) {
            if (this.region == eRegion.DataBlock) {
                this.dbNumber = dbNumber;
            } else {
                this.dbNumber = 0;
            }
        } else throw new IllegalArgumentException("Value smaller than 0");
    }

    /**
     * Gibt an, ob zuletzt ein Boolean-Array für den Versand gespeichert wurde.
     * Ist dies der Fall {@code true}, so können keine anderen Daten diesem Array angehängt werden
     */
    final boolean isBooleanMode() {
        return booleanMode;
    }

    /**
     * Gibt an ob als letztes ein S7-String dieser Anfrage hinzugefügt wurde.
     * Ist dies der Fall {@code true}, so können keine anderen Daten dem Schreibauftrag angehängt werden
     * @return true wenn als letztes ein S7-String dieser Anfrage hinzugefügt wurde
     */
    final boolean isS7StringMode() {
        return s7StringMode;
    }

    /** Byteadresse für die Startposition des zu schreibenden Datensatzes
     */
    final int getStartByte() {
        return this.startByte;
    }

    public void setStartByte(int startByte) {
        this.startByte = startByte;
    }

    /** Bitadresse für das Bit, das einzeln geschrieben werden soll
     */
    final byte getBit() {
        return this.bit;
    }

    public void setBit(byte bit) {
        this.bit = bit;
    }

    final Object getTag() {
        return tag;
    }

    /**
     * Fügt dem Schreibauftrag einen Tag an, über den Benutzerdefinierte Informationen zu diesem Schreibauftrag zur Verfügung stehen. Der Tag wird nicht zum Controller übertragen
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }


    /**
     * Copies the list into a new primitive array on every call, so changing the returned array
     * does not alter the request. An empty payload gives an array of length 0.
     */
    final byte[] getBuffer() {
        byte[] buffer = new byte[this.bytes.size()];

        for (int i = 0; i < this.bytes.size(); i++) {
            buffer[i] = bytes.get(i);
        }
        return buffer;
    }

    /**
     * Same copy rule as getBuffer, but for the bit list that addBit fills.
     */
    final boolean[] getBooleans() {
        boolean[] values = new boolean[this.booleans.size()];

        for (int i = 0; i < this.booleans.size(); i++) {
            values[i] = this.booleans.get(i);
        }
        return values;

    }

    /**
     * Replaces the byte payload instead of appending to it, and rejects the call once bits were
     * added. It leaves s7StringMode as it was, so adds still throw after an earlier addS7String.
     */
    public void setBuffer(byte[] buffer) {
        if (buffer == null) throw new NullPointerException();
        if (this.booleanMode)
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");

        this.booleanMode = false;
        this.bytes.clear();
        // trimToSize releases the capacity of the old payload before the new bytes are added.
        this.bytes.trimToSize();

        for (int i = 0; i < buffer.length; i++) {
            this.bytes.add(buffer[i]);
        }
    }

    /**
     * Allowed only while the byte list is empty; further bits may follow earlier bits. For
     * example, addBit(true) then addBit(false) works, but addByte followed by addBit throws.
     */
    public void addBit(boolean value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        // Bits cannot follow bytes already added.
        if (this.bytes.size() != 0)
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        this.booleanMode = true;

        this.booleans.add(value);
    }

    /**
     * Same ordering rules as the single-bit overload. booleanMode is set before the values are
     * added.
     */
    public void addBit(boolean[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (this.bytes.size() != 0)
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        this.booleanMode = true;

        for (boolean b : value) {
            this.booleans.add(b);
        }
    }

    /**
     * Like every byte-appending method below, it checks s7StringMode first and booleanMode second,
     * so after an S7 string the S7 message wins.
     */
    public void addByte(byte value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode)
            this.bytes.add(value);
        else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addByte(byte[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (byte b : value)
                this.bytes.add(b);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * intToBytes returns four bytes, and only elements 2 and 3 are kept. The word is therefore the
     * last two bytes of the layout addDInt writes in full, and the first two are dropped.
     */
    public void addWord(int value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] bytes = ByteConverter.intToBytes(value);
            this.bytes.add(bytes[2]);
            this.bytes.add(bytes[3]);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each element is cut to two bytes exactly as in the single-value overload.
     */
    public void addWord(int[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (int v : value) {
                byte[] bytes = ByteConverter.intToBytes(v);
                this.bytes.add(bytes[2]);
                this.bytes.add(bytes[3]);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Appends the four bytes that longToBytes4 returns, in their returned order.
     */
    public void addDWord(long value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] buffer = ByteConverter.longToBytes4(value);
            for (int i = 0; i < 4; i++) this.bytes.add(buffer[i]);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each long becomes four bytes through longToBytes4, in array order.
     */
    public void addDWord(long[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (long d : value) {
                byte[] buffer = ByteConverter.longToBytes4(d);
                for (int i = 0; i < 4; i++) this.bytes.add(buffer[i]);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * The two bytes from shortToBytes are appended in reversed index order: element 1 first, then
     * element 0.
     */
    public void addInt(short value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] bytes = ByteConverter.shortToBytes(value);
            this.bytes.add(bytes[1]);
            this.bytes.add(bytes[0]);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Takes ints rather than shorts and appends the intToTwoBytes result in its returned order,
     * without the swap the single overload performs.
     */
    public void addInt(int[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (int d : value) {
                byte[] buffer = ByteConverter.intToTwoBytes(d);
                for (int i = 0; i < 2; i++) this.bytes.add(buffer[i]);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Appends all four bytes from intToBytes in their returned order.
     */
    public void addDInt(int value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] buffer = ByteConverter.intToBytes(value);
            for (int i = 0; i < 4; i++) this.bytes.add(buffer[i]);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * The cast to int keeps only the low 32 bits. For example, 4294967297L is written as 1, and no
     * range check is made.
     */
    public void addDInt(long value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] buffer = ByteConverter.intToBytes((int) value);
            for (int i = 0; i < 4; i++) this.bytes.add(buffer[i]);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each int becomes four bytes exactly as in addDInt(int).
     */
    public void addDInt(int[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (int d : value) {
                byte[] buffer = ByteConverter.intToBytes(d);
                for (int i = 0; i < 4; i++) this.bytes.add(buffer[i]);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each long is cut to its low 32 bits before conversion, as in addDInt(long).
     */
    public void addDInt(long[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (long d : value) {
                byte[] buffer = ByteConverter.intToBytes((int) d);
                for (int i = 0; i < 4; i++) this.bytes.add(buffer[i]);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Appends every byte that floatToBytes returns, in order.
     */
    public void addReal(float value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (byte b : ByteConverter.floatToBytes(value)) this.bytes.add(b);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each float is converted and appended separately, in array order.
     */
    public void addReal(float[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (float d : value) {
                for (byte b : ByteConverter.floatToBytes(d)) this.bytes.add(b);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * The char is widened to its int code and written as two bytes through intToTwoBytes. No
     * charset is involved, so one UTF-16 code unit gives exactly two bytes.
     */
    public void addUniCodeChar(char value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] buffer = ByteConverter.intToTwoBytes(value);
            for (int i = 0; i < 2; i++) this.bytes.add(buffer[i]);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each char gives two bytes, as in the single-char overload.
     */
    public void addUniCodeChar(char[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (char c : value) {
                byte[] buffer = ByteConverter.intToTwoBytes(c);
                for (int i = 0; i < 2; i++) this.bytes.add(buffer[i]);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addBCD8(byte value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");
        if (!this.booleanMode) {
            // The decimal digits are read back as hex, so each digit fills one nibble. For
            // example, 42 becomes 0x42 (66), and 99 becomes 0x99, which is negative as a signed
            // byte.
            if ((value <= 99) && (value >= 0)) {
                byte v = (byte) Integer.parseInt(String.valueOf(value), 16);
                this.bytes.add(v);
            } else throw new IllegalArgumentException("Value not between 0 and 99");
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Values are checked one at a time. An out-of-range element throws after the earlier ones were
     * already appended.
     */
    public void addBCD8(byte[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (byte v : value) {
                if ((v <= 99) && (v >= 0)) {
                    byte v2 = (byte) Integer.parseInt(String.valueOf(v), 16);
                    this.bytes.add(v2);
                } else throw new IllegalArgumentException("Value not between 0 and 99");
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addBCD16(short value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");
        if (!this.booleanMode) {
            // Same digit-to-nibble step on four digits. For example, 1234 becomes 0x1234 (4660)
            // and then two bytes through intToTwoBytes.
            if ((value <= 9999) && (value >= 0)) {
                short w = (short) Integer.parseInt(String.valueOf(value), 16);
                byte[] buffer = ByteConverter.intToTwoBytes(w);
                for (int i = 0; i < 2; i++) this.bytes.add(buffer[i]);
            } else throw new IllegalArgumentException("Value not between 0 and 9999");
        } else throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each element is checked and converted like the single-value overload, and earlier elements
     * stay appended if a later one throws.
     */
    public void addBCD16(short[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (short v : value) {
                if ((v <= 9999) && (v >= 0)) {
                    short w = (short) Integer.parseInt(String.valueOf(v), 16);
                    byte[] buffer = ByteConverter.intToTwoBytes(w);
                    for (int i = 0; i < 2; i++) this.bytes.add(buffer[i]);
                } else throw new IllegalArgumentException("Value not between 0 and 9999");
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addBCD32(int value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");
        if (!this.booleanMode) {
            if ((value <= 99999999) && (value >= 0)) {
                // For example, 12345678 is read as 0x12345678; 99999999 gives 0x99999999, above
                // Integer.MAX_VALUE, hence parseUnsignedInt. Four bytes are appended.
                int i = Integer.parseUnsignedInt(String.valueOf(value), 16);
                byte[] buffer = ByteConverter.intToBytes(i);
                for (int j = 0; j < 4; j++) this.bytes.add(buffer[j]);
            } else throw new IllegalArgumentException("Value not between 0 and 99999999");
        } else throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each short's decimal digits are read as hex and written as four bytes. For example, 2024
     * becomes 0x2024, which is 0x00002024 in four-byte form.
     */
    public void addBCD32(short[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (short v : value) {
                if ((v <= 99999999) && (v >= 0)) {
                    int i = Integer.parseInt(String.valueOf(v), 16);
                    byte[] buffer = ByteConverter.intToBytes(i);
                    for (int j = 0; j < 4; j++) this.bytes.add(buffer[j]);
                } else throw new IllegalArgumentException("Value not between 0 and 99999999");
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addBCD64(long value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");
        if (!this.booleanMode) {
            // Sixteen decimal digits become sixteen nibbles. 9999999999999999 becomes
            // 0x9999999999999999, which is above Long.MAX_VALUE, so parseUnsignedLong yields a
            // negative long with those bits. Eight bytes are appended.
            if ((value <= 9999999999999999L) && (value >= 0)) {
                long l = Long.parseUnsignedLong(String.valueOf(value), 16);
                byte[] buffer = ByteConverter.longToBytes(l);
                for (int i = 0; i < 8; i++) this.bytes.add(buffer[i]);
            } else
                throw new IllegalArgumentException("Value not between 0 and 9999999999999999");
        } else throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Each element is checked and converted like the single-value overload. Earlier elements stay
     * appended if a later one throws.
     */
    public void addBCD64(long[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            for (long v : value) {
                if ((v <= 9999999999999999L) && (v >= 0)) {
                    long l = Long.parseUnsignedLong(String.valueOf(v), 16);
                    byte[] buffer = ByteConverter.longToBytes(l);
                    for (int i = 0; i < 8; i++) this.bytes.add(buffer[i]);
                } else
                    throw new IllegalArgumentException("Value not between 0 and 9999999999999999");
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Writes eight bytes: year, month, day, hour, minute, second, the first two millisecond
     * digits, and the last millisecond digit with the weekday. Each field is handed as decimal
     * text to ByteConverter.hexToByte.
     */
    public void addDATE_AND_TIME(Calendar value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] d = new byte[8];
            DecimalFormat fmt = new DecimalFormat("000");
            int year = value.get(Calendar.YEAR);
            // Padding to three digits keeps the millisecond split fixed. For example, 7 ms gives
            // "007", so byte 6 comes from "00" and the last digit is 7; 123 ms gives "12" and 3.
            String ms = fmt.format(value.get(Calendar.MILLISECOND));

            // Only two year digits are stored. 1990 to 1999 map to 90 to 99, and 2000 to 2089 map
            // to 0 to 89, so each two-digit value stands for exactly one year in the range.
            if ((year >= 1990) && (year <= 2089)) {
                if (year < 2000) {
                    year -= 1900;
                } else {
                    year -= 2000;
                }

                d[0] = ByteConverter.hexToByte(String.valueOf(year));
                // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
                // December.
                d[1] = ByteConverter.hexToByte(String.valueOf((value.get(Calendar.MONTH) + 1)));
                d[2] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.DAY_OF_MONTH)));
                d[3] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.HOUR_OF_DAY)));
                d[4] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.MINUTE)));
                d[5] = ByteConverter.hexToByte(String.valueOf(value.get(Calendar.SECOND)));
                d[6] = ByteConverter.hexToByte(ms.substring(0, 2));

                // last millisecond digit in the upper nibble, weekday in the lower nibble
                byte lastMillisDigit = (byte) Integer.parseInt(ms.substring(2, 3));

                // The last millisecond digit moves four bits up. For example, digit 7 becomes 0x70.
                d[7] = (byte) (lastMillisDigit << 4);
                // DAY_OF_WEEK, 1 (Sunday) to 7, fills the lower nibble of byte 7. The addition
                // relies on the upper nibble having been set first.
                d[7] += (byte) value.get(Calendar.DAY_OF_WEEK);

                for (byte b : d) this.bytes.add(b);

            } else throw new IllegalArgumentException("Value not between 1990 and 2089!");
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addDATE_AND_TIME(Calendar[] value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        // The mode check sits inside the loop. A calendar with a year outside 1990 to 2089 throws
        // after the earlier calendars were already appended.
        for (Calendar v : value) {
            if (!this.booleanMode) {
                byte[] d = new byte[8];
                DecimalFormat fmt = new DecimalFormat("000");
                int year = v.get(Calendar.YEAR);
                String ms = fmt.format(v.get(Calendar.MILLISECOND));

                if ((year >= 1990) && (year <= 2089)) {
                    if (year < 2000) {
                        year -= 1900;
                    } else {
                        year -= 2000;
                    }

                    d[0] = ByteConverter.hexToByte(String.valueOf(year));
                    d[1] = ByteConverter.hexToByte(String.valueOf((v.get(Calendar.MONTH) + 1)));
                    d[2] = ByteConverter.hexToByte(String.valueOf(v.get(Calendar.DAY_OF_MONTH)));
                    d[3] = ByteConverter.hexToByte(String.valueOf(v.get(Calendar.HOUR_OF_DAY)));
                    d[4] = ByteConverter.hexToByte(
                            String.valueOf(v.get(Calendar.MINUTE)));
                    d[5] = ByteConverter.hexToByte(String.valueOf(v.get(Calendar.SECOND)));
                    d[6] = ByteConverter.hexToByte(ms.substring(0, 2));
                    byte lastMillisDigit = (byte) Integer.parseInt(ms.substring(2, 3));

                    d[7] = (byte) (lastMillisDigit << 4);
                    d[7] += (byte) v.get(Calendar.DAY_OF_WEEK);

                    for (byte b : d) this.bytes.add(b);
                } else throw new IllegalArgumentException("Value not between 1990 and 2089!");
            } else
                throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        }
    }

    /**
     * Zeitbasis: 0 = 10 ms, 1 = 100 ms, 2 = 1 s, 3 = 10 s
     *
     * @param ms S5-Time-Wert in Millisekunden, Wertebereich 0 bis 9990000
     */
    public void addS5TIME(long ms) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            byte[] d = new byte[2];
            long units = 0;
            int timeBase;
            // The range checks overlap, so the first matching branch decides the time base. For
            // example, 5000 ms matches the 10 ms base (timeBase 0, units 500), not the 100 ms base.
            // Values below 10 ms are written as 0 units.
            if (ms < 10) {
                timeBase = 0;
            } else {
                if ((ms >= 10) && (ms <= 9990)) {
                    timeBase = 0;
                    units = ms / 10;
                } else {
                    if ((ms >= 100) && (ms <= 99900)) {
                        timeBase = 1;
                        units = ms / 100;
                    } else {
                        // Reached only for values above 99900. For example, 250000 ms gives 250
                        // units on the 1 s base, so byte 0 is built from "22" and byte 1 from
                        // "50".
                        if (((ms / 1000) >= 1) && ((ms / 1000) <= 999)) {
                            timeBase = 2;
                            units = ms / 1000;
                        } else {
                            // Covers 1000000 to 9990999 ms. For example, 1500000 ms gives 150
                            // units of 10 s, so the bytes come from "31" and "50". Larger values
                            // fall to the final else and keep base 3 with 0 units.
                            if (((ms / 1000) >= 10) && ((ms / 1000) <= 9990)) {
                                timeBase = 3;
                                units = (ms / 1000) / 10;
                            } else timeBase = 3;
                        }
                    }
                }
            }

            // The base goes into the tens digit of byte 0 and the hundreds of the units into its
            // ones digit. For example, 12000 ms gives timeBase 1 and units 120, so byte 0 is built
            // from "11" and byte 1 from "20".
            d[0] = ByteConverter.hexToByte(String.valueOf((timeBase * 10) + (units / 100)));
            d[1] = ByteConverter.hexToByte(String.valueOf(units % 100));

            for (byte i : d) {
                this.bytes.add(i);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Zeitbasis: 0 = 10 ms, 1 = 100 ms, 2 = 1 s, 3 = 10 s
     *
     * @param ms S5-Time-Werte in Millisekunden, Wertebereich 0 bis 9990000
     */
    public void addS5TIME(long[] ms) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            // Each value goes through the same branch order and two-byte encoding as the
            // single-value overload.
            for (long time : ms) {
                byte[] d = new byte[2];
                long units = 0;
                int timeBase;
                if (time < 10) {
                    timeBase = 0;
                } else {
                    if ((time >= 10) && (time <= 9990)) {
                        timeBase = 0;
                        units = time / 10;
                    } else {
                        if ((time >= 100) && (time <= 99900)) {
                            timeBase = 1;
                            units = time / 100;
                        } else {
                            if (((time / 1000) >= 1) && ((time / 1000) <= 999)) {
                                timeBase = 2;
                                units = time / 1000;
                            } else {
                                if (((time / 1000) >= 10) && ((time / 1000) <= 9990)) {
                                    timeBase = 3;
                                    units = (time / 1000) / 10;
                                } else timeBase = 3;
                            }
                        }
                    }
                }

                d[0] = ByteConverter.hexToByte(String.valueOf((timeBase * 10) + (units / 100)));
                d[1] = ByteConverter.hexToByte(String.valueOf(units % 100));

                for (byte i : d) this.bytes.add(i);
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Datenformat 32 Bit
     *
     * @param ms Wertebereich 0 bis 86400000 milliseconds
     */
    public void addTIME_OF_DAY(long ms) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        // The range is checked before the mode. 86400000 is accepted, and the modulo turns it into
        // 0, the start of the day.
        if ((ms >= 0) && (ms <= 86400000)) {
            if (!this.booleanMode) {
                ms = ms % 86400000;
                byte[] file = new byte[4];
                // Splits the count into four bytes, most significant first; each cast keeps the
                // low eight bits of its quotient. For example, 01:02:03 is 3723000 ms, which is
                // 0x0038CEF8, giving 00 38 CE F8.
                file[0] = (byte) (ms / 256 / 256 / 256);
                file[1] = (byte) (ms / 256 / 256);
                file[2] = (byte) (ms / 256);
                file[3] = (byte) (ms % 256);

                for (byte i : file) this.bytes.add(i);
            } else
                throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
        } else {
            throw new IllegalArgumentException("Parameter value is out of range. min = 0 milliseconds, max = 86400000 milliseconds");
        }
    }

    /**
     * Datenformat 32 Bit
     *
     * @param ms Wertebereich 0 bis 86400000 milliseconds
     */
    public void addTIME_OF_DAY(long[] ms) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            // Unlike the single overload, this one checks the mode first and then each value's
            // range. An out-of-range value throws after earlier values were already appended.
            for (long time : ms) {
                if ((time >= 0) && (time <= 86400000)) {
                    time = time % 86400000;
                    byte[] file = new byte[4];
                    file[0] = (byte) (time / 256 / 256 / 256);
                    file[1] = (byte) (time / 256 / 256);
                    file[2] = (byte) (time / 256);
                    file[3] = (byte) (time % 256);

                    for (byte i : file) this.bytes.add(i);
                } else
                    throw new IllegalArgumentException("Parameter value is out of range. min = 0 milliseconds, max = 86400000 milliseconds");
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    /**
     * Datenformat 32 Bit
     *
     * @param ms Zeitwert in Millisekunden
     */
    public void addTIME(long ms) {
        // Delegates to addDInt(long), so the mode checks come from there. The duration is cut to
        // 32 bits, and negative durations are accepted.
        this.addDInt(ms);
    }

    /**
     * Datenformat 32 Bit
     *
     * @param ms Zeitwerte in Millisekunden
     */
    public void addTIME(long[] ms) {
        // Each duration goes through addDInt separately, in array order.
        for (long time : ms) {
            this.addDInt(time);
        }
    }

    /**
     * Datenformat 16 Bit
     */
    public void addDATE(int days) throws ParseException {
        // The day count only has to be 0 or more. addWord keeps just two of its four bytes, and no
        // upper bound is checked here.
        if (days >= 0) this.addWord(days);
        else throw new IllegalArgumentException("desired Date smaller than 1990/01/01");
    }

    /**
     * Datenformat 16 Bit
     */
    public void addDATE(int[] days) throws ParseException {
        // Stops at the first negative day count. Earlier days were already appended as words.
        for (int day : days) {
            if (day >= 0) this.addWord(day);
            else throw new IllegalArgumentException("desired Date smaller than 1990/01/01");
        }
    }

    public void addString(String value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            // Uses the platform default charset and writes no length prefix. A character that
            // encodes to several bytes therefore adds more than one byte.
            for (byte b : value.getBytes(Charset.defaultCharset())) this.bytes.add(b);
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addString(String value, String canonicalEncodingSchemeName, boolean setDefaultIfNotAvailable) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");

        if (!this.booleanMode) {
            // IllegalCharsetNameException is a subclass of IllegalArgumentException, so it must be
            // caught first. The second catch also receives UnsupportedCharsetException and the
            // error for a null name. Either error falls back to the default charset when the flag
            // is set, and is rethrown otherwise.
            try {
                for (byte b : value.getBytes(Charset.forName(canonicalEncodingSchemeName)))
                    this.bytes.add(b);
            } catch (IllegalCharsetNameException err) {
                if (setDefaultIfNotAvailable) {
                    for (byte b : value.getBytes(Charset.defaultCharset())) this.bytes.add(b);
                } else {
                    throw err;
                }
            } catch (IllegalArgumentException err) {
                if (setDefaultIfNotAvailable) {
                    for (byte b : value.getBytes(Charset.defaultCharset())) this.bytes.add(b);
                } else {
                    throw err;
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addS7String(String value) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");
        // The limit counts characters before encoding, while the header stores the encoded byte
        // count.
        if (value.length() > 254)
            throw new IllegalArgumentException("the maximum string length of 254 characters was exceeded");
        if (!this.booleanMode) {
            byte[] bytes = value.getBytes(Charset.defaultCharset());
            // Two header bytes (maximum length, actual length) hold the encoded length, followed
            // by the encoded characters.
            this.bytes.add((byte) bytes.length);
            this.bytes.add((byte) bytes.length);
            for (byte b : bytes) this.bytes.add(b);
            // Set only after all bytes are appended. Every later add call, including another
            // addS7String, then throws.
            this.s7StringMode = true;
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

    public void addS7String(String value, String canonicalEncodingSchemeName, boolean setDefaultIfNotAvailable) {
        if (s7StringMode)
            throw new IllegalArgumentException("S7-Strings values cannot transfer with other data!");
        if (value.length() > 254)
            throw new IllegalArgumentException("the maximum string length of 254 characters was exceeded");
        if (!this.booleanMode) {
            byte[] bytes;
            try {
                // The charset is resolved before any byte is appended. A failed lookup without
                // fallback therefore leaves the payload unchanged.
                bytes = value.getBytes(Charset.forName(canonicalEncodingSchemeName));
            } catch (IllegalCharsetNameException err) {
                if (setDefaultIfNotAvailable) {
                    bytes = value.getBytes(Charset.defaultCharset());
                } else {
                    throw err;
                }
            } catch (IllegalArgumentException err) {
                if (setDefaultIfNotAvailable) {
                    bytes = value.getBytes(Charset.defaultCharset());
                } else {
                    throw err;
                }
            }
            // Same two-byte header as the default-charset overload, filled from the length of the
            // chosen encoding.
            this.bytes.add((byte) bytes.length);
            this.bytes.add((byte) bytes.length);
            for (byte b : bytes) this.bytes.add(b);
            this.s7StringMode = true;
        } else
            throw new IllegalArgumentException("Boolean values cannot transfer with other data types!");
    }

}
