package EvviRel;

/**
 * Zum Lesen von Daten eines Datentyps aus einer SPS im Rahmen einer
 * Leseanfrage.
 */
public class ReadDataRequest {

    /**
     * Reading any of these fields never changes them; only tag has a setter.
     */
    private eRegion region;
    private int db;
    private int startAddress;
    private byte bit;
    private Object tag;
    private eDataType dataType;
    private int quantity;

    /**
     * @param region         Hintergrundspeicher (Merker, Datenbstein, etc.)
     * @param db             DB-Nr., nur beim Datenbaustein
     * @param startAddress   erstes Speicherbyte
     * @param dataType       Datentyp der Werte
     * @param quantity       Anzahl der Werte (bei STRING und S7STRING die Länge)
     */
    public ReadDataRequest(eRegion region, int db, int startAddress, eDataType dataType, int quantity) {
        this(region, db, startAddress, dataType, quantity, (byte) 0);
    }

    /**
     * Im Boolschem Modus (dataType BIT) ab dem angegebenen Bit.
     *
     * @param bit            Bit im ersten Speicherbyte, 0 bis 7
     */
    public ReadDataRequest(eRegion region, int db, int startAddress, eDataType dataType, int quantity, byte bit) {
        // The bit is checked before the DB, so a bad bit is reported even when the DB is negative
        // too.
        if (bit < 0 || bit > 7) {
            throw new IllegalArgumentException("Bit out of range! Value not between 0 and 7!");
        }
        // A negative DB is rejected for every region, even though only DataBlock keeps the number.
        if (db < 0) {
            throw new IllegalArgumentException("Param DB smaller than 0");
        }
        this.region = region;
        // For any region other than DataBlock, the DB number is forced to 0.
        this.db = region == eRegion.DataBlock ? db : 0;
        this.startAddress = startAddress;
        this.dataType = dataType;
        this.quantity = quantity;
        this.bit = bit;
    }

    public eRegion getRegion() {
        return region;
    }

    public int getDB() {
        return db;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public byte getBit() {
        return bit;
    }

    final Object getTag() {
        return tag;
    }

    /**
     * Ein Tag, den das Ergebnis dieser Anfrage zurückgibt. Er wird nicht zur Steuerung übertragen.
     */
    public void setTag(Object value) {
        this.tag = value;
    }

    public eDataType getDataType() {
        return dataType;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * The key of this request's result: its address, type and quantity, e.g. "DataBlock.DB1.4.0:INT[3]".
     */
    public String getItemkey() {
        // Because db is 0 outside DataBlock, two requests that differ only in a non-DataBlock DB
        // give the same key.
        return region + ".DB" + db + "." + startAddress + "." + bit + ":" + dataType + "[" + quantity + "]";
    }

    /**
     * Bytes to read: for BIT the bytes that hold the bits from the start bit on, for S7STRING the
     * two header bytes and quantity characters, otherwise quantity times the type's size.
     */
    final int getLen() {
        if (dataType == eDataType.BIT) {
            // Example: bit 5 and quantity 10 cover bits 5 to 14, so (5 + 10 + 7) / 8 = 2 bytes.
            return (bit + quantity + 7) / 8;
        }
        // Example: an S7STRING of quantity 10 takes ten times the type's size, plus 2.
        return ByteUtils.getDataTypeSize(dataType) * quantity + (dataType == eDataType.S7STRING ? 2 : 0);
    }

    /**
     * Position of the first value in the buffer read for this request, which is read on its own.
     */
    final int getOffset() {
        // Always 0, because readData(ReadDataRequestCollection) reads every request into a buffer
        // of its own.
        return 0;
    }

    /**
     * A request without region or data type, with a quantity below 1 or a negative start address.
     */
    final boolean isInvalid() {
        // readData(ReadDataRequestCollection) sends no read for such a request.
        return region == null || dataType == null || quantity < 1 || startAddress < 0;
    }
}
