/*
 * Holds a Bible's structure as a public, directly mutable list of books.
 */
package com.zs.multiversionsbible.model;

import java.util.ArrayList;

public class BibleStruc {
	public ArrayList<BookStruc> books;
}
