/*
 * Static helpers that turn raw frame bytes into Java values and back: 8- to 32-bit integers, BCD
 * numbers, date-and-time and S5 time fields, and charset or length-prefixed strings, plus area
 * codes and data type sizes. The checked readers first test that enough bytes remain, then copy
 * the slice into a fresh array and hand it to ByteConverter, so a short buffer fails with
 * IllegalArgumentException rather than an index error. The date, time and BCD readers build on
 * readBcdByte, and toDateAndTimeBytes writes the same field order back. The nested LicenceCheck
 * asks ByteConverter.checkLicence for a LicenceInfo and keeps the last licence type in a static
 * field.
 */
package EvviRel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class ByteUtils {
    static int MaxFrameSize = 2048;

    /**
     * True when Double.parseDouble accepts the text, so forms such as "1e3", " 7 " or "NaN" count
     * as numeric; a null value is not caught and throws NullPointerException.
     */
    static boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Big-endian unsigned read: each signed byte is lifted into 0..255 before combining, e.g. 0xFF
     * 0x10 gives 255*256 + 16 = 65296. There is no bounds check, so a short buffer throws
     * ArrayIndexOutOfBoundsException.
     */
    static int readUInt16(byte[] buffer, int offset) {
        int high = buffer[offset];
        int low = buffer[offset + 1];
        if (high < 0) {
            high += 256;
        }

        if (low < 0) {
            low += 256;
        }

        return high * 256 + low;
    }

    /**
     * Big-endian write for values 0..65535, e.g. 4660 gives 18 and 52 (0x12 0x34); the byte casts
     * keep only the low eight bits of each part.
     */
    static void writeUInt16(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte)(value / 256);
        buffer[offset + 1] = (byte)(value % 256);
    }

    /**
     * Signed counterpart of readUInt16: only the low byte is masked, so the high byte keeps its
     * sign, e.g. 0xFF 0x10 gives -256 + 16 = -240.
     */
    static int readInt16(byte[] buffer, int offset) {
        return 256 * buffer[offset] + (buffer[offset + 1] & 255);
    }

    // Writes big-endian into the fixed positions 10..13; the offset argument is not used.
    static void writeUInt32(byte[] buffer, int offset, long value) {
        buffer[13] = (byte)(value & 255L);
        value >>= 8;
        buffer[12] = (byte)(value & 255L);
        value >>= 8;
        buffer[11] = (byte)(value & 255L);
        buffer[10] = (byte)(value >> 8 & 255L);
    }

    /**
     * Masking with 255 turns a negative byte such as -1 into 255.
     */
    static int readUInt8(byte[] buffer, int offset) {
        return buffer[offset] & 255;
    }

    static int toUnsigned(byte value) {
        return value & 255;
    }

    /**
     * Maps a memory region to its area code. Timer and Counter depend on the PLC type: the seven
     * listed compatible types get 29 and 28, and any other type gets 31 and 30. Regions without a
     * case fall back to 132, the same code as DataBlock.
     */
    static int getRegionCode(eRegion region, ePLCType plcType) {
        switch(region) {
            case Timer:
                if (plcType != ePLCType.S7_300_400_compatibel && plcType != ePLCType.S7_1200_compatibel && plcType != ePLCType.S7_1500_compatibel && plcType != ePLCType.WinAC_RTX_2010_compatibel && plcType != ePLCType.Logo_compatibel && plcType != ePLCType.Logo0BA7_compatibel && plcType != ePLCType.Logo0BA8_compatibel) {
                    return 31;
                }

                return 29;
            case Flags_Markers:
                return 131;
            case Counter:
                if (plcType != ePLCType.S7_300_400_compatibel && plcType != ePLCType.S7_1200_compatibel && plcType != ePLCType.S7_1500_compatibel && plcType != ePLCType.WinAC_RTX_2010_compatibel && plcType != ePLCType.Logo_compatibel && plcType != ePLCType.Logo0BA7_compatibel && plcType != ePLCType.Logo0BA8_compatibel) {
                    return 30;
                }

                return 28;
            case S7_200_System_Flags_Markers:
                return 5;
            case Peripheral_IO:
                return 128;
            case Instance_DataBlock:
                return 133;
            case S7_200_SystemInfo:
                return 3;
            case Input:
                return 129;
            case Output:
                return 130;
            case DataBlock:
                return 132;
            default:
                return 132;
        }
    }

    /**
     * The test offset + 1 > length catches an index at or past the end before the array access.
     */
    static byte readByte(byte[] buffer, int offset) throws IllegalArgumentException {
        if (offset + 1 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
        } else {
            return buffer[offset];
        }
    }

    /**
     * Copies the two bytes into a fresh array and lets ByteConverter.readShort decode them from
     * index 0; the checked readers below follow the same copy-then-delegate pattern with their own
     * widths.
     */
    static int readInt16Checked(byte[] buffer, int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
        } else {
            byte[] part = new byte[2];
            System.arraycopy(buffer, offset, part, 0, 2);
            return ByteConverter.readShort(part, 0);
        }
    }

    static long readInt32Checked(byte[] buffer, int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!");
        } else {
            byte[] part = new byte[4];
            System.arraycopy(buffer, offset, part, 0, 4);
            return ByteConverter.readInt(part, 0);
        }
    }

    /**
     * Same four-byte slice as readInt32Checked, but decoded through ByteConverter.readUnsignedInt
     * and returned as a long.
     */
    static long readUInt32Checked(byte[] buffer, int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        } else {
            byte[] part = new byte[4];
            System.arraycopy(buffer, offset, part, 0, 4);
            return ByteConverter.readUnsignedInt(part, 0);
        }
    }

    static int readUInt16Checked(byte[] buffer, int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        } else {
            byte[] part = new byte[2];
            System.arraycopy(buffer, offset, part, 0, 2);
            return ByteConverter.readUnsignedShort(part, 0);
        }
    }

    /**
     * Reads the two bytes through the unsigned 16-bit decoder and casts the result to char, a
     * single UTF-16 code unit.
     */
    static char readCharChecked(byte[] buffer, int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte[] part = new byte[2];
            System.arraycopy(buffer, offset, part, 0, 2);
            return (char)ByteConverter.readUnsignedShort(part, 0);
        }
    }

    static float readFloatChecked(byte[] buffer, int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte[] part = new byte[4];
            System.arraycopy(buffer, offset, part, 0, 4);
            return ByteConverter.readFloat(part, 0);
        }
    }

    /**
     * Eight packed BCD bytes of two digits each are joined high byte first into at most 16 decimal
     * digits, which always fit a long. Each byte gives its low nibble plus ten times its high
     * nibble; masking after the shift strips sign extension, so 0x99 (-103) still yields 9 and 9.
     * Every byte but the first is zero-padded, e.g. 0x01 0x02 reads as "1" then "02"; the first
     * needs no padding because parseLong drops leading zeros anyway.
     */
    static long readBcdLong(byte[] buffer, int offset) {
        if (offset + 8 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte[] part = new byte[8];
            System.arraycopy(buffer, offset, part, 0, 8);
            String digits0 = Integer.toString((part[0] & 15) + (part[0] >> 4 & 15) * 10);
            String digits1 = String.format("%02d", (part[1] & 15) + (part[1] >> 4 & 15) * 10);
            String digits2 = String.format("%02d", (part[2] & 15) + (part[2] >> 4 & 15) * 10);
            String digits3 = String.format("%02d", (part[3] & 15) + (part[3] >> 4 & 15) * 10);
            String digits4 = String.format("%02d", (part[4] & 15) + (part[4] >> 4 & 15) * 10);
            String digits5 = String.format("%02d", (part[5] & 15) + (part[5] >> 4 & 15) * 10);
            String digits6 = String.format("%02d", (part[6] & 15) + (part[6] >> 4 & 15) * 10);
            String digits7 = String.format("%02d", (part[7] & 15) + (part[7] >> 4 & 15) * 10);
            digits0 = digits0.concat(digits1.concat(digits2).concat(digits3).concat(digits4).concat(digits5).concat(digits6).concat(digits7));
            return Long.parseLong(digits0);
        }
    }

    /**
     * Same decoding over four bytes: at most eight digits, which stay within int range, e.g. 0x12
     * 0x34 0x56 0x78 gives 12345678.
     */
    static int readBcdInt(byte[] buffer, int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte[] part = new byte[4];
            System.arraycopy(buffer, offset, part, 0, 4);
            String digits0 = Integer.toString((part[0] & 15) + (part[0] >> 4 & 15) * 10);
            String digits1 = String.format("%02d", (part[1] & 15) + (part[1] >> 4 & 15) * 10);
            String digits2 = String.format("%02d", (part[2] & 15) + (part[2] >> 4 & 15) * 10);
            String digits3 = String.format("%02d", (part[3] & 15) + (part[3] >> 4 & 15) * 10);
            digits0 = digits0.concat(digits1.concat(digits2).concat(digits3));
            return Integer.parseInt(digits0);
        }
    }

    /**
     * Two bytes give at most four digits (9999), which fits a short.
     */
    static short readBcdShort(byte[] buffer, int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte[] part = new byte[2];
            System.arraycopy(buffer, offset, part, 0, 2);
            String digits0 = Integer.toString((part[0] & 15) + (part[0] >> 4 & 15) * 10);
            String digits1 = String.format("%02d", (part[1] & 15) + (part[1] >> 4 & 15) * 10);
            digits0 = digits0.concat(digits1);
            return Short.parseShort(digits0);
        }
    }

    /**
     * One BCD byte becomes 0..99, e.g. 0x47 gives 7 + 4*10 = 47. A nibble above 9 can push the sum
     * past 127, e.g. 0xFF gives 165, and Byte.parseByte then throws NumberFormatException.
     */
    static byte readBcdByte(byte[] buffer, int offset) {
        if (offset + 1 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte[] part = new byte[1];
            System.arraycopy(buffer, offset, part, 0, 1);
            String digits = Integer.toString((part[0] & 15) + (part[0] >> 4 & 15) * 10);
            return Byte.parseByte(digits);
        }
    }

    /**
     * Reads an 8-byte BCD layout: year, month, day, hour, minute, second, then two bytes. Byte 6
     * holds the hundreds and tens of the milliseconds, the tens digit of byte 7 the last digit.
     */
    static Calendar readDateAndTime(byte[] buffer, int offset) {
        // One length check covers all eight bytes, so the per-field readBcdByte checks below
        // cannot fail on length.
        if (offset + 8 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            int year = readBcdByte(buffer, offset);
            byte month = readBcdByte(buffer, offset + 1);
            byte day = readBcdByte(buffer, offset + 2);
            byte hour = readBcdByte(buffer, offset + 3);
            byte minute = readBcdByte(buffer, offset + 4);
            byte second = readBcdByte(buffer, offset + 5);
            // Example: byte 6 = 0x45 and byte 7 = 0x73 give 45*10 + 73/10 = 457 ms; the low nibble
            // of byte 7 plays no part here.
            int millis = readBcdByte(buffer, offset + 6) * 10 + readBcdByte(buffer, offset + 7) / 10;
            // Two-digit years pivot at 90: 0x95 becomes 1995 and 0x23 becomes 2023.
            if (year < 90) {
                year += 2000;
            } else {
                year += 1900;
            }

            // A new GregorianCalendar starts at the current time in the default zone; every field
            // from year to millisecond is then set, so none of the current time remains.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year);
            // BCD month is 1-based, Calendar.MONTH is 0-based
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, millis);
            return calendar;
        }
    }

    /**
     * Inverse of readDateAndTime. It writes year, month, day, hour, minute and second at indexes
     * 2..7, the first two millisecond digits at 8, and the last digit with the weekday at 9;
     * indexes 0 and 1 stay zero. Each field goes to ByteConverter.hexToByte as its decimal text.
     */
    static byte[] toDateAndTimeBytes(Calendar calendar, int offset) {
        byte[] result = new byte[10];
        // Zero-pads milliseconds to three digits, e.g. 7 becomes "007", so the substrings below
        // always find three characters.
        DecimalFormat millisFormat = new DecimalFormat("000");
        int year = calendar.get(Calendar.YEAR);
        String millis = millisFormat.format(calendar.get(Calendar.MILLISECOND));
        // 1990..1999 map to 90..99 and 2000..2089 to 0..89, matching the pivot at 90 in
        // readDateAndTime; e.g. 2023 gives 23. Other years cannot be told apart after the reverse
        // mapping and are rejected.
        if (year >= 1990 && year <= 2089) {
            if (year < 2000) {
                year -= 1900;
            } else {
                year -= 2000;
            }

            result[2] = ByteConverter.hexToByte(String.valueOf(year));
            // Calendar.MONTH is 0-based, so one is added back.
            result[3] = ByteConverter.hexToByte(String.valueOf(1 + calendar.get(Calendar.MONTH)));
            result[4] = ByteConverter.hexToByte(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            result[5] = ByteConverter.hexToByte(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
            result[6] = ByteConverter.hexToByte(String.valueOf(calendar.get(Calendar.MINUTE)));
            result[7] = ByteConverter.hexToByte(String.valueOf(calendar.get(Calendar.SECOND)));
            result[8] = ByteConverter.hexToByte(millis.substring(0, 2));
            // last millisecond digit in the high nibble, weekday in the low nibble
            byte lastMillisDigit = (byte)Integer.parseInt(millis.substring(2, 3));
            // E.g. digit 7 gives 0x70.
            result[9] = (byte)(lastMillisDigit << 4);
            // DAY_OF_WEEK, 1 (Sunday) to 7, fits the low nibble.
            result[9] += (byte)calendar.get(Calendar.DAY_OF_WEEK);
            return result;
        } else {
            throw new IllegalArgumentException("Value not between 1990 and 2089!");
        }
    }

    /**
     * Decodes a two-byte S5 time to milliseconds. The first byte, read as BCD, supplies the
     * hundreds digit of the count through its units digit; the second byte gives the count's tens
     * and units.
     */
    static long readS5Time(byte[] buffer, int offset) {
        if (offset + 2 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            byte low = readBcdByte(buffer, offset + 1);
            byte high = readBcdByte(buffer, offset);

            // Example: bytes 0x21 0x50 give high 21 and low 50, so the count is 50 + 1*100 = 150,
            // and base digit 2 yields 150000 ms.
            int value = low + high % 10 * 100;

            // the tens digit of the high byte selects the time base
            // Bases are 0 for 10 ms, 1 for 100 ms, 2 for 1 s and 3 for 10 s; any other digit
            // yields 0. At most 999*10000 = 9990000, so the int product cannot overflow.
            switch(high / 10) {
                case 0:
                    return value * 10;
                case 1:
                    return value * 100;
                case 2:
                    return value * 1000;
                case 3:
                    return value * 10000;
                default:
                    return 0L;
            }
        }
    }

    /**
     * Builds the big-endian value in long arithmetic, so a set top bit cannot make it negative,
     * e.g. 0xFF 0x00 0x00 0x01 gives 4278190081.
     */
    static long readUInt32(byte[] buffer, int offset) {
        if (offset + 4 > buffer.length) {
            throw new IllegalArgumentException("Not enough data in buffer at current position!");
        } else {
            return ((long)(buffer[offset] & 255) << 24) + ((long)(buffer[offset + 1] & 255) << 16) + ((long)(buffer[offset + 2] & 255) << 8) + (buffer[offset + 3] & 255);
        }
    }

    /**
     * Signed 32-bit read under a second name, with the same bounds check as readInt32Checked.
     */
    static long readDInt(byte[] buffer, int offset) {
        return readInt32Checked(buffer, offset);
    }

    /**
     * Delegates to readUInt16Checked, so it returns that unsigned 16-bit result.
     */
    static int readIntChecked(byte[] buffer, int offset) {
        return readUInt16Checked(buffer, offset);
    }

    /**
     * Decodes exactly length bytes with the named charset. Charset.forName reports a malformed
     * name with IllegalCharsetNameException, and an unsupported or null name with other
     * IllegalArgumentException subtypes. With useDefaultOnError both cases fall back to the
     * platform default charset; otherwise the exception is rethrown.
     */
    static String readCharsetString(byte[] buffer, int offset, int length, String charsetName, boolean useDefaultOnError) {
        if (offset + length > buffer.length) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        } else {
            byte[] part = new byte[length];
            System.arraycopy(buffer, offset, part, 0, length);

            try {
                Charset charset = Charset.forName(charsetName);
                return new String(part, charset);
            } catch (IllegalCharsetNameException e) {
                if (useDefaultOnError) {
                    return new String(part, Charset.defaultCharset());
                } else {
                    throw e;
                }
            } catch (IllegalArgumentException e) {
                if (useDefaultOnError) {
                    return new String(part, Charset.defaultCharset());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Reads a string that follows a two-byte header. The byte count is the smaller of the two
     * header values, then clipped to what the buffer holds, so a header claiming more than is
     * present never reads past the end.
     */
    static String readS7String(byte[] buffer, int offset, String charsetName, boolean useDefaultOnError) {
        if (buffer.length - offset < 2) {
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!" + System.getProperty("line.separator") + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");
        } else {
            // header: maximum length, then actual length
            int maxLength = buffer[offset] & 255;
            int actualLength = buffer[offset + 1] & 255;
            int length;
            // Example: header 10, 4 gives 4 bytes; header 3, 8 gives 3.
            if (maxLength > actualLength) {
                length = actualLength;
            } else {
                length = maxLength;
            }

            // Example: offset 0, length 8 and a 5-byte buffer leave 5 - 0 - 2 = 3 bytes to copy.
            if (offset + length + 2 > buffer.length) {
                length = buffer.length - offset - 2;
            }

            byte[] part = new byte[length];
            System.arraycopy(buffer, offset + 2, part, 0, length);

            try {
                Charset charset = Charset.forName(charsetName);
                return new String(part, charset);
            } catch (IllegalCharsetNameException e) {
                if (useDefaultOnError) {
                    return new String(part, Charset.defaultCharset());
                } else {
                    throw e;
                }
            } catch (IllegalArgumentException e) {
                if (useDefaultOnError) {
                    return new String(part, Charset.defaultCharset());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Byte size per data type. BIT, BYTE, RAWDATA, BCD8, S7STRING and any type without a case
     * report 1. A null type makes the enum switch throw NullPointerException, which the catch
     * turns into 0.
     */
    static int getDataTypeSize(eDataType dataType) {
        try {
            switch(dataType) {
                case BIT:
                case BYTE:
                case RAWDATA:
                case BCD8:
                case S7STRING:
                default:
                    return 1;
                case INT:
                case WORD:
                case UNICODECHAR:
                case BCD:
                case BCD16:
                case DATE:
                case S5TIME:
                    return 2;
                case DINT:
                case DWORD:
                case REAL:
                case BCD32:
                case TIME:
                case TIME_OF_DAY:
                    return 4;
                case BCD64:
                case DATETIME:
                case DATE_AND_TIME:
                    return 8;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Tests bit 0..7 of value, e.g. bit 3 uses the mask 1 << 3 = 8; the increment and the bit - 1
     * in the shift cancel out, and a bit number of 8 or more gives false.
     */
    static boolean isBitSet(int value, byte bit) {
        ++bit;
        if (bit > 8) {
            return false;
        } else {
            return (value & 1 << bit - 1) != 0;
        }
    }

    // Pads to 8 bytes, XORs with 0x55 and chains bytes 2..7 with the byte two places before.
    static byte[] encodeAsciiXor(String text) throws UnsupportedEncodingException {
        // Text longer than eight ASCII bytes runs past the array in the loop and throws
        // ArrayIndexOutOfBoundsException.
        byte[] ascii = text.getBytes("ASCII");
        // 117 is 0x20 ^ 0x55, so unfilled positions encode as spaces would.
        byte[] encoded = new byte[]{117, 117, 117, 117, 117, 117, 117, 117};
        int position = 0;
        for (byte current : ascii) {
            encoded[position++] = (byte)(current ^ 85);
        }

        // The chain runs in order, so encoded[4] mixes in the already updated encoded[2], and so
        // on; reordering these lines changes the result.
        encoded[2] ^= encoded[0];
        encoded[3] ^= encoded[1];
        encoded[4] ^= encoded[2];
        encoded[5] ^= encoded[3];
        encoded[6] ^= encoded[4];
        encoded[7] ^= encoded[5];
        return encoded;
    }

    /**
     * True for null, empty or whitespace-only text, as judged by trim.
     */
    public static boolean isBlank(String inputString) {
        if (inputString != null && inputString.trim().length() != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Licence checks that call ByteConverter.checkLicence with authentication.user,
     * authentication.serial and info.version.
     */
    static final class LicenceCheck {
        /**
         * Cached from the last isLicenceValid call; stays undefiend until that call.
         */
        private static LicenceType licenceType = LicenceType.undefiend;

        /**
         * Runs the check and stores its licence type as a side effect, so it has to run before
         * getLicenceType returns anything but undefiend.
         */
        static boolean isLicenceValid() {
            LicenceInfo licenceInfo = ByteConverter.checkLicence(authentication.user, authentication.serial, info.version);
            licenceType = licenceInfo.licenceType;
            return licenceInfo.valid;
        }

        /**
         * Runs the check again without updating licenceType and maps its status: -1 means wrong
         * credentials, 0 OK with any expiry date appended, 12 wrong version and 21 expired; any
         * other status gives a generic error.
         */
        static String getLicenceMessage() {
            LicenceInfo licenceInfo = ByteConverter.checkLicence(authentication.user, authentication.serial, info.version);
            switch(licenceInfo.status) {
                case -1:
                    return "Wrong username or serialkey! Please contact the Manufacturer www.manufacturer.example!";
                case 0:
                    String message = "Licence OK!";
                    if (licenceInfo.expiryDate != null) {
                        message = message + " Expiredate = " + licenceInfo.expiryDate.toString();
                    }

                    return message;
                case 12:
                    return "Wrong Licence version";
                case 21:
                    return "The serial Key has expired! Expiredate = " + licenceInfo.expiryDate.toString();
                default:
                    return "Licence Error";
            }
        }

        static LicenceType getLicenceType() {
            return licenceType;
        }
    }
}
