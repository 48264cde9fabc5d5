package com.briderio.tnxops;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.briderio.trenotes.StdColours;
import com.briderio.trenotes.XmlImport;
import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 *   Purpose.:  standard tree item labels
 *
 ********************************************************************************
 */
public class StdItem extends BasicItem implements Cloneable {
	/*
	 * bit positions for the flags field which generalize the view specific
	 * attributes for the item
	 */
	private static final int FLAGSHOWICON = 1;
	/**
	 * Bit values must match the stored flags int. 8 is not used by these flags.
	 */
	private static final int FLAGAUTOSTATUS = 2;
	private static final int FLAGITALIC = 4;
	private static final int FLAGBOLD = 16;
	
	public static final int NUMPRIORITY = 20;
	public static final int NUMTIMETYPES = 5; // number of different time types
												// to display

	//  minimum date used as non attablized date value
	public static final Calendar MINDATE = new GregorianCalendar(1, 1, 1, 0, 0, 0);

	//  public items
	public int notifyID = 0;
	public String itemNote = null;	
	public ArrayList<LinkItem> links = null;
	public ArrayList<CategoryItem> categories = null;
	public String taskTime = null;
	public int timeType = -1;
	public int textColour = Color.BLACK;
	public int statusType = 1;
	public Calendar createdTime = null;
	public Calendar dueDate = null;
	public int priority = 10;
	public Calendar completionDate = null;
	public boolean autoStatus = false;
	public boolean italic = false;
	public boolean bold = false;
	public boolean showIcon = true;
	
	//  private items
	private int progress = 0; // data between 0 and 100
	private Calendar reminderTime = MINDATE;

	public boolean isReminderSet() {
		// A seconds value of 1 marks the reminder as enabled; 0 marks it as disabled.
		return (reminderTime.get(Calendar.SECOND) == 1);
	}
	
	public Calendar getReminderTime() {
		Calendar results;
		
		// Falls back to the due date when no reminder was stored. The stored Calendar itself is
		// returned, not a copy.
		if (reminderTime != MINDATE) {
			results = reminderTime;
		} else if (dueDate != null) {
			results = dueDate;
		} else {
			results = MINDATE;
		}
		return(results);
	}

	public void removeReminder() {
		// Keeps the reminder date but clears the enabled marker.
		reminderTime.set(Calendar.SECOND, 0);
	}
	
	public void setReminderDate(int year, int month, int date) {
		Calendar currentTime = getReminderTime();
		// With neither a reminder nor a due date, the hour and minute come from the current time.
		if (currentTime == MINDATE) {
			currentTime = Calendar.getInstance();
		}
		// Seconds of 1 enables the reminder.
		reminderTime = new GregorianCalendar(year, month, date, currentTime.get(Calendar.HOUR_OF_DAY), 
				currentTime.get(Calendar.MINUTE), 1);
	}
	
