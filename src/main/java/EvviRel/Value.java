/*
 * Holds one variable reading, set once through the constructor with no setters: a timestamp plus
 * sender, name, value, type and quality as strings.
 */
package EvviRel;

import java.text.DateFormat;
import java.util.Calendar;

public class Value {

	private Calendar timeStamp;
	private String value;
	private String varName;
	private String dataType;
	private String sender;
	private String quality;

	public Value(Calendar timeStamp, String sender, String varName,
			String value, String dataType, String quality) {
		super();
		this.timeStamp = timeStamp;
		this.sender = sender;
		this.varName = varName;
		this.value = value;
		this.dataType = dataType;
		this.quality = quality;
	}

	@Override
	public String toString() {

		// Uses the default locale's date-time style; a null timeStamp throws NullPointerException
		// here.
		String s = DateFormat.getDateTimeInstance().format(
				this.timeStamp.getTime());
		// Quality is left out of the text; two spaces follow the date.
		return s + "  " + this.sender + " " + this.varName + " " + this.value
				+ " " + this.dataType;

	}

	public Calendar getTimeStamp() {
		return timeStamp;
	}

	public String getSender() {
		return sender;
	}

	public String getVarName() {
		return varName;
	}

	public String getValue() {
		return value;
	}

	public String getDataType() {
		return dataType;
	}

	public String getQuality() {
		return quality;
	}

}
