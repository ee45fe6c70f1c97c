/*
 * Collects the entries of one system status list response: package code appends entries with
 * addEntry and stores the raw bytes, while callers get the live list itself.
 */
package EvviRel;

import java.util.ArrayList;

/**
 * A SZLResult Object which holds the SZL respond entry items
 */
public class SystemStatusListResult extends OperationResult 
{
        private byte[] rawData;
        
        private ArrayList<SystemStatusListItemEntry> items = new ArrayList<SystemStatusListItemEntry>();

        /**
         * Starts at 0 and is set and read only by package code.
         */
        private int index = 0;
        
        public ArrayList<SystemStatusListItemEntry> getSZLItemEntrys()
        {
        	return items;
        }
        
        final void addEntry(SystemStatusListItemEntry entry)
        {
        	items.add(entry);
        }
        
        final byte[] getRawData()
        {
        	return rawData;
        }
        
        final int getIndex()
        {
        	return index;
        }
        
        final void setIndex(int value)
        {
        	index = value;
        }
        
        /**
         * Returns the same array as getRawData without copying, so changes by the caller show in
         * this result.
         */
        public byte[] getRawDataBuffer()
        {
        	return rawData;
        }
        
        final void setRawData(byte[] value)
        {
        	rawData = value;
        }
}
