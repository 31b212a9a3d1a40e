/*
 * Holds one page of rows as an untyped list, which starts empty and is null only if setList is
 * given null. The total count is kept separately and does not follow the list's size.
 */
package com.android.changshu.client.model;

import java.util.ArrayList;

/**
 * One page of a list answer: the rows loaded so far and the total number of records on the server.
 */
@SuppressWarnings("rawtypes")
public class PageData {
	private ArrayList list = new ArrayList();
	private int recordCount;

	public ArrayList getList() {
		return list;
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
}
