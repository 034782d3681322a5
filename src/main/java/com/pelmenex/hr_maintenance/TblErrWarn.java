/*
 * Loads error and warning entries from an XML stream and looks them up by numeric code. Callers
 * must run loadParseXml first, which keeps the parsed Document, then loadElementsAll, which
 * gathers every "err" element and copies each into m_arErrWarn through copyElementsAllToArr;
 * getErrWarn then searches that list. The type character and parent activity are only stored here.
 */
package com.pelmenex.hr_maintenance;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TblErrWarn {
	/**
	 * Type tag set by the constructor; TblErrWarnParcel writes it as an int and casts it back to
	 * char.
	 */
	char m_cType;
	ArrayList<ErrWarn> m_arErrWarn = new ArrayList<ErrWarn>();
	
	Element           m_elRoot;
	Document          m_doc;
    /**
     * Holds "err" elements at any depth below the root, since getElementsByTagName searches all
     * descendants.
     */
    NodeList          m_nlErrWarn;
    
	Activity          m_actParent;
	
	public TblErrWarn (char cType) {
		m_cType = cType;
	}
	
	public void setActParent (Activity actParent) {
		m_actParent = actParent;
	}
	public int loadParseXml (InputStream istream) { // return -1 if the stream can't be read or parsed, otherwise 0
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); 
		 
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			try {
				// m_doc is assigned only when parsing succeeds, so a failed call leaves any
				// earlier document in place.
				m_doc = dBuilder.parse(istream);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (SAXException e) {
				e.printStackTrace();
				return -1;
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
			
			return -1;
		}
		
		return 0;
	}
	
	public int loadElementsAll () {
		// Needs an earlier successful loadParseXml; with m_doc still null this throws
		// NullPointerException.
		m_elRoot = m_doc.getDocumentElement();
		
		m_nlErrWarn = m_elRoot.getElementsByTagName("err");
		
		copyElementsAllToArr();
		
		return 0;
	}
	
	public int copyElementsAllToArr() {
		// Cleared first so a second load replaces entries instead of appending duplicates.
		m_arErrWarn.clear();
		for (int i = 0; i < m_nlErrWarn.getLength(); i++) {
			ErrWarn errWarn = new ErrWarn();
			// A missing "code" child leaves -1, while unreadable text becomes 0:
			// "<code>abc</code>" gives 0 and no code element gives -1.
			errWarn.iCode = -1;
			errWarn.iNCheck = 0;
			errWarn.iNRemedy = 0;
			errWarn.strHelpIdx = "";
			errWarn.strHelpTitle = "";
			
			Node nodeErrWarn = m_nlErrWarn.item(i);
			
			NodeList nlErrWarnElements = nodeErrWarn.getChildNodes();
			// Only direct children are checked; whitespace text nodes are named "#text" and match
			// no branch.
			for (int j = 0; j < nlErrWarnElements.getLength(); j++) {
				Node nodeCur = nlErrWarnElements.item(j);
				
				String strTagName = nodeCur.getNodeName();
				
				if (strTagName.equals("code")) {
					try {
						errWarn.iCode = Integer.parseInt(nodeCur.getTextContent());
					}
					catch (NumberFormatException e) {
						errWarn.iCode = 0;
					}
				}
				else if (strTagName.equals("msg")) {
					errWarn.strMsg = nodeCur.getTextContent();
				} 
				else if (strTagName.equals("cause")) {
					errWarn.strCause = nodeCur.getTextContent();
				} 
				else if (strTagName.equals("check")) {
					// Check lines fill slots in document order, so two "check" children fill slots
					// 0 and 1 and leave iNCheck at 2.
					errWarn.straCheck[errWarn.iNCheck] = nodeCur.getTextContent();
					errWarn.iNCheck++;
				}
				else if (strTagName.equals("remedy")) {
					errWarn.straRemedy[errWarn.iNRemedy] = nodeCur.getTextContent();
					errWarn.iNRemedy++;
				}
				else if (strTagName.equals("help")) {
					// The "index" attribute becomes the help index and the element's text becomes
					// the title.
					errWarn.strHelpIdx = nodeCur.getAttributes().getNamedItem("index").getTextContent();
					errWarn.strHelpTitle = nodeCur.getTextContent();
				}
			}
			
			m_arErrWarn.add(errWarn);
		}
		
		return 0;
	}
	
	
	public ErrWarn getErrWarn (int iCode) { // returns a new empty ErrWarn when no code matches
		int n = m_arErrWarn.size();
		// Linear scan in document order, so with duplicate codes the first entry wins.
		for (int i = 0; i < n; i++) {
			ErrWarn ewCur = m_arErrWarn.get(i);
			if (ewCur.iCode == iCode) return ewCur;
		}
		
		return new ErrWarn();
	}
	
}
