package EvviRel;

/**
 * Serial and user are static, so one value is shared by every caller. Both message getters return
 * the licence check's message for the current user and serial.
 */
public class authentication 
{
	
	static String serial = "";
	static String user = "";
	
	public static void Serial(String serialnumber)
	{
		serial = serialnumber;
	}
	
	
	public static void User(String username)
	{
		user = username;
	}
	
	public static String LicenceMessage()
	{
		return ByteUtils.LicenceCheck.getLicenceMessage();
	}
	
	public static void setSerial(String serialnumber)
	{
		serial = serialnumber;
	}
	
	
	public static void setUser(String username)
	{
		user = username;
	}
	
	public static String getLicenceMessage()
	{
		return ByteUtils.LicenceCheck.getLicenceMessage();
	}
	
}
