/*
 * Imports an XML export into a new data file and saves it to a given destination. It parses the
 * file, checks that the root element is ROOT with a numeric Version of at least 810, reads the
 * root's name and sort settings, then walks the nested ITEM elements recursively. Each ITEM
 * becomes a StdItem that parses its own fields and is added to its parent, and its SUBITEMS
 * element supplies the next level. Any format problem surfaces as InvalidXmlFormatException.
 */
package com.briderio.trenotes;

import com.briderio.tnxops.BasicItem;
import com.briderio.tnxops.DataFile;
import com.briderio.tnxops.StdItem;
import com.briderio.trenotes.exceptions.FileExternalChangedException;
import com.briderio.trenotes.exceptions.InvalidXmlFormatException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlImport 
{
	private DataFile dataFile = null;
	private int version;

	public boolean parseXml(String filePath, File destination) throws ParserConfigurationException, SAXException, IOException, InvalidXmlFormatException, FileExternalChangedException
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			//don't resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Some parsers reject these features; the exception is swallowed so parsing still goes
			// ahead without them.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e)
		{
			//feature not supported by this parser
		}
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(filePath));
		doc.getDocumentElement().normalize();
		Element rootElem = doc.getDocumentElement();

		if(rootElem.getTagName().compareTo("ROOT") != 0)
		{
			throw new InvalidXmlFormatException(); //root node isn't correct
		}
		
		int version;
		try
		{
			// A missing Version attribute yields an empty string, which fails parseInt and is
			// reported as a format error.
			version = Integer.parseInt(rootElem.getAttribute("Version"));
		}
		catch(NumberFormatException e)
		{
			throw new InvalidXmlFormatException();
		}
		
		if(version < 810)
		{
			throw new InvalidXmlFormatException(); //not a valid Trenotes XML file
		}

		dataFile = new DataFile();
		// Every occurrence of ".xml" in the path is replaced, not only the extension.
		dataFile.filename = filePath.replace(".xml", ".tnx");
		
		String name = rootElem.getAttribute("Name");
		// Names longer than 128 characters are cut to the first 128.
		if(name.length() > 128)
		{
			name = name.substring(0, 128);
		}
		dataFile.root = new BasicItem(0, name);		
		
		try
		{
			dataFile.root.childrenSort = Integer.parseInt(rootElem.getAttribute("Sort"));
		}
		catch(NumberFormatException e)
		{
			// A missing or non-numeric Sort attribute falls back to 15.
			dataFile.root.childrenSort = 15;
		}

		// Anything other than "true" (ignoring case), including a missing attribute, gives false.
		dataFile.root.sortAscending = Boolean.parseBoolean(rootElem.getAttribute("SortAsc"));
		
		processBranch(rootElem.getChildNodes(), version, dataFile.root);
		
		dataFile.save(destination, 610);
		
		return true;
	}
	
	private void processBranch(NodeList nodes, int version, BasicItem parent) throws InvalidXmlFormatException
	{
		for(int i=0; i < nodes.getLength(); i++)
		{			
			Node node = nodes.item(i);
			// Only element nodes are checked, so whitespace text between items is skipped, but any
			// other element name aborts the import.
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				if(node.getNodeName().compareTo("ITEM") != 0)
				{
					throw new InvalidXmlFormatException(); //expected ITEM 
				}
				
				StdItem child = new StdItem(826, "");				
				Element elem = (Element)node;
				child.parseXml(elem, version);
				parent.add(child);
				
				// getElementsByTagName searches all descendants, and the item's own SUBITEMS comes
				// first in document order; an ITEM with no SUBITEMS makes item(0) null and the
				// call throws NullPointerException.
				NodeList subNodes = elem.getElementsByTagName("SUBITEMS").item(0).getChildNodes(); //SUBITEMS, should only be one for each item
				processBranch(subNodes, version, child);
			}
		}
	}	

    //this should only be used on LEAF nodes... so nothing with <SUBITEMS> below them!
    public static String getElementValue(Element parent, String nodeName)
    {    	
        // Takes the first matching descendant and returns the value of its first child node, or an
        // empty string when that element has no children.
        NodeList childNodes = parent.getElementsByTagName(nodeName).item(0).getChildNodes();

        if(childNodes.getLength()==0)
        { 
        	return "";
        }

        return childNodes.item(0).getNodeValue();
    }
}
