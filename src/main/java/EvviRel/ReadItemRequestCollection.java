package EvviRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of requests for reading data items from a plc <br/>
 * This is a unique addressed collection of request items!
 */
public class ReadItemRequestCollection {

	private Map<String,ReadItemRequest> requests = new HashMap<String,ReadItemRequest>();

	private List<ReadRequest> readRequests =  new ArrayList<ReadRequest>();
	private ReadRequest[] readRequestArray=new ReadRequest[0];
	private ReadItemResultCollection resultCollection = new ReadItemResultCollection();

	private boolean built = false;
	private boolean optimized = false;
	private boolean optimize = false;




	public ReadItemRequestCollection(){ }

	/**
	 * Flag describing the state of request optimization
	 * @return state of optimization done
	 */
	public boolean getIsOptimized(){
		return this.optimized;
	}

	/**
	 * Flag describing the state of request optimization
	 * @return state of optimization desired
	 */
	final boolean getOptimize(){
		return this.optimize;
	}

	/**
	 * Enables or disable the optimization for next build
	 * @param optmize
	 */
	@Deprecated
	public void setOptmize(boolean optmize){
		this.optimize = optmize;
	}

	/**
	 * Enables or disable the optimization for next build
	 * @param optimize
	 */
	public void setOptimize(boolean optimize){
		this.optimize = optimize;
	}


	/**
	 * Add one Request to the Request Collection. The Itemkey is used as
	 * collection key, so it must be unique for the collection!
	 *
	 * @param request
	 *            Instance of ReadItemRequest which is added to the
	 *            collection.
	 * @return True if the Request is added to the collection
	 * @throws Exception if the request is invalid or its itemkey is empty or already in use
	 */
	public boolean addReadItemRequest(ReadItemRequest request) throws Exception {

		// Each successful add clears built and optimized, so the next buildRequests rebuilds from
		// scratch.
		boolean result = false;
		String itemKey = "";

		if (request == null) {
			throw new Exception("No request data from parent!");
		}

		itemKey = request.getItemkey();
		if (ByteUtils.isBlank(itemKey)) {
			throw new Exception("the itemkey is empty! please use a unique itemkey!");
		}
		// Keys must be unique. Adding a second request with the same key throws instead of
		// replacing the first.
		if (requests.containsKey(itemKey)) {
			throw new Exception("the itemkey is already in use! please use a unique itemkey!");
		}
		if (request.getQuantity() <=0) {
			throw new Exception("It is not possible pass a Quantity less than 1!");
		}
		if (request.getStartByte() <0) {
			throw new Exception("It is not possible pass a StartByte less than 0!");
		}
		if (request.getRegion() == null) {
			throw new Exception("region is null! please use a valid region!");
		}


		try {
			this.optimized = false;
			this.built = false;
			if (readRequestArray.length>0) {
				readRequestArray = new ReadRequest[0];
			}

			requests.put(request.getItemkey(),request);
			result = true;

		} catch (Exception ex) {
			result = false;
		}

		return result;

	}

	final boolean getBuilt(){
		return built;
	}

	/**
	 * Return Request Array
	 *
	 * @return the built read requests
	 */
	final ReadRequest[] getReadRequests(){
		return readRequests.toArray(new ReadRequest[readRequests.size()]);
	}

	final ReadItemRequest[] getRequests(){
		return requests.values().toArray(new ReadItemRequest[(requests.values().size())]);
	}
	
