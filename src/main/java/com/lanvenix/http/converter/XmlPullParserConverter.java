package com.lanvenix.http.converter;

import android.util.Xml;

import com.lanvenix.http.cache.Data;
import com.lanvenix.http.cache.DataUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This can be used as a generic XML feed retrieving class.
 * The {@link #convertXmlFeed(XmlPullParser)} should return a non-null data entity instance.
 * Useful static methods for XML parsing are provided at the bottom of this file and can be
 * readily used on custom {@link XmlPullParser} implementations.
 */
public abstract class XmlPullParserConverter<Result> implements IDataConverter<Result>
{
	@Override
	public Result convert(Data data) throws Exception
	{
		Reader reader = null; 
		try 
		{
			reader = new BufferedReader(data.getInputStreamReader());
			XmlPullParser parser = Xml.newPullParser();
			// Configuration runs before setInput because parser features must be set before input
			// is given.
			configureParser(parser);
			parser.setInput(reader); 
			// Moves to the root start tag, so convertXmlFeed always starts on the root element;
			// leading text other than whitespace makes this throw.
			parser.nextTag();
			return convertXmlFeed(parser);
		}
		finally 
		{ 
			DataUtils.closeStream(reader);
		}
	}
	
	protected void configureParser(XmlPullParser parser) throws Exception
	{
		// do nothing - subclasses can override and perform special configuration (eg parser.setFeature(...)) before data is read
	}
	
	protected abstract Result convertXmlFeed(XmlPullParser parser) throws Exception;
	
	/**
	 * Skips element and any subelements in an XML Pull Parser. Parser 
	 * must be on the START_TAG of the tag to skip.
	 * 
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// parser must be on start tag
		if (parser.getEventType() != XmlPullParser.START_TAG)
		{
			throw new IllegalStateException("XmlPullParser must currently be on a start tag");
		}
		
		// process all children of tag
		int startDepth = parser.getDepth();
		// Depth starts one deeper so the loop runs at least once; it ends on the END_TAG that
		// matches the starting tag.
		int depth = startDepth + 1;
		while (depth != startDepth)
		{
			// End of document before the matching end tag would loop forever, because depth never
			// returns to the start.
			parser.next();
			switch (parser.getEventType())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
	
	
	/**
	 * Returns the string contents of a leaf tag (i.e. tag that has no children).
	 * The XmlPullParser must be on the START_TAG for that tag when this method is called.
	 * 
	 * @param parser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getXmlString(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		return getXmlString(parser, "");
	}
	
	
	/**
	 * Returns the string contents of a leaf tag (i.e. tag that has no children).
	 * The XmlPullParser must be on the START_TAG for that tag when this method is called.
	 * If the contents are empty or a sequence of tags is found, then the provided default value is returned.
	 * 
	 * @param parser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String getXmlString(XmlPullParser parser, String defaultValue) throws IOException, XmlPullParserException
	{
		String value;
		int depth = parser.getDepth();
		
		// Only a TEXT event right after the start tag counts. An empty element returns the default
		// and leaves the parser on its END_TAG.
		if (parser.next() == XmlPullParser.TEXT)
		{
			value = parser.getText();
			// Moves past the closing tag. This throws if more markup follows the text inside the
			// element.
			parser.nextTag();
			if (value != null)
				value = value.trim();
			if (value == null || value.length() == 0)
				value = defaultValue;
		} 
		else
		{
			value = defaultValue;
		}
		// Child tags: the default is returned and the parser is moved on to this tag's END_TAG.
		if (parser.getEventType() == XmlPullParser.START_TAG)
		{
			value = defaultValue;
			while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth)
				parser.next();
		}

		return value;
	}

	
	/**
	 * Compares two tag names, checking their hash codes first so that most mismatches
	 * are rejected without a full string comparison.
	 * 
	 * @param tag1
	 * @param tag2
	 * @return true if the strings are equal
	 */
	public static boolean isTagNameEqual(String tag1, String tag2)
	{
		// Both arguments must be non-null. Equal strings always have equal hashes, so the hash
		// check never rejects a true match.
		return (tag1.hashCode() == tag2.hashCode() && tag1.equals(tag2));
	}

}
