/*
 * Models one atlas node: name, id, quadrant, tier, mastered and total counts, a selection flag and
 * a raw JSON sub model. The no-arg constructor leaves every field at its default: 0, false or
 * null. The second constructor sets only name. toString prints name, both counts and the sub
 * model.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonElement;

public class PAtlasData
{
	private String name;// 名称

	private int quadrant;// 象限

	private String id;// id

	/**
	 * masterNum and countNum are independent ints; nothing here keeps masterNum at or below
	 * countNum, so a ratio built from them has to handle countNum of 0.
	 */
	private int masterNum;// 已掌握的个数

	private int countNum;// 总个数

	private int tier;// 学段

	private boolean select;

	/**
	 * Kept as an untyped Gson JsonElement, so it may be an object, an array, a primitive, JsonNull
	 * or plain null; check which before reading it.
	 */
	private JsonElement subModel;

	public PAtlasData()
	{

	}

	public int getCountNum()
	{
		return countNum;
	}

	public String getId()
	{
		return id;
	}

	public int getMasterNum()
	{
		return masterNum;
	}

	public String getName()
	{
		return name;
	}

	public int getQuadrant()
	{
		return quadrant;
	}

	public JsonElement getSubModel()
	{
		return subModel;
	}

	public int getTier()
	{
		return tier;
	}

	public boolean isSelect()
	{
		return select;
	}

	public void setCountNum(int countNum)
	{
		this.countNum = countNum;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setMasterNum(int masterNum)
	{
		this.masterNum = masterNum;
	}


	public void setName(String name)
	{
		this.name = name;
	}

	public void setQuadrant(int quadrant)
	{
		this.quadrant = quadrant;
	}


	public void setSelect(boolean select)
	{
		this.select = select;
	}

	public void setSubModel(JsonElement subModel)
	{
		this.subModel = subModel;
	}

	public void setTier(int tier)
	{
		this.tier = tier;
	}

	@Override
	public String toString()
	{
		// Null fields, subModel included, print
		// as "null".
		return "name:" + name + ",masterNum:" + masterNum + ",countNum:" + countNum + ",subModel:" + subModel;
	}

	/**
	 * Sets only name, so subModel stays null until setSubModel is called.
	 */
	public PAtlasData(String name)
	{
		this.name = name;
	}
}
