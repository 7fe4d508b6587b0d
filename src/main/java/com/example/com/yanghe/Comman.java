package com.example.com.yanghe;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Comman {

    // MES服务地址
    public static String loginIp = "http://mes.example";
    // 新版本下载地址, set by MenuActivity.checkVison
    public static String dowloadurl = "";

    public static List<Activity> activityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * The logged-in user's factory: "FactoryID" of the user JSON saved at login, "" when there is
     * none.
     */
    public static String getFactoryId(Context context) {
        String userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user", "");
        try {
            return new JSONObject(userinfo).optString("FactoryID");
        } catch (Exception e) {
            return "";
        }
    }
}
