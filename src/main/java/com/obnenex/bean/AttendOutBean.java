/*
 * A serializable record of one outside attendance entry. It holds its time, remark and address as
 * strings and a list of PicBean pictures, with plain accessors.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class AttendOutBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String atime_out;
	private String remark_out;
	private String address_out;
	private List<PicBean> pic;
	@Override
	public String toString() {
		// Joins all four fields as name=value pairs. Unset fields print as null, and the picture
		// list prints through its own toString.
		return "AttendOutBean [atime_out=" + atime_out + ", remark_out="
				+ remark_out + ", address_out=" + address_out + ", pic=" + pic
				+ "]";
	}
	public String getAtime_out() {
		return atime_out;
	}
	public void setAtime_out(String atime_out) {
		this.atime_out = atime_out;
	}
	public String getRemark_out() {
		return remark_out;
	}
	public void setRemark_out(String remark_out) {
		this.remark_out = remark_out;
	}
	public String getAddress_out() {
		return address_out;
	}
	public void setAddress_out(String address_out) {
		this.address_out = address_out;
	}
	public List<PicBean> getPic() {
		return pic;
	}
	public void setPic(List<PicBean> pic) {
		this.pic = pic;
	}
}
