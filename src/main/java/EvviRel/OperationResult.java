/*
 * Carries the outcome of one operation and turns numeric result codes into qualities and texts.
 * applyResultCode parses a code string, maps it to an eQuality, looks up the message under the
 * quality's name in the resource bundle and sets the success flag. changeQuality sets a quality
 * directly and looks up its message. Both append an entry to diagnosticLog whenever the quality
 * actually changes, and getDiagnosticLog exposes those entries, while the plain setters change one
 * field without logging or message lookup.
 */
package EvviRel;

import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Outcome of one operation: a quality, a message taken from the "EvviRel.resources.OperationResult"
 * bundle, a success flag, the first stored exception and a log of quality changes.
 */
public class OperationResult
{
  /**
   * Constant names double as resource-bundle keys, since messages are looked up with
   * String.valueOf(quality); a renamed constant needs a matching key in the bundle, or lookups
   * fall back to the BAD text.
   */
  public enum eQuality
  {
    undefined,
    GOOD,
    BAD,
    BAD_WRONG_SLOT_OR_RACK,
    BAD_MULTIPLE_BITS_NOT_SUPPORTED,
    	BAD_ITEM_NOT_EXISTS,
    		BAD_ITEM_NOT_EXISTS200,
    		BAD_ITEM_NOT_EXISTS_IN_CURRENT_CPU,
    	BAD_ADDRESS_OUT_OF_RANGE,
    BAD_NO_DATA_FROM_CPU,
    BAD_UNKNOWN_ERROR,
    BAD_EMPTY_RESULT,
    BAD_EMPTY_RESULT_SET,
    BAD_CANNOT_EVALUATE_PDU,
    BAD_WRITE_DATA_SIZE_MISMATCH,
    BAD_NO_PERIPHERAL_AT_THIS_ADDRESS,
    BAD_UNEXPECTED_FUNCTION_CODE,
    BAD_UNKNOWN_DATA_TYPE, 
    	      BAD_SHORT_PACKET, 
    	      BAD_TIMEOUT,
    BAD_CANNOT_CONNECT_TO_PLC,
    BAD_CANNOT_OPEN_SERIAL_PORT,
    	      BAD_NOBUFFER,
    	      BAD_INVALID_MESSAGE_LENGTH,
    BAD_FUNCTION_ALREADY_ENGAGED,
    BAD_NOT_ALLOWED_IN_CURRENT_OPERATING_STATUS,
    BAD_HARDWARE_FAULT,
    BAD_NOT_ALLOWED_TO_ACCESS_THE_OBJECT,
    BAD_NO_PERMISSION_TO_ACCESS_THE_OBJECT,
    BAD_NOT_SUPPORTED_CONTEXT,
    BAD_INVALID_ADDRESS,
    BAD_NOT_SUPPORTED_DATA_TYPE,
    BAD_DATA_TYPE_IS_NOT_CONSISTENT,
    BAD_OBJECT_DOES_NOT_EXIST,
    BAD_WRONG_MESSAGE_SIZE,
    BAD_INCORRECT_ADDRESS,
    BAD_BLOCK_NAME_SYNTAX_ERROR,
    BAD_FUNCTION_PARAMETER_SYNTAX_ERROR,
    BAD_BLOCK_TYPE_SYNTAX_ERROR,
    BAD_NO_LINKED_BLOCK_ON_THE_STORAGE_MEDIUM,
    BAD_OBJECT_ALREADY_EXISTS,
    BAD_OBJECT_ALREADY_EXIST,
    BAD_BLOCK_EXISTS_IN_EPROM,
    BAD_BLOCK_DOES_NOT_EXIST,
    BAD_ACTUAL_BLOCK_DOES_NOT_EXIST,
    BAD_NO_BLOCK_DOES_NOT_EXIST,
    BAD_BLOCK_NUMBER_IS_TOO_BIG,
    BAD_TRANSFER_IN_PROGRESS_UNFINISHED_BLOCK,
    BAD_PLC_PROTECTED,
    BAD_INCORRECT_PASSWORD_OR_CONNECTION_ALREADY_RELEASED,
    BAD_ANOTHER_SESSION_WITH_PASSWORD_IN_PROGRESS,
    BAD_NO_REQUEST_DATA_FROM_PARENT,
    BAD_NO_ARRAY_DATA_FROM_PARENT,
    BAD_WRONG_OBJECT_TYPE,
    BAD_OPERATION_FROM_PLC_REJECTED,
    BAD_FUNCTION_IS_NOT_SUPPORTED_FOR_SPECIFIED_PLC_TYPE,
    BAD_DEVICE_IS_NOT_CONNECTED,
    BAD_NO_INITIAL_SERIALPORT_DEFINED,
    BAD_NO_INITIAL_LOCAL_MPI_DEFINED,
    BAD_NO_INITIAL_PLC_MPI_DEFINED,
    BAD_NO_INITIAL_LOCAL_PPI_DEFINED,
    BAD_NO_INITIAL_PLC_PPI_DEFINED,
    BAD_NO_INITIAL_IP_ADDRESS_DEFINED,
    BAD_NO_INITIAL_RACK_DEFINED,
    BAD_NO_INITIAL_SLOT_DEFINED,
    BAD_WRONG_BLOCKTYPE,
    BAD_RXTX_NOT_AVAILABLE,
    BAD_LICENSE_ERROR,
    BAD_INTERNAL_ERROR,
    BAD_1200_OPERATION_ERROR,
    BAD_OPERATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE,
    BAD_RESULT_GETBLOCKLIST_DOWNLOAD_ERROR;
  }
  
