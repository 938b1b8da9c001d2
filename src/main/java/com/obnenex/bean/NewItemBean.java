/*
 * Describes one input field with its identifier and name, the current, saved and shown values,
 * type, style, font and color. It also holds the must, key, hidden, read-only, list and write
 * flags, a default value, input tips, data source settings and formula data. Every flag is a
 * String, so its meaning depends on the exact values the producer writes. The formula list of
 * FormulaBean sits beside the FORMULA_STYLE and FORMULA_TEXT strings, and select marks whether the
 * field is currently chosen. All accessors copy values in and out unchanged.
 */
package com.obnenex.bean;

import java.io.Serializable;
import java.util.List;

public class NewItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String COL_ID;// 字段主键
	private String COL_NAME;// 字段名称
	/**
	 * Kept apart from SAVE_VALUE and SHOW_VALUE; setting one of the three leaves the other two
	 * unchanged.
	 */
	private String COL_VALUE;// 字段值
	private String SAVE_VALUE;// 保存值
	private String SHOW_VALUE;// 显示
	private String COL_TYPE;// 数据类型（字段类型）
	private String COL_KTYPE;
	private String COL_STYLE;// 字段样式
	private String COL_STR;
	private String COL_DTYPE;// 输入方式
	private String COL_FONT;// 字体
	private String COL_COLOR;// 颜色
	/**
	 * Held as text rather than boolean, so checks must compare against the exact string the
	 * producer uses.
	 */
	private String IS_MUST;// 是否必填
	private String IS_KEY;// 是否主键
	private String IS_HIDDEN;// 是否隐藏
	private String IS_READONLY;// 是否只读
	private String IS_LIST;
	private String DEFAULT_VAL;// 默认值
	private String INPUT_TIPS;// 输入提示
	/**
	 * Serializing succeeds only if this list and each FormulaBean element are serializable as
	 * well.
	 */
	private List<FormulaBean> formula;

	/**
	 * Primitive, so it can never be null, unlike the String flags above.
	 */
	private boolean select;// 元素是否是选中的，默认是false

	/**
	 * Does nothing beyond what the implicit no-argument constructor would do, so the class can
	 * still be built with no arguments.
	 */
	public NewItemBean() {
		super();
	}

	public String getCOL_ID() {
		return COL_ID;
	}

	/**
	 * The parameter differs from the field only in letter case, so the plain assignment writes the
	 * field without needing this; the same holds for every upper-case setter below.
	 */
	public void setCOL_ID(String cOL_ID) {
		COL_ID = cOL_ID;
	}

	public String getCOL_NAME() {
		return COL_NAME;
	}

	public void setCOL_NAME(String cOL_NAME) {
		COL_NAME = cOL_NAME;
	}

	public String getCOL_VALUE() {
		return COL_VALUE;
	}

	public void setCOL_VALUE(String cOL_VALUE) {
		COL_VALUE = cOL_VALUE;
	}

	public String getSAVE_VALUE() {
		return SAVE_VALUE;
	}

	public void setSAVE_VALUE(String sAVE_VALUE) {
		SAVE_VALUE = sAVE_VALUE;
	}

	public String getSHOW_VALUE() {
		return SHOW_VALUE;
	}

	public void setSHOW_VALUE(String sHOW_VALUE) {
		SHOW_VALUE = sHOW_VALUE;
	}

	public String getCOL_TYPE() {
		return COL_TYPE;
	}

	public void setCOL_TYPE(String cOL_TYPE) {
		COL_TYPE = cOL_TYPE;
	}

	public String getCOL_KTYPE() {
		return COL_KTYPE;
	}

	public void setCOL_KTYPE(String cOL_KTYPE) {
		COL_KTYPE = cOL_KTYPE;
	}

	public String getCOL_STYLE() {
		return COL_STYLE;
	}

	public void setCOL_STYLE(String cOL_STYLE) {
		COL_STYLE = cOL_STYLE;
	}

	public String getCOL_STR() {
		return COL_STR;
	}

	public void setCOL_STR(String cOL_STR) {
		COL_STR = cOL_STR;
	}

	public String getCOL_DTYPE() {
		return COL_DTYPE;
	}

	public void setCOL_DTYPE(String cOL_DTYPE) {
		COL_DTYPE = cOL_DTYPE;
	}

	public String getCOL_FONT() {
		return COL_FONT;
	}

	public void setCOL_FONT(String cOL_FONT) {
		COL_FONT = cOL_FONT;
	}

	public String getCOL_COLOR() {
		return COL_COLOR;
	}

	public void setCOL_COLOR(String cOL_COLOR) {
		COL_COLOR = cOL_COLOR;
	}

	public String getIS_MUST() {
		return IS_MUST;
	}

	public void setIS_MUST(String iS_MUST) {
		IS_MUST = iS_MUST;
	}

	public String getIS_KEY() {
		return IS_KEY;
	}

	public void setIS_KEY(String iS_KEY) {
		IS_KEY = iS_KEY;
	}

	public String getIS_HIDDEN() {
		return IS_HIDDEN;
	}

	public void setIS_HIDDEN(String iS_HIDDEN) {
		IS_HIDDEN = iS_HIDDEN;
	}

	public String getIS_READONLY() {
		return IS_READONLY;
	}

	public void setIS_READONLY(String iS_READONLY) {
		IS_READONLY = iS_READONLY;
	}

	public String getIS_LIST() {
		return IS_LIST;
	}

	public void setIS_LIST(String iS_LIST) {
		IS_LIST = iS_LIST;
	}

	public String getDEFAULT_VAL() {
		return DEFAULT_VAL;
	}

	public void setDEFAULT_VAL(String dEFAULT_VAL) {
		DEFAULT_VAL = dEFAULT_VAL;
	}

	public String getINPUT_TIPS() {
		return INPUT_TIPS;
	}

	public void setINPUT_TIPS(String iNPUT_TIPS) {
		INPUT_TIPS = iNPUT_TIPS;
	}

	public String getDATA_FROM() {
		return DATA_FROM;
	}

	public void setDATA_FROM(String dATA_FROM) {
		DATA_FROM = dATA_FROM;
	}

	public String getFORMULA_STYLE() {
		return FORMULA_STYLE;
	}

	public void setFORMULA_STYLE(String fORMULA_STYLE) {
		FORMULA_STYLE = fORMULA_STYLE;
	}

	public String getCOL_FROM() {
		return COL_FROM;
	}

	public void setCOL_FROM(String cOL_FROM) {
		COL_FROM = cOL_FROM;
	}

	public String getFORMULA_TEXT() {
		return FORMULA_TEXT;
	}

	public void setFORMULA_TEXT(String fORMULA_TEXT) {
		FORMULA_TEXT = fORMULA_TEXT;
	}

	public String getIS_WRITE() {
		return IS_WRITE;
	}

	public void setIS_WRITE(String iS_WRITE) {
		IS_WRITE = iS_WRITE;
	}

	/**
	 * Declared after the accessors that use them; in Java a field's position in the class does not
	 * affect access.
	 */
	private String DATA_FROM;// 数据来源
	private String FORMULA_STYLE;// 公式样式
	/**
	 * Separate from DATA_FROM although both carry the same note; each has its own accessor pair
	 * and neither setter touches the other.
	 */
	private String COL_FROM;// 数据来源
	private String FORMULA_TEXT;// 公式文本
	private String IS_WRITE;// 是否可修改

	public List<FormulaBean> getFormula() {
		return formula;
	}

	public void setFormula(List<FormulaBean> formula) {
		this.formula = formula;
	}

	/**
	 * Named getSelect rather than isSelect, and returns the primitive flag directly.
	 */
	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Lists every instance field, including the formula list through its own toString and the
	 * select flag; null values print as "null".
	 */
	@Override
	public String toString() {
		return "NewItemBean [COL_ID=" + COL_ID + ", COL_NAME=" + COL_NAME
				+ ", COL_VALUE=" + COL_VALUE + ", SAVE_VALUE=" + SAVE_VALUE
				+ ", SHOW_VALUE=" + SHOW_VALUE + ", COL_TYPE=" + COL_TYPE
				+ ", COL_KTYPE=" + COL_KTYPE + ", COL_STYLE=" + COL_STYLE
				+ ", COL_STR=" + COL_STR + ", COL_DTYPE=" + COL_DTYPE
				+ ", COL_FONT=" + COL_FONT + ", COL_COLOR=" + COL_COLOR
				+ ", IS_MUST=" + IS_MUST + ", IS_KEY=" + IS_KEY
				+ ", IS_HIDDEN=" + IS_HIDDEN + ", IS_READONLY=" + IS_READONLY
				+ ", IS_LIST=" + IS_LIST + ", DEFAULT_VAL=" + DEFAULT_VAL
				+ ", INPUT_TIPS=" + INPUT_TIPS + ", DATA_FROM=" + DATA_FROM
				+ ", FORMULA_STYLE=" + FORMULA_STYLE + ", COL_FROM="
				+ COL_FROM + ", FORMULA_TEXT=" + FORMULA_TEXT + ", IS_WRITE="
				+ IS_WRITE + ", formula=" + formula + ", select=" + select
				+ "]";
	}

}
