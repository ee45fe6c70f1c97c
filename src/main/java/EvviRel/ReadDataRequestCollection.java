package EvviRel;

import java.util.ArrayList;

/**
 * The data requests read together by one readData call, in the order they were added.
 */
public class ReadDataRequestCollection {

	private final ArrayList<ReadDataRequest> requests = new ArrayList<ReadDataRequest>();

	public ReadDataRequestCollection() {
	}

	public void addReadDataRequest(ReadDataRequest request) {
		// A null request is rejected here, so readData never meets one.
		if (request == null) {
			throw new IllegalArgumentException("No request data from parent!");
		}
		requests.add(request);
	}

	final ReadDataRequest[] getReadDataRequests() {
		// Gives a new array each call; changing it leaves the collection as it was.
		return requests.toArray(new ReadDataRequest[requests.size()]);
	}
}
