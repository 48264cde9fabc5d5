/*
 * Orders tree items by a chosen field for list sorting. Every item passed in must be a StdItem, or
 * the cast throws. sortType picks the field: 0 uses the items' own compareTo, 1 priority, 2 first
 * category name, 3 progress, 4 due date and 5 creation time. Any other value treats all items as
 * equal. When ascending is false, the result is negated.
 */
package com.briderio.tnxops;

import java.util.Calendar;
import java.util.Comparator;

/*
 *   Purpose.:  specialist comparator for the standard tree item which 
 *   allows for different sort styles for the item.
 *
 ********************************************************************************
 */
public class StdItemComparator implements Comparator<BasicItem> {
	private int sortType;
	private boolean ascending;

	public StdItemComparator(int sort, boolean ascending) {
		sortType = sort;
		this.ascending = ascending;
	}

	@Override
	public int compare(BasicItem object1, BasicItem object2) {
		StdItem item1 = (StdItem) object1;
		StdItem item2 = (StdItem) object2;
		int value;

		switch(sortType) {
		case 0: // default
			value = item1.compareTo(item2);
			break;
		case 2: // category
			String class1, class2;
			// An item with no categories sorts as an empty name, so it comes ahead of any named
			// category in ascending order.
			if(item1.categories.size() > 0)
				class1 = item1.categories.get(0).name;
			else
				class1 = "";
			if(item2.categories.size() > 0)
				class2 = item2.categories.get(0).name;
			else
				class2 = "";
			value = (class1.compareTo(class2));
			break;
		case 4: // due date
			Calendar timeA, timeB;
			// A missing due date is replaced by 1 February 1970, so undated items come before any
			// later dated item in ascending order.
			timeA = Calendar.getInstance();
			timeA.clear();
			timeA.set(1970, Calendar.FEBRUARY, 1);
			if(item1.dueDate == null) {
			} else {
				timeA = item1.dueDate;
			}
			timeB = Calendar.getInstance();
			timeB.clear();
			timeB.set(1970, Calendar.FEBRUARY, 1);
			if(item2.dueDate == null) {
			} else {
				timeB = item2.dueDate;
			}
			value = timeA.compareTo(timeB);
			break;
		case 1: // priority
			if(item1.priority < item2.priority)
				value = -1;
			else if(item1.priority > item2.priority)
				value = 1;
			else
				value = 0;
			break;
		case 3: // progress
			if(item1.getProgress() < item2.getProgress())
				value = -1;
			else if(item1.getProgress() > item2.getProgress())
				value = 1;
			else
				value = 0;
			break;
		case 5: // created date
			value = item1.createdTime.compareTo(item2.createdTime);
			break;
		default:
			value = 0;
			break;
		}
		if(!ascending)
			value = -value;

		return value;
	}
}
