package com.galvovex.liaoshen.bean;

/**
 * A column (channel) of the site.
 */
public class Column {
	/**
	 * 0 until set; SplashActivity treats a thisColumnID of 0 as no column chosen.
	 */
	private int columnID;
	private String columnName = "";
	/** "video" or "maintain": the column's list uses those rows of NewsAdapter */
	private String columnStyle;

	public int getColumnID() {
		return columnID;
	}

	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * Null until set, unlike columnName, which starts as "".
	 */
	public String getColumnStyle() {
		return columnStyle;
	}

	public void setColumnStyle(String columnStyle) {
		this.columnStyle = columnStyle;
	}

	@Override
	public String toString() {
		return "Column[" + columnID + "," + columnName + "]";
	}
}
