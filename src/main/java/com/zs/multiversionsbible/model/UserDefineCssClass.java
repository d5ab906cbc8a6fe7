package com.zs.multiversionsbible.model;

import java.util.ArrayList;

/**
 * A CSS class that the reader may change: its label, its selector and its properties.
 */
public class UserDefineCssClass {
	private String label;
	private String name;
	private ArrayList<UserDefineCssProperty> properties;

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public ArrayList<UserDefineCssProperty> getProperties() {
		return properties;
	}
}