	/**
	 * Builds the collection of requests from the requestItems
	 *
	 * @param isOptimized 	Flag to determine the build style
	 * @param maxPduSize 	length of PLC PDU
	 * @throws Exception
	 */
	final void buildRequests(boolean isOptimized, int maxPduSize) throws Exception {

		int payloadSize = 0;

		// Once built, further calls do nothing until a request is added.
		if (!built) {

			// Clear for rebuild
			readRequests.clear();
			resultCollection = new ReadItemResultCollection();

			if (isOptimized && maxPduSize > 0) {

				//
				//It is needed to optimize the sequence of items to get best results
				//from comparison, merging
				//
				payloadSize= maxPduSize-18;//make some buffer for packaging
				// Reserves 18 bytes of the PDU for framing. For example, a PDU of 240 leaves a
				// payload of 222.
				ReadItemRequest[] items = requests.values().toArray(new ReadItemRequest[requests.values().size()]);
				for(int i=0; i<items.length; i++){
					long sortKey=0;
					// sort by region, then DB, then start byte
					long sn= items[i].getRegion().getCode()+1; 
					// The region occupies the digits above 10^11. Example: code 1, DB 5, start 20
					// gives 2*10^11 + 5*10^6 + 20 = 200005000020. DB is at most 9999, so DB*10^6
					// stays below 10^11. Start bytes below 10^6 keep DBs apart.
					sn=sn*1000000000; 
					sn=sn*100; 
					sortKey=sn;
					// mulitplying / shifting db * 1000000
					sortKey+=items[i].getDB()*1000000L;
					// add the startbyte for sortKey
					sortKey+=items[i].getStartByte();
					// set sort key to item
					items[i].sortKey = sortKey;
				}
				//
				//OrderBy
				Arrays.sort(items);


				//
				//Merge read areas
				int cnt = 0;
				// Items are walked in sorted order, so items sharing a region and DB arrive
				// adjacent and by start byte.
				for (int i=0; i<requests.values().size(); i++) {
					ReadItemRequest itemRequest = items[i];  
					
					ReadRequest rRequest = new ReadRequest();

					rRequest.setBit(itemRequest.getBit());
					rRequest.setRegion(itemRequest.getRegion());
					rRequest.setDB(itemRequest.getDB());
					if (itemRequest.getDataType() == eDataType.BIT) {
						// number of bytes covering all requested bits
						int deltaBit= itemRequest.getQuantity() + itemRequest.getBit();
						int mod= deltaBit % 8;
						int div= (int)Math.floor(deltaBit / 8);
						int dif= (mod > 0) ? 1 : 0;
						rRequest.setLen(div + dif) ;						
						
					}else{
						rRequest.setLen(sizeOf(itemRequest.getDataType()) * itemRequest.getQuantity());
					}
					rRequest.setStartByte(itemRequest.getStartByte());

					int mapItemsRead = 0;

					// Only the last built request is a merge candidate, and only when it has the
					// same region and DB.
					if (i>0 && readRequests.get(cnt - 1).getRegion() == itemRequest.getRegion()
							&& readRequests.get(cnt - 1).getDB() == itemRequest.getDB()) {

						// Check if the item lies within reach of the previous request
						int endAddress = readRequests.get(cnt - 1).getStartByte() + readRequests.get(cnt - 1).getLen();
						// The end is snapped back to a payload boundary. Example with payload 222:
						// a previous request at 0 with length 300 gives 78 leftover bytes and an
						// end of 222. Items starting up to 444 are then merged.
						int intermBytes = (readRequests.get(cnt - 1).getLen() % payloadSize);
						endAddress = endAddress - intermBytes;
						if (itemRequest.getStartByte() <= (endAddress + payloadSize) ) {
							mapItemsRead = 1;  	
						}

					}
					if (i>0 && mapItemsRead == 1) {
						// Extend the previous request to cover this item
						ReadRequest read = readRequests.get(cnt - 1);
						// Update StartByte and Len
						if (read.getStartByte() > rRequest.getStartByte()) {
							read.setStartByte(rRequest.getStartByte());		
						}
						// The extended request ends at whichever of the old and new ends is
						// farther.
						int lenNew = (rRequest.getStartByte() + rRequest.getLen()); 
						int lenOld = (read.getStartByte() + read.getLen());
						if (lenNew > lenOld) {
							read.setLen(lenNew - read.getStartByte());
						}
							readRequests.set(cnt - 1, read);
					} else {
						// Write new request
						readRequests.add(rRequest);
						cnt++;
					}

					// Add item to lookupTable
					itemRequest.index = readRequests.size() - 1;
					requests.put(itemRequest.getItemkey(),itemRequest);
					
					resultCollection.addRequest(itemRequest);
				}

				// Set as optimized
				optimized = true;
				resultCollection.setIsOptimize(true);

			} else {
				//
				// One read request for each item
				//

				requests.values().size();
				// Without optimization there is one read per item, in HashMap order.
				ReadItemRequest[] items = requests.values().toArray(new ReadItemRequest[requests.values().size()]);
				
				
				for (int i=0; i<requests.values().size(); i++) {
					ReadItemRequest itemRequest = items[i];  
					
					ReadRequest rRequest = new ReadRequest();
					rRequest.setBit(itemRequest.getBit());
					rRequest.setRegion(itemRequest.getRegion());
					rRequest.setDB(itemRequest.getDB());
					rRequest.setIsBit(itemRequest.getDataType() == eDataType.BIT);
					// BIT items get a length of quantity bytes here, since sizeOf returns 1 for
					// BIT.
					rRequest.setLen(sizeOf(itemRequest.getDataType()) * itemRequest.getQuantity());
					
					rRequest.setStartByte(itemRequest.getStartByte());
					rRequest.setTag(itemRequest.getTag());

					readRequests.add(rRequest);

					// Add to map to find result item
					itemRequest.index = readRequests.size() - 1;
					requests.put(itemRequest.getItemkey(),itemRequest);

					// Add to single result collection
					resultCollection.addRequest(itemRequest);

				}

				optimized = false;

			}// Donot Optimize requests

			// Marked as build
			if (maxPduSize > 0) {
				built = true;
			}

		}

	}

