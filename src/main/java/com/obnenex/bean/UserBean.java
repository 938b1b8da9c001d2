/*
 * Carries one person's data between screens and the cache as String fields plus one boolean flag.
 * It implements Serializable so the signed-in user can be written to ACache and read back. Getters
 * return the stored field and setters overwrite it with no checks or conversion, so any field not
 * set stays null and selectflag starts false.
 */
package com.obnenex.bean;

import java.io.Serializable;

/**
 * A person: the user signed in (kept in ACache as "userBean"), or a person of a list (contacts,
 * chosen people, task takers). nname and nick_name are both nick names, and img, avatar and photo
 * pictures, as the lists giving them name them; d_other and p_other hold extra department and role
 * ids ("1,2,3"), with their names. selectflag marks a person chosen; num and read are counts of the
 * badge list.
 */
public class UserBean implements Serializable {

	/**
	 * Fixed at 1L, so objects cached before fields are added still deserialize, with the new
	 * fields left null. Changing this number makes ACache.getAsObject fail on old files and return
	 * null, which loses the cached user.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * uid and user_id are separate fields. Setting one never fills the other, so a reader must use
	 * the one its source filled.
	 */
	private String uid;
	private String user_id;
	private String name;
	/**
	 * The paired naming fields are independent: setNname leaves nick_name alone, and setImg leaves
	 * avatar and photo alone. Code reading a name or picture has to check the field its list
	 * fills, or fall back between them.
	 */
	private String nname;
	private String nick_name;
	private String sex;
	/**
	 * Kept as raw text; no date parsing or format check happens here, and the same holds for
	 * last_time.
	 */
	private String birthday;
	private String phone;
	private String tel;
	private String tel_work;
	private String email;
	private String bbs;
	private String img;
	private String avatar;
	private String photo;
	private String did;
	private String dname;
	private String dept;
	private String pid;
	private String pname;
	private String priv;
	private String post_priv;
	/**
	 * Kept as one comma-joined String rather than a list, so callers split and join it themselves.
	 * d_other_name is a separate field and is not kept in step with d_other automatically.
	 */
	private String d_other;
	private String d_other_name;
	private String p_other;
	private String p_other_name;
	private String sid;
	private String sname;
	private String last_time;
	/**
	 * num and read are text, not numbers. A caller doing arithmetic must parse them and deal with
	 * null or non-numeric values itself.
	 */
	private String num;
	private String read;
	/**
	 * A primitive that is serialized with the object, so a user read back from the cache keeps the
	 * chosen state it had when stored.
	 */
	private boolean selectflag;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNname() {
		return nname;
	}
	public void setNname(String nname) {
		this.nname = nname;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTel_work() {
		return tel_work;
	}
	public void setTel_work(String tel_work) {
		this.tel_work = tel_work;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getBbs() {
		return bbs;
	}
	public void setBbs(String bbs) {
		this.bbs = bbs;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getDname() {
		return dname;
	}
	public void setDname(String dname) {
		this.dname = dname;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public String getPriv() {
		return priv;
	}
	public void setPriv(String priv) {
		this.priv = priv;
	}
	public String getPost_priv() {
		return post_priv;
	}
	public void setPost_priv(String post_priv) {
		this.post_priv = post_priv;
	}
	public String getD_other() {
		return d_other;
	}
	public void setD_other(String d_other) {
		this.d_other = d_other;
	}
	public String getD_other_name() {
		return d_other_name;
	}
	public void setD_other_name(String d_other_name) {
		this.d_other_name = d_other_name;
	}
	public String getP_other() {
		return p_other;
	}
	public void setP_other(String p_other) {
		this.p_other = p_other;
	}
	public String getP_other_name() {
		return p_other_name;
	}
	public void setP_other_name(String p_other_name) {
		this.p_other_name = p_other_name;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getLast_time() {
		return last_time;
	}
	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public boolean getSelectflag() {
		return selectflag;
	}
	public void setSelectflag(boolean selectflag) {
		this.selectflag = selectflag;
	}
}
