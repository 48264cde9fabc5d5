/*
 * Holds one note template as a `StdItem2` plus template id, template name and note type. It is
 * either built empty or read from a database cursor row by column name.
 */
package com.briderio.trenotes;

import android.database.Cursor;

public class TemplateItem2 extends StdItem2
{
	public TemplateItem2()
	{
		// New templates start with id -1 and note type 0. The creating screen then sets the note
		// type and name.
		templateID = -1;
		noteType = 0;
	}
	
	public TemplateItem2(Cursor cur)
	{
		templateID = cur.getLong(cur.getColumnIndex("TemplateID"));
		templateName = cur.getString(cur.getColumnIndex("TemplateName"));

		noteType = cur.getInt(cur.getColumnIndex("NoteType"));
		
		setName(cur.getString(cur.getColumnIndex("Name")));

		iconID = cur.getInt(cur.getColumnIndex("Icon"));
		
		priority = cur.getInt(cur.getColumnIndex("Priority"));

		textColour = cur.getInt(cur.getColumnIndex("Colour"));
		
		// Flags are stored as integers. Only 1 reads as true; any other value is false.
		bold = cur.getInt(cur.getColumnIndex("Bold")) == 1;
		italic = cur.getInt(cur.getColumnIndex("Italic")) == 1;
		showIcon = cur.getInt(cur.getColumnIndex("ShowIcon")) == 1;
		autoStatus = cur.getInt(cur.getColumnIndex("AutoUpdate")) == 1;
		progress = cur.getInt(cur.getColumnIndex("Progress"));

		taskDate = DataAccess.Companion.getDateTimeEx(cur, cur.getColumnIndex("TaskDate"));
		taskDuration = CursorExtensionsKt.getStringEx(cur, cur.getColumnIndex("TaskDuration"));
		durationType = CursorExtensionsKt.getIntEx(cur, cur.getColumnIndex("DurationType"));

		int index = cur.getColumnIndex("CategoryID");
		// The category is set only when `CategoryID` is not null. Otherwise it keeps whatever
		// `StdItem2` gives it.
		if (!cur.isNull(index))
			category = new ItemCategory(
					CursorExtensionsKt.getLongEx(cur, index), 
					cur.getString(cur.getColumnIndex("CategoryName")));

		index = cur.getColumnIndex("Note");
		// A null `Note` column leaves `itemNote` as `StdItem2` left it.
		if (!cur.isNull(index))
			itemNote = cur.getString(index);
	}
	
	public long templateID;
	public String templateName;
	
	public int noteType;
}
