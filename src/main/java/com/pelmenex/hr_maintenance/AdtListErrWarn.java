/*
 * Binds an ErrWarn list to list rows. Each row shows the type letter, the four-digit code and the
 * message, with an icon visible only when the entry has a help index. The list is kept by
 * reference, and an item's id is its position.
 */
package com.pelmenex.hr_maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class AdtListErrWarn extends BaseAdapter {
    int m_iLayout;
    String m_strType;
    ArrayList<ErrWarn> m_arErrWarn;
    LayoutInflater m_Inflater;

    public AdtListErrWarn(Context context, int iLayout, String strType,
                          ArrayList<ErrWarn> arErrWarn) {
        m_iLayout = iLayout;
        m_strType = strType;
        m_arErrWarn = arErrWarn;
        m_Inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return m_arErrWarn.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arErrWarn.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ErrWarn ew = m_arErrWarn.get(position);

        // Rows are reused, so both the text and the icon's visibility are set on every call to
        // avoid stale state. For example, type W and code 7 give "W0007" followed by the message.
        if (convertView == null) {
            convertView = m_Inflater.inflate(m_iLayout, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.text);
        tv.setText(String.format("%s%04d %s", m_strType, ew.iCode, ew.strMsg));

        ImageView iv = convertView.findViewById(R.id.img);
        if (ew.strHelpIdx.isEmpty()) iv.setVisibility(View.INVISIBLE);
        else iv.setVisibility(View.VISIBLE);

        return convertView;
    }
}
