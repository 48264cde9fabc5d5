package com.briderio.trenotes;

/**
 * Sort codes read by StdItem2Comparator. StdItem2 loads its childrenSort from the ChildrenSort
 * column.
 */
public final class SortType {
    public static final int SORTNAME = 0;		//sort by name
    public static final int SORTPRIORITY = 1;	//sort by priority
    public static final int SORTCATEGORY = 2;	//sort by category
	public static final int SORTPROGRESS = 3;	//sort by progress
	public static final int SORTDUEDATE = 4;        //sort by due date
    public static final int SORTCREATED = 5;    //sort by created time
    /**
     * Manual order makes every pair compare equal.
     */
    public static final int SORTMANUAL = 15;    //sort by manual order
}