	public void setReminderTime(int hour, int minute) {
		Calendar currentTime = getReminderTime(); 
		if (currentTime == MINDATE) {
			currentTime = Calendar.getInstance();
		}
		reminderTime = new GregorianCalendar(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), 
				currentTime.get(Calendar.DAY_OF_MONTH), hour, minute, 1);
	}
	
	public void setReminder(Calendar reminder) {
		//  if the item is null then clear the reminder otherwise set it to the value sent from the caller
		if (reminder == null) {
			reminderTime = MINDATE;
			return;
		}
		// Keeps the caller's Calendar and changes its seconds field.
		reminderTime = reminder;
		//  need to set the seconds to 1 because within the android app that seconds position is used to
		//  determine if the reminder is enabled for the date or not.
		reminderTime.set(Calendar.SECOND, 1);
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		progress = value;
		// Progress changes propagate upward, so auto-status parents recompute.
		this.updateStatus();
	}

	public boolean isNoteEmpty() {
		return (itemNote == null);
	}

	// BasicItem prototyped functions//////////////////////////////////////////
	@Override
	public void updateStatus() {
		int totalProgress = 0;

		int childrenCnt = children.size();
		// Averages child progress with integer division. For example, 100, 100 and 99 give 299/3 =
		// 99, so the parent is not complete. Every child is cast to StdItem.
		if(this.autoStatus && childrenCnt > 0) {
			for(BasicItem child : this.children) {
				totalProgress += ((StdItem) child).getProgress();
			}
			this.progress = totalProgress / childrenCnt;
		}

		// Recurses to the root, so one change updates every ancestor.
		if(this.parent != null)
			parent.updateStatus();
	}

	// public methods//////////////////////////////////////////////////////////
	/*
	 * initialize the item with sensible defaults for an item of the TRE file
	 * format
	 */
	public StdItem() {
		// 826 is the default icon index, the same fallback parseXml uses.
		super(826, "");
		createdTime = Calendar.getInstance();
		categories = new ArrayList<CategoryItem>();
		links = new ArrayList<LinkItem>();
	}

	/*
	 * constructor for a standard item
	 * 
	 * @param icon - index into icons to display next to the item
	 * 
	 * @param fileName - label to display next to the icon
	 */
	public StdItem(int icon, String fileName) {
		super(826, "");
		
		iconID = icon;
		setName(fileName);
		createdTime = Calendar.getInstance();
		categories = new ArrayList<CategoryItem>();
		links = new ArrayList<LinkItem>();
	}

	// public overriden clone methods//////////////////////////////////////////
	/*
	 * clone the standard tree item object using shallow copy
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		StdItem item = (StdItem) super.clone();

		// change the key parameter so it shows up uniquely
		item.key = KeyGen.nextInt();
		item.reminderTime = (reminderTime == MINDATE) ? MINDATE : (Calendar) reminderTime.clone();
		// The copy starts with no children.
		item.children = new ArrayList<BasicItem>();

		// don't do any shallow copying...clone the categories, and links as well
		item.categories = new ArrayList<CategoryItem>();
		// Categories and links are cloned one by one so edits to the copy don't reach the
		// original.
		for(CategoryItem category : this.categories) {
			item.categories.add((CategoryItem) category.clone());
		}

		item.links = new ArrayList<LinkItem>();
		for(LinkItem link : this.links) {
			item.links.add((LinkItem) link.clone());
		}

		return (item);
	}

	// protected methods///////////////////////////////////////////////////////
	@Override
	public void restore(BinaryReaderLE el, int i) throws IOException {
		super.restore(el, i);
		this.restoreStdItemData(el, i);

	}

	@SuppressWarnings("deprecation")
	private void restoreStdItemData(BinaryReaderLE el, int i)
			throws IOException {
		int j;

		// initialize the arrays
		categories = new ArrayList<CategoryItem>();
		links = new ArrayList<LinkItem>();

		// read in the remainder of the data
		taskTime = el.readString();

		// The reads and their version gates must mirror store; one extra or missing read shifts
		// every field after it.
		if(i >= 552) {
			timeType = el.readShort();
			// An out-of-range time type becomes 0.
			if(timeType < 0 || timeType >= NUMTIMETYPES)
				timeType = 0;
		}

		// Up to 600 the colour is stored as a short index into StdColours, with -1 meaning index
		// 0. Later versions store the colour value itself.
		if(i <= 600) {
			j = el.readShort();
			if(j == -1)
				j = 0;
			textColour = StdColours.INSTANCE.getColourValues()[j];
		} else {
			textColour = el.readInt();
		}

		createdTime = el.readSystemTime();

		progress = el.readShort();
		// Progress outside 0..100 resets to 0.
		if(progress < 0 || progress > 100)
			progress = 0;

		// status type: 0 = none, 1 = check box, 2 = progress bar
		statusType = el.readShort();
		// An unknown status type falls back to a check box.
		if(statusType < 0 || statusType > 2)
			statusType = 1;

		j = el.readInt();
		showIcon = ((j & FLAGSHOWICON) == FLAGSHOWICON);
		autoStatus = ((j & FLAGAUTOSTATUS) == FLAGAUTOSTATUS);
		italic = ((j & FLAGITALIC) == FLAGITALIC);
		bold = ((j & FLAGBOLD) == FLAGBOLD);

		// read in the category
		if(i <= 610) {
			String cat = el.readString();
			if(cat == null) {
			} else {
				CategoryItem category = new CategoryItem(cat);
				categories.add(category);
			}
		} else {
			j = el.readInt();
			for(int k = 0; k < j; k++) {
				CategoryItem cat = new CategoryItem();
				cat.restore(el, i);
				categories.add(cat);
			}
		}

		priority = el.readShort();
		// An out-of-range priority becomes the midpoint, 10.
		if(priority < 1 || priority > NUMPRIORITY)
			priority = NUMPRIORITY / 2;

		dueDate = el.readSystemTime();

		if(i >= 551) {
			reminderTime = el.readSystemTime();
			// A null reminder maps back to the MINDATE sentinel.
			if(reminderTime == null) {
				reminderTime = MINDATE;
			}
		}

		if(i > 600) {
			completionDate = el.readSystemTime();
		}

		int nl = el.readInt();
		if(nl == 0) {
			itemNote = null;
		} else {
			// The stored length is in bytes of 2-byte characters, so 10 means 5 characters.
			nl /= 2; // make the length the same as number of characters
			StringBuilder sb = new StringBuilder();
			for(int k = 0; k < nl; k++) {
				char c = el.readChar();
				sb.append(c);
			}
			itemNote = sb.toString();
			// replace the windows style cr/lf combination with the java/linux
			// linefeed
			String lineSep = System.getProperty("line.separator");
			// "\r\r\n" must be replaced first, or the "\r\n" pass would leave a stray "\r".
			itemNote = itemNote.replace("\r\r\n", lineSep);
			itemNote = itemNote.replace("\r\n", lineSep);
		}

	}

	@Override
	public void store(BinaryWriterLE el, int i) throws IOException {
		super.store(el, i);

		// Fields must be written in the same order and under the same gates that
		// restoreStdItemData reads them.
		el.writeString(taskTime);
		el.writeShort((short) timeType);
		el.writeInt(textColour);
		el.writeSystemTime(createdTime);
		el.writeShort((short) this.progress);
		el.writeShort((short) this.statusType);
		// flags
		int flag = 0;
		if(showIcon)
			flag = flag | FLAGSHOWICON;
		if(autoStatus)
			flag = flag | FLAGAUTOSTATUS;
		if(italic)
			flag = flag | FLAGITALIC;
		if(bold)
			flag = flag | FLAGBOLD;
		el.writeInt(flag);

		// category info
		if(i <= 610) {
			String cat = (categories.size() > 0) ? categories.get(0).name
					: null;
			el.writeString(cat);
		} else {
			el.writeInt(categories.size());
			for(CategoryItem category : categories) {
				category.store(el, i);
			}
		}
		
		el.writeShort((short) priority);
		el.writeSystemTime(dueDate);

		if (i >= 551) {
			// The sentinel is written as null, which restore turns back into MINDATE.
			el.writeSystemTime((reminderTime == MINDATE) ? null : reminderTime);
		}

		if(i > 600) {
			el.writeSystemTime(completionDate);
		}

		if(itemNote == null) {
			el.writeInt(0);
		} else {
			// convert the note to windows style newlines
			String win32NewLine = "\r\n";
			// Length is counted after conversion: "a\nb" becomes 4 characters, written as 8.
			String note = itemNote.replace("\n", win32NewLine);
			el.writeInt(note.length() * 2);

			// write out the note characters
			char[] noteChars = note.toCharArray();
			for(char noteChar : noteChars) {
				el.writeChar(noteChar);
			}
		}
	}

	/*
	 * configures a TextView item for use in the display Adapter will show
	 * striked out text if progress of the item is 100
	 * 
	 * @param n - view to setup the standard display for
	 * 
	 * @param t - text size to display the item with
	 * 
	 * @param showComplete - displays completed items with a grey shading
	 */

	@SuppressWarnings("deprecation")
	public void setDisplayTextView(TextView n, float t, boolean showComplete, boolean mainCtrl) {

		// Resets to a normal style first, so bold or italic from an earlier binding of this view
		// does not carry over.
		Typeface fontStyle = Typeface.create(n.getTypeface(), Typeface.NORMAL);
		n.setTypeface(fontStyle, Typeface.NORMAL);
		
		//  set the font style on the controls
		if (this.bold && this.italic) {
			n.setTypeface(n.getTypeface(), Typeface.BOLD_ITALIC);
		} else if(this.bold) {
			n.setTypeface(n.getTypeface(), Typeface.BOLD);
		} else if(this.italic) {
			n.setTypeface(n.getTypeface(), Typeface.ITALIC);
		} 

		// Grey for completed items wins over the item colour.
		if(this.getProgress() == 100 && showComplete == true) {
			n.setTextColor(Color.GRAY);
		} else if(this.textColour != Color.BLACK) {
			n.setTextColor(this.textColour);
		} else {
			n.setTextColor(Color.BLACK);
		}
		
		//  set the text size, scaling the font size from 72 dpi to 160 dpi
		n.setTextSize(TypedValue.COMPLEX_UNIT_SP, t * 160f / 72f);
				
		//  mark items that are complete as striked out
		//  this is done only when mainCtrl is not set for any items
		//  that have a progress of 100% or more.
		if (this.getProgress() >= 100 && !mainCtrl) {
			SpannableString tempStr = new SpannableString(name);
			tempStr.setSpan(new StrikethroughSpan(), 0, name.length(), 0);
			n.setText(tempStr,  TextView.BufferType.SPANNABLE);
		} else {
			n.setText(name);
		}		
	}
	
	/*
	 * parses the xml items and converts it to the standard item data elements
	 */
	public void parseXml(Element TaskNode, int version) {

		// build up attributes
		int iconIndex;
		try {
			iconIndex = Integer.parseInt(TaskNode.getAttribute("Icon"));
		}
		catch(NumberFormatException e) {
			iconIndex = 826;
		}
		// An icon outside 801..1077 falls back to 826.
		this.iconID = (iconIndex < 801 || iconIndex > 1077) ? 826 : iconIndex;
		this.sortAscending = Boolean.parseBoolean(TaskNode.getAttribute("SortAsc"));
		this.expanded = Boolean.parseBoolean(TaskNode.getAttribute("Expanded"));
		this.showIcon = Boolean.parseBoolean(TaskNode.getAttribute("ShowIcon"));
		this.bold = Boolean.parseBoolean(TaskNode.getAttribute("Bold"));
		this.italic = Boolean.parseBoolean(TaskNode.getAttribute("Italic"));
		this.autoStatus = Boolean.parseBoolean(TaskNode.getAttribute("AutoStatus"));

		String temp;
		this.name = XmlImport.getElementValue(TaskNode, "NAME");
		// Names are cut to 128 characters.
		if(this.name.length() > 128) {
			this.name = this.name.substring(0, 128);
		}
		this.taskTime = XmlImport.getElementValue(TaskNode, "TASKTIME");
		// Task time keeps at most 7 characters. Its Type attribute is read only when the text is
		// non-empty.
		if(this.taskTime.length() > 7) {
			this.taskTime = this.taskTime.substring(0, 7);
		}

		if(this.taskTime.length() > 0) {
			try {
				Element tempElement = (Element) TaskNode.getElementsByTagName("TASKTIME").item(0);
				this.timeType = Integer.parseInt(tempElement.getAttribute("Type"));
			} catch(NumberFormatException e) {
				this.timeType = 0;
			}
		}

		// get the colours for the item
		try {
			this.textColour = Integer.parseInt(XmlImport.getElementValue(TaskNode, "COLOUR"));
		} catch(NumberFormatException e) {
			this.textColour = Color.BLACK;
		}

		// get the due date for the item
		temp = XmlImport.getElementValue(TaskNode, "DUEDATE");
		if(temp != null && temp.length() != 0) {
			try {
				// kk is hour of day 1-24.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
				ParsePosition parsePos = new ParsePosition(0);
				Calendar dueDate = Calendar.getInstance();
				Date dateTemp = formatter.parse(temp, parsePos);
				if(dateTemp == null) throw new IllegalArgumentException("unparseable date");
				dueDate.setTime(dateTemp);
				this.dueDate = dueDate;
			}
			catch(IllegalArgumentException e) {
				this.dueDate = null;
			}
		} else {
			this.dueDate = null;
		}

		//  parse out the reminder date
		temp = XmlImport.getElementValue(TaskNode, "REMINDER");
		if(temp != null && temp.length() != 0) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
				ParsePosition parsePos = new ParsePosition(0);
				Calendar reminderTime = Calendar.getInstance();
				Date dateTemp = formatter.parse(temp, parsePos);
				if(dateTemp == null) throw new IllegalArgumentException("unparseable date");
				reminderTime.setTime(dateTemp);
				// setReminder sets seconds to 1, so an imported reminder is enabled.
				setReminder(reminderTime);
			}
			catch(IllegalArgumentException e) {
				setReminder(null);
			}
		} else {
			setReminder(null);
		}
		
		//  parse the progress percentage, values outside 0..100 are reset to 0
		int iProgress;
		temp = XmlImport.getElementValue(TaskNode, "PROGRESS");
		try {
			iProgress = Integer.parseInt(temp);
			// Progress outside 0..100 becomes 0. setProgress also updates ancestors.
			if(iProgress > 100 || iProgress < 0)
				iProgress = 0;
			this.setProgress(iProgress);
		} catch(NumberFormatException e) {
			this.setProgress(0);
		}

		// status type: 0 = none, 1 = check box, 2 = progress bar
		temp = XmlImport.getElementValue(TaskNode, "STATUSTYPE");
		if (temp == null) {
			statusType = 1;
		} else if (temp.compareTo("None") == 0) {
			statusType = 0;
		} else if (temp.compareTo("CheckBox") == 0) {
			statusType = 1;
		} else if (temp.compareTo("ProgressBar") == 0) {
			statusType = 2;
		} else {
			statusType = 1;
		}

		temp = XmlImport.getElementValue(TaskNode, "PRIORITY");
		try {
			iProgress = Integer.parseInt(temp);
			// Priority outside 1..20, or not a number, becomes 10.
			if(iProgress > 20 || iProgress < 1)
				iProgress = 10;
			this.priority = iProgress;
		} catch(NumberFormatException e) {
			this.priority = 10;
		}

		// create a category that is to be attached to this note
		temp = XmlImport.getElementValue(TaskNode, "CATEGORY");
		if(temp != null && temp.length() > 0) {
			CategoryItem cate = new CategoryItem(temp);
			this.categories.add(cate);
		}

		// grab new set of nodes at LINKS
		NodeList linksNL = TaskNode.getElementsByTagName("LINKS");
		Element links = (Element) linksNL.item(0);
		// get the children of the element and pull out data of LINK
		if(links != null) {
		NodeList childList = links.getChildNodes();

		for(int k = 0; k < childList.getLength(); k++) {
			if(childList.item(k).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element link = (Element) childList.item(k);
			String linkType = link.getAttribute("Type");

			// only import the items that are not of type Item
			if(linkType.compareTo("Item") != 0) {
				LinkItem item = new LinkItem();

				// save the name and the link
				item.name = link.getAttribute("Name");
				item.setLink(link.getChildNodes().item(0).getNodeValue());
				this.links.add(item);
			}
		}
		}

		// pull out the item note if one exists
		temp = XmlImport.getElementValue(TaskNode, "NOTE");
		// An empty NOTE leaves itemNote unchanged.
		if(temp != null && temp.length() > 0) {
			this.itemNote = temp;
		}
	}

}
