/*
 * Identifies a verse by book, chapter and verse numbers, and converts to and from a zero-padded
 * text id such as 01_002_003.
 */
package com.zs.multiversionsbible.model;

public class VerseId {
	private int bookNo;
	private int chapterNo;
	public int verseNo;
	public String getVerseId(){
		String result = String.format("%02d", bookNo) + "_" + String.format("%03d", chapterNo)
				+ "_" + String.format("%03d", this.verseNo);
		return result;
	}
	
	/**
	 * Expects two book digits, a separator and three chapter digits; "05_010_007" gives book 5,
	 * chapter 10, verse 7.
	 */
	public void setVerseId(String verseId)
	{
		this.bookNo = Integer.parseInt(verseId.substring(0,2));
		this.chapterNo = Integer.parseInt( verseId.substring(3, 6));
		this.verseNo = getVerseNoById(verseId);
	}
	public int getBookNo() {
		return bookNo;
	}
	public void setBookNo(int bookNo) {
		this.bookNo = bookNo;
	}
	public int getChapterNo() {
		return chapterNo;
	}
	public void setChapterNo(int chapterNo) {
		this.chapterNo = chapterNo;
	}
	public int getVerseNo() {
		return verseNo;
	}
	public void setVerseNo(int verseNo) {
		this.verseNo = verseNo;
	}
	
	public String  getChapterId() {
		String result = String.format("%02d", bookNo) + "_" + String.format("%03d", chapterNo) ;
		return result;
	}
	
	public void setVerseNo(String verseId) {
		this.verseNo = getVerseNoById(verseId) ;
	}
	public void setNewValue(VerseId newVerseId)
	{
		this.bookNo = newVerseId.bookNo;
		this.chapterNo = newVerseId.chapterNo;
		this.verseNo = newVerseId.verseNo;
	}
	public boolean isSameVerseId(VerseId newVerseId)
	{
		// A verse number of 0 on this object matches any verse of the same chapter, so verse 0
		// matches verse 15 but not the reverse.
		return (this.bookNo == newVerseId.bookNo) && (this.chapterNo == newVerseId.chapterNo) && ((this.verseNo == newVerseId.verseNo) || (this.verseNo==0));
	}
	
	/**
	 * Reads at most three digits from index 7; a six-character chapter id such as 05_010 gives 0.
	 */
	public static int getVerseNoById(String verseId) {
		int result = 0;
		if (verseId.length()>6){
			result = Integer.parseInt(verseId.substring(7, Math.min(10,verseId.length())));
		}
		return result;
	}
}
