package com.pelmenex.hr_maintenance;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here; not part of the test run (README):
 * mvn -q -B test -Dtest=Start -Dstart="hi5 E 12 105". Starts the help servers' stand-in, builds
 * ActMain, lets its worker load the tables, then for the given model and E or W enters each code,
 * presses OK and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start", "hi5 E 12").trim().split("\\s+");
        HelpStub.start();
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        HelpStub.awaitWorkers();

        int rb = args[0].equals("hi4") ? R.id.rb_hi4 : args[0].equals("hi5") ? R.id.rb_hi5 : R.id.rb_hi5a;
        act.<RadioGroup>findViewById(R.id.rg_hi4_hi5).check(rb);
        Button ew = act.findViewById(R.id.bt_err_warn);
        if (!ew.getText().toString().equals(args[1])) ew.performClick();
        Button more = act.findViewById(R.id.bt_more_info);
        for (int i = 2; i < args.length; i++) {
            act.<EditText>findViewById(R.id.ed_code).setText(args[i]);
            act.findViewById(R.id.bt_ok).performClick();
            System.out.println("== " + args[0] + " " + ew.getText() + " " + args[i]);
            for (int id : new int[] {R.id.tv_message, R.id.tv_cause, R.id.tv_check, R.id.tv_remedy}) {
                System.out.println(act.<TextView>findViewById(id).getText());
            }
            if (more.getVisibility() == View.VISIBLE) System.out.println("[" + more.getText() + "]");
        }
    }
}
