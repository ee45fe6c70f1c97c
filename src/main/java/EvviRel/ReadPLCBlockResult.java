/*
 * Carries raw bytes and block info, set directly by package code.
 */
package EvviRel;

public class ReadPLCBlockResult extends OperationResult {

	byte[] buffer;
	MC7BlockInfo blockInfo = null;
	
	public byte[] getBuffer()
	{
		return buffer;
	}
	
	public MC7BlockInfo getBlockInfo()
	{
		return blockInfo;
	}
}
