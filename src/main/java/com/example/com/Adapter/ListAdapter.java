/*
 * Adapts a JSONArray of objects to single-text list rows. Each row shows one string field of the
 * object at its position, read by the key given to the constructor, or by MobileRightName when
 * none is given.
 */
package com.example.com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 菜单: a cell per right of the JSON array, showing its MobileRightName.
 */
public class ListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray list;
    private String textKey;

    public ListAdapter(Context context, JSONArray list) {
        this(context, list, "MobileRightName");
    }

    /**
     * Protected so that subclasses such as OutAdapter can choose the field. The array is kept by
     * reference, so the count and the rows follow its current contents.
     */
    protected ListAdapter(Context context, JSONArray list, String textKey) {
        this.context = context;
        this.list = list;
        this.textKey = textKey;
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int position) {
        return list.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. The cast below relies on simple_list_item_1 being
            // a bare TextView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.optJSONObject(position).optString(textKey));
        return convertView;
    }
}
