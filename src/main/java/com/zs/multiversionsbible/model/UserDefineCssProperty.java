package com.zs.multiversionsbible.model;

/**
 * One CSS property of a UserDefineCssClass, such as font-size with its value.
 */
public class UserDefineCssProperty {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
