package EvviRel;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one result per read item, keyed by item key; a duplicate key replaces the earlier result.
 */
public class ReadItemResultCollection extends OperationResult {

	private boolean optimize = false;

	// will be filled from ReadItemRequest
	private Map<String, ReadItemResult> results = new HashMap<String, ReadItemResult>();;
	
	final void addRequest(ReadItemRequest rr) {
		// creates a ReadItemResult for every original request

		ReadItemResult rs = new ReadItemResult();
		rs.setBit(rr.getBit());
		rs.setDB(rr.getDB());
		// Only the BIT data type marks a result as a bit read; the request's own bit flag is not
		// consulted.
		rs.setIsBit(rr.getDataType() == eDataType.BIT);

		if (rs.IsBit()) {
			// Rounds bits up to whole bytes counting from the start bit, e.g. 10 bits from bit 3
			// give 13 bits, which is 2 bytes.
			rs.setLen(((rr.getQuantity() + rr.getBit()) / 8)
					+ (((rr.getQuantity() + rr.getBit()) % 8 > 0) ? 1 : 0));
		} else {
			// Byte length is element size times count, e.g. 5 REAL values give 20 bytes.
			rs.setLen((getTypeSize(rr.getDataType())) * rr.getQuantity());
		}

		rs.setRegion(rr.getRegion());
		rs.setStartByte(rr.getStartByte());
		rs.setTag(rr.getTag());
		rs.setItemKey(rr.getItemkey());
		rs.setQuantity(rr.getQuantity());
		rs.setDataType(rr.getDataType());
		// Keeps the request index as this result's start position in the server response buffer.
		rs.setOrder(rr.index);

		results.put(rs.Itemkey(), rs);
	}

	/**
	 * Byte size of one element; types not listed default to 1.
	 */
	private static int getTypeSize(eDataType dt) {
		try {
			switch (dt) {
			case STRING: // length == 1 (char)
			case S7STRING:
				return 1;
			case BIT:
				return 1;
			case BYTE:
				return 1;
			case RAWDATA:
				return 1;
			case UNICODECHAR:
				return 2;
			case BCD:
				return 2;
			case BCD8:
				return 1;
			case BCD16:
				return 2;
			case BCD32:
				return 4;
			case BCD64:
				return 8;
			case INT:
				return 2;
			case DINT:
				return 4;
			case DATETIME:
				return 8;
			case DATE_AND_TIME:
				return 8;
			case S5TIME:
				return 2;
			case WORD:
				return 2;
			case DWORD:
				return 4;
			case REAL:
				return 4;
			case TIME:
				return 4;
			case TIME_OF_DAY:
				return 4;
			case DATE:
				return 2;
			default:
				break;
			}
		} catch (Exception e) {
			// A null type throws inside the switch and gives size 0 here.
			return 0;
		}

		return 1;

	}


	
	
	
	/**
	 * Return the result map with the raw results.
	 * 
	 * @return
	 */
	final Map<String, ReadItemResult> getResultMap() {
		return results;
	}

	/**
	 * the result.
	 * 
	 * @param ItemKey
	 *            readitemkey
	 * @param result
	 *            true when found
	 * @return the readitemresult
	 */
	@Deprecated
	public ReadItemResult getReadItemResult(String ItemKey, Boolean[] result) {
		// This new instance is replaced or discarded; a missing key returns null.
		ReadItemResult item = new ReadItemResult();
		if (results.containsKey(ItemKey)) {
			item = results.get(ItemKey);
			// result[0] reports whether the key was found, so the caller must pass an array with
			// at least one slot.
			result[0] = true;
		} else {
			result[0] = false;
			return null;
		}

		return item;
	}

	/**
	 * the result.
	 * 
	 * @param ItemKey
	 *            readitemkey
	 * @return the readitemresult
	 */
	public ReadItemResult getReadItemResult(String ItemKey) {
		ReadItemResult item = new ReadItemResult();
		if (results.containsKey(ItemKey)) {
			item = results.get(ItemKey);
		} else {
			return null;
		}

		return item;
	}

	/**
	 * Gets all item results.
	 * 
	 * @return the readitemresult
	 */
	public ReadItemResult[] getReadItemResult() {
		// The order follows HashMap iteration, not request order.
		return results.values().toArray(new ReadItemResult[results.values().size()]);
	}

	/**
	 * True if ItemResult collection has been optimized for more performance.
	 * 
	 * @return
	 */
	public boolean getIsOptimize() {
		return optimize;
	}

	final void setIsOptimize(boolean value) {
		optimize = value;
	}
	
}
