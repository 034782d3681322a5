/*
 * Shows every entry of one error or warning table, which arrives in the launching intent as a
 * parcel, and returns the tapped entry's code to the caller as an OK result. onCreate calls
 * MakeListAll, which unpacks the table into m_tbl and binds an adapter to that table's list. The
 * click listener reads m_tbl by position, so it needs MakeListAll to have run first.
 */
package com.pelmenex.hr_maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ActListErrWarn extends Activity {
    TblErrWarn m_tbl = null;
    AdapterView.OnItemClickListener m_itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter was built on this same list, so a row's position is the index of its
            // entry.
            ErrWarn ew = m_tbl.m_arErrWarn.get(position);
            Intent intent = new Intent();
            intent.putExtra("code", ew.iCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_err_warn);

        setTitle(R.string.whole_list);
        MakeListAll();
    }

    public void MakeListAll() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String strType = intent.getStringExtra("sel_err_warn");
        TblErrWarnParcel tbl = extras.getParcelable("table");
        m_tbl = tbl.getTblErrWarn();
        AdtListErrWarn adt = new AdtListErrWarn(this, R.layout.li_err_warn,
                strType, m_tbl.m_arErrWarn);
        ListView lv = findViewById(R.id.list_err_warn);
        lv.setAdapter(adt);
        lv.setOnItemClickListener(m_itemClickListener);
    }
}
