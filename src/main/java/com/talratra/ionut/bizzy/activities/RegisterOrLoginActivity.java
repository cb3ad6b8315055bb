package com.talratra.ionut.bizzy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;

/**
 * Start screen for a logged-out user. Login opens LoginActivity; Register opens RegisterActivity
 * for a result and, once an account is created, opens LoginActivity with the new credentials so it
 * signs in at once.
 */
public class RegisterOrLoginActivity extends AppCompatActivity {

    @BindView(R.id.activity_register_or_login) RelativeLayout relativeLayoutMain;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.login_button) Button buttonLogin;
    @BindView(R.id.register_button) Button buttonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_login);

        // Must come after setContentView, so the views are in the window when they are looked up.
        ButterKnife.bind(this);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        setupListeners();
    }

    /**
     * RegisterActivity returns the email, the password and the autoLogin flag on success. They are
     * passed on under the same keys, which LoginActivity reads from its launch intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantsHandler.INTENT_CODE_REGISTER && resultCode == RESULT_OK) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra(ConstantsHandler.INTENT_DATA_EMAIL, data.getStringExtra(ConstantsHandler.INTENT_DATA_EMAIL));
            loginIntent.putExtra(ConstantsHandler.INTENT_DATA_PASS, data.getStringExtra(ConstantsHandler.INTENT_DATA_PASS));
            loginIntent.putExtra(ConstantsHandler.INTENT_DATA_AUTO_LOGIN, data.getBooleanExtra(ConstantsHandler.INTENT_DATA_AUTO_LOGIN, false));
            startActivity(loginIntent);
            finish();
        }
    }

    private void setupListeners() {
        // LoginActivity opens a new instance of this screen on Back, so this one closes.
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(RegisterOrLoginActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }
        });

        // Stays open, because the result of the registration comes back here.
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerIntent = new Intent(RegisterOrLoginActivity.this, RegisterActivity.class);
                startActivityForResult(registerIntent, ConstantsHandler.INTENT_CODE_REGISTER);
            }
        });
    }
}
