/*
 * Holds one calendar chart point as two strings, a date and a used time. Neither is parsed, so any
 * format passes through, and toString joins them with a comma.
 */
package com.bralavio.user.Parent.Data;

public class PCalendarChartData
{
	private String date_time;

	private String used_time;


	public String getDate_time()
	{
		return date_time;
	}

	public String getUsed_time()
	{
		return used_time;
	}

	public void setDate_time(String date_time)
	{
		this.date_time = date_time;
	}

	public void setUsed_time(String used_time)
	{
		this.used_time = used_time;
	}

	@Override
	public String toString()
	{
		return "date_time:" + date_time+",used_time:" + used_time;
	}
}
