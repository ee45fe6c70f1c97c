package EvviRel;

/**
 * Used to read a single DataItem from the PLC.
 * 
 */
public class ReadItemRequest implements Comparable<ReadItemRequest>{

	private eRegion region;
	private int db;
	private int startByte;
	private byte bit;
	private Object tag;
	private String itemKey;
	private eDataType dataType;
	/**
	 * The default of 0 is rejected by addReadItemRequest, so setQuantity must be called first.
	 */
	private int quantity = 0;
	//Index of the read request this item belongs to
	int index;
	//Key used to sort the items
	long sortKey;

	public ReadItemRequest(){
	}

	/**
	 * @return the quantity of data elements to read
	 */
	final int getQuantity(){
			return quantity;
	}
	/**
	 * Set the quantity of data elements to read 
	 * @param quantity
	 */
	public void setQuantity(int quantity){
		this.quantity = quantity; 
	}

	/**
	 * @return the data type to read
	 */
	final eDataType getDataType() {
		return dataType;
	}

	/**
	 * Set the data type to read 
	 * @param dataType
	 */
	public void setDataType(eDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the Item Key
	 */
	final String getItemkey() {
		return itemKey;
	}

	/**
	 * Set the Item Key
	 * @param string
	 */
	public void setItemkey(String string) {
		this.itemKey = string;
	}

	/**
	 * @return the Bit Nr. to read
	 */
	final byte getBit() {
		return bit;
	}

	/**
	 * Set the Bit Nr.
	 * @param bit
	 */
	public void setBit(byte bit) throws Exception {
		//0-7
		if (bit>=0 && bit<=7) {
			// Only 0 to 7 is accepted. On rejection the previous bit stays.
			this.bit = bit;
		}else{
			throw new Exception("Bit out of range! Value not between 0 and 7!");
		}
	}

	/**
	 * @return the Region
	 */
	final eRegion getRegion() {
		return region;
	}

	/**
	 * Set the Region <br/>
	 * If Region is not DataBlock then DB is automatically set to 0
	 * @param region
	 */
	public void setRegion(eRegion region) {
		this.region = region;
		// Set the region before the DB, since setDB stores 0 unless the region is already
		// DataBlock.
		if (this.region!=eRegion.DataBlock) {
			this.db = 0;
		}
	}

	/**
	 * @return the DB Number
	 */
	final int getDB() {
		return db;
	}

	/**
	 * Set the Db Nr.
	 * when Region is <> DataBlock then DB is automatically set to 0 
	 * @param db
	 */
	public void setDB(int db) {
		// The range check applies to all regions. An out-of-range value throws even when the DB
		// would be stored as 0.
		if (db >=0 && db <=9999) {
			if (this.region != eRegion.DataBlock) {
				this.db=0;
			}else{
				this.db = db;
			}
		}else{
			throw new IllegalArgumentException("Value not between 0 and 9999");
		}

	}

	/**
	 * @return the Start Byte
	 */
	final int getStartByte() {
		return startByte;
	}

	/**
	 * Set the Start Byte (0 is valid)
	 * @param startByte
	 */
	public void setStartByte(int startByte) {
		// Not checked here. Negative values are rejected when the item is added to a collection.
		this.startByte = startByte;
	}

	/**
	 * Has no effect<br/>
	 * Length is calculated from the number of elements * datatype size!
	 * @param len ignored
	 */
	@Deprecated
	public void setLen(int len) {
	}

	/**
	 * @return the Tag value
	 */
	final Object getTag() {
		return tag;
	}

	/**
	 * Set the Tag value
	 * @param object
	 */
	public void setTag(Object object) {
		this.tag = object;
	}
	
	@Override
	public int compareTo(ReadItemRequest obj) {
		// Compares by sortKey alone, which buildRequests sets only on the optimized path. Before
		// that every key is 0 and all items compare equal.
		int result=0;
		
		if (this.sortKey< obj.sortKey){
			result=-1;
		}else if (this.sortKey== obj.sortKey) {
			result=0;
		}else if (this.sortKey> obj.sortKey) {
			result=1;
		}
		
		return result;
	}

}