  private eQuality quality = eQuality.undefined;
  /**
   * Loaded per instance at construction; if the bundle cannot be found, getBundle throws
   * MissingResourceException and no OperationResult can be created.
   */
  private ResourceBundle resourceBundle = ResourceBundle.getBundle("EvviRel.resources.OperationResult");
  /**
   * Receives one entry per actual quality change made through applyResultCode or changeQuality;
   * setQuality bypasses it.
   */
  LogBuffer diagnosticLog = new LogBuffer();
  
  /**
   * Package-private; when non-empty it is added to the log source and replaces the class name in
   * toString.
   */
  String itemKey;
  private String message;
  /**
   * Starts false and only applyResultCode keeps it in step with the quality; changeQuality and
   * setQuality leave it as it was.
   */
  private boolean hasWorked;
  private Exception innerException;
  
  /**
   * Returns undefined until a quality has been set by setQuality, applyResultCode or
   * changeQuality.
   */
  public eQuality Quality()
  {
	return this.quality;
  }
  /**
   * Plain assignment: no log entry, no message lookup and no change to the success flag.
   */
  final void setQuality(eQuality quality)
  {
	this.quality = quality;
  }
  
  /**
   * Null until applyResultCode, changeQuality or setMessage has run.
   */
  public String Message()
  {
	return this.message;
  }
  final void setMessage(String message)
  {
	this.message = message;
  }
  
  public String getItemkey() {
	  return this.itemKey;
  }	
  
  void setItemKey(String itemKey) {
	  this.itemKey = itemKey;
  }
  
  /**Returns true if the new created Object is quality GOOD
   * use Quality()== eQuality.GOOD instead*/
  @Deprecated
  public boolean HasWorked()
  {
    return this.hasWorked;
  }
  final boolean isSuccessful()
  {
    return this.hasWorked;
  }
  
  final void setSuccessful(boolean successful)
  {
    this.hasWorked = successful;
  }
  
  public Exception InnerException()
  {
    return this.innerException;
  }
  /**
   * Keeps the first non-null exception and ignores later ones; passing null while none is stored
   * leaves the slot open for the next call.
   */
  final void setInnerException(Exception innerException)
  {
    if (this.innerException == null)
      this.innerException = innerException; 
  }
  
