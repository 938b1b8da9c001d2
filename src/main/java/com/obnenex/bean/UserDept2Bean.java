package com.obnenex.bean;

/**
 * One node of the department trees. TreeListViewAdapter reads its fields in this order: id, the
 * parent's id (0 at the top), then the node's data, a DeptBean.
 */
public class UserDept2Bean {

	private int id;
	private int pId;
	private DeptBean bean;

	public UserDept2Bean(int id, int pId, DeptBean bean) {
		this.id = id;
		this.pId = pId;
		this.bean = bean;
	}
}
