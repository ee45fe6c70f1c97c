package EvviRel;

public class WriteResult extends OperationResult {
	
	private eRegion region;
	private int db;
	private int startByte;
	private byte bit;
	private Object tag;
	private boolean isBit;
	
	/// The Region where on PLC the data was written
	public eRegion Region()
	{
		return region;
	}
	
	final void setRegion( eRegion value)
	{
		region = value;
	}
	
	/// The DB Index of the write
	public int DB()
	{
		return db;
	}
	
	final void setDB( int value)
	{
		db = value;
	}
	
	/// The Database position where the data was written
	public int StartByte()
	{
		return startByte;
	}
	
	final void setStartByte( int value)
	{
		startByte = value;
	}
	
	/// The Bit Position where the data was written
	public byte Bit()
	{
		return bit;
	}
	
	final void setBit(byte value)
	{
		bit = value;
	}
	
	/// The User Tag connected to the original writerequest
	public Object Tag()
	{
		return tag;
	}
	
	final void setTag(Object value)
	{
		tag = value;
	}

	/**
	 * True if single bit was written
	 * @return
	 */
	public boolean IsBit() {
		return isBit;
	}
	
	final void setIsBit(boolean value) {
		isBit = value;
	}
	
}
