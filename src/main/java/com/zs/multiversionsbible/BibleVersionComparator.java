/*
 * Sorts versions by ascending sequence number, computed by subtraction: sequence 2 against 5 gives
 * -3, so 2 comes first.
 */
package com.zs.multiversionsbible;

import com.zs.multiversionsbible.model.BibleVersionItem;

import java.util.Comparator;

/**
 * Orders versions by their sequence number.
 */
public class BibleVersionComparator implements Comparator<BibleVersionItem> {
	@Override
	public int compare(BibleVersionItem lhs, BibleVersionItem rhs) {
		return lhs.getSequenceNo() - rhs.getSequenceNo();
	}
}
