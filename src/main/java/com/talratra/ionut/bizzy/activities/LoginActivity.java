/*
 * Runs an email and password sign-in screen on Firebase Authentication. onCreate binds the views,
 * wires the listeners and fills the email field's suggestions from device accounts, asking for
 * GET_ACCOUNTS when needed; onRequestPermissionsResult feeds back into that same setup. A login
 * attempt flows from handleLoginAttempt through isDataValidForAttemptingLogin and tryToLogin to
 * handleLoginSuccessful or handleLoginFailed, swapping the wait and content panels so only one
 * shows at a time. On success the billing service is queried for the premium purchase and the user
 * data is transferred, then startApp replaces this screen with MainActivity whatever the transfer
 * outcome.
 */
package com.talratra.ionut.bizzy.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.adapters.EmailPredictionsAutoCompleteAdapter;
import com.talratra.ionut.bizzy.api.FirebaseDataTransfer;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.billing.BillingServiceListener;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.components.CustomAutoCompleteTextView;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.NetworkUtils;
import com.talratra.ionut.bizzy.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.login_email_text_input_edit) CustomAutoCompleteTextView editTextEmail;
    @BindView(R.id.login_email_text_input_layout) TextInputLayout inputLayoutEmail;
    @BindView(R.id.login_password_text_input_edit) TextInputEditText editTextPassword;
    @BindView(R.id.login_password_text_input_layout) TextInputLayout inputLayoutPassword;
    @BindView(R.id.login_button) Button buttonLogin;
    @BindView(R.id.login_forgot_password_label) TextView textViewForgotPassword;

    /**
     * The wait and content panels are toggled as a pair: the wait panel shows while a login is in
     * flight, and every path that stays on this screen restores the content panel.
     */
    @BindView(R.id.login_wait_layout) LinearLayout linearLayoutWait;
    @BindView(R.id.login_content) LinearLayout linearLayoutContent;
    @BindView(R.id.activity_login) RelativeLayout relativeLayoutMain;
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * A single auth instance serves both sign-in and the password reset email.
     */
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        firebaseAuth = FirebaseAuth.getInstance();

        // Binding needs the layout that setContentView inflated, and every @BindView field is null
        // until this runs, so the calls below must follow it.
        ButterKnife.bind(this);

        AppUtils.setupKeyboardControl(relativeLayoutMain);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        setupListeners();
        setEmailAddressAdapter();

        Intent intent = getIntent();
        // The email extra is always copied into the field. The password is copied and a login
        // started only when the auto-login flag is true. Any exception from reading the extras or
        // starting the attempt is reported to Crashlytics instead of crashing the screen.
        try {
            editTextEmail.setText(intent.getStringExtra(ConstantsHandler.INTENT_DATA_EMAIL));
            if (intent.getBooleanExtra(ConstantsHandler.INTENT_DATA_AUTO_LOGIN, false)) {
                editTextPassword.setText(intent.getStringExtra(ConstantsHandler.INTENT_DATA_PASS));
                handleLoginAttempt();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar's home arrow both open RegisterOrLoginActivity and finish this
        // activity, so the login screen is not left on the back stack.
        super.onBackPressed();
        Intent startAppIntent = new Intent(this, RegisterOrLoginActivity.class);
        startActivity(startAppIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent startAppIntent = new Intent(this, RegisterOrLoginActivity.class);
                startActivity(startAppIntent);
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // This code must match the request code passed to requestPermissions in
            // setEmailAddressAdapter.
            case ConstantsHandler.INTENT_CODE_ACCOUNTS_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                Logging.info("Permissions", "Response from accounts permissions request.");
                // Results are read only when both arrays have the same length. A cancelled request
                // gives two empty arrays, which pass this check with allPermissionsGranted still
                // true, so setEmailAddressAdapter runs and checks the permission again.
                int permissionsNr = permissions.length;
                int grantResultsNr = grantResults.length;
                if (permissionsNr == grantResultsNr) {
                    boolean allPermissionsGranted = true;
                    boolean permissionsDeniedWithNeverAsk = false;
                    for(int i = 0; i < permissionsNr; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            // A denied permission for which no rationale should be shown is
                            // treated as denied with "never ask again". One such entry is enough
                            // to set the flag.
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (!showRationale) {
                                permissionsDeniedWithNeverAsk = true;
                            }
                        }
                    }
                    if (allPermissionsGranted) {
                        setEmailAddressAdapter();
                    } else {
                        showPermissionsNotGrantedDialog(permissionsDeniedWithNeverAsk);
                    }
                }
                break;
            }
        }
    }

    /**
     * Asks whether to retry the accounts permission. The dialog cannot be cancelled, so the user
     * must pick Yes or No. Yes retries through setEmailAddressAdapter only when no permission was
     * permanently denied. Otherwise Yes, like No, just closes the dialog and the email field keeps
     * the suggestions it already has.
     */
    private void showPermissionsNotGrantedDialog(final boolean permissionsDeniedWithNeverAsk) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(R.string.dialog_message_permissions_not_granted_accounts);
        alertDialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (!permissionsDeniedWithNeverAsk) {
                    setEmailAddressAdapter();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    private void setEmailAddressAdapter() {
        int permissionCheckAccounts = ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        List<String> permissionsThatNeedToBeAsked = new ArrayList<>();
        if (permissionCheckAccounts != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedToBeAsked.add(Manifest.permission.GET_ACCOUNTS);
        }

        Set<String> emailAddressesSet = new HashSet<>(); // no duplicate email address
        if (!permissionsThatNeedToBeAsked.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsThatNeedToBeAsked.toArray(new String[permissionsThatNeedToBeAsked.size()]),
                    ConstantsHandler.INTENT_CODE_ACCOUNTS_PERMISSION);
        } else {
            // if permission granted, get account names
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                String possibleEmail = account.name;
                if (ValidationUtils.isEmailValid(possibleEmail)) {
                    emailAddressesSet.add(possibleEmail);
                }
            }
        }

        // set email adapter
        EmailPredictionsAutoCompleteAdapter adapter = new EmailPredictionsAutoCompleteAdapter(this, android.R.layout.simple_spinner_dropdown_item,  new ArrayList<String>(emailAddressesSet));
        // This replaces any adapter set earlier, so the call made after the grant swaps the empty
        // list for the account names.
        editTextEmail.setAdapter(adapter);
    }

    /**
     * The login button and the keyboard's Done action both go through handleLoginAttempt. Forgot
     * password checks the email field first and asks for confirmation before calling
     * recoverPassword.
     */
    private void setupListeners() {
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleLoginAttempt();
            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or malformed email shows its error on the field, and no dialog appears.
                if (isEmailValid()) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setMessage(R.string.password_reset_send_email_message);
                    alertDialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            recoverPassword();
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE starts a login. Returning false leaves the keyboard's
                // default handling of the action in place.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    handleLoginAttempt();
                }

                return false;
            }
        });
    }

    /**
     * Checks the email field and updates its error state as a side effect. Blank text, including
     * whitespace only such as "  ", shows the empty error. Non-blank text that fails
     * ValidationUtils shows the invalid error, and valid text clears the error. Returns true only
     * in the last case.
     */
    private boolean isEmailValid() {
        String enteredEmail;
        boolean isValid = true;
        enteredEmail = editTextEmail.getText().toString();
        if (StringUtils.isBlank(enteredEmail)) {
            inputLayoutEmail.setErrorEnabled(true);
            inputLayoutEmail.setError(getString(R.string.email_empty_error_text));
            isValid = false;
        } else {
            if (ValidationUtils.isEmailValid(enteredEmail)) {
                inputLayoutEmail.setErrorEnabled(false);
            } else {
                inputLayoutEmail.setErrorEnabled(true);
                inputLayoutEmail.setError(getString(R.string.email_invalid_error_text));
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Sends the password reset email to the field's current text, which the caller has already
     * validated. When offline, only the no-connection dialog is shown and no request is made. The
     * result dialog tells success from failure only; the task's exception is not shown.
     */
    private void recoverPassword() {
        if (!NetworkUtils.isConnectingToInternet(this)) {
            NetworkUtils.showNoInternetConnectionDialog(this);
        } else {
            String enteredEmail = editTextEmail.getText().toString();
            // The listener is registered with this activity, so the Tasks API drops it when the
            // activity stops and no dialog is built for a stopped screen.
            firebaseAuth.sendPasswordResetEmail(enteredEmail)
                    .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
                            alertDialogBuilder.setCancelable(true);

                            if (task.isSuccessful()) {
                                alertDialogBuilder.setTitle(R.string.password_reset_successful_title);
                                alertDialogBuilder.setMessage(R.string.password_reset_successful_message);
                            } else {
                                alertDialogBuilder.setTitle(R.string.password_reset_failed_title);
                                alertDialogBuilder.setMessage(R.string.password_reset_failed_message);
                            }

                            alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });


        }
    }

    /**
     * The email check runs first and does not short-circuit, so an invalid email and an empty
     * password both show their errors in one pass. The password is only checked for blankness
     * here; the sign-in call itself judges whether it is correct.
     */
    private boolean isDataValidForAttemptingLogin() {
        String enteredPassword = editTextPassword.getText().toString();
        boolean isValid = isEmailValid();
        if (StringUtils.isBlank(enteredPassword)) {
            inputLayoutPassword.setErrorEnabled(true);
            inputLayoutPassword.setError(getString(R.string.password_empty_error_text));
            isValid = false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return isValid;
    }

    /**
     * Shows the wait panel before validating and restores the content if validation fails. If
     * validation passes, the panel stays up until tryToLogin or a later step restores the content
     * or leaves the screen.
     */
    private void handleLoginAttempt() {
        AppUtils.hideSoftKeyboard(LoginActivity.this);
        linearLayoutWait.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);

        if (isDataValidForAttemptingLogin()) {
            tryToLogin();
        } else {
            linearLayoutWait.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Signs in with the current field values. The offline branch must restore the content panel
     * itself, because handleLoginAttempt left the wait panel showing.
     */
    private void tryToLogin() {
        if (!NetworkUtils.isConnectingToInternet(LoginActivity.this)) {
            NetworkUtils.showNoInternetConnectionDialog(LoginActivity.this);
            linearLayoutWait.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        } else {
            String enteredEmail = editTextEmail.getText().toString();
            String enteredPassword = editTextPassword.getText().toString();
            firebaseAuth.signInWithEmailAndPassword(enteredEmail, enteredPassword)
                    .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The login event is recorded for every completed attempt, successful
                            // or not.
                            AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_USER_LOGIN);
                            if (task.isSuccessful()) {
                                // getResult is read only after isSuccessful, where the AuthResult
                                // holds the signed-in user.
                                FirebaseUser firebaseUser = task.getResult().getUser();
                                handleLoginSuccessful(firebaseUser);
                            } else {
                                handleLoginFailed();
                            }
                        }
                    });
        }
    }

    /**
     * Looks up the premium purchase before transferring the user's data. If the billing service
     * connects, the owned-purchase flag is read and the service is unbound at once, then the flag
     * goes to loginUser; if it fails to connect, false is passed instead. All four transfer
     * callbacks, success or failure, call startApp, and the wait panel stays visible until one of
     * them runs.
     */
    private void handleLoginSuccessful(final FirebaseUser firebaseUser) {
        // check if premium purchase exists
        BillingUtils.bindService(this, new BillingServiceListener() {
            @Override
            public void onServiceDisconnected() {
                // A disconnect only logs; it starts neither a transfer nor the app.
                Logging.info("BillingService", "disconnected.");
            }

            @Override
            public void onServiceConnected(IInAppBillingService service) {
                Logging.info("BillingService", "connected.");
                boolean purchasePremium = BillingUtils.getOwnedPurchase(LoginActivity.this, "com.bizzyplanner.bizzy.premium");
                // The service is unbound right after this single lookup and before the transfer
                // starts, because nothing later uses it.
                BillingUtils.unbindService(LoginActivity.this);

                FirebaseDataTransfer dataTransfer = new FirebaseDataTransferImpl(LoginActivity.this);
                dataTransfer.loginUser(firebaseUser, purchasePremium, new FirebaseDataTransferListener() {
                    @Override
                    public void onTransferComplete() {
                        LoginActivity.this.startApp();
                    }

                    @Override
                    public void onTransferFailed(String errorMessage) {
                        Logging.error("FirebaseDB", "Error with getting user from Firebase. Error: " + errorMessage);
                        LoginActivity.this.startApp();
                    }
                });
            }

            @Override
            public void onServiceFailedToConnect() {
                Logging.info("BillingService", "failed to connect.");

                // still try to get the info from Firebase
                FirebaseDataTransfer dataTransfer = new FirebaseDataTransferImpl(LoginActivity.this);
                dataTransfer.loginUser(firebaseUser, false, new FirebaseDataTransferListener() {
                    @Override
                    public void onTransferComplete() {
                        LoginActivity.this.startApp();
                    }

                    @Override
                    public void onTransferFailed(String errorMessage) {
                        Logging.error("FirebaseDB", "Error with getting user from Firebase. Error: " + errorMessage);
                        LoginActivity.this.startApp();
                    }
                });
            }
        });

    }

    /**
     * finish is called before startActivity, and the new activity still launches because finish
     * only marks this one to close.
     */
    private void startApp() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Restores the form so the user can retry, then shows a generic failure dialog. The task's
     * error is not used, so a wrong password and an unknown account look the same to the user.
     */
    private void handleLoginFailed() {
        linearLayoutWait.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.VISIBLE);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(R.string.login_failed_title);
        alertDialogBuilder.setMessage(R.string.login_failed_message);
        alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
