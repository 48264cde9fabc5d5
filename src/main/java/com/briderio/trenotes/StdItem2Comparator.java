/*
 * Orders two items by the field that sortType selects and reverses the result for descending
 * order. Each comparator is built from a SortType constant and an ascending flag.
 */
package com.briderio.trenotes;

import java.util.Calendar;
import java.util.Comparator;

public class StdItem2Comparator implements Comparator<StdItem2> {
    private int sortType;
    private boolean ascending;

    public StdItem2Comparator(int sortType, boolean ascending)
    {
        this.sortType = sortType;
        this.ascending = ascending;
    }

    @Override
    public int compare(StdItem2 o1, StdItem2 o2) {
        int diff = 0;
        switch (sortType) {
            case SortType.SORTNAME:
                diff = o1.compareTo(o2);
                break;
            case SortType.SORTCREATED:
                diff = o1.createdTime.compareTo(o2.createdTime);
                break;
            case SortType.SORTDUEDATE: {
                // Items with no task date compare as a fixed 1970 date, so in ascending order they
                // come before items with later dates.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(1970, 1, 1);
                Calendar cd1 = o1.taskDate == null ? c : o1.taskDate;
                Calendar cd2 = o2.taskDate == null ? c : o2.taskDate;
                diff = cd1.compareTo(cd2);
                break;
            }
            case SortType.SORTPRIORITY:
                if (o1.priority < o2.priority)
                    diff = -1;
                else if (o1.priority > o2.priority)
                    diff = 1;
                else
                    diff = 0;
                break;
            case SortType.SORTCATEGORY: {
                // A missing category counts as the empty name, which sorts first in ascending
                // order.
                String cat1 = o1.category != null ? o1.category.getName() : "";
                String cat2 = o2.category != null ? o2.category.getName() : "";
                diff = cat1.compareTo(cat2);
                break;
            }
            case SortType.SORTPROGRESS:
                if (o1.getProgress() < o2.getProgress())
                    diff = -1;
                else if (o1.getProgress() > o2.getProgress())
                    diff = 1;
                else
                    diff = 0;
                break;
            // Manual order and any unknown sort type give 0, so a stable sort such as
            // Collections.sort leaves the order unchanged.
            case SortType.SORTMANUAL:
                diff = 0;
                break;
        }
        return ascending ? diff : -diff;    //negate diff if in descending order
    }
}
