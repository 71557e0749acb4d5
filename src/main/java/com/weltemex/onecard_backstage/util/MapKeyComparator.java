/*
 * Sorts Long keys largest first by reversing natural order, so 5 comes before 3.
 */
package com.weltemex.onecard_backstage.util;

import java.util.Comparator;

class MapKeyComparator implements Comparator<Long> {
	public int compare(Long key1, Long key2) {
		return key2.compareTo(key1);
	}
}