  /**
   * Example: "33029" sets BAD_INVALID_ADDRESS, the bundle text for that key and hasWorked false;
   * "0" sets GOOD and hasWorked true.
   */
  final void applyResultCode(String  resultCode)
  {
    // Captured before the switch so that the finally block logs only a real change, including when
    // parsing fails.
    eQuality oldQuality = this.quality;
    
    try
    {
      // Integer.parseInt throws NumberFormatException for null, blank, padded or non-numeric text,
      // which skips everything down to the finally block and leaves quality, message and success
      // flag unchanged.
      switch (Integer.parseInt(resultCode))
      {
      case 0: 
        this.quality = eQuality.GOOD;
        break;
      case 1: 
        this.quality = eQuality.BAD_NO_PERIPHERAL_AT_THIS_ADDRESS;
        break;
      case 3: 
        this.quality = eQuality.BAD_ITEM_NOT_EXISTS200;
        break;
      case 5: 
        this.quality = eQuality.BAD_ADDRESS_OUT_OF_RANGE;
        break;
      case 6: 
        this.quality = eQuality.BAD_MULTIPLE_BITS_NOT_SUPPORTED;
        break;
      case 7: 
        this.quality = eQuality.BAD_WRITE_DATA_SIZE_MISMATCH;
        break;
      case 10: 
        this.quality = eQuality.BAD_ITEM_NOT_EXISTS;
        break;
      case 194: 
        this.quality = eQuality.BAD_WRONG_SLOT_OR_RACK;
        break;
      case 11003: 
        this.quality = eQuality.BAD_ITEM_NOT_EXISTS_IN_CURRENT_CPU;
        break;
      case 32768: 
        this.quality = eQuality.BAD_FUNCTION_ALREADY_ENGAGED;
        break;
      case 32769: 
        this.quality = eQuality.BAD_NOT_ALLOWED_IN_CURRENT_OPERATING_STATUS;
        break;
      
      case 33027: 
        this.quality = eQuality.BAD_NOT_ALLOWED_TO_ACCESS_THE_OBJECT;
        break;
      case 33028: 
        this.quality = eQuality.BAD_NOT_SUPPORTED_CONTEXT;
        break;
      case 33029: 
        this.quality = eQuality.BAD_INVALID_ADDRESS;
        break;
      
      case 33030: 
        this.quality = eQuality.BAD_NOT_SUPPORTED_DATA_TYPE;
        break;
      
      case 33031: 
        this.quality = eQuality.BAD_DATA_TYPE_IS_NOT_CONSISTENT;
        break;
      case 33034: 
        this.quality = eQuality.BAD_OBJECT_DOES_NOT_EXIST;
        break;
      case 33537: 
        this.quality = eQuality.BAD_NO_PERMISSION_TO_ACCESS_THE_OBJECT;
        break;
      case 33794: 
        this.quality = eQuality.BAD_OPERATION_FROM_PLC_REJECTED;
        break;
      case 33025: 
        this.quality = eQuality.BAD_HARDWARE_FAULT;
        break;
      case 34048: 
        this.quality = eQuality.BAD_WRONG_MESSAGE_SIZE;
        break;
      case 34562: 
        this.quality = eQuality.BAD_INCORRECT_ADDRESS;
        break;
      case 53769: 
        this.quality = eQuality.BAD_BLOCK_DOES_NOT_EXIST;
        break;
      case 53796: 
        this.quality = eQuality.BAD_ACTUAL_BLOCK_DOES_NOT_EXIST;
        break;
      case 53774: 
        this.quality = eQuality.BAD_NO_BLOCK_DOES_NOT_EXIST;
        break;
      case 53776: 
        this.quality = eQuality.BAD_BLOCK_NUMBER_IS_TOO_BIG;
        break;
      case 53767: 
        this.quality = eQuality.BAD_BLOCK_EXISTS_IN_EPROM;
        break;
      case 53764: 
        this.quality = eQuality.BAD_NO_LINKED_BLOCK_ON_THE_STORAGE_MEDIUM;
        break;
      case 53824: 
        this.quality = eQuality.BAD_TRANSFER_IN_PROGRESS_UNFINISHED_BLOCK;
        break;
      case 53766: 
        this.quality = eQuality.BAD_OBJECT_ALREADY_EXIST;
        break;
      case 53765: 
        this.quality = eQuality.BAD_OBJECT_ALREADY_EXISTS;
        break;
      
      case 54786: 
        this.quality = eQuality.BAD_INCORRECT_PASSWORD_OR_CONNECTION_ALREADY_RELEASED;
        break;
      case 53761: 
        this.quality = eQuality.BAD_BLOCK_NAME_SYNTAX_ERROR;
        break;
      
      case 53763: 
        this.quality = eQuality.BAD_BLOCK_TYPE_SYNTAX_ERROR;
        break;
      case 54787: 
        this.quality = eQuality.BAD_ANOTHER_SESSION_WITH_PASSWORD_IN_PROGRESS;
        break;
      
      case 53762: 
        this.quality = eQuality.BAD_FUNCTION_PARAMETER_SYNTAX_ERROR;
        break;
      // Both codes report the same quality.
      case 53825: 
      case 54789: 
        this.quality = eQuality.BAD_PLC_PROTECTED;
        break;
      
      case -1024: 
        this.quality = eQuality.BAD_SHORT_PACKET;
        break;
      case -1025: 
        this.quality = eQuality.BAD_TIMEOUT;
        break;
      case -125: 
        this.quality = eQuality.BAD_UNKNOWN_ERROR;
        break;
      
      case -126: 
        this.quality = eQuality.BAD_EMPTY_RESULT;
        break;
      case -132: 
        this.quality = eQuality.BAD_INVALID_MESSAGE_LENGTH;
        break;
      case -130: 
        this.quality = eQuality.BAD_NOBUFFER;
        break;
      
      case -123: 
        this.quality = eQuality.BAD_CANNOT_EVALUATE_PDU;
        break;
      case -128: 
        this.quality = eQuality.BAD_UNEXPECTED_FUNCTION_CODE;
        break;
      case -124: 
        this.quality = eQuality.BAD_NO_DATA_FROM_CPU;
        break;
      
      case -11027: 
        this.quality = eQuality.BAD_CANNOT_OPEN_SERIAL_PORT;
        break;
      
      case -129: 
        this.quality = eQuality.BAD_UNKNOWN_DATA_TYPE;
        break;
      
      case -127: 
        this.quality = eQuality.BAD_EMPTY_RESULT_SET;
        break;
      
      case -11026: 
        this.quality = eQuality.BAD_CANNOT_CONNECT_TO_PLC;
        break;
      case -11028: 
        this.quality = eQuality.BAD_NO_REQUEST_DATA_FROM_PARENT;
        break;
      
      case -11029: 
        this.quality = eQuality.BAD_NO_ARRAY_DATA_FROM_PARENT;
        break;
      // Unlisted codes such as 42 land here together with -11030 and become BAD; cases written
      // after default still match their own values, because case order does not affect matching.
      case -11030: default: 
        this.quality = eQuality.BAD;
        break;
      case -11031: 
        this.quality = eQuality.BAD_WRONG_OBJECT_TYPE;
        break;
      
      case -11032: 
        this.quality = eQuality.BAD_FUNCTION_IS_NOT_SUPPORTED_FOR_SPECIFIED_PLC_TYPE;
        break;
      case -11033: 
        this.quality = eQuality.BAD_DEVICE_IS_NOT_CONNECTED;
        break;
      case -11034: 
        this.quality = eQuality.BAD_NO_INITIAL_SERIALPORT_DEFINED;
        break;
      
      case -11035: 
        this.quality = eQuality.BAD_NO_INITIAL_LOCAL_MPI_DEFINED;
        break;
      case -11036: 
        this.quality = eQuality.BAD_NO_INITIAL_PLC_MPI_DEFINED;
        break;
      case -11037: 
        this.quality = eQuality.BAD_NO_INITIAL_LOCAL_PPI_DEFINED;
        break;
      case -11038: 
        this.quality = eQuality.BAD_NO_INITIAL_PLC_PPI_DEFINED;
        break;
      case -11039: 
        this.quality = eQuality.BAD_NO_INITIAL_IP_ADDRESS_DEFINED;
        break;
      case -11040: 
        this.quality = eQuality.BAD_NO_INITIAL_RACK_DEFINED;
        break;
      case -11041: 
        this.quality = eQuality.BAD_NO_INITIAL_SLOT_DEFINED;
        break;
      case -11042: 
        this.quality = eQuality.BAD_WRONG_BLOCKTYPE;
        break;
      case -11043: 
        this.quality = eQuality.BAD_LICENSE_ERROR;
        break;
      case -11045: 
        this.quality = eQuality.BAD_RXTX_NOT_AVAILABLE;
        break;
      case -11046: 
        this.quality = eQuality.BAD_INTERNAL_ERROR;
        break;
      case -11047: 
        this.quality = eQuality.BAD_1200_OPERATION_ERROR;
        break;
      case -11048: 
        this.quality = eQuality.BAD_OPERATION_NOT_ALLOWED_WITH_THE_CURRENT_LICENSE;
        break;
      // Last case, so it needs no break.
      case -11049: 
        this.quality = eQuality.BAD_RESULT_GETBLOCKLIST_DOWNLOAD_ERROR;
      }
      
      
      try
      {
    	 // Only the generic BAD text gets the numeric code appended, so code 42 gives the BAD text
    	 // followed by "42!" and the unmapped value stays visible.
    	 if (this.quality == eQuality.BAD)
	         this.message = this.resourceBundle.getString(String.valueOf(this.quality))
	         		+ Integer.parseInt(resultCode)
	         		+ "!";
    	 else
	         this.message = this.resourceBundle.getString(String.valueOf(this.quality));
      }
      catch (Exception ex)
      {
	    // Reached when the bundle has no key for the chosen quality, and the BAD text with the
	    // code is used instead. If the BAD key is missing too, that MissingResourceException
	    // leaves the method, though the finally block still logs.
	    this.message = this.resourceBundle.getString(String.valueOf(eQuality.BAD))
	    		+ Integer.parseInt(resultCode)
	    		+ "!";
      }
      
      // Success follows the new quality alone, so any mapped failure code clears an earlier
      // success.
      if (this.quality.equals(eQuality.GOOD))
	    this.hasWorked = true;
      else
	    this.hasWorked = false;
    }
    catch (NumberFormatException ex)
    {
      // a non-numeric result code leaves the quality unchanged
    }
    finally {
    // Logs at Information when the new quality is GOOD and Error otherwise, passing the class name
    // plus a space and the item key when one is set.
    if (!this.quality.equals(oldQuality)) {
      diagnosticLog.append(new LogEntry(Calendar.getInstance(), 
    		  							this.getClass().getName() + (this.getItemkey() != null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""), 
    		  							" => Change Quality to " + String.valueOf(this.quality), 
				    		  			(this.Quality().equals(eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error), 
				    		  			null));
    	}
    }
  }
  
  /**
   * Unlike applyResultCode, it logs before assigning, appends no code to the BAD text and does not
   * touch the success flag.
   */
  final void changeQuality(eQuality quality) {
	if (this.quality != quality)
	  diagnosticLog.append(new LogEntry(Calendar.getInstance(), 
			  							this.getClass().getName() + (this.getItemkey() != null && !this.getItemkey().equals("") ? " " + this.getItemkey() : ""), 
			  							" => Change Quality to " + String.valueOf(quality), 
			  							(quality.equals(eQuality.GOOD) ? eLogLevel.Information : eLogLevel.Error), 
			  							null));
	this.quality = quality;
	try {
	  this.message = this.resourceBundle.getString(String.valueOf(quality));
	} catch (Exception ex) {
	  // Fallback when the bundle lacks a key for this quality.
	  this.message = this.resourceBundle.getString(String.valueOf(eQuality.BAD));
	}
  }
  
  /**
   * Returns whatever LogBuffer.getEntries hands back for this result's entries.
   */
  public List<LogEntry> getDiagnosticLog() {
	return diagnosticLog.getEntries();
  }
  
  @Override
  public String toString() {
    // Gives "key => Quality GOOD" when an item key is set, otherwise the runtime class name, as in
    // "EvviRel.OperationResult => Quality undefined".
    StringBuilder sb = new StringBuilder();
    if (this.itemKey != null && !this.itemKey.isEmpty())
    {
      sb.append(this.itemKey);
      sb.append(" => ");
    }
    else {
      sb.append(this.getClass().getName());
      sb.append(" => ");
    }
    sb.append("Quality ");
    sb.append(String.valueOf(this.Quality()));
    return sb.toString();
  }
}
