/*
 * Signs the user in. A tap on the login button reads the name and password and, when both are
 * non-empty, posts them to the login API through an LRequestTool that answers onResponse on the
 * main thread. A 200 answer is parsed with Gson into the User kept in MyApplication.currentUser.
 * The main screen then opens and this screen finishes, so Back does not return to it; any other
 * code shows the server error toast.
 */
package com.normedex.readingphone_district;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.normedex.readingphone_district.entity.User;
import com.normedex.readingphone_district.net.NetConstant;
import com.normedex.readingphone_district.util.MyApplication;
import com.zalvarel.lutil.entity.LResponse;
import com.zalvarel.lutil.util.LRequestTool;
import com.zalvarel.lutil.util.ToastUtil;

import java.util.HashMap;

/**
 * 登录: signs the user in and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LRequestTool.OnResponseListener {
    /**
     * Request code sent with the login post; onResponse does not check it, since this screen sends
     * only this one request.
     */
    private final int API_LOGIN = 1;
    EditText activity_login_etName, activity_login_etPassword;
    LRequestTool lRequestTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity_login_etName = (EditText) findViewById(R.id.activity_login_etName);
        activity_login_etPassword = (EditText) findViewById(R.id.activity_login_etPassword);
        findViewById(R.id.activity_login_btnLogin).setOnClickListener(this);
        lRequestTool = new LRequestTool(this);
    }

    @Override
    public void onClick(View v) {
        String name = activity_login_etName.getText().toString();
        String password = activity_login_etPassword.getText().toString();
        if (name.length() == 0 || password.length() == 0) {
            ToastUtil.show(R.string.toast_login_empty);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("password", password);
        lRequestTool.doPost(NetConstant.API_LOGIN, params, API_LOGIN);
    }

    @Override
    public void onResponse(LResponse response) {
        // Any code but 200, including -1 when LRequestTool could not connect, shows the error and
        // leaves the user on this screen to try again.
        if (response.responseCode != 200) {
            ToastUtil.serverErr(response);
            return;
        }
        MyApplication.currentUser = new Gson().fromJson(response.body, User.class);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
