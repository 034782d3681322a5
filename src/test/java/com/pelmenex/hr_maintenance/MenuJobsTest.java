/*
 * Robolectric tests for the toolbar menu items and for the screens that ActMain starts. Each test
 * loads the activity with ActMainTest.startLoaded and fires a menu item through menu(). It then
 * reads a dialog or a toast, or takes the started Intent from the activity's shadow and builds the
 * target activity from it. The list test also sends the chosen row back, and the parcel round trip
 * checks the table that travels in the Intent.
 */
package com.pelmenex.hr_maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 5 to 9: the options menu's items, the whole list and the more-info page. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    @Before
    public void setUp() throws Exception {
        // Restores the served files each test, since the English-toggle test deletes some.
        HelpStub.start();
    }

    static void menu(ActMain act, int id) {
        // Runs the item's action as a tap would, without opening the overflow menu.
        act.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void versionInfoDialog() throws Exception {
        ActMain act = ActMainTest.startLoaded();
        // The dialog text is three lines: app name, version and maker.
        menu(act, R.id.mi_ver_info);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("HRMaintenance\nv1.0\nExample Maker Inc.",
                dlg.<TextView>findViewById(android.R.id.message).getText().toString());
    }

    @Test
    public void wholeListReturnsTheTappedCode() throws Exception {
        ActMain act = ActMainTest.startLoaded();
        // One tap turns the switch to W, so the list shows the HI5 warning table, which holds two
        // entries.
        act.findViewById(R.id.bt_err_warn).performClick();
        menu(act, R.id.mi_whole_list);
        Intent list = shadowOf(act).getNextStartedActivityForResult().intent;
        Activity la = Robolectric.buildActivity(ActListErrWarn.class, list).setup().get();
        ListView lv = la.findViewById(R.id.list_err_warn);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("W0007 Encoder battery low (HI5)", row.<TextView>findViewById(R.id.text).getText().toString());
        // The first row has a help entry and shows its image; the second, drawn into the same
        // recycled row view, must hide it again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
        row = lv.getAdapter().getView(1, row, lv);
        assertEquals("W0031 Teach pendant cable loose (HI5)", row.<TextView>findViewById(R.id.text).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img).getVisibility());

        // A restarted process holds no table but the one in the parcel.
        Parcel p = Parcel.obtain();
        // The table is written to a Parcel and read back from position 0 through CREATOR, and a
        // stored message is checked.
        list.<TblErrWarnParcel>getParcelableExtra("table").writeToParcel(p, 0);
        p.setDataPosition(0);
        new TblErrWarnParcel(null);
        TblErrWarn restored = TblErrWarnParcel.CREATOR.createFromParcel(p).getTblErrWarn();
        assertEquals("Teach pendant cable loose (HI5)", restored.getErrWarn(31).strMsg);

        // Tapping the second row finishes the list with a result. receiveResult hands that result
        // to ActMain, which shows code 31 in its message line.
        lv.performItemClick(row, 1, 1);
        assertTrue(la.isFinishing());
        shadowOf(act).receiveResult(list, Activity.RESULT_OK, shadowOf(la).getResultIntent());
        assertEquals("W0031 Teach pendant cable loose (HI5)", ActMainTest.text(act, R.id.tv_message));
    }

    @Test
    public void maintenanceVideoOpensItsUrl() throws Exception {
        ActMain act = ActMainTest.startLoaded();
        menu(act, R.id.mi_maint_video);
        Intent i = shadowOf(act).getNextStartedActivity();
        // The video item starts an ACTION_VIEW Intent on the maintenance video page of the vendor
        // server.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.vendor.example:5008/help/video/maintenance.html", i.getDataString());
    }

    @Test
    @Config(qualifiers = "ko")
    public void englishToggleReloadsWithoutTheSchemaCheck() throws Exception {
        // Under the Korean locale the tables load in Korean.
        ActMain act = ActMainTest.startLoaded();
        assertEquals("E0012 비상 정지 입력 (HI5)", ActMainTest.lookUp(act, "12"));
        // The version info is removed before the toggle; no toast follows and the English message
        // appears, so the toggle reloads without reading version info.
        Files.delete(HelpStub.VER_INFO);

        menu(act, R.id.mi_toggle_eng);
        HelpStub.awaitWorkers();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("E0012 Emergency stop input (HI5)", ActMainTest.lookUp(act, "12"));

        // After the Korean error table is removed from the server, toggling back still shows the
        // Korean message.
        Files.delete(HelpStub.ROOT.resolve("help/help_hi5/kor/HELP_ERR.XML"));
        menu(act, R.id.mi_toggle_eng);
        HelpStub.awaitWorkers();
        assertEquals("E0012 비상 정지 입력 (HI5)", ActMainTest.lookUp(act, "12"));
    }

    @Test
    public void englishToggleIsNotSupportedInEnglish() throws Exception {
        ActMain act = ActMainTest.startLoaded();
        menu(act, R.id.mi_toggle_eng);
        HelpStub.awaitWorkers();
        // With an English locale the toggle only shows a toast.
        assertEquals("not supported in this language setting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreInfoOpensTheTroubleshootPage() throws Exception {
        ActMain act = ActMainTest.startLoaded();
        ActMainTest.lookUp(act, "12");
        // After code 12, the more-info button starts ActMoreInfo with the help title as its title
        // and the E0012 troubleshoot page for HI5 in English.
        act.findViewById(R.id.bt_more_info).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        Activity mi = Robolectric.buildActivity(ActMoreInfo.class, i).setup().get();
        assertEquals("Emergency stop circuit", mi.getTitle().toString());
        WebView wv = mi.findViewById(R.id.web);
        ShadowWebView sw = shadowOf(wv);
        assertEquals("https://help.example:5008/help/help_hi5/eng/hi5_maintenance/troubleshoot/E0012.html",
                sw.getLastLoadedUrl());
        String next = "https://help.example:5008/help/help_hi5/eng/hi5_maintenance/troubleshoot/W0007.html";
        // A link tapped in the page is loaded in the same WebView, and the activity stays open.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, next));
        assertEquals(next, sw.getLastLoadedUrl());
        assertFalse(mi.isFinishing());
    }
}
