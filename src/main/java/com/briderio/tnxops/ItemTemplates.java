/*
 * Keeps the list of template items in memory and persists it as a little-endian binary file in an
 * AnTreNotes folder on external storage. load must run before add, save or sortTemplates, because
 * load is what creates the list. The list is kept sorted by template name after load and after
 * add. The file holds a version int and a count int, followed by each item as written by its own
 * store method for that version.
 */
package com.briderio.tnxops;

import android.os.Environment;

import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ItemTemplates {
	public static final String FILENAME = "Templates.ttp";

	public ArrayList<TemplateItem> templates;

	/**
	 * Starts from an empty list, so a missing file yields no templates rather than an error. The
	 * folder is created if it is absent.
	 */
	public void load() throws IOException {
		templates = new ArrayList<TemplateItem>();

		File folder = new File(Environment.getExternalStorageDirectory() + "/AnTreNotes");
		if(!folder.exists())
			folder.mkdir();

		File file = new File(folder.getAbsolutePath(), FILENAME);
		if(!file.exists())
			return;

		FileInputStream infile = new FileInputStream(file);
		try {
			BinaryReaderLE in = new BinaryReaderLE(infile);
			// The stored version is passed to each item's restore, so each item is read in the
			// layout it was written with. A zero or negative count reads no items.
			int version = in.readInt();
			int numTemplates = in.readInt();
			if(numTemplates > 0)
				templates.ensureCapacity(numTemplates);
			for(int index = 0; index < numTemplates; index++) {
				TemplateItem item = new TemplateItem();
				item.restore(in, version);
				templates.add(item);
			}
		} finally {
			infile.close();
		}

		//  sort the templates by template name
		Collections.sort(templates, new TemplateCompare());
	}

	public void save(int version) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory() + "/AnTreNotes");
		File file = new File(folder.getAbsolutePath(), FILENAME);

		// The data is written to a temporary file in the same folder first and only then copied
		// over the target. If writing fails, the copy is never reached and the old file stays as
		// it was.
		File tempFile = File.createTempFile("TemplateTemp", "data", folder);

		BinaryWriterLE out = new BinaryWriterLE(new FileOutputStream(tempFile));
		out.writeInt(version);
		out.writeInt(templates.size());
		for(TemplateItem item : templates) {
			item.store(out, version);
		}
		out.flush();
		out.close();

		AndroidFileUtility.copyFile(new FileInputStream(tempFile), new FileOutputStream(file));
		tempFile.delete();
	}

	public void add(TemplateItem item) {
		templates.add(item);
		Collections.sort(templates, new TemplateCompare());
	}
	
	public void sortTemplates() {
		//  sort the templates by template name
		Collections.sort(templates, new TemplateCompare());
	}
	
	private class TemplateCompare implements Comparator<TemplateItem> {
 
		@Override
		public int compare(TemplateItem first, TemplateItem second) {
			return (first.templateName.compareTo(second.templateName));
		}
		
	}
}
