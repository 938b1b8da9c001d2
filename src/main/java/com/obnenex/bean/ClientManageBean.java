/*
 * Groups a ClientManageInfoBean, a list of ClientManageDataBean rows and a GNAME string into one
 * Serializable object; toString nests the info bean's and the list's own toString output.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class ClientManageBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private ClientManageInfoBean priv_info;
	private List<ClientManageDataBean> data;
	//属于什么用户组
	private String GNAME;
	
	public ClientManageInfoBean getPriv_info() {
		return priv_info;
	}
	public void setPriv_info(ClientManageInfoBean priv_info) {
		this.priv_info = priv_info;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this bean.
	 */
	public List<ClientManageDataBean> getData() {
		return data;
	}
	public void setData(List<ClientManageDataBean> data) {
		this.data = data;
	}
	
	public String getGNAME() {
		return GNAME;
	}
	public void setGNAME(String gNAME) {
		GNAME = gNAME;
	}
	@Override
	public String toString() {
		return "ClientManageBean [priv_info=" + priv_info + ", data=" + data
				+ ", GNAME=" + GNAME + "]";
	}
	
}
