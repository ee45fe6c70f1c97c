/*
 * Decodes a raw block image into a header object, three section lengths and an optional footer
 * object. The outer constructor builds the header from fixed offsets, reads 16-bit lengths from
 * the header area, sums them to find where the footer starts, and builds the footer only when
 * enough bytes remain. Any exception during parsing is caught and kept, and it leaves header and
 * footer null and the validity flag false, so callers check getIsValid before using the other
 * getters.
 */
package EvviRel;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MC7BlockInfo
{
  /** Block Header */
  public class BlockHeader
  {
    private eBlockLanguage blockLanguage = eBlockLanguage.undefined;
    private String blockVersion = ""; 
    private eBlockType blockType = eBlockType.undefiniend;
    private int blockNumber = 0;
    private int absoluteLength = 0;
    private Date lastChangeCodeDate = new Date();
    private Date lastChangeInterfaceDate = new Date();
    private boolean knowHowProtected = false;
    private boolean writeProtected = false;
    private boolean unlinked = false;
    
    /**
     * Reads fixed offsets up to index 33 for data blocks and up to 27 for other blocks. A shorter
     * array throws an index exception, which the enclosing constructor catches.
     */
    BlockHeader(byte[] data)
    {
        // Byte.toString gives the signed decimal text, so a byte 0xFF becomes "-1", not "255".
        this.blockVersion = Byte.toString(data[2]);
        
        try{
        // If fromCode throws for an unknown code, the exception is swallowed and the language
        // stays undefined.
        this.blockLanguage = ByteUtils.toUnsigned(data[4]) == -1 ? this.blockLanguage : eBlockLanguage.fromCode(ByteUtils.toUnsigned(data[4]));
        }catch (Exception ex) {/*nothing to handle if value does not exist*/}
        
        try{
        // An unknown type code leaves blockType at undefiniend, which also skips the data-block
        // flags below.
        this.blockType = eBlockType.fromCode(ByteUtils.toUnsigned(data[5]));
        }catch (Exception ex) {/*nothing to handle if value does not exist*/}
        
        // Big-endian 16-bit number from bytes 6 and 7: bytes 1 and 44 give 1 * 256 + 44 = 300.
        this.blockNumber = ((ByteUtils.toUnsigned(data[6]) << 8) + ByteUtils.toUnsigned(data[7]));
        
        this.absoluteLength = (int) ByteUtils.readUInt32(data, 8);
        this.lastChangeCodeDate = parseTimestamp(16, data);
        this.lastChangeInterfaceDate = parseTimestamp(22, data);
        // Only the exact value 3 in byte 15 marks the block as know-how protected.
        this.knowHowProtected = ByteUtils.toUnsigned(data[15]) == 3;
        
        if(this.blockType == eBlockType.DB)
        {
          this.writeProtected = ByteUtils.toUnsigned(data[33]) == 1;
          this.unlinked = ByteUtils.toUnsigned(data[3]) == 1;
        }
    }
    
    /**
     * Reads a 6-byte block timestamp at startAt. The lenient default calendar carries out-of-range
     * values into higher fields when getTime computes.
     */
    private static Date parseTimestamp(int startAt, byte[] data)
    {
        // The calendar starts from the current instant in the default time zone, so the decoded
        // dates depend on the host's zone.
        Calendar gregorianCalendar = new GregorianCalendar();
        
        // 4 bytes of ms since midnight, then 2 bytes of days since 1984-01-01
        gregorianCalendar.set(1984, Calendar.JANUARY, 1, 0, 0, 0);
        // set(year, month, day, hour, minute, second) leaves the current milliseconds in place, so
        // this assignment is what replaces them; a count of 3,600,000 rolls over to 01:00:00.000.
        gregorianCalendar.set(Calendar.MILLISECOND, (ByteUtils.toUnsigned(data[startAt]) << 24) + 
            (ByteUtils.toUnsigned(data[startAt + 1]) << 16) + 
            (ByteUtils.toUnsigned(data[startAt + 2]) << 8) + 
             ByteUtils.toUnsigned(data[startAt + 3]));
        // A day offset of 366 gives DAY_OF_MONTH 367 of January 1984, which the lenient calendar
        // resolves to 1985-01-01 because 1984 has 366 days.
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 1 + (ByteUtils.toUnsigned(data[startAt + 4]) << 8) + 
            ByteUtils.toUnsigned(data[startAt + 5]));
        return gregorianCalendar.getTime();
    }
    
    public eBlockLanguage getBlockLanguage() {return this.blockLanguage;}
    public String getBlockVersion() { return this.blockVersion; }
    public eBlockType getBlockType() {return this.blockType;}
    public int getBlockNumber() {return this.blockNumber;}
    public int getAbsoluteLength() {return this.absoluteLength;}
    public Date getLastChangeCodeDate() {return this.lastChangeCodeDate;}
    public Date getLastChangeInterfaceDate() {return this.lastChangeInterfaceDate;}
    public boolean getAtribut_KnowHowProtected() {return this.knowHowProtected;}
    public boolean setAtribut_WriteProtected() {return this.writeProtected;}
    public boolean setAtribut_Unlinked() {return this.unlinked;}
  }
  
  /** Block Footer */
  public class BlockFooter
  {
    private String blockAuthor = "";
    private String blockFamily = "";
    private String blockTitle = "";
    private String version = "";
    
    /**
     * Needs 25 bytes from offset: three 8-byte text fields, then one version byte at offset + 24.
     */
    BlockFooter( byte[] data, int offset)
    {
	final Charset utf8 = Charset.forName("utf-8");
	int length = 8;
	// One buffer is reused for all three fields, and each new String copies its bytes. Zero
	// padding bytes stay in the strings as NUL characters.
	byte[] buffer = new byte[length];
	
	System.arraycopy(data, offset, buffer, 0, length);
	blockAuthor = new String(buffer, utf8);
	
	System.arraycopy(data, offset + length, buffer, 0, length);
	blockFamily = new String(buffer, utf8);
	
	System.arraycopy(data, offset + (length * 2), buffer, 0, length);
	blockTitle = new String(buffer, utf8);
	
	// High nibble before the dot, low nibble after it: byte 0x21 gives "2.1". The 0xF0 mask also
	// drops the sign extension of negative bytes.
	version = String.valueOf((data[offset + (length * 3)] & 0x0f0) >> 4) +
	    "." + 
	    String.valueOf((data[offset +(length * 3)] & 0x00f) );
    }
    
    public String getBlockAuthor()
    {
      return this.blockAuthor;
    }
    
    public String getBlockFamily() 
    {
      return this.blockFamily;
    }
    
    public String getBlockTitle()
    {
      return this.blockTitle;
    }
    
    public String getVersion()
    {
      return this.version;
    }

  }
  
  /**
   * These stay 0 for null or empty input; if parsing fails later, values already assigned are kept
   * even though header and footer are cleared.
   */
  private int interfaceLength = 0;
  private int loadMemoryLength = 0;
  private int dataLength = 0;
  private int codeLength = 0;
  
  private boolean isValid = false;
  private Exception innerException = null;
  
  private BlockHeader header = null;
  private BlockFooter footer = null;
  
  MC7BlockInfo(byte[] data)
  {
    try
    {
      // Empty input returns with isValid false and no stored exception.
      if ((data == null) || (data.length == 0)) {
        this.isValid = false;
        return;
      }
      
      this.header = new BlockHeader(data);//construct based on byte data
      
      // Offsets 28, 30 and 34 each hold a 16-bit length; for non-DB blocks offset 32 holds the
      // data length.
      int interfaceLength = ByteUtils.readUInt16(data, 28);
      int loadMemoryLength = ByteUtils.readUInt16(data, 30);
      int dataOrCodeLength = ByteUtils.readUInt16(data, 34);
      
      // The footer follows a 36-byte header and the three sections: lengths 100, 20 and 10 put it
      // at 166, so a footer needs at least 191 bytes.
      int footerOffset = 36 + dataOrCodeLength + interfaceLength + loadMemoryLength;
      
      this.interfaceLength = interfaceLength;
      this.loadMemoryLength = loadMemoryLength;
      
      // For a DB the length at offset 34 is the data length and codeLength stays 0; otherwise it
      // is the code length.
      if(this.header.blockType == eBlockType.DB){
        this.dataLength = dataOrCodeLength;
      }else{
        this.codeLength = dataOrCodeLength;
        this.dataLength = ByteUtils.readUInt16(data, 32);
      }
      // the footer reads 25 bytes starting at footerOffset
      if (data.length >= footerOffset + 25)
        this.footer = new BlockFooter(data, footerOffset);
      else {
        this.footer = null;
      }
      // A missing footer still counts as valid, so callers must null-check getFooter.
      this.isValid = true;
    } catch (Exception ex) {
      // Any failure, such as an array too short for the header offsets, ends here.
      this.innerException = ex;
      this.header = null;
      this.footer = null;
      this.isValid = false;
    }
  }
  
  public int getInterfaceLength() { return this.interfaceLength; }
  public int getDataLength() { return this.dataLength; }
  public int getCodeLength() { return this.codeLength; }
  public boolean getIsValid() { return this.isValid; }
  public Exception getInnerException() { return this.innerException; }
  public BlockHeader getHeader() { return this.header; }
  public BlockFooter getFooter() { return this.footer; }
}
