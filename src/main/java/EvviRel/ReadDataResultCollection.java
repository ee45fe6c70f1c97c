package EvviRel;

import java.util.HashMap;
import java.util.Locale;

/**
 * Contains the ReadRequest result data.
 *
 */
public class ReadDataResultCollection extends OperationResult{

	private boolean optimize = false;

	private HashMap<String, ReadDataResult> resultsByKey = new HashMap<String, ReadDataResult>();

	ReadDataResultCollection(){
	}

	/**
	 * Create a collection with one result for each request
	 * @param collection  the request collection
	 */
	ReadDataResultCollection(ReadDataRequestCollection collection){
		// One result per request, keyed by itemkey. A duplicate key replaces the earlier result.
		for(ReadDataRequest request:collection.getReadDataRequests()){
			ReadDataResult result = new ReadDataResult(request);
			resultsByKey.put(result.getItemkey(), result);
			
			// Invalid requests still get an entry, marked with error code "5" and not valid.
			if (request.isInvalid()) {
				this.resetResult(result.getItemkey());
			}
		}
	}

	/* Reset */
	final void resetResult(String itemkey) {
		// Unknown keys are ignored. The put stores the same object back under the same key.
		if (resultsByKey.containsKey(itemkey)) {
			ReadDataResult result = resultsByKey.get(itemkey);
	        result.applyResultCode("5");
	        result.setSuccessful(false);
	        resultsByKey.put(itemkey, result);
		}
		
	}
	
	/**
	 * Access only if you need it
	 * @return the results by itemkey
	 */
	final HashMap<String, ReadDataResult> getResultMap()
    {
	    // Returns the live map, so changes made through it alter this collection.
	    return this.resultsByKey;
    }


	/**
	 * Getting result for single Request usinig the Itemkey
	 * @param itemKey Must be a valid String value
	 * @return a reference to the ReadDataResult or NULL
	 */
	public ReadDataResult getResult(String itemKey){

		if (resultsByKey.containsKey(itemKey)) {
			return resultsByKey.get(itemKey);
		}

		return null;

	}
	
	public ReadDataResult[] getResults(){
		// The order follows HashMap iteration and is unspecified.
		return resultsByKey.values().toArray(new ReadDataResult[(resultsByKey.values().size())]);
	}


	/**
	 * Getting if result for all single Requests are optimized
	 * 
	 * @return always false
	 */
	public boolean getIsOptimize(){

		return false;

	}

	/**
	 * Return a short String describing the class
	 */
	@Override
	public String toString(){

		StringBuilder result = new StringBuilder();
		result.append(this.getClass().toString());
		result.append(" for ");
		result.append(resultsByKey.size());
		result.append(" single requests");

		return String.format(Locale.getDefault(),result.toString(), new Object());

	}

}
