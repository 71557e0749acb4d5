package com.weltemex.onecard_backstage.util;

import java.util.Comparator;

/**
 * Orders Long keys descending, largest first; null keys throw.
 */
class MapKeyComparator implements Comparator<Long> {
	public int compare(Long str1, Long str2) {
		return str2.compareTo(str1);
	}
}
