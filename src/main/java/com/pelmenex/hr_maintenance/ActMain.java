/*
 * Looks up the message, cause, checks and remedies for a numeric error or warning code in six
 * tables: E and W for each of hi4, hi5 and hi5a. It also opens the whole list, help pages and a
 * video link. On create, a daemon HttpThread may first compare server version info with a locally
 * stored data version. It then downloads, or reads from cache, the XML for all six tables and
 * parses each into a TblErrWarn field. displayResult and openWholeList pick one table from the
 * radio group and the E/W button label. Worker-thread messages reach the UI as toasts through
 * m_handler.
 */
package com.pelmenex.hr_maintenance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActMain extends AppCompatActivity {
    /**
     * Request code for the list activity, matched in onActivityResult.
     */
    final static public int ACT_LIST_ERR_WARN = 1;
    /**
     * Highest schema this code accepts; a higher server value makes checkSchema warn the user and
     * return -1.
     */
    final static public int SCHEMA = 2;

    private HttpThread m_thread;
    private VerInfo m_vi;

    private boolean m_bEnglish = false;
    private boolean m_bEnglishLoaded = false;
    /**
     * Holds the data version as decimal text under the app's files directory.
     */
    private String m_strFNameLocalXmlDataVer = "local_xml_data_ver.txt";
    /**
     * Set by checkSchema when the server data version is newer than the local one. While set,
     * needToLoadFromUrl forces every table to download; updateLocalXmlDataVer clears it.
     */
    private boolean m_bXmlDataUpdated = false;
    /**
     * Set when a table fails to download during a reload; the data version is then left as it is.
     */
    private boolean m_bDownloadFailed = false;
    /**
     * Set at the end of a reload pass; until then displayResult returns without doing anything.
     */
    private boolean m_bReloadDataCompleted = false;
    /**
     * Table URLs are this base plus hi, "/", language, "/" and the file name.
     */
    private String m_strUrlBase = "https://help.example:5008/help/help_";

    private RadioGroup m_rgHi4Hi5;
    private Button m_btErrWarn;
    private EditText m_edCode;
    private Button m_btOk;
    private Button m_btMoreInfo;
    /**
     * E and W tables per model, each replaced whole by reloadDataAll on the worker thread.
     */
    private TblErrWarn m_te4, m_tw4, m_te5, m_tw5, m_te5a, m_tw5a;

    private InputMethodManager m_imm;
    private String m_strMsg;

    /**
     * Created on the UI thread, so showMsg from the worker thread lands here and the Toast runs on
     * the UI thread. Each message carries its own text.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    };

    View.OnClickListener m_oclOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            displayResult();
        }
    };

    /**
     * Help index and title of the last displayed entry that has one, used to build the
     * troubleshoot page URL.
     */
    private String m_strHelpIdx;
    private String m_strHelpTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The load runs off the UI thread; a lookup made before it completes is ignored by
        // displayResult.
        reloadDataAllWithThread(true);

        m_rgHi4Hi5 = findViewById(R.id.rg_hi4_hi5);

        m_btErrWarn = findViewById(R.id.bt_err_warn);
        m_edCode = findViewById(R.id.ed_code);

        m_btOk = findViewById(R.id.bt_ok);
        m_btOk.setOnClickListener(m_oclOk);

        m_btMoreInfo = findViewById(R.id.bt_more_info);
        // Hidden until a displayed entry has a help index.
        m_btMoreInfo.setVisibility(View.INVISIBLE);

        Toolbar t = findViewById(R.id.toolbar);
        setSupportActionBar(t);
    }

    private void reloadDataAllWithThread(boolean bCheckSchema) {
        HttpThread ht = new HttpThread();
        ht.m_checkSchema = bCheckSchema;
        // A daemon thread does not keep the JVM from exiting.
        ht.setDaemon(true);
        ht.start();
    }

    class HttpThread extends Thread {
        public boolean m_checkSchema = true;

        @Override
        public void run() { // check schema version via http
            // Order matters: checkSchema sets m_bXmlDataUpdated, which needToLoadFromUrl reads
            // during the reload. The reload still runs when checkSchema returns -1 and uses cached
            // files where they exist. The English toggle reloads without the check.
            if (m_checkSchema) checkSchema();
            reloadDataAll();
        }
    }

    public void showMsg(String strMsg) {
        m_strMsg = strMsg;
        // obtainMessage places the text in obj, which handleMessage casts back to a String.
        m_handler.sendMessage(m_handler.obtainMessage(0, strMsg));
    }

    /**
     * Returns 0 when version info loads and the schema is supported, else -1. A missing or
     * unreadable local version file reads as -1, so a server version of 0 or more marks data
     * updated. For example, local 3 and server 5 sets m_bXmlDataUpdated.
     */
    protected int checkSchema() {
        m_vi = new VerInfo();
        int res = m_vi.updateAll();
        if (res < 0) {
            showMsg("Failed to load version information.");
            return -1;
        }
        if (m_vi.m_iSchema > SCHEMA) {
            // called from a background thread; dialogs must be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(ActMain.this);
                    dlg.setTitle(R.string.warning);
                    dlg.setMessage(R.string.need_ver_up);
                    dlg.show();
                }
            });
            return -1;
        }
        int iLocalXmlDataVer = getLocalXmlDataVer(this);
        if (m_vi.m_iXmlDataVer > iLocalXmlDataVer) {
            m_bXmlDataUpdated = true;
        }
        return 0;
    }

    /**
     * Copies in chunks until read returns -1 and leaves both streams open. Returns 0 at end of
     * stream, or -1 on IOException, by which point some bytes may already be written.
     */
    public static int is2os(InputStream is, OutputStream os, byte[] abBuf) {
        int iLen;
        try {
            while (true) {
                iLen = is.read(abBuf, 0, abBuf.length);
                if (iLen < 0) break;
                os.write(abBuf, 0, iLen);
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Joins each chunk read as a String; any IOException yields "".
     */
    public String readStrFromIs(InputStream is) {
        try {
            StringBuffer sb = new StringBuffer();
            byte[] buf = new byte[4096];
            int bytesRead = 0;
            while ((bytesRead = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, bytesRead));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Returns -1 when the file is absent or its text is not an integer, since parseInt throws on
     * both non-numeric and empty text.
     */
    public int getLocalXmlDataVer(Context context) {
        try {
            File f = new File(context.getFilesDir(), m_strFNameLocalXmlDataVer);
            FileInputStream fis = new FileInputStream(f);
            String str = readStrFromIs(fis);
            fis.close();
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Overwrites the file with the server version from m_vi. Any exception is swallowed, and the
     * flag then stays set, so the next reload downloads again.
     */
    public void updateLocalXmlDataVer(Context context) {
        try {
            File f = new File(context.getFilesDir(), m_strFNameLocalXmlDataVer);
            FileOutputStream fos = new FileOutputStream(f);
            PrintStream out = new PrintStream(fos);
            out.print(m_vi.m_iXmlDataVer);
            out.close();
            m_bXmlDataUpdated = false;
        } catch (Exception e) {}
    }

    /**
     * On success returns a stream over the local copy of the file; the caller reads and parses
     * from it.
     */
    public InputStream loadXmlFileFromUrl(Context context, String strUrl, String strFileName) {
        try {
            File f = new File(context.getFilesDir(), strFileName);
            // Downloads when server data is newer, when English is first chosen, or when there is
            // no cache. If the download yields null, the existing file is used; if it breaks off
            // partway, the partial file is deleted. Either marks the download failed. If no file
            // exists, FileInputStream throws and null is returned after a message.
            if (needToLoadFromUrl() || !f.exists()) {
                InputStream is = getInputStreamFromUrl(strUrl);
                if (is != null) {
                    FileOutputStream fos = new FileOutputStream(f);
                    int iRes = is2os(is, fos, new byte[2048]);
                    fos.close();
                    is.close();
                    if (iRes < 0) {
                        f.delete();
                        m_bDownloadFailed = true;
                    }
                } else m_bDownloadFailed = true;
            }
            return new FileInputStream(f);
        } catch (IOException e) {
            showMsg(e.getMessage());
        }
        return null;
    }

    /**
     * True while newer server data is pending, or while English is chosen but has not yet had a
     * full clean load.
     */
    protected boolean needToLoadFromUrl() {
        if (m_bXmlDataUpdated) return true;
        if (m_bEnglish && !m_bEnglishLoaded) {
            return true;
        }
        return false;
    }

    /**
     * Sets only a 4-second connect timeout; any exception, such as a failed connection, yields
     * null.
     */
    public static InputStream getInputStreamFromUrl(String strUrl) {
        // called from a thread since it needs long time
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection)
                    url.openConnection();
            conn.setConnectTimeout(4000);
            return conn.getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "E" and "W" select the error and warning files; anything else returns null. With hi5, E and
     * a native code of kor, the URL ends in "hi5/kor/HELP_ERR.XML" and the cache file is
     * "hi5_kor_HELP_ERR.XML". Each language therefore has its own cache.
     */
    protected InputStream getInputStreamOfErrWarn(String strHi, String strErrWarn) {
        String strFName = "";
        if (strErrWarn.equals("E")) {
            strFName = "HELP_ERR.XML";
        } else if (strErrWarn.equals("W")) {
            strFName = "HELP_WARN.XML";
        } else return null;

        String strLang = "eng";
        if (!m_bEnglish) strLang = getString(R.string.nat_code);
        String strUrl = m_strUrlBase + strHi + "/" + strLang + "/" + strFName;
        String strFNameLocal = strHi + "_" + strLang + "_" + strFName;
        InputStream is = loadXmlFileFromUrl(this, strUrl, strFNameLocal);
        if (is == null) {
            showMsg("Error : " + strUrl);
        }
        return is;
    }

    /**
     * Synchronized on the activity, so a startup reload and a toggle reload cannot interleave and
     * mix their failure flags.
     */
    protected synchronized void reloadDataAll() {
        try {
            // Cleared so that only failures from this pass count.
            m_bDownloadFailed = false;
            m_te4 = reloadData("hi4", 'E');
            m_tw4 = reloadData("hi4", 'W');
            m_te5 = reloadData("hi5", 'E');
            m_tw5 = reloadData("hi5", 'W');
            m_te5a = reloadData("hi5a", 'E');
            m_tw5a = reloadData("hi5a", 'W');
            // The version file is written only after all six tables download without a failure.
            if (m_bXmlDataUpdated && !m_bDownloadFailed) updateLocalXmlDataVer(this);
            // English counts as loaded only after a clean pass; after that, later reloads use its
            // cache.
            if (m_bEnglish && !m_bDownloadFailed) m_bEnglishLoaded = true;
            m_bReloadDataCompleted = true;
        } catch (Exception e) {
            showMsg(e.getMessage());
        }
    }

    /**
     * Always returns a table, even when the stream is null. Elements are loaded only when parsing
     * returns 0, and c + "" turns the char into "E" or "W".
     */
    protected TblErrWarn reloadData(String strHi, char c) {
        InputStream is = getInputStreamOfErrWarn(strHi, c + "");
        if (is == null) showMsg("null input stream for " + strHi);

        TblErrWarn tbl = new TblErrWarn(c);
        tbl.setActParent(this);
        if (tbl.loadParseXml(is) == 0) {
            tbl.loadElementsAll();
        }
        return tbl;
    }

    protected void displayResult() {
        if (!m_bReloadDataCompleted) return;
        int iCode;
        try {
            // Non-numeric input returns silently, and so does a code absent from the table, below.
            iCode = Integer.parseInt(m_edCode.getText().toString());
        } catch (Exception e) {
            return;
        }
        // Any checked id other than hi4 or hi5, including -1 when none is checked, selects the
        // hi5a tables.
        int iId = m_rgHi4Hi5.getCheckedRadioButtonId();
        String strErrWarn = m_btErrWarn.getText().toString();
        ErrWarn ew = null;
        if (iId == R.id.rb_hi4) {
            if (strErrWarn.equals("E")) ew = m_te4.getErrWarn(iCode);
            else ew = m_tw4.getErrWarn(iCode);
        } else if (iId == R.id.rb_hi5) {
            if (strErrWarn.equals("E")) ew = m_te5.getErrWarn(iCode);
            else ew = m_tw5.getErrWarn(iCode);
        } else {
            if (strErrWarn.equals("E")) ew = m_te5a.getErrWarn(iCode);
            else ew = m_tw5a.getErrWarn(iCode);
        }
        if (ew == null) return;
        TextView tv_message = findViewById(R.id.tv_message);
        TextView tv_cause = findViewById(R.id.tv_cause);
        TextView tv_check = findViewById(R.id.tv_check);
        TextView tv_remedy = findViewById(R.id.tv_remedy);
        // For example, E and code 12 show as "E0012" followed by the message.
        tv_message.setText(String.format("%s%04d %s", strErrWarn, iCode, ew.strMsg));
        tv_cause.setText(ew.strCause);

        String strHeader;
        String strCheck = "";
        // One item is shown plain. Two or more become numbered lines "1) ", "2) " joined by CRLF,
        // and zero gives an empty string.
        if (ew.iNCheck == 1) strCheck = ew.straCheck[0];
        else {
            for (int i = 0; i < ew.iNCheck; i++) {
                if (i > 0) strCheck += "\r\n";
                strHeader = String.format("%d) ", i + 1);
                strCheck += strHeader + ew.straCheck[i];
            }
        }
        tv_check.setText(strCheck);

        String strRemedy = "";
        if (ew.iNRemedy == 1) strRemedy = ew.straRemedy[0];
        else {
            for (int i = 0; i < ew.iNRemedy; i++) {
                if (i > 0) strRemedy += "\r\n";
                strHeader = String.format("%d) ", i + 1);
                strRemedy += strHeader + ew.straRemedy[i];
            }
        }
        tv_remedy.setText(strRemedy);

        // The button and the stored help fields change only when the entry has a help index;
        // otherwise the button is only hidden.
        if (ew.strHelpIdx.isEmpty()) {
            m_btMoreInfo.setVisibility(View.INVISIBLE);
        } else {
            m_btMoreInfo.setVisibility(View.VISIBLE);
            m_btMoreInfo.setText("more info\n" + ew.strHelpTitle);
            m_strHelpIdx = ew.strHelpIdx;
            m_strHelpTitle = ew.strHelpTitle;
        }
        // Selecting the code lets the next typed code replace it.
        m_edCode.selectAll();
    }

    /**
     * The button's label is itself the E/W state that the other methods read.
     */
    public void mOnClickErrWarn(View v) {
        String strErrWarn = m_btErrWarn.getText().toString();
        if (strErrWarn.equals("E")) strErrWarn = "W";
             else strErrWarn = "E";
        m_btErrWarn.setText(strErrWarn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // These two fall through to the superclass result; the other two report the item as
            // handled.
            case R.id.mi_ver_info: openVerInfo(); break;
            case R.id.mi_whole_list: openWholeList(); break;
            case R.id.mi_maint_video: openMaintenanceVideoWebsite(); return true;
            case R.id.mi_toggle_eng: toggleEnglish(); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openVerInfo() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.ver_info);
        String strInfo = "HRMaintenance\nv" + VerInfo.getManifestVersionName(this);
        strInfo += "\nExample Maker Inc.";
        dlg.setMessage(strInfo);
        dlg.show();
    }

    public void openWholeList() {
        int iId = m_rgHi4Hi5.getCheckedRadioButtonId();
        String strErrWarn = m_btErrWarn.getText().toString();
        Intent intent = new Intent(this, ActListErrWarn.class);
        intent.putExtra("sel_hi4_hi5", iId);
        intent.putExtra("sel_err_warn", strErrWarn);
        TblErrWarn cur = null;
        if (iId == R.id.rb_hi4) {
            if (strErrWarn.equals("E")) cur = m_te4;
            else cur = m_tw4;
        } else if (iId == R.id.rb_hi5) {
            if (strErrWarn.equals("E")) cur = m_te5;
            else cur = m_tw5;
        } else {
            if (strErrWarn.equals("E")) cur = m_te5a;
            else cur = m_tw5a;
        }
        // The chosen table travels as a parcel, which the list activity turns back into a table.
        intent.putExtra("table", new TblErrWarnParcel(cur));
        startActivityForResult(intent, ACT_LIST_ERR_WARN);
    }

    public void openMaintenanceVideoWebsite() {
        // The link comes from the version info fetched by checkSchema.
        String strUrl = m_vi.m_strMaintenanceVideoUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        startActivity(intent);
    }

    public void toggleEnglish() {
        String strNatCode = getString(R.string.nat_code);
        // When the native code is already eng, there is no other language to switch to.
        if (strNatCode.equals("eng")) {
            showMsg("not supported in this language setting");
            return;
        }
        m_bEnglish = !m_bEnglish;
        // Reloads without the schema check; m_bXmlDataUpdated keeps its value. needToLoadFromUrl
        // downloads the English files the first time.
        reloadDataAllWithThread(false);
        // Re-runs displayResult at once against the tables that are current at that moment.
        m_btOk.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACT_LIST_ERR_WARN) {
            if (resultCode == RESULT_OK) {
                // The code picked in the list, defaulting to 0, is shown and then looked up.
                int iCode = data.getIntExtra("code", 0);
                String strCode = String.format("%d", iCode);
                m_edCode.setText(strCode);
                displayResult();
            }
        }
    }

    public void mOnClick(View v) {
        openTroubleshootWebsite();
    }

    /**
     * Builds base + hi + "/" + lang + "/" + hi + "_maintenance/troubleshoot/" + help index +
     * ".html". The language is eng when English is on or when the native code is neither kor nor
     * chn.
     */
    public void openTroubleshootWebsite() {
        String strUrl = m_strUrlBase;
        int iId = m_rgHi4Hi5.getCheckedRadioButtonId();
        String strHi = "hi5a";
        if (iId == R.id.rb_hi4) strHi = "hi4";
        else if (iId == R.id.rb_hi5) strHi = "hi5";
        strUrl += strHi + "/";
        String strLang = "eng";
        String strNatCode = getString(R.string.nat_code);
        if (m_bEnglish) strLang = "eng";
        else if (strNatCode.equals("kor")) strLang = "kor";
        else if (strNatCode.equals("chn")) strLang = "chn";
        strUrl += strLang + "/";
        strUrl += strHi + "_maintenance/troubleshoot/";
        strUrl += m_strHelpIdx + ".html";

        openMoreInfoActivity(m_strHelpTitle, strUrl);
    }

    public void openMoreInfoActivity(String strTitle, String strUrl) {
        Intent i = new Intent(this, ActMoreInfo.class);
        i.putExtra("title", strTitle);
        i.putExtra("url", strUrl);
        startActivity(i);
    }
}
