package com.talnetec.zytec.model;

/**
 * An organization the user belongs to. Two organizations are equal when their ids are.
 */
public class Organization extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared; name plays no part, and hashCode returns the id to match.
		return o instanceof Organization && ((Organization) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