	/**
	 * Contains the result for all set requests
	 * @return results if built correctly
	 */
	final ReadItemResultCollection getResultCollection(){
		return resultCollection;
	}

	//Switch requires a enumeration with index values to access array, not enumerate datatype
	private static int[] dataTypeMap = null;
	private static int[] getDataTypeMap(){

		if (dataTypeMap!=null) {
			return dataTypeMap;
		}
		
		int Length = eDataType.values().length;
		int[] map = new int[Length];

		try {
			map[eDataType.BCD.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD16.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD32.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD64.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD8.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BIT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BYTE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DATE.ordinal()] = 22;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DATETIME.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DATE_AND_TIME.ordinal()] = 21;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DINT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DWORD.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.INT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.RAWDATA.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.REAL.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.S5TIME.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.S7STRING.ordinal()] = 18;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.STRING.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.TIME.ordinal()] = 19;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.TIME_OF_DAY.ordinal()] = 20;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.UNICODECHAR.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.WORD.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}

		dataTypeMap = map;
		return dataTypeMap;
	}
	
	/**
	 * Determine size of datatype
	 *
	 * @param dataType
	 * @return Size of found DataType, -1 on error
	 */
	private static int sizeOf(eDataType dataType) {
		int result = 0;

		try {

			// STRING and S7STRING count 1 byte per element. Unmapped types fall to default 1, and
			// -1 comes only from an exception such as a null dataType.
			switch (getDataTypeMap()[dataType.ordinal()]) {
				case 1:	//BIT
					result = 1;
					break;
				case 2:	//BYTE
					result = 1;
					break;
				case 3:	//INT
					result = 2;
					break;
				case 4:	//DINT
					result = 4;
					break;
				case 5:	//WORD
					result = 2;
					break;
				case 6:	//DWORD
					result = 4;
					break;
				case 7:	//REAL
					result = 4;
					break;
				case 8:	//RAWDATA
					result = 1;
					break;
				case 9:	//UNICODECHAR
					result = 2;
					break;
				case 10: //BCD
					 result = 2;
					break;
				case 11: //BCD8
					result = 1;
					break;
				case 12: //BCD16
					result = 2;
					break;
				case 13: //BCD32
					result = 4;
					break;
				case 14: //BCD64
					result = 8;
					break;
				case 15: //DATETIME
				case 21: //DATE_AND_TIME
					result= 8;
					break;
				case 16: //S5TIME
					result = 2;
					break;
				case 17: //STRING
					result = 1;
					break;
				case 18: //S7STRING
					result = 1;
					break;
				case 19: //TIME
					result = 4;
					break;
				case 20: //TIME_OF_DAY
					result = 4;
					break;
				case 22: //DATE
					result = 2;
					break;
				default:
					result = 1;
					break;
			}

		} catch (Exception ex) {
			result = -1;
		}

		return result;
	}

}
