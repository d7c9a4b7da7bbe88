/*
 * One page of results: the total record count plus this page's rows.
 */
package com.fenvemex.skybo.data;

import java.util.List;

public class PageData<T> {

	public int total;// 记录总条数
	public List<T> rows;// 数据集

}
