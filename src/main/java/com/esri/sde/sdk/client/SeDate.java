package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The SeDate class is used to manage date values in SDE acting as a wrapper for
 * java.util.Date.  
 */

public class SeDate extends SeRasterRecord
{
	private int second;
	private int minute;
	private int hour;
	private int dayOfMonth;
	private int month;
	private int year;
	private int dayOfWeek;
	private int dayOfYear;
	/**
	 * marker is -1 for dates built from a Calendar or a Date. The no-argument constructor leaves
	 * every field, marker included, at 0.
	 */
	private int marker;
	
	/**
	 * Class constructor for SeDate
	 */
	SeDate()
	{
	}
	
	/**
	 * Class constructor for SeDate.  Constructs a SeDate object from a JDK Calendar.
	 * @param cal - a java.util.Calendar object to used to construct the SeDate object
	 * @see java.util.Calendar
	 */
	public SeDate(Calendar cal)
	{
		this.second = cal.get(Calendar.SECOND);
		this.minute = cal.get(Calendar.MINUTE);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);  // make 24 hour format
		this.dayOfMonth = cal.get(Calendar.DATE);
		// month keeps Calendar's zero-based numbering, hence the +1 wherever it is formatted.
		this.month = cal.get(Calendar.MONTH);
		this.year = cal.get(Calendar.YEAR);
		this.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		this.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		this.marker = -1;
	}

	/**
	 * Class constructor for SeDate.  Constructs a SeDate object from a JDK Date formatted
	 * in the GMT time zone.
	 * @param date - a java.util.Date object to used to construct the SeDate object
	 * @see java.util.Date
	 */
	public SeDate(Date date)
	{
		// Fields are taken in GMT, whereas the Calendar constructor keeps the time zone of the
		// calendar passed in.
		TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
		GregorianCalendar gcalGMT = new GregorianCalendar(gmtTimeZone);
		gcalGMT.setTime(date);
		
		this.second = gcalGMT.get(Calendar.SECOND);
		this.minute = gcalGMT.get(Calendar.MINUTE);
		this.hour = gcalGMT.get(Calendar.HOUR_OF_DAY);  // make 24 hour format
		this.dayOfMonth = gcalGMT.get(Calendar.DATE);
		this.month = gcalGMT.get(Calendar.MONTH);
		this.year = gcalGMT.get(Calendar.YEAR);
		this.dayOfWeek = gcalGMT.get(Calendar.DAY_OF_WEEK);
		this.dayOfYear = gcalGMT.get(Calendar.DAY_OF_YEAR);
		this.marker = -1;
	}

	public String toWhereStr(SeConnection conn) throws SeException
	{
		String strToReturn = "";

		//determine what type of dbms we are working with and create the proper sql string
		switch (conn.getDBMSInfo().dbmsId)
		{
			// Informix, IUS, Sybase and SQL Server all get the same unpadded 'Y-M-D H:M:S'
			// literal.
			case SeDBMSInfo.SE_DBMS_IS_INFORMIX:
			case SeDBMSInfo.SE_DBMS_IS_IUS:
				strToReturn = "'"+this.year+"-"+(this.month+1)+"-"+this.dayOfMonth+" "+
						this.hour+":"+this.minute+":"+this.second+"'";
				break;
			case SeDBMSInfo.SE_DBMS_IS_SYBASE:
			case SeDBMSInfo.SE_DBMS_IS_SQLSERVER:
				strToReturn = "'"+this.year+"-"+(this.month+1)+"-"+this.dayOfMonth+" "+
						this.hour+":"+this.minute+":"+this.second+"'";
				break;
			case SeDBMSInfo.SE_DBMS_IS_ORACLE:
				strToReturn = "TO_DATE('"+this.year+"-"+(this.month+1)+"-"+this.dayOfMonth+" "+
						this.hour+":"+this.minute+":"+this.second+"','YYYY-MM-DD HH24:MI:SS')";
				break;
			case SeDBMSInfo.SE_DBMS_IS_DB2:
			case SeDBMSInfo.SE_DBMS_IS_DB2_EXT:
				/**
				 * to preserve leading zero's
				 */
				Integer pMinute = new Integer(minute);
				Integer pSecond = new Integer(second);
				
				String s_pMinute = null;
				String s_pSecond = null;
				
				// Only minute and second are padded to two digits, so 7 becomes "07". Month, day
				// and hour are not padded.
				if(minute < 10)
				{
					s_pMinute =  new String("0" + pMinute.toString());
				}
				else
					s_pMinute = new String(pMinute.toString());
					
				if(second < 10)
				{
					s_pSecond = new String("0" + pSecond.toString());
				}
				else
					s_pSecond = new String(pSecond.toString());
					
				// The DB2 form is year-month-day-hour.mm.ss. with a trailing dot inside the
				// quotes.
				strToReturn = "'"+this.year+"-"+(this.month+1)+"-"+this.dayOfMonth+
						"-"+this.hour+"."+s_pMinute+"."+s_pSecond+".'";
				
				break;
			case SeDBMSInfo.SE_DBMS_IS_ARCINFO:
				// The ArcInfo form is month/day/year, without quotes or time.
				strToReturn = 			
					(this.month+1) + "/" + this.dayOfMonth + "/" + this.year;
				break;
			default:
				// Unlisted DBMS types get a date-only literal, and the time of day is dropped.
				strToReturn = "'"+this.year+"-"+(this.month+1)+"-"+this.dayOfMonth+"'";
		}

		return strToReturn;
	}
	
	Calendar toCalendar()
	{
		// The fields are interpreted in the default time zone, with no milliseconds.
		Calendar tm = Calendar.getInstance();
		tm.clear();
		tm.set(this.year, this.month,
			this.dayOfMonth, this.hour,
			this.minute, this.second);
		return tm;
	}
    
	void read(SeDataInput archive, int SDEServerVer) throws IOException
		{
		this.second     = archive.readInt();
		this.minute     = archive.readInt();
		this.hour       = archive.readInt();
		this.dayOfMonth = archive.readInt();
		this.month      = archive.readInt();
		// The stream holds the year minus 1900. write() subtracts what read() adds, and the other
		// eight ints pass through unchanged.
		this.year       = archive.readInt() + 1900;
		this.dayOfWeek  = archive.readInt();
		this.dayOfYear  = archive.readInt();
		this.marker     = archive.readInt();
	}

	void write(SeDataOutput archive, int SDEServerVer) throws IOException
		{
		archive.writeInt(this.second);
		archive.writeInt(this.minute);
		archive.writeInt(this.hour);
		archive.writeInt(this.dayOfMonth);
		archive.writeInt(this.month);
		archive.writeInt(this.year - 1900);
		archive.writeInt(this.dayOfWeek);
		archive.writeInt(this.dayOfYear);
		archive.writeInt(this.marker);
	}
	
	int getStoredSize(int SDEServerVer)
	{
		int memSize = 0;
		// 36 is nine ints of four bytes each, the fields write() emits. SDEServerVer does not
		// affect it.
		int pSize = 36;
	  	
		memSize += pSize;
	
	 	return memSize;
	}
}
