/*
 * Adds a template id, template name and note type to a StdItem3 item, and fills every field from
 * one database cursor row. The cursor constructor reads each value by column name, turning integer
 * flags into booleans. It sets the category and note only when their columns are not null. copy()
 * builds on the base copy and adds the template name and note type.
 */
package com.briderio.trenotes

import android.database.Cursor

class TemplateItem3 : StdItem3 {
    /**
     * Stays at -1 unless the cursor constructor sets it.
     */
    var templateID: Long = -1
    var templateName =""
    var noteType=0

    constructor() : super()

    public override fun clone(): Any {
        return super.clone()
    }
    override fun copy(): TemplateItem3 {
        // The cast needs StdItem3.copy to return an object of this runtime type.
        val c = super.copy() as TemplateItem3
        c.templateName=templateName
        c.noteType=noteType
        return c
    }
    constructor(c: Cursor) : this(){
        templateID=c.getLong(c.getColumnIndex("TemplateID"))
        templateName=c.getString(c.getColumnIndex("TemplateName"))
        noteType=c.getInt(c.getColumnIndex("NoteType"))

        name=c.getString(c.getColumnIndex("Name"))
        iconID=c.getInt(c.getColumnIndex("Icon"))
        priority=c.getInt(c.getColumnIndex("Priority"))
        textColour=c.getInt(c.getColumnIndex("Colour"))
        // Flags are stored as integers; only 1 reads as true, so 0 or any other value is false.
        bold=c.getInt(c.getColumnIndex("Bold"))==1
        italic=c.getInt(c.getColumnIndex("Italic"))==1
        showIcon=c.getInt(c.getColumnIndex("ShowIcon"))==1
        statusType=c.getInt(c.getColumnIndex("StatusType"))
        autoStatus=c.getInt(c.getColumnIndex("AutoUpdate"))==1
        progress=c.getInt(c.getColumnIndex("Progress"))

        taskDate=DataAccess.getDateTimeEx(c,c.getColumnIndex("TaskDate"))
        taskDuration=c.getStringEx(c.getColumnIndex("TaskDuration"))
        durationType=c.getIntEx(c.getColumnIndex("DurationType"))

        var i=c.getColumnIndex("CategoryID")
        // When CategoryID is null, category keeps whatever value StdItem3 gave it.
        if (!c.isNull(i)) {
            category= ItemCategory(
                c.getLongEx(i),
                c.getString(c.getColumnIndex("CategoryName"))
            )
        }
        i=c.getColumnIndex("Note")
        // A null Note leaves itemNote at its default.
        if (!c.isNull(i)){
                itemNote=c.getString(i)
            }
    }

}
