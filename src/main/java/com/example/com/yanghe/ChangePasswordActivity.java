/*
 * Lets the logged-in worker change the password. changePassword checks the three fields on the
 * device, then sends the old and new password with the saved worker number to the MES. The handler
 * shows the MES message and closes the screen when the code is "1". The request runs off the main
 * thread through HttpUtil.post, and its reply text comes back to the handler on the main thread.
 */
package com.example.com.yanghe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.com.http.HttpUtil;
import com.example.com.yhscan.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 修改密码 of the logged-in worker.
 */
public class ChangePasswordActivity extends Activity {
    private EditText oldpassword, newpassword, repassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldpassword = (EditText) findViewById(R.id.oldpassword);
        newpassword = (EditText) findViewById(R.id.newpassword);
        repassword = (EditText) findViewById(R.id.repassword);
    }

    public void changePassword(View view) {
        String oldText = oldpassword.getText().toString().trim();
        String newText = newpassword.getText().toString().trim();
        String reText = repassword.getText().toString().trim();
        // Values are trimmed before they are checked and sent, so surrounding blanks never reach
        // the MES.
        if (StringUtil.isNull(oldText) || StringUtil.isNull(newText) || StringUtil.isNull(reText)) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newText.equals(reText)) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The worker number comes from the "userinfo" preferences saved at login. If none is
        // saved, an empty WorkerNum is sent.
        HashMap<String, String> paramsMap = HttpUtil.workerParams("LoginPage", "changePassword",
                getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("WorkerNum", ""));
        paramsMap.put("OldPassword", oldText);
        paramsMap.put("NewPassword", newText);
        HttpUtil.post(handler, paramsMap);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A failed request yields "", which JSONObject rejects, so a network failure ends
                // in the catch branch rather than in a toast of an empty message.
                JSONObject reply = new JSONObject((String) msg.obj);
                Toast.makeText(ChangePasswordActivity.this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
                if ("1".equals(reply.optString("code"))) {
                    finish();
                }
            } catch (JSONException e) {
                Toast.makeText(ChangePasswordActivity.this, "修改密码失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
