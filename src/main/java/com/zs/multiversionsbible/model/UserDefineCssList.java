/*
 * Holds a list of UserDefineCssClass entries behind a getter and setter; it stays null until set.
 */
package com.zs.multiversionsbible.model;

import java.util.ArrayList;

public class UserDefineCssList {
	private ArrayList<UserDefineCssClass> cssClasses;


	public ArrayList<UserDefineCssClass> getCssClasses() {
		return cssClasses;
	}


	public void setCssClasses(ArrayList<UserDefineCssClass> cssClasses) {
		this.cssClasses = cssClasses;
	}

}
