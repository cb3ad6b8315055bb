/*
 * Handles email-and-password sign-up through Firebase Authentication. The email field suggests
 * device account names, which needs the GET_ACCOUNTS runtime permission. setEmailAddressAdapter
 * asks for it, and onRequestPermissionsResult calls it again once granted. A register tap, or the
 * Done key on the second password field, validates all fields and swaps the form for a wait view
 * before calling createUserWithEmailAndPassword. Success returns email, password and an auto-login
 * flag as an OK result and finishes; failure restores the form and shows a dialog. Back and the
 * toolbar arrow both open RegisterOrLoginActivity and finish.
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
import android.text.InputFilter;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.adapters.EmailPredictionsAutoCompleteAdapter;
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

public class RegisterActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and used only by tryToRegister.
     */
    private FirebaseAuth firebaseAuth;

    @BindView(R.id.register_email_text_input_edit)
    CustomAutoCompleteTextView editTextEmail;
    @BindView(R.id.register_email_text_input_layout)
    TextInputLayout inputLayoutEmail;

    @BindView(R.id.register_password_x1_text_input_edit)
    TextInputEditText editTextPasswordX1;
    @BindView(R.id.register_password_x1_text_input_layout)
    TextInputLayout inputLayoutPasswordX1;

    @BindView(R.id.register_password_x2_text_input_edit)
    TextInputEditText editTextPasswordX2;
    @BindView(R.id.register_password_x2_text_input_layout)
    TextInputLayout inputLayoutPasswordX2;

    @BindView(R.id.register_button)
    Button buttonRegister;

    @BindView(R.id.register_wait_layout)
    LinearLayout linearLayoutWait;

    @BindView(R.id.register_content)
    LinearLayout linearLayoutContent;

    @BindView(R.id.activity_register)
    RelativeLayout relativeLayoutMain;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        firebaseAuth = FirebaseAuth.getInstance();

        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, which is what fills relativeLayoutMain and the other view
        // fields.
        AppUtils.setupKeyboardControl(relativeLayoutMain);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        // Caps both password fields at PASSWORD_CHARS_MAX characters while typing. The minimum
        // length is enforced only when the user tries to register.
        editTextPasswordX1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ConstantsHandler.PASSWORD_CHARS_MAX)});
        editTextPasswordX2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ConstantsHandler.PASSWORD_CHARS_MAX)});

        setupListeners();

        // Runs on every create, so the permission prompt can appear each time the screen opens
        // while GET_ACCOUNTS is not granted.
        setEmailAddressAdapter();
    }


    /**
     * Re-runs setEmailAddressAdapter only when every permission in the response was granted.
     * Otherwise a dialog is shown, and whether it can ask again depends on whether any denied
     * permission was marked never-ask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // This code must stay equal to the request code passed in setEmailAddressAdapter.
            case ConstantsHandler.INTENT_CODE_ACCOUNTS_PERMISSION:
                Logging.info("Permissions", "Response from accounts permissions request.");
                int permissionsNr = permissions.length;
                int grantResultsNr = grantResults.length;
                // If the two arrays differ in length, or the request was cancelled and both are
                // empty, the response is ignored and no dialog is shown.
                if (grantResultsNr > 0 && permissionsNr == grantResultsNr) {
                    boolean allPermissionsGranted = true;
                    boolean permissionsDeniedWithNeverAsk = false;
                    for (int i = 0; i < permissionsNr; i++) {
                        // Any result other than PackageManager.PERMISSION_GRANTED counts as
                        // denied.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            // shouldShowRequestPermissionRationale returns false after a denial
                            // with "never ask again", which is how that case is detected here.
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (!showRationale) {
                                permissionsDeniedWithNeverAsk = true;
                            }
                        }
                    }
                    if (allPermissionsGranted) { // all good
                        setEmailAddressAdapter();
                    } else {
                        showPermissionsNotGrantedDialog(permissionsDeniedWithNeverAsk);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Yes asks again through setEmailAddressAdapter unless the denial was never-ask, in which case
     * Yes only closes the dialog. No just dismisses. In both cases the email field keeps the empty
     * suggestion list installed during the request.
     */
    private void showPermissionsNotGrantedDialog(final boolean permissionsDeniedWithNeverAsk) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.dialog_message_permissions_not_granted_accounts);
        dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!permissionsDeniedWithNeverAsk) {
                    // show dialog again
                    setEmailAddressAdapter();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Starts RegisterOrLoginActivity after the default back handling, so going back shows that
     * screen rather than whatever launched this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startAppIntent = new Intent(this, RegisterOrLoginActivity.class);
        startActivity(startAppIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        boolean result;
        switch (item.getItemId()) {
            // Behaves like the back key and returns true to mark the click as handled. Other items
            // go to the superclass.
            case android.R.id.home:
                Intent startAppIntent = new Intent(this, RegisterOrLoginActivity.class);
                startActivity(startAppIntent);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Two triggers lead to the same register attempt; only the button path hides the soft keyboard
     * first.
     */
    private void setupListeners() {
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(RegisterActivity.this);
                handleRegisterAttempt();
            }
        });

        editTextPasswordX2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    handleRegisterAttempt();
                }
                // Returning false lets the default Done handling run as well.
                return false;
            }
        });
    }


    /**
     * Always installs a new adapter. Without GET_ACCOUNTS it requests the permission and installs
     * an empty list; with it, it collects account names that pass email validation. The HashSet
     * drops duplicates, so two accounts with the same address give one suggestion, and suggestion
     * order is not defined.
     */
    private void setEmailAddressAdapter() {
        int permissionCheckAccounts = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS);
        List<String> permissions = new ArrayList<>();

        if (permissionCheckAccounts != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.GET_ACCOUNTS);
        }

        Set<String> emails = new HashSet<>();
        if (!permissions.isEmpty()) {
            // The answer arrives later in onRequestPermissionsResult under this request code,
            // which then calls this method again.
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    ConstantsHandler.INTENT_CODE_ACCOUNTS_PERMISSION);
        } else {
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                String name = account.name;
                if (ValidationUtils.isEmailValid(name)) {
                    emails.add(name);
                }
            }
        }

        EmailPredictionsAutoCompleteAdapter spinnerAdapter
                = new EmailPredictionsAutoCompleteAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<>(emails));
        editTextEmail.setAdapter(spinnerAdapter);
    }

    /**
     * Shows the wait view before validating and swaps the form back at once if validation fails.
     * After that, tryToRegister restores the form on its failure paths, and success finishes the
     * activity.
     */
    private void handleRegisterAttempt() {
        linearLayoutWait.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);
        if (isDataValidForAttemptingRegister()) {
            tryToRegister();
        } else {
            linearLayoutWait.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks every field without stopping at the first error, so all problems show together. It
     * also clears the error on each field that passes, removing messages left from an earlier
     * attempt.
     */
    private boolean isDataValidForAttemptingRegister() {
        boolean isValid = true;
        String email = editTextEmail.getText().toString();
        String passX1 = editTextPasswordX1.getText().toString();
        String passX2 = editTextPasswordX2.getText().toString();
        if (StringUtils.isBlank(email)) {
            isValid = false;
            inputLayoutEmail.setErrorEnabled(true);
            inputLayoutEmail.setError(getString(R.string.email_empty_error_text));
        } else if (ValidationUtils.isEmailValid(email)) {
            inputLayoutEmail.setErrorEnabled(false);
        } else {
            isValid = false;
            inputLayoutEmail.setErrorEnabled(true);
            inputLayoutEmail.setError(getString(R.string.email_invalid_error_text));
        }

        // Only when both passwords are non-blank and at least PASSWORD_CHARS_MIN long are they
        // compared, and a mismatch flags both fields. Otherwise each field is judged alone. For
        // example, a short first password with a long enough second one flags only the first as
        // invalid, and no mismatch is reported.
        if (StringUtils.isNoneBlank(passX1, passX2)
                && passX1.length() >= ConstantsHandler.PASSWORD_CHARS_MIN
                && passX2.length() >= ConstantsHandler.PASSWORD_CHARS_MIN) {
            if (!StringUtils.equals(passX1, passX2)) {
                isValid = false;
                inputLayoutPasswordX2.setErrorEnabled(true);
                inputLayoutPasswordX2.setError(getString(R.string.password_does_not_match_error_text));
                inputLayoutPasswordX1.setErrorEnabled(true);
                inputLayoutPasswordX1.setError(getString(R.string.password_does_not_match_error_text));
            } else {
                inputLayoutPasswordX1.setErrorEnabled(false);
                inputLayoutPasswordX2.setErrorEnabled(false);
            }
        } else {
            if (StringUtils.isBlank(passX1)) {
                isValid = false;
                inputLayoutPasswordX1.setErrorEnabled(true);
                inputLayoutPasswordX1.setError(getString(R.string.password_empty_error_text));
            } else if (passX1.length() >= ConstantsHandler.PASSWORD_CHARS_MIN) {
                inputLayoutPasswordX1.setErrorEnabled(false);
            } else {
                isValid = false;
                inputLayoutPasswordX1.setErrorEnabled(true);
                inputLayoutPasswordX1.setError(getString(R.string.password_invalid_error_text));
            }

            if (StringUtils.isBlank(passX2)) {
                isValid = false;
                inputLayoutPasswordX2.setErrorEnabled(true);
                inputLayoutPasswordX2.setError(getString(R.string.password_empty_error_text));
            } else if (passX2.length() >= ConstantsHandler.PASSWORD_CHARS_MIN) {
                inputLayoutPasswordX2.setErrorEnabled(false);
            } else {
                isValid = false;
                inputLayoutPasswordX2.setErrorEnabled(true);
                inputLayoutPasswordX2.setError(getString(R.string.password_invalid_error_text));
            }
        }

        return isValid;
    }

    /**
     * Without a connection it shows the no-internet dialog and restores the form, and Firebase is
     * not called.
     */
    private void tryToRegister() {
        if (!NetworkUtils.isConnectingToInternet(this)) {
            NetworkUtils.showNoInternetConnectionDialog(this);
            linearLayoutWait.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        } else {
            final String email = editTextEmail.getText().toString();
            // Taken from the first field; validation has already required both fields to be equal.
            final String password = editTextPasswordX1.getText().toString();
            firebaseAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // Logged on both success and failure.
                            AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_USER_REGISTER);
                            if (task.isSuccessful()) {
                                Intent intent = new Intent();
                                intent.putExtra(ConstantsHandler.INTENT_DATA_EMAIL, email);
                                intent.putExtra(ConstantsHandler.INTENT_DATA_PASS, password);
                                intent.putExtra(ConstantsHandler.INTENT_DATA_AUTO_LOGIN, true);
                                // When this screen is hosted inside a parent activity, the result
                                // is set on the parent instead.
                                if (getParent() == null) {
                                    setResult(RESULT_OK, intent);
                                } else {
                                    getParent().setResult(RESULT_OK, intent);
                                }

                                finish();
                            } else {
                                linearLayoutWait.setVisibility(View.GONE);
                                linearLayoutContent.setVisibility(View.VISIBLE);

                                // Unlike the error paths above, this dialog can be cancelled and
                                // OK only dismisses it, which leaves the restored form up for
                                // another try.
                                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(RegisterActivity.this);
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle(R.string.register_failed_title);
                                dialogBuilder.setMessage(R.string.register_failed_message);
                                dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();

                                alertDialog.show();
                            }
                        }
                    });
        }
    }

}
