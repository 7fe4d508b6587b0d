package com.example.com.Adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * 待办任务: a row per task, showing its TaskName.
 */
public class OutAdapter extends ListAdapter {

    public OutAdapter(Context context, JSONArray list) {
        super(context, list, "TaskName");
    }
}
