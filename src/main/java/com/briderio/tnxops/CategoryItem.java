/*
 * Holds one category: a display name and a colour index that picks its icon. It can be read from
 * and written to a little-endian binary stream, or written as a Category XML element. The binary
 * form is the name string followed by the colour int.
 */
package com.briderio.tnxops;

import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

public class CategoryItem implements Cloneable {
	public String name = null;
	public int colourIndex = 0;

	public static final int NUMCATEICONS = 25;
	public static final int NOCOLOUR = -1;

	public CategoryItem() {
		// The generator is seeded from the current time, so the colour is chosen at random from 0
		// to NUMCATEICONS - 1, that is 0 to 24.
		Random rand = new Random(System.currentTimeMillis());
		colourIndex = rand.nextInt(NUMCATEICONS);
	}

	public CategoryItem(int newColourIndex, String newName) {
		name = newName;
		colourIndex = newColourIndex;
	}

	public CategoryItem(BinaryReaderLE reader, int ver) throws IOException {
		restore(reader, ver);
	}

	public CategoryItem(String newName) {
		// Display this category, but don't show an icon next to it
		name = newName;
		colourIndex = NOCOLOUR;
	}

	public CategoryItem(String newName, int newColour) {
		name = newName;
		colourIndex = newColour;
	}

	/**
	 * Reads the fields in the same order that store(BinaryWriterLE, int) writes them, so both
	 * methods must change together.
	 */
	public void restore(BinaryReaderLE reader, int ver) throws IOException {
		name = reader.readString();
		colourIndex = reader.readInt();
	}

	/**
	 * Writes the item, in "xml" format, using the given serializer.
	 */
	public void store(XmlSerializer serializer, int ver) throws IllegalArgumentException,
			IllegalStateException, IOException {
		serializer.startTag("", "Category");
		serializer.attribute("", "Name", name);
		serializer.attribute("", "Colour", Integer.toString(colourIndex));
		serializer.endTag("", "Category");
	}

	public void store(BinaryWriterLE writer, int ver) throws IOException {
		writer.writeString(name);
		writer.writeInt(colourIndex);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies both fields; because the class implements Cloneable, the null
			// return is not reached.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
