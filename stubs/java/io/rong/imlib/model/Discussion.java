/*
 * Stand-in for RongCloud IM's Discussion model: a discussion group (id, name, creator, member ids)
 * as the in-memory kit keeps it.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {

	private String id;
	private String name;
	private String creatorId;
	private List<String> memberIdList;

	public Discussion(String id, String name, String creatorId, List<String> memberIdList) {
		this.id = id;
		this.name = name;
		this.creatorId = creatorId;
		this.memberIdList = new ArrayList<String>(memberIdList);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public List<String> getMemberIdList() {
		return memberIdList;
	}
}
