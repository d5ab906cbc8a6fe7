/*
 * Plain data for one book: number, name, keyed display names, chapter count.
 */
package com.zs.multiversionsbible.model;

import java.util.Hashtable;

public class BookStruc
{
	 public int BookNo;
	 public String BookName;
	 public Hashtable<String, String> BookDisplayNames;
	 public int ChaptersCount;
}
