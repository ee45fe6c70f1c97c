package EvviRel;

import java.util.UUID;

/**
 * 
 * callback for listener
 *
 */
public class ReadDataResultChangeNotifier {

	private iReadDataResultChangeEvent listener;
	
	/**
	 * Create with a listener
	 * @param listener receives the read results
	 */
	public ReadDataResultChangeNotifier(iReadDataResultChangeEvent listener) {
		UUID.randomUUID();
		this.listener = listener;
	}
	
	/**
	 * Passes the result to the listener, if one is set
	 * @param readDataResult the read result
	 */
	final void fireChange(ReadDataResult readDataResult){
			// With a null listener the call does nothing. The listener runs on the caller's
			// thread.
			if (listener!=null) {
				listener.On_ReadDataResult(readDataResult);
			}
	}

}
