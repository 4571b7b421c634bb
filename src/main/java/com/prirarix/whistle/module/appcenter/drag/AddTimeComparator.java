package com.prirarix.whistle.module.appcenter.drag;

import com.prirarix.whistle.common.entity.AppBean;

import java.util.Comparator;

/**
 * Orders AppBean items by add time, treating null as the smallest value.
 */
public final class AddTimeComparator implements Comparator {
	@Override
	public final int compare(final Object leftObject, final Object rightObject) {
		AppBean leftItem = (AppBean) leftObject;
		AppBean rightItem = (AppBean) rightObject;
		if (leftItem == rightItem) {
			return 0;
		} else if (leftItem != null && rightItem == null) {
			return 1;
		} else if (leftItem == null && rightItem != null) {
			return -1;
		}

		// Nulls sort before any item; otherwise the order is ascending add time, with the long
		// values compared directly.
		return leftItem.getAddTime() < rightItem.getAddTime() ? -1
				: (leftItem.getAddTime() > rightItem.getAddTime() ? 1 : 0);
	}
}
