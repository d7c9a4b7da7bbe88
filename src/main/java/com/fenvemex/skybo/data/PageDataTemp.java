/*
 * Like PageData, except that the list field is called row instead of rows.
 */
package com.fenvemex.skybo.data;

import java.util.List;

public class PageDataTemp<T> {

	public int total;// 记录总条数
	public List<T> row;// 数据集

}
