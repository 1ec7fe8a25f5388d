/*
 * JDOM2 helpers that build SAX parsers, parse bytes, files and URLs into Documents, and write
 * Documents or Elements to a file, a String or a ByteBuffer, plus comment stripping and small
 * string and time helpers. The in-memory writers use compact output with no line separators and
 * can add one trailing zero byte. Each returned buffer is rewound to position 0. Most helpers turn
 * any exception into null or false, but file and URL parsing pass exceptions to the caller.
 */
package com.brameto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.ContentFilter;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSAX2Factory;
import org.jdom2.output.Format;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlTools {

	protected static final Logger logger = Logger.getLogger(XmlTools.class);
	/**
	 * One filter matching only comment nodes, reused by every removeComment call.
	 */
	private static final ContentFilter contentFilter = new ContentFilter(ContentFilter.COMMENT);

	/**
	 * Returns null on any parse error, so callers must check the result before using it.
	 */
	public static Document byte2Document(byte[] buf, SAXBuilder builder) {
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		try {
			Document xmlDoc = builder.build(bais);
			bais.close();
			return xmlDoc;
		} catch (Exception ex) {
			return null;
		}
	}

	public static SAXBuilder createBuilder(String driver, boolean validate) {
		// The driver string names the SAX reader class, and validate turns DTD validation on or
		// off.
		SAXBuilder builder = new SAXBuilder(new XMLReaderSAX2Factory(validate, driver));
		if (!validate) {
			// external entities resolve to empty content so parsed documents cannot pull in outside resources
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		}
		return builder;
	}

	/**
	 * Writes pretty-printed output with the platform line separator and returns false on any
	 * failure.
	 */
	public static boolean document2File(Document xmlDoc, String filename) {
		try {
			Format f = Format.getPrettyFormat();
			// Empty elements are written as an open tag plus a close tag, e.g. <a></a> rather than
			// <a/>.
			f.setExpandEmptyElements(true);
			f.setLineSeparator(System.getProperty("line.separator"));

			org.jdom2.output.XMLOutputter outputter = new org.jdom2.output.XMLOutputter(f);
			FileOutputStream fos = new FileOutputStream(filename);
			outputter.output(xmlDoc, fos);
			fos.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static String document2String(Document xmlDoc) {
		// Asks for no trailing zero byte, so the backing array holds exactly the XML bytes. The
		// document must serialize: a null buffer would make buf.array() throw.
		ByteBuffer buf = doucment2ByteBuffer(xmlDoc, false);
		String xmlSTR = "";
		try {
			// XMLOutputter formats encode as UTF-8 by default, so decoding with the same charset
			// gives back the written text.
			xmlSTR = new String(buf.array(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			xmlSTR = new String(buf.array());
		}
		return xmlSTR;
	}

	/**
	 * Returns null on failure. With isAddEnd, ten bytes of XML give a buffer of capacity 11 whose
	 * last byte is 0.
	 */
	public static ByteBuffer doucment2ByteBuffer(Document xmlDoc, boolean isAddEnd) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Format f = Format.getCompactFormat();
			f.setExpandEmptyElements(true);
			f.setLineSeparator("");

			org.jdom2.output.XMLOutputter outputter = new org.jdom2.output.XMLOutputter(f);
			outputter.output(xmlDoc, bao);
			byte[] b = bao.toByteArray();
			ByteBuffer buf;
			if (isAddEnd) {
				buf = ByteBuffer.allocate(b.length + 1);
				buf.put(b);
				buf.put((byte) 0);
			} else {
				buf = ByteBuffer.allocate(b.length);
				buf.put(b);
			}
			// Moves the position back to 0 so readers start at the first byte; without this the
			// position would sit at the end and nothing would remain to read.
			buf.rewind();
			return buf;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Serializes the root element and inserts shareBytes before its last tailLength bytes.
	 */
	public static ByteBuffer doucment2ByteBuffer(Document xmlDoc, byte[] shareBytes, int tailLength, boolean isAddEnd) {
		// Only the root element is written, so the output has no XML declaration and ends with the
		// root's closing tag.
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Format f = Format.getCompactFormat();
			f.setExpandEmptyElements(true);
			f.setLineSeparator("");

			org.jdom2.output.XMLOutputter outputter = new org.jdom2.output.XMLOutputter(f);
			outputter.output(xmlDoc.getRootElement(), bao);
			byte[] b = bao.toByteArray();

			int shareBytesLength = shareBytes.length;
			int bLength = b.length;
			// Example: b = "<r><a></a></r>" (14 bytes) and tailLength 4 give offset 10, so
			// shareBytes lands just before "</r>". A tailLength below 0 or above bLength makes a
			// put throw, and the method then returns null.
			int offset = bLength - tailLength;

			ByteBuffer buf;
			if (isAddEnd) {
				buf = ByteBuffer.allocate(bLength + shareBytesLength + 1);
				buf.put(b, 0, offset);
				buf.put(shareBytes);
				buf.put(b, offset, tailLength);
				buf.put((byte) 0);
			} else {
				buf = ByteBuffer.allocate(bLength + shareBytesLength);
				buf.put(b, 0, offset);
				buf.put(shareBytes);
				buf.put(b, offset, tailLength);
			}
			buf.rewind();
			return buf;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Same layout as doucment2ByteBuffer, but for a single element, so no XML declaration is
	 * written.
	 */
	public static ByteBuffer element2ByteBuffer(Element e, boolean isAddEnd) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Format f = Format.getCompactFormat();
			f.setExpandEmptyElements(true);
			f.setLineSeparator("");

			org.jdom2.output.XMLOutputter outputter = new org.jdom2.output.XMLOutputter(f);
			outputter.output(e, bao);
			byte[] b = bao.toByteArray();
			ByteBuffer buf;
			if (isAddEnd) {
				buf = ByteBuffer.allocate(b.length + 1);
				buf.put(b);
				buf.put((byte) 0);
			} else {
				buf = ByteBuffer.allocate(b.length);
				buf.put(b);
			}
			buf.rewind();
			return buf;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Matches whole entries without regard to case, e.g. ("A,b", "a") is true. Entries are not
	 * trimmed, so "a, b" does not match "b".
	 */
	public static boolean getInList(String liststr, String str) {
		boolean find = false;
		String newstr = str.toUpperCase();
		String[] lists = liststr.split(",");
		for (String list : lists) {
			if (list.toUpperCase().equals(newstr)) {
				find = true;
				break;
			}
		}
		return find;
	}

	/**
	 * Each call returns a new non-validating builder that uses the crimson reader.
	 */
	public static SAXBuilder getSAXBuilder() throws java.lang.IllegalAccessException {
		SAXBuilder builder = null;
		java.lang.String driver = "org.apache.crimson.parser.XMLReaderImpl";
		boolean validate = false;

		builder = createBuilder(driver, validate);
		return builder;
	}

	public static String getTimeStr(long time) {
		// hh is a 12-hour clock, with "a" adding the AM/PM marker. The default time zone and
		// locale apply. A new formatter is made per call, so calls share no SimpleDateFormat
		// state.
		SimpleDateFormat output_df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		Date d = new Date(time);
		return output_df.format(d);
	}

	public static Document getXmlDocFromFile(File fp) throws Exception {
		Document xmlDoc = null;

		SAXBuilder builder = null;

		try {
			java.lang.String driver = "org.apache.crimson.parser.XMLReaderImpl";
			boolean validate = false;

			builder = createBuilder(driver, validate);
			xmlDoc = builder.build(fp);
		} catch (Exception ex) {
			if (xmlDoc == null) {
				throw ex;
			}
		}
		return xmlDoc;
	}

	public static ByteBuffer json2ByteBuffer(String json, boolean isAddEnd) {
		try {
			// getBytes uses the platform default charset, not a fixed one.
			byte[] b = json.getBytes();
			ByteBuffer buf;
			if (isAddEnd) {
				buf = ByteBuffer.allocate(b.length + 1);
				buf.put(b);
				buf.put((byte) 0);
			} else {
				buf = ByteBuffer.allocate(b.length);
				buf.put(b);
			}
			buf.rewind();
			return buf;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Changes the element in place and returns the same element, descending through all nested
	 * levels.
	 */
	public static Element removeComment(Element element) {
		element.removeContent(contentFilter);
		List<Element> children = element.getChildren();
		for (Element e : children) {
			// removeContent works on direct content only, so every child that has content is
			// visited, leaf elements included.
			if (e.getContentSize() > 0)
				removeComment(e);
		}
		return element;
	}

	public static Document url2Document(String urlstr) throws Exception {

		// A badly formed string throws MalformedURLException to the caller.
		URL url = new URL(urlstr);

		return url2Document(url);

	}

	public static Document url2Document(URL url) throws Exception {

		Document xmlDoc = null;

		// Builds a new crimson-based, non-validating builder for each fetch; parse and I/O errors
		// go to the caller.
		xmlDoc = getSAXBuilder().build(url);

		return xmlDoc;

	}

}
