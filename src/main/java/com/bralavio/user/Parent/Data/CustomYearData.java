/*
 * Pairs a year, kept as a string rather than a number, with its yearTermtrainId string; both start
 * null.
 */
package com.bralavio.user.Parent.Data;

public class CustomYearData
{
	private String yearTermtrainId ;
	private String year ;
	
	public String getYear()
	{
		return year ;
	}
	
	public String getYearTermtrainId()
	{
		return yearTermtrainId ;
	}
	
	public void setYear(String year)
	{
		this.year = year ;
	}
	
	public void setYearTermtrainId(String yearTermtrainId)
	{
		this.yearTermtrainId = yearTermtrainId ;
	}
}
