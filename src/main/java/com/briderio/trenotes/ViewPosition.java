/*
 * Holds a group and a child index; both start at -1 by default.
 */
package com.briderio.trenotes;

public class ViewPosition
{
	public int group = -1;
	public int child = -1;	

	public ViewPosition()
	{
	}

	public ViewPosition(int group, int child)
	{
		this.group = group;
		this.child = child;
	}
}
