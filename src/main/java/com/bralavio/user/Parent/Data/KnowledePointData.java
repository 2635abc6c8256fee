/*
 * Holds one knowledge point in two forms: details as a raw Gson JsonArray and mDetails as a list
 * of Details beans. Nothing shown copies one into the other, so setting one leaves the other as it
 * was. Its count accessors store and return strings unchanged, with no defaulting or parsing.
 */
package com.bralavio.user.Parent.Data;

import com.google.gson.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KnowledePointData implements Serializable {
	private String howId;

	private JsonArray details;

	private String howName;

	public JsonArray getDetails() {
		return details;
	}

	public String getHowId() {
		return howId;
	}

	public String getHowName() {
		return howName;
	}

	public void setDetails(JsonArray details) {
		this.details = details;
	}

	public void setHowId(String howId) {
		this.howId = howId;
	}

	public void setHowName(String howName) {
		this.howName = howName;
	}

	private List<Details> mDetails = new ArrayList<>();

	/**
	 * Swaps a null list, left by setmDetails(null), for a new empty one, so callers can add to the
	 * result without a null check.
	 */
	public List<Details> getmDetails() {
		if(mDetails == null)
			mDetails = new ArrayList<>();
		return mDetails;
	}

	public void setmDetails(List<Details> mDetails) {
		this.mDetails = mDetails;
	}

	/**
	 * Inner, non-static class: creating one needs an enclosing KnowledePointData, and serializing
	 * it also writes that enclosing object.
	 */
	public class Details implements Serializable{
		private String detailId;// 掌握详细情况id

		private String detailName;// 掌握详细情况名称

		private String detailCount;// 答案个数

		private String rightCount;// 答对个数

		private int selected;

		public String getDetailCount() {
			return detailCount;
		}

		public String getDetailId() {
			return detailId;
		}

		public String getDetailName() {
			return detailName;
		}

		public String getRightCount() {
			return rightCount;
		}

		public int getSelected() {
			return selected;
		}

		/**
		 * True only when selected is exactly 1; 0, 2 or any other value counts as not selected.
		 */
		public boolean isSelect() {
			return selected == 1;
		}

		public void setDetailCount(String detailCount) {
			this.detailCount = detailCount;
		}

		public void setDetailId(String detailId) {
			this.detailId = detailId;
		}

		public void setDetailName(String detailName) {
			this.detailName = detailName;
		}

		public void setRightCount(String rightCount) {
			this.rightCount = rightCount;
		}

		/**
		 * setSelect and setSelected write the same field, so a value set under either name is read
		 * back by getSelected and isSelect.
		 */
		public void setSelect(int selected) {
			this.selected = selected;
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}
	}
}
