package com.talratra.ionut.bizzy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;

/**
 * Entry screen: after a short delay, opens either the main screen or the register/login screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);

    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = auth.getCurrentUser();

    SharedPrefsManager prefsManager = SharedPrefsManager.getInstance(this);

    DatabaseHandler db = DatabaseHandler.getInstance(this);
    UserModel userModel = db.getUser();
    // Check if user is registered
    boolean isRegistered = firebaseUser != null && userModel != null;

    // If user not registered clear shared prefs
    if (!isRegistered) {
      // Stored data prefs are dropped when either the signed-in account or the local user row is
      // missing.
      prefsManager.clearDataPrefs();
    }
    // Start app
    startApp(isRegistered);
  }

  /**
   * Start app after a delay of two seconds
   */
  private void startApp(final boolean isRegistered) {
    // The Handler is made on the UI thread, so the runnable runs there after SPLASH_TIMEOUT ms;
    // finish() removes the splash from the back stack.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        if (isRegistered) {
          Intent startAppIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
          startActivity(startAppIntent);
          finish();
        } else {
          Intent startAppIntent = new Intent(SplashScreenActivity.this, RegisterOrLoginActivity.class);
          startActivity(startAppIntent);
          finish();
        }
      }
    }, ConstantsHandler.SPLASH_TIMEOUT);

  }
}
