/*
 * Pairs one MainTableBean with a list of ClientManageDetailBean entries; serializing it also
 * serializes both, so they must be serializable at that time.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class GappTableBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private MainTableBean main;
	private List<ClientManageDetailBean> detail;
	
	public MainTableBean getMain() {
		return main;
	}
	public void setMain(MainTableBean main) {
		this.main = main;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ClientManageDetailBean> getDetail() {
		return detail;
	}
	public void setDetail(List<ClientManageDetailBean> detail) {
		this.detail = detail;
	}
	
	
}
