/*
 * Writes the open file's tree as an HTML index in the given directory, plus one file for each item
 * that has a note. The index is named after the data file with .tndx replaced by .html, e.g.
 * plans.tndx becomes plans.html, and lists every item on an indented line, linked to its note file
 * when it has one. processBranch walks the tree depth first, writing index lines and note files in
 * the same pass. Notes are written as UTF-8 plain text or rendered from Textile to HTML, depending
 * on the file's noteType. The index file's absolute path is returned.
 */
package com.briderio.trenotes;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.briderio.utility.TextFile;
import com.briderio.utility.XhtmlWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.mylyn.wikitext.core.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.core.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.textile.core.TextileLanguage;
import org.xmlpull.v1.XmlSerializer;

public class ExportNotes {
  public String export(Context context, File notesDir) throws IOException {
    File indexFile = new File(notesDir, MainApplication.getInstance().state.file.getFilename(context).replace(".tndx", ".html"));
    FileOutputStream os = new FileOutputStream(indexFile);

    try {
      XmlSerializer newXSerializer = Xml.newSerializer();
      XhtmlWriter indexSerializer = new XhtmlWriter(newXSerializer);
      indexSerializer.setupWriter(os, "UTF-8");

      indexSerializer.beginHtml();
      indexSerializer.beginHead(MainApplication.getInstance().state.file.root.name);
      indexSerializer.endHead();
      indexSerializer.beginBody();

      // <h2>
      newXSerializer.startTag("", "h2");
      newXSerializer.text(MainApplication.getInstance().state.file.root.name);
      newXSerializer.endTag("", "h2");

      // The root appears only as the heading; its children start at level 1, which is 10 pixels of
      // indent.
      processBranch(context, newXSerializer, MainApplication.getInstance().state.file.root, 1, notesDir);

      // <body>
      indexSerializer.endBody();
      // <html>
      indexSerializer.endHtml();

      newXSerializer.flush();

    } finally {
      // The stream is closed even when writing fails, and the path is returned only on success.
      os.close();
    }

    return indexFile.getAbsolutePath();
  }

  private void processBranch(Context context, XmlSerializer newXSerializer, BasicItem2 aBranch,
                             int level, File notesDir) throws IOException  {
    for(StdItem2 aItem : aBranch.getChildren()) {
      if(aItem.itemNote != null) {
        File noteFile = null;

        // Note type 0 is plain text, 3 is Textile
        switch(MainApplication.getInstance().state.file.noteType) {
        case 0:
          // Note files are named by item ID, e.g. item 42 gives 42.txt.
          noteFile = new File(notesDir, String.format("%d.txt", aItem.itemID));
          break;
        case 3:
          noteFile = new File(notesDir, String.format("%d.html", aItem.itemID));
          break;          
        }
        
        newXSerializer.startTag("", "span");
        // Indent grows 10 pixels per level, e.g. level 2 gives "margin-left: 20px;".
        newXSerializer.attribute("", "style", String.format("margin-left: %dpx;", level*10));

        newXSerializer.startTag("", "a");
        // The link is a file URI with the note file's full path.
        newXSerializer.attribute("", "href", Uri.fromFile(noteFile).toString());
        newXSerializer.text(aItem.name);
        newXSerializer.endTag("", "a");

        newXSerializer.endTag("", "span");
        // The line break is written as a start and end tag pair.
        newXSerializer.startTag("", "br");
        newXSerializer.endTag("", "br");

        switch(MainApplication.getInstance().state.file.noteType) {
        case 0:
          TextFile.writeTextFileUtf8(noteFile, aItem.itemNote);
          break;
        case 3:
        {
          BufferedWriter filewriter01 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(noteFile), "UTF-8"));

          HtmlDocumentBuilder builder = new HtmlDocumentBuilder(filewriter01);
          // Adds the CSS from the bundled raw textile resource to each rendered note.
          builder.addCssStylesheet(new HtmlDocumentBuilder.Stylesheet(new InputStreamReader(context.getResources().openRawResource(R.raw.textile))));
          final MarkupParser markupParser = new MarkupParser(new TextileLanguage(), builder);
          markupParser.parse(aItem.itemNote);
  
          // Closing the writer flushes the rendered HTML to the note file.
          filewriter01.close();
          break;
        }
        }
      }
      else {
        newXSerializer.startTag("", "span");
        newXSerializer.attribute("", "style", String.format("margin-left: %dpx;", level*10));

        newXSerializer.text(aItem.name);
        
        newXSerializer.endTag("", "span");

        newXSerializer.startTag("", "br");
        newXSerializer.endTag("", "br");
      }

      // Children are written right after their parent, one level deeper.
      if(aItem.hasChildren()) {
        processBranch(context, newXSerializer, aItem, level+1, notesDir);
      }
    }
  }


}
