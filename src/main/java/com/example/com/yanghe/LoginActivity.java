/*
 * Shows the login form unless the "userinfo" preferences already mark a login, in which case it
 * goes straight to MenuActivity. login checks that worker number and password are not blank and
 * sends them to the MES through HttpUtil.post. On code "1", loginHandler saves the returned data
 * object as "user", together with the worker number, the password and the login flag. It then
 * opens the menu and closes itself.
 */
package com.example.com.yanghe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 登录: worker number and password are checked by the MES; the user it returns is saved in
 * "userinfo" for MenuActivity.
 */
public class LoginActivity extends Activity {
    private EditText worknum, password;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // 未退出登录时直接进入菜单, MenuActivity removes "login" on 退出
        if (sharedPreferences.getBoolean("login", false)) {
            startActivity(new Intent(this, MenuActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        worknum = (EditText) findViewById(R.id.worknum);
        password = (EditText) findViewById(R.id.password);
        // Prefills the worker number saved by an earlier login.
        worknum.setText(sharedPreferences.getString("WorkerNum", ""));
    }

    public void login(View view) {
        String workerNum = worknum.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        if (StringUtil.isNull(workerNum) || StringUtil.isNull(pwd)) {
            Toast.makeText(this, "请输入工号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> paramsMap = HttpUtil.workerParams("LoginPage", "login", workerNum);
        paramsMap.put("Password", pwd);
        HttpUtil.post(loginHandler, paramsMap);
    }

    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // An empty reply from a failed request is not valid JSON and ends in the catch
                // branch. So does a code "1" reply without a data object, because getJSONObject
                // throws.
                JSONObject reply = new JSONObject((String) msg.obj);
                if (!"1".equals(reply.optString("code"))) {
                    Toast.makeText(LoginActivity.this, reply.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously, so MenuActivity, started next, reads the new user.
                // The fields are read again here, so edits made while the request ran are what get
                // saved.
                sharedPreferences.edit()
                        .putString("user", reply.getJSONObject("data").toString())
                        .putString("WorkerNum", worknum.getText().toString().trim())
                        .putBoolean("login", true)
                        .putString("password", password.getText().toString().trim())
                        .commit();
                startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                finish();
            } catch (JSONException e) {
                Toast.makeText(LoginActivity.this, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
