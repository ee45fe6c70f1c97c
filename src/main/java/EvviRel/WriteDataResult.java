package EvviRel;

import java.util.Locale;

public class WriteDataResult extends OperationResult{
	
	
	private eRegion region;
	private int db;
	private int startByte;
	private byte bit;
	private Object tag;
	
	 /**
	  * The no-argument form leaves region null.
	  */
	 WriteDataResult(){};
	 
	 WriteDataResult(WriteDataRequest r)
	{
		this.region = r.getRegion();
		this.db = r.getDB();
		this.startByte = r.getStartAddress();
		this.bit = r.getBit();
		this.tag = r.getTag();
		// Bit mode decides whether toString appends ".bit" after the start address.
		this.hasBit = r.getBooleanMode();
	}
	private boolean hasBit = false;
	
	
	 /** The Region where on PLC the data was written */
	 public eRegion getRegion()
	 {
		 return region;
	 }
	 
     /** The DB Index of the write*/
	 public int getDB()
	 {
		 return db;
	 }
	 
     /** The Start Byte where the data was written */
	 public int getStartAddress()
	 {
		 return startByte;
	 }
	 
     /** The Bit Position where the data was written. Ineffective if BitMode is false.  */
	 public byte getBit()
	 {
		 return bit;
	 }
	 
     /** The User Tag connected to the original writerequest */
	 public Object getTag()
	 {
		 return tag;
	 }
	 
     /** A buffer for write requests. Always null.*/
	 public Object getWriteDataBuffer() {
		 return null;
	 }
	 
     /** toString for debugging */
	 @Override
	 public String toString()
	 {
		 StringBuilder sb = new StringBuilder();
		 sb.append( "writing with quality ");
		 sb.append(this.Quality());
		 sb.append( " at Address Region:");
		 sb.append(this.region);
		 // A DB number is printed only for the DataBlock region.
		 if(eRegion.DataBlock.equals(this.region))
		 {
			 sb.append( " DB:" );
			 sb.append(this.db);
		 }
		 sb.append( " StartAdress:" );
		 sb.append(this.startByte);
		 
		 
		 if (hasBit)
		 {
			 sb.append( "." );
			 sb.append(this.bit);
		 }
		 
		 // The built text is used as a format pattern, so a '%' inside it would be read as a
		 // format specifier.
		 return String.format(Locale.getDefault(), sb.toString(), new Object());
		 
	 }
}
