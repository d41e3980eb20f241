/*
 * Shows a focusable popup holding a ListView of strings filled through FilterAdapter.
 * showAsDropDown sizes the popup to the anchor's width and records the anchor, so the listener,
 * which is passed the popup itself, can read which view opened it. A tap on a row reports the
 * index and then dismisses the popup.
 */
package com.normedex.readingphone_district.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.normedex.readingphone_district.adapter.FilterAdapter;

import java.util.List;

/**
 * A drop-down list of strings; a tapped row goes to the SimpleStringListener and closes the popup.
 */
public class SimpleStringPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * The view the popup was last shown from.
     */
    public View lastAnchor;
    ListView listView;
    SimpleStringListener simpleStringListener;

    public SimpleStringPopup(Context context, View anchor) {
        super(context);
        lastAnchor = anchor;
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // The height follows the list's content, while the width is set for each anchor in
        // showAsDropDown.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set along with outside-touchable so that a tap outside dismisses the
        // popup; older platforms ignore outside touches on a PopupWindow with no background.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setStrings(List<String> strings) {
        listView.setAdapter(new FilterAdapter(strings));
    }

    public void setSimpleStringListener(SimpleStringListener simpleStringListener) {
        this.simpleStringListener = simpleStringListener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        lastAnchor = anchor;
        setWidth(anchor.getWidth());
        super.showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is the row position, in the order of the list last passed to setStrings.
        if (simpleStringListener != null)
            simpleStringListener.selectStringAt(this, position);
        dismiss();
    }

    public interface SimpleStringListener {
        void selectStringAt(SimpleStringPopup popup, int index);
    }
}
