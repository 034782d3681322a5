/*
 * Robolectric tests that drive ActMain through its own views, with the help files served by the
 * process HelpStub starts. Each test builds the activity, waits for its HttpThread workers with
 * startLoaded, then types a code, presses OK through lookUp and reads the text views. The app's
 * files directory holds the cached tables and local_xml_data_ver.txt, so tests write those files
 * before a start to steer the app between its cache and a download. They also edit or delete files
 * in the served copy under HelpStub.ROOT to make a load fail. The last test feeds XML straight to
 * TblErrWarn to pin down its parse rules.
 */
package com.pelmenex.hr_maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: start and load, look a code up, the E/W switch, the schema and cache rules. */
@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    /**
     * The six cache file names, one per model (hi4, hi5, hi5a) and per table (ERR, WARN); the
     * tests check all of them or overwrite all of them to plant a cache.
     */
    static final String[] TABLES = {"hi4_eng_HELP_ERR.XML", "hi4_eng_HELP_WARN.XML",
            "hi5_eng_HELP_ERR.XML", "hi5_eng_HELP_WARN.XML", "hi5a_eng_HELP_ERR.XML", "hi5a_eng_HELP_WARN.XML"};

    /**
     * The application's files directory, where these tests expect ActMain to keep its cached
     * tables and its data version.
     */
    File m_dir;

    @Before
    public void setUp() throws Exception {
        // Copies the served files afresh before every test, so a file one test edits or deletes is
        // back for the next; the server process itself is started only once per JVM.
        HelpStub.start();
        m_dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * setup() takes the activity through create, start and resume, which starts its workers;
     * awaitWorkers then waits for them and runs what they posted, so the tables are in place
     * before any lookup.
     */
    static ActMain startLoaded() throws Exception {
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        HelpStub.awaitWorkers();
        return act;
    }

    /**
     * Returns only the message line; callers read cause, check, remedy and the more-info button
     * afterwards through text or findViewById.
     */
    static String lookUp(ActMain act, String code) {
        act.<EditText>findViewById(R.id.ed_code).setText(code);
        act.findViewById(R.id.bt_ok).performClick();
        return text(act, R.id.tv_message);
    }

    static String text(ActMain act, int id) {
        return act.<TextView>findViewById(id).getText().toString();
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(m_dir, name).toPath()), StandardCharsets.UTF_8);
    }

    void write(String name, String s) throws Exception {
        Files.write(new File(m_dir, name).toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The layout is checked before the workers end: HI5 preselected, the switch on E, and
     * more-info hidden until a code with help is shown.
     */
    @Test
    public void startsAndCachesTheSixTables() throws Exception {
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        assertNotNull(act.<Toolbar>findViewById(R.id.toolbar));
        assertEquals(R.id.rb_hi5, act.<RadioGroup>findViewById(R.id.rg_hi4_hi5).getCheckedRadioButtonId());
        assertEquals("E", act.<Button>findViewById(R.id.bt_err_warn).getText().toString());
        assertNotNull(act.findViewById(R.id.ed_code));
        assertNotNull(act.findViewById(R.id.bt_ok));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.bt_more_info).getVisibility());

        // Once loading ends, each of the six tables is cached with at least one err element, and
        // the data version file holds 3, which the caching tests below treat as current.
        HelpStub.awaitWorkers();
        for (String t : TABLES) {
            assertTrue(t, read(t).contains("<err>"));
        }
        assertEquals("3", read("local_xml_data_ver.txt"));
    }

    @Test
    public void looksACodeUp() throws Exception {
        ActMain act = startLoaded();
        // The code is typed without padding; 12 comes back as E0012, with the E from the switch
        // and the digits padded to four.
        assertEquals("E0012 Emergency stop input (HI5)", lookUp(act, "12"));
        assertEquals("The emergency stop circuit of the HI5 controller is open.", text(act, R.id.tv_cause));
        // Several check entries are numbered 1), 2) and joined with CRLF.
        assertEquals("1) Check the emergency stop button on the teach pendant.\r\n"
                + "2) Check the external emergency stop wiring.", text(act, R.id.tv_check));
        assertEquals("Release the emergency stop button and reset.", text(act, R.id.tv_remedy));
        Button more = act.findViewById(R.id.bt_more_info);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Code 12 has a help entry, so the button shows and its label carries the help title under
        // "more info".
        assertEquals("more info\nEmergency stop circuit", more.getText().toString());

        // A leading non-digit in the input still finds code 12.
        assertEquals("E0012 Emergency stop input (HI5)", lookUp(act, "x12"));

        assertEquals("E0105 Servo power not ready (HI5)", lookUp(act, "105"));
        assertEquals("1) Reconnect the cable.\r\n2) Replace the servo amplifier.", text(act, R.id.tv_remedy));
        // Code 105 has no help entry, so the button that 12 made visible is hidden again.
        assertEquals(View.INVISIBLE, more.getVisibility());
    }

    @Test
    public void errWarnSwitchPicksTheOtherTable() throws Exception {
        ActMain act = startLoaded();
        // Selecting HI4 and tapping the switch once turns it to W, so the lookup reads the HI4
        // warning table; a second tap goes back to E.
        act.<RadioGroup>findViewById(R.id.rg_hi4_hi5).check(R.id.rb_hi4);
        Button ew = act.findViewById(R.id.bt_err_warn);
        ew.performClick();
        assertEquals("W", ew.getText().toString());
        assertEquals("W0007 Encoder battery low (HI4)", lookUp(act, "7"));
        ew.performClick();
        assertEquals("E", ew.getText().toString());
        assertEquals("E0012 Emergency stop input (HI4)", lookUp(act, "12"));
    }

    @Test
    public void newerSchemaAsksForAVersionUp() throws Exception {
        // Raising the schema in the served version info from 2 to 3 makes the app show the
        // version-up dialog after loading.
        Files.write(HelpStub.VER_INFO, new String(Files.readAllBytes(HelpStub.VER_INFO), StandardCharsets.UTF_8)
                .replace("<schema>2</schema>", "<schema>3</schema>").getBytes(StandardCharsets.UTF_8));
        startLoaded();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("need version up", dlg.<TextView>findViewById(android.R.id.message).getText().toString());
    }

    @Test
    public void dataVersionDecidesBetweenCacheAndDownload() throws Exception {
        String cached = "<help><err><code>12</code><msg>Cached</msg></err></help>";
        // Every cached table is replaced by one whose code 12 reads Cached, so each lookup shows
        // whether the cache or a download was used.
        for (String t : TABLES) write(t, cached);

        write("local_xml_data_ver.txt", "3");
        // A stored version of 3 counts as current, so the cache is used and nothing is downloaded.
        assertEquals("E0012 Cached", lookUp(startLoaded(), "12"));

        write("local_xml_data_ver.txt", "2");
        // A stored version of 2 leads to a download that replaces the cache and writes 3 back.
        assertEquals("E0012 Emergency stop input (HI5)", lookUp(startLoaded(), "12"));
        assertEquals("3", read("local_xml_data_ver.txt"));

        for (String t : TABLES) write(t, cached);
        // With no version info on the server, the app shows a toast and still answers from its
        // cache.
        Files.delete(HelpStub.VER_INFO);
        ActMain act = startLoaded();
        assertEquals("Failed to load version information.", ShadowToast.getTextOfLatestToast());
        assertEquals("E0012 Cached", lookUp(act, "12"));
    }

    @Test
    public void failedLoadsKeepTheOtherTablesAndTheDataVersion() throws Exception {
        for (String t : TABLES) write(t, "<help><err><code>12</code><msg>Cached</msg></err></help>");
        // Only the HI4 error cache is made unreadable; the HI5 lookup below still finds its cached
        // entry, so one bad file does not stop the other tables from loading.
        write(TABLES[0], "<help><err>");
        write("local_xml_data_ver.txt", "3");
        assertEquals("E0012 Cached", lookUp(startLoaded(), "12"));

        write("local_xml_data_ver.txt", "2");
        // Removing one served table makes that download fail. The HI5 table still comes down
        // fresh, while the stored version stays at 2.
        Files.delete(HelpStub.ROOT.resolve("help/help_hi4/eng/HELP_ERR.XML"));
        ActMain act = startLoaded();
        assertEquals("E0012 Emergency stop input (HI5)", lookUp(act, "12"));
        assertEquals("2", read("local_xml_data_ver.txt"));

        // A download that breaks off partway leaves no cache file behind.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = ss.accept()) {
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "6\r\n<help>\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) { }
            }).start();
            // loadXmlFileFromUrl returns null for the broken transfer, and the next assertion
            // shows it removes the partial file.
            assertNull(act.loadXmlFileFromUrl(act, "http://127.0.0.1:" + ss.getLocalPort() + "/", "cut.XML"));
        }
        assertFalse(new File(m_dir, "cut.XML").exists());
    }

    @Test
    public void tableParseRules() throws Exception {
        // The W argument gives the kind of table; the XML holds a non-numeric code, repeated check
        // and remedy elements, and a help element with an index attribute.
        TblErrWarn tbl = new TblErrWarn('W');
        String xml = "<help><err><code>x</code><msg>m</msg></err><err><code>9</code>"
                + "<check>a</check><check>b</check><remedy>r</remedy><remedy>s</remedy><remedy>t</remedy>"
                + "<help index=\"W0009\">Title</help></err></help>";
        // loadParseXml returns 0 for this input; loadElementsAll then fills the entries that
        // getErrWarn reads.
        assertEquals(0, tbl.loadParseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        tbl.loadElementsAll();
        // The entry whose code is x is stored under code 0.
        assertEquals("m", tbl.getErrWarn(0).strMsg);
        ErrWarn ew = tbl.getErrWarn(9);
        assertEquals(2, ew.iNCheck);
        assertEquals("b", ew.straCheck[1]);
        assertEquals(3, ew.iNRemedy);
        assertEquals("t", ew.straRemedy[2]);
        assertEquals("W0009", ew.strHelpIdx);
        assertEquals("Title", ew.strHelpTitle);
        // A code with no entry still returns an object, with iCode -1.
        assertEquals(-1, tbl.getErrWarn(5).iCode);
    }
}
