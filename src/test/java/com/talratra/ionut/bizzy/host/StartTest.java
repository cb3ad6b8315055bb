/*
 * Checks the two ways the splash screen hands on, each from a fresh process built by Host.prepare:
 * to the register-or-login screen when nobody is signed in, and to MainActivity for a stored
 * signed-in user.
 */
package com.talratra.ionut.bizzy.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.activities.RegisterOrLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensRegisterOrLoginWhenNobodyIsSignedIn() {
        Host.prepare();
        Activity opened = Host.startFromSplash();
        assertEquals(RegisterOrLoginActivity.class, opened.getClass());
        assertTrue(Host.texts(opened).contains("Create account"));
    }

    @Test
    public void splashOpensMainForAStoredSignedInUser() {
        Host.prepare();
        // startSignedIn casts the opened screen to MainActivity itself, so a wrong screen already
        // fails inside that call.
        assertEquals(MainActivity.class, Host.startSignedIn().getClass());
    }
}
