/*
 * Adds a template name and a note type to StdItem, serialized ahead of the base fields through the
 * little-endian reader and writer, and copied when cloned.
 */
package com.briderio.tnxops;

import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.IOException;

public class TemplateItem extends StdItem implements Cloneable
{
	public String templateName=null;
	public int noteType=0;	
	
	/**
	 * Reads in exactly the order store writes: the string, then the short, then the base fields.
	 */
	public void restore(BinaryReaderLE istream,int version) throws IOException
	{
		templateName=istream.readString();
		noteType=istream.readShort();		
		super.restore(istream,version);
	}
	public void store(BinaryWriterLE ostream,int version) throws IOException
	{
		ostream.writeString(templateName);
		ostream.writeShort((short) noteType);
		super.store(ostream,version);
	}
	public Object clone() throws CloneNotSupportedException
	{
		TemplateItem item=(TemplateItem)super.clone();
		item.templateName=this.templateName;
		item.noteType=this.noteType;
		return item;
	}
}
