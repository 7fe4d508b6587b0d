package com.example.com.http;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.com.yanghe.Comman;
import com.example.com.yhscan.util.HttpPostUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the MES ajax service: a form with ClassName and ajaxMethod, answered with
 * {"code": "1" or "0", "msg": ..., "data": ...}. Each call runs on its own thread and hands its
 * result to the handler as msg.obj.
 */
public class HttpUtil {

    /**
     * POSTs the form to the MES and returns the reply's body, "" on any failure.
     */
    public static String submitForm(Map<String, String> paramsMap) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        HashMap<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        return HttpPostUtils.submitPostData(Comman.loginIp + "/AjaxHandler.ashx", body.toString(), propertyMap);
    }

    // code为"1"时返回整个应答, 否则null
    private static JSONObject submitFormOk(Map<String, String> paramsMap) {
        try {
            JSONObject reply = new JSONObject(submitForm(paramsMap));
            return "1".equals(reply.optString("code")) ? reply : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The form of a call about one worker: ClassName, ajaxMethod and WorkerNum.
     */
    public static HashMap<String, String> workerParams(String className, String ajaxMethod, String workerNum) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ClassName", className);
        paramsMap.put("ajaxMethod", ajaxMethod);
        paramsMap.put("WorkerNum", workerNum);
        return paramsMap;
    }

    /**
     * The reply's text reaches the handler as msg.obj, "" when the request fails.
     */
    public static void post(final Handler handler, final HashMap<String, String> paramsMap) {
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                msg.obj = submitForm(paramsMap);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 待办任务: msg.obj is true when the reply holds tasks, and the data Bundle's "data" holds the
     * task array's text ("" when the request fails).
     */
    public static void requestPost(final Handler handler, final HashMap<String, String> paramsMap) {
        new Thread() {
            public void run() {
                JSONObject reply = submitFormOk(paramsMap);
                JSONArray tasks = reply == null ? null : reply.optJSONArray("data");
                Message msg = Message.obtain();
                msg.obj = tasks != null && tasks.length() > 0;
                Bundle bundle = new Bundle();
                bundle.putString("data", tasks == null ? "" : tasks.toString());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 解绑工号: msg.obj is true when the MES unbound the worker.
     */
    public static void unbindWorknumber(final Handler handler, final String workerNum) {
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                msg.obj = submitFormOk(workerParams("LoginPage", "unbindWorknumber", workerNum)) != null;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 刷新产线班组: the MES's current user record, with its line, team and department, replaces
     * the saved "user"; msg.obj is true when it did.
     */
    public static void getLineandTeam(final Handler handler, final String workerNum, final SharedPreferences.Editor editor) {
        new Thread() {
            public void run() {
                JSONObject reply = submitFormOk(workerParams("UserPage", "getLineandTeam", workerNum));
                JSONObject user = reply == null ? null : reply.optJSONObject("data");
                if (user != null) {
                    editor.putString("user", user.toString()).commit();
                }
                Message msg = Message.obtain();
                msg.obj = user != null;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
