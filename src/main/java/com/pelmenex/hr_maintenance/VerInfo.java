/*
 * Fetches version information as XML over HTTPS and keeps the schema number, data version and
 * maintenance video address in fields. updateAll opens the stream, parses it into m_doc through
 * loadParseXml, closes the stream, then reads the first matching element of each tag. It returns 0
 * on success and -1 when the connection or parse fails. A static helper also reads the app's
 * version name from the package manager.
 */
package com.pelmenex.hr_maintenance;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VerInfo {
    Element m_elRoot;
    Document m_doc;

    /**
     * Starts at 0, so callers see 0 until an update succeeds.
     */
    int m_iXmlDataVer = 0;
    int m_iSchema;
    String m_strMaintenanceVideoUrl;

    public static String getManifestVersionName(Context context) {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            // Stays an empty string when the package lookup throws NameNotFoundException.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static InputStream getInputStreamFromUrl(String strUrl) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Allows 4000 ms to connect; any failure while opening, including an HTTP error
            // status, ends in the catch and yields null.
            conn.setConnectTimeout(4000);

            return conn.getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    public int loadParseXml (InputStream istream) { // return 0 if successful, otherwise minus number
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            try {
                m_doc = dBuilder.parse(istream);
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } catch (SAXException e) {
                e.printStackTrace();
                return -1;
            }
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int updateAll () {
        InputStream istream = getInputStreamFromUrl("https://www.vendor.example:5008/help/ver_info/vi_HRMaintenance.xml");
        // A null stream means the request failed, reported as -1 before any parsing.
        if (istream == null) return -1;

        int iRet = loadParseXml(istream);
        // Closed whether parsing succeeded or not, before the result is checked.
        try {
            istream.close();
        } catch (IOException e) {
        }
        if (iRet < 0) return iRet;
        m_elRoot = m_doc.getDocumentElement();

        // Schema
        NodeList nlSchema = m_elRoot.getElementsByTagName("schema");
        // Takes the first "schema" element anywhere below the root; a missing element or
        // non-numeric text throws out of updateAll instead of returning a negative value.
        m_iSchema = Integer.parseInt(nlSchema.item(0).getTextContent());

        // XML Data version
        NodeList nlXmlDataVer = m_elRoot.getElementsByTagName("xml_data_ver");
        m_iXmlDataVer = Integer.parseInt(nlXmlDataVer.item(0).getTextContent());

        // Maintenance Video URL
        NodeList nlMaintenanceVideo = m_elRoot.getElementsByTagName("maintenance_video");
        // Raw text content, kept without trimming.
        m_strMaintenanceVideoUrl = nlMaintenanceVideo.item(0).getTextContent();

        return 0;
    }
}
