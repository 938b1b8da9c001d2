package com.obnenex.bean;

/**
 * One row of the phone's address book on the invite screen: a contact (type 1) or a letter header
 * (type 0, typekey holding the letter). searchByType tells which field the search text matched,
 * and matchKeywords holds the matched text to highlight.
 */
public class ContactsBean {

	/** Which field of the contact the search matched. */
	public enum SearchByType {
		SearchByNull, SearchByName, SearchByPhoneNumber
	}

	private String name;
	private String phoneNumber;
	private String sortKey;
	private String typekey;
	private int type;
	private SearchByType searchByType;
	private StringBuilder matchKeywords = new StringBuilder();

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getTypekey() {
		return typekey;
	}
	public void setTypekey(String typekey) {
		this.typekey = typekey;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public SearchByType getSearchByType() {
		return searchByType;
	}
	public void setSearchByType(SearchByType searchByType) {
		this.searchByType = searchByType;
	}
	/**
	 * The builder itself, which the search empties and fills in place.
	 */
	public StringBuilder getMatchKeywords() {
		return matchKeywords;
	}
}
