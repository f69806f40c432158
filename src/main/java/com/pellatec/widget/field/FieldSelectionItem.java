package com.pellatec.widget.field;

import java.io.Serializable;

/**
 * One choice of a selection field: the id is the stored value, the name is the shown text.
 */
public class FieldSelectionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String name;

	@Override
	public String toString() {
		return name;
	}
}
