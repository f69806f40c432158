package com.pellatec.utils;

import android.content.ContentValues;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A parsed XML reply, read as name -> text maps of elements' children.
 */
public class Xml {

	Document mDocument;

	public Xml(InputStream is) throws Exception {
		mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
	}

	/**
	 * The root's child elements as name -> text.
	 */
	public ContentValues getAsContentValues() {
		return toContentValues(mDocument.getDocumentElement());
	}

	/**
	 * The first element of that name (the root included), or null when there is none.
	 */
	public ContentValues getAsContentValues(String tag) {
		NodeList nodes = mDocument.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : toContentValues((Element) nodes.item(0));
	}

	/**
	 * Every element of that name, each as name -> text of its children; empty when there is none.
	 */
	public List<ContentValues> getAsList(String tag) {
		List<ContentValues> ret = new ArrayList<ContentValues>();
		NodeList nodes = mDocument.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			ret.add(toContentValues((Element) nodes.item(i)));
		}
		return ret;
	}

	private static ContentValues toContentValues(Element element) {
		ContentValues cv = new ContentValues();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				cv.put(n.getNodeName(), n.getTextContent());
			}
		}
		return cv;
	}
}
