package com.briderio.tnxops;

import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/*
 *   Purpose.:  To hold link information from a tree item.  May link to file, 
 *   address, phone #, email, another tree item, or an attachment file.
 *
 ********************************************************************************
 */
public class LinkItem implements Cloneable {
	//  link type values
	public static final int LINKNONE = 0;
	/**
	 * Type values double as indexes into xmlTypes, so the two must stay in step.
	 */
	public static final int LINKFILE = 1;
	public static final int LINKEMAIL = 2;
	public static final int LINKURL = 3;
	public static final int LINKPHONE = 4;
	public static final int LINKITEM = 5;
	/*
	 * this constant is the maximum length of the link name allowed to be
	 * written to disk
	 */
	public static final int MAXNAMELENGTH = 128;
	/**
	 * Declared out of order, but 6 still matches "Attachment" in xmlTypes.
	 */
	public static final int LINKATTACH = 6;
	
	public static final String ATTACHPREFIX = "attach:";

	//  XML tags
	private static final String[] xmlTypes = { "None", "File", "Email", "URL", 
		"Phone", "Item", "Attachment"};
	
	//  public methods and properties 
	public String name = null;
	public int linkType = LINKNONE;	

	//  private methods and properties
	private BasicItem itemLink = null;
	private String link = null;

	public String getLink() {
		return(link);
	}
	
	public void setLink(String value) {
		link = value;
		if (link == null) {
			linkType = LINKNONE;
		} else {
			boolean isUrl = link.contains("://");
			boolean isEmail = link.contains("mailto:");
			boolean isPhone = link.contains("ph:");
			boolean isAttach = link.contains(ATTACHPREFIX);
			// Order matters. Anything containing "://" is a URL even if it also contains "ph:",
			// "mailto:" or the attach prefix. A link starting with "!" names another tree item.
			if (!isUrl && isPhone)
				linkType = LINKPHONE;
			else if (isUrl)
				linkType = LINKURL;
			else if (isEmail)
				linkType = LINKEMAIL;
			else if (isAttach)
				linkType = LINKATTACH;
			else if (link.startsWith("!"))
				linkType = LINKITEM;
			else
				linkType = LINKFILE;
		}
	}
	
	public BasicItem getItemLink() {
		return itemLink;
	}	
	
	public void setItemLink(BasicItem item) {
		itemLink = item;
		// Item links refer to the object itself, so any string link is dropped.
		link = null;
		linkType = LINKITEM;		
	}

	//  public methods
	/*
	 * restore a link item from a binary reader
	 */
	public void restore(BinaryReaderLE in, int version) throws IOException {
		// Before version 600 only the link string was stored, and the name is derived from it. For
		// example, "ph:5551234" gets the name "5551234", and item links keep a null name.
		if(version < 600) {
			this.setLink(in.readString());
			switch(linkType) {
			case LINKITEM:
				break;
			case LINKPHONE:
				name = link.substring(3);
				break;
			default:
				name = link;
				break;
			}
		} else {
			name = in.readString();
			this.setLink(in.readString());
		}
	}

	/*
	 * store link to file based upon the current version saving style
	 */
	public void store(BinaryWriterLE out, int version) throws IOException {
		// Always writes the 600-and-later layout, name then link, whatever version is passed.
		out.writeString(name);
		out.writeString(link);
	}
	
	public void store(XmlSerializer serializer, int version) 
		throws IllegalArgumentException, IllegalStateException, IOException {
		
		serializer.startTag(null, "LINK");
		serializer.attribute(null, "Name", name);
		serializer.attribute(null, "Type", xmlTypes[linkType]);
		//  write out the value of the link based on the type
		if (linkType == LINKITEM) {
			// Item links are exported by the name of the target item.
			serializer.text(getItemLink().name);
		} else if (linkType == LINKPHONE) {
			// Drops the 3-character "ph:" prefix.
			serializer.text(link.substring(3));
		} else {
			serializer.text(link);
		}
		serializer.endTag(null, "LINK");
	}

	//  public overriden methods
	/*
	 * clone a link by using a shallow copy of the fields.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow: a clone shares the same itemLink object.
		return super.clone();
	}

}
