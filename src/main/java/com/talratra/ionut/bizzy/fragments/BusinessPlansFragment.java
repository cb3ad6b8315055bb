/*
 * Shows the user's business plans as a list and lets the user add and remove them. Plans are first
 * loaded from the local DatabaseHandler into businessPlans and handed to a
 * PlansRecyclerViewAdapter. Adding writes the plan to the database, saves it through
 * FirebaseDataTransfer and appends the row in the save callback. Removing deletes through
 * FirebaseDataTransfer and drops the row in its callback; during each operation showProgressBar
 * hides the list and menu, and showContent brings them back. Bus events, subscribed from onCreate
 * to onDestroy, show progress for a sync, update an edited plan and add re-synced plans, while the
 * add dialog's typed text and focus survive recreation through a nested Bundle.
 */
package com.talratra.ionut.bizzy.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.BusinessPlanEditActivity;
import com.talratra.ionut.bizzy.adapters.PlansRecyclerViewAdapter;
import com.talratra.ionut.bizzy.adapters.RecyclerViewDivider;
import com.talratra.ionut.bizzy.api.FirebaseDataTransfer;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.event.BusinessPlanEditEvent;
import com.talratra.ionut.bizzy.models.event.DataSyncEvent;
import com.talratra.ionut.bizzy.models.event.DataSyncStartedEvent;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.BusProvider;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.StringWithObjectAndTag;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BusinessPlansFragment extends Fragment {
    /**
     * Key of the nested Bundle that carries the add dialog's state inside the instance state; the
     * other keys below live inside that nested Bundle.
     */
    private static final String SAVE_STATE_BUNDLE = "BusinessPlansFragmentBundle";
    /**
     * Stored as 1 when the description field had focus, else 0; on restore, 0 puts focus back on
     * the title.
     */
    private static final String SAVE_STATE_WAS_EDITING_ON = "BusinessPlansFragment_WasEditingOn";
    private static final String SAVE_STATE_SHOW_DIALOG = "BusinessPlansFragment_ShowDialog";
    private static final String SAVE_STATE_EDIT_TEXT_TITLE = "BusinessPlansFragment_EditTextTitle";
    private static final String SAVE_STATE_EDIT_TEXT_DESCRIPTION = "BusinessPlansFragment_EditTextDescription";

    // Share between methods of the fragment, so we can save the state when restarting
    private TextInputEditText tietTitle;
    private TextInputEditText tietDescription;
    /**
     * Kept so that onDestroy can dismiss it and so a second open request is ignored while it is
     * showing.
     */
    private AlertDialog alertDialogAddPlan;

    private Context context = null;
    /**
     * Holds the nested dialog Bundle only during onCreateView; that method clears it before
     * returning.
     */
    private Bundle savedState = null;
    private DatabaseHandler db = null;
    /**
     * True while the list rows are in remove mode, tagged CODE_REMOVABLE.
     */
    private boolean removeBusinessPlansToggle = false;
    private FirebaseDataTransfer firebaseDataTransfer = null;
    private PlansRecyclerViewAdapter recyclerViewAdapter = null;
    /**
     * Row list handed to the adapter; toggleRemoveBusinessPlans and businessPlanEdited change its
     * entries in place, and toggleContentVisibility decides visibility from its size.
     */
    private List<StringWithObjectAndTag> businessPlans = new ArrayList<>();

    @BindView(R.id.root_layout)
    CoordinatorLayout rootView;
    @BindView(R.id.progress_text)
    TextView textViewProgress;
    @BindView(R.id.progress_layout)
    LinearLayout linearLayoutProgress;
    @BindView(R.id.plans_none_yet)
    TextView textViewNoPlans;
    @BindView(R.id.plans_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.fab_menu)
    FloatingActionMenu floatingActionMenu;
    @BindView(R.id.fab_menu_item_add)
    FloatingActionButton fabAddBusinessPlan;
    @BindView(R.id.fab_menu_item_remove)
    FloatingActionButton fabRemoveBusinessPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registered here, before any view is bound, and unregistered in onDestroy, so each create
        // is matched by one unregister.
        Bus bus = BusProvider.getInstance();
        bus.register(this);
        db = DatabaseHandler.getInstance(context);
        firebaseDataTransfer = new FirebaseDataTransferImpl(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // The add dialog belongs to this screen's window, so it goes with it.
        if (alertDialogAddPlan != null) {
            alertDialogAddPlan.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_plans, container, false);
        // Bind ButterKnife for this fragment
        ButterKnife.bind(this, view);
        // Keyboard control
        AppUtils.setupKeyboardControl(rootView);
        // Must follow the bind, since initViewElements and showContent use the bound views.
        initViewElements();
        // Toggle the content visibility
        showContent();
        // Restore the saved state from the Bundle
        if (savedInstanceState != null && savedState == null) {
            // Only the nested dialog Bundle is taken; if the dialog was not open at save time,
            // nothing was stored under this key and no dialog is reopened.
            savedState = savedInstanceState.getBundle(SAVE_STATE_BUNDLE);
        }
        // Check to see if it is required to show the dialog between changing state
        // so we do not lose the details on rotation
        if (savedState != null && savedState.getBoolean(SAVE_STATE_SHOW_DIALOG, false)) {
            this.showDialogForBusinessPlanDefine(savedState);
        }
        // Cleared so a later onSaveInstanceState captures the live dialog fields instead of this
        // restored Bundle.
        savedState = null;
        return view;
    }

    /**
     * Captures the open add dialog as a flag to reopen it, which field has focus, and both texts.
     * Callers must ensure tietTitle and tietDescription are non-null.
     */
    private Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SAVE_STATE_SHOW_DIALOG, true);
        if (tietDescription.hasFocus()) {
            bundle.putInt(SAVE_STATE_WAS_EDITING_ON, 1);
        } else {
            bundle.putInt(SAVE_STATE_WAS_EDITING_ON, 0);
        }
        bundle.putCharSequence(SAVE_STATE_EDIT_TEXT_TITLE, tietTitle.getText());
        bundle.putCharSequence(SAVE_STATE_EDIT_TEXT_DESCRIPTION, tietDescription.getText());
        return bundle;
    }

    /**
     * Saves the state of the add plan dialog, if its fields are set.
     *
     * @param outState The bundle to put data on to save
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields are set when the add dialog is built and set to null by
        // handleCloseDialogKeyboard, so non-null fields mean the dialog was built and neither
        // Cancel nor a successful add has run since.
        if (tietTitle != null && tietDescription != null) {
            // All fine, time to save the state
            Bundle bundle = savedState != null ? savedState : saveState();
            outState.putBundle(SAVE_STATE_BUNDLE, bundle);
        }
    }

    private void initViewElements() {
        // Recycler view elements initialisation
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDivider(context, R.dimen.divider_height, R.drawable.plans_divider));
        // Rows marked deleted are left out, and every row starts in non-removable mode. A view
        // made again lists the stored plans afresh.
        businessPlans.clear();
        List<BusinessPlanModel> businessPlanModels = db.getBusinessPlanModels();
        for (BusinessPlanModel model : businessPlanModels) {
            if (!model.isDeleted()) {
                businessPlans.add(new StringWithObjectAndTag(model.getTitle(),
                        ConstantsHandler.CODE_UNREMOVABLE, model));
            }
        }
        // The listener routes a tap to the edit screen and a remove request to the confirmation
        // dialog; the casts rely on each row's object being a BusinessPlanModel, which holds for
        // every row this fragment creates.
        recyclerViewAdapter = new PlansRecyclerViewAdapter(businessPlans,
                new PlansRecyclerViewAdapter.OnInteractionListener() {
                    @Override
                    public void onBusinessPlanSelected(StringWithObjectAndTag businessPlan) {
                        BusinessPlanModel businessPlanModel = (BusinessPlanModel) businessPlan.object;
                        showBusinessPlanEditActivity(businessPlanModel);
                    }

                    @Override
                    public void onBusinessPlanToRemove(StringWithObjectAndTag businessPlan) {
                        showRemoveBusinessPlanDialog(businessPlan);
                    }
                });
        recyclerView.setAdapter(recyclerViewAdapter);
        // Listeners for the floating action menu buttons
        fabAddBusinessPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the menu with animation before opening the dialog; passing null means no
                // saved text is restored.
                floatingActionMenu.close(true);
                showDialogForBusinessPlanDefine(null);
            }
        });
        fabRemoveBusinessPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed first, then every row flips between removable and
                // unremovable.
                floatingActionMenu.close(true);
                toggleRemoveBusinessPlans();
            }
        });
    }

    /**
     * The tags are chosen from the flag's old value, and the flag is flipped afterwards. With the
     * flag false, every row becomes CODE_REMOVABLE. All rows are overwritten, so rows added later
     * must be tagged to match the current mode.
     */
    private void toggleRemoveBusinessPlans() {
        for (StringWithObjectAndTag businessPlan : businessPlans) {
            if (removeBusinessPlansToggle) {
                businessPlan.tag = ConstantsHandler.CODE_UNREMOVABLE;
            } else {
                businessPlan.tag = ConstantsHandler.CODE_REMOVABLE;
            }
        }
        removeBusinessPlansToggle = !removeBusinessPlansToggle;
        // Tags were changed in place, so the adapter has to be told to redraw all rows.
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private void toggleContentVisibility() {
        // With zero plans the list is hidden and the empty-state text opens the add dialog when
        // tapped; with one or more, that listener is removed again.
        int plansNumber = businessPlans.size();
        if (plansNumber > 0) {
            // Show the required content
            recyclerView.setVisibility(View.VISIBLE);
            textViewNoPlans.setVisibility(View.GONE);
            textViewNoPlans.setOnClickListener(null);
        } else {
            recyclerView.setVisibility(View.GONE);
            textViewNoPlans.setVisibility(View.VISIBLE);
            textViewNoPlans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogForBusinessPlanDefine(null);
                }
            });
        }
    }

    private void showDialogForBusinessPlanDefine(final Bundle savedState) {
        // If the add dialog is already up, the request is ignored, so a second tap does not stack
        // another dialog.
        if (alertDialogAddPlan != null && alertDialogAddPlan.isShowing()) {
            // A dialog is already shown
        } else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.message_dialog_business_plan_details));
            // Add the content view for the pop-up dialog
            @SuppressWarnings("ConstantConditions")
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.popup_dialog_business_plan_details, null);
            dialogBuilder.setView(dialogView);
            final TextInputLayout tilTitle = dialogView
                    .findViewById(R.id.text_input_layout_title);
            final TextInputLayout tilDescription = dialogView
                    .findViewById(R.id.text_input_layout_description);
            // Stored in the fields so saveState and tryToAddBusinessPlan can read the current
            // dialog's text.
            tietTitle = dialogView
                    .findViewById(R.id.text_input_edit_title);
            tietDescription = dialogView
                    .findViewById(R.id.text_input_edit_description);
            dialogBuilder.setPositiveButton(getString(R.string.text_add), null);
            dialogBuilder.setNegativeButton(getString(R.string.text_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Hides the keyboard and clears the field references before
                            // dismissing, so the dialog state is no longer saved on rotation.
                            handleCloseDialogKeyboard();
                            dialog.dismiss();
                        }
                    });
            alertDialogAddPlan = dialogBuilder.create();
            // This call on the created dialog overrides the builder's setCancelable(false), so the
            // back key can still close it; closing that way does not run
            // handleCloseDialogKeyboard, so the fields stay set.
            alertDialogAddPlan.setCancelable(true);
            alertDialogAddPlan.show();
            // Make description return key an add action
            tietDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action tries to add; returning false leaves the action
                    // unconsumed, so the system's default handling for it also runs.
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        tryToAddBusinessPlan(alertDialogAddPlan, tilTitle, tilDescription);
                    }
                    // Do nothing otherwise
                    return false;
                }
            });
            // Set the click listener (within the dialog show method not on create)
            // to be able to dismiss the dialog only after all fields are checked
            alertDialogAddPlan.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tryToAddBusinessPlan(alertDialogAddPlan, tilTitle, tilDescription);
                        }
                    }
            );
            // Called before any saved text is set, so the restoring setText calls below also pass
            // through the watchers and refresh the counters.
            countBusinessPlanEditChars(tietTitle, tilTitle, tietDescription, tilDescription);
            if (savedState != null && savedState.getBoolean(SAVE_STATE_SHOW_DIALOG, false)) {
                // Restore the entered text
                tietTitle.setText(this.savedState.getCharSequence(SAVE_STATE_EDIT_TEXT_TITLE));
                tietDescription.setText(this.savedState.getCharSequence(SAVE_STATE_EDIT_TEXT_DESCRIPTION));
                // Which field had focus when the state was saved
                final int wasEditingOn = this.savedState.getInt(SAVE_STATE_WAS_EDITING_ON, 0);
                // Delay the focus request slightly
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wasEditingOn == 0) {
                            tietTitle.requestFocus();
                            tietTitle.setSelection(tietTitle.getText().length());
                        } else {
                            tietDescription.requestFocus();
                            tietDescription.setSelection(tietDescription.getText().length());
                        }
                    }
                }, 50);
            } else {
                // Show the keyboard
                handleOpenDialogKeyboard();
                // Places the caret at the end of whatever text the new title field holds.
                tietTitle.setSelection(tietTitle.getText().length());
            }
        }
    }

    /**
     * Asks the dialog's window to keep the soft keyboard shown; getWindow may return null, so it
     * is checked first.
     */
    private void handleOpenDialogKeyboard() {
        if (alertDialogAddPlan != null && alertDialogAddPlan.getWindow() != null) {
            alertDialogAddPlan.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Besides hiding the keyboard, clears tietTitle and tietDescription, which marks the dialog as
     * closed for onSaveInstanceState and makes tryToAddBusinessPlan reject later calls with its
     * error toast.
     */
    private void handleCloseDialogKeyboard() {
        if (alertDialogAddPlan != null && alertDialogAddPlan.getWindow() != null) {
            alertDialogAddPlan.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        tietTitle = null;
        tietDescription = null;
    }

    /**
     * The parameters shadow the fields of the same names, so the posted runnables and watchers
     * keep their own views even after handleCloseDialogKeyboard sets the fields to null.
     */
    private void countBusinessPlanEditChars(final TextInputEditText tietTitle,
                                            final TextInputLayout tilTitle,
                                            final TextInputEditText tietDescription,
                                            final TextInputLayout tilDescription) {
        // Posted to run after the current call returns, so the first hint already reflects text
        // set just after this method; new Handler() binds to the calling thread's Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int length = tietTitle.getText().length();
                String text = context.getString(R.string.title_hint);
                // Example: a 4-character title gives the title hint followed by " 4/" and
                // BUSINESS_PLAN_TITLE_CHARS_MAX; an empty title shows the bare hint.
                if (length > 0) {
                    tilTitle.setHint(String.format(Locale.getDefault(),
                            text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MAX));
                } else {
                    tilTitle.setHint(text);
                }
            }
        });
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int length = tietDescription.getText().length();
                String text = context.getString(R.string.description_hint);
                if (length > 0) {
                    tilDescription.setHint(String.format(Locale.getDefault(),
                            text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_DESCRIPTION_CHARS_MAX));
                } else {
                    tilDescription.setHint(text);
                }
            }
        });
        tietTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit posts the same counter update; this code only reports the length, and
                // the limits are enforced in tryToAddBusinessPlan.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int length = tietTitle.getText().length();
                        String text = context.getString(R.string.title_hint);
                        if (length > 0) {
                            tilTitle.setHint(String.format(Locale.getDefault(),
                                    text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MAX));
                        } else {
                            tilTitle.setHint(text);
                        }
                    }
                });
            }
        });
        tietDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same counter update as for the title, measured against
                // BUSINESS_PLAN_DESCRIPTION_CHARS_MAX.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int length = tietDescription.getText().length();
                        String text = context.getString(R.string.description_hint);
                        if (length > 0) {
                            tilDescription.setHint(String.format(Locale.getDefault(),
                                    text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_DESCRIPTION_CHARS_MAX));
                        } else {
                            tilDescription.setHint(text);
                        }
                    }
                });
            }
        });
    }

    private void tryToAddBusinessPlan(AlertDialog alertDialog, TextInputLayout tilTitle, TextInputLayout tilDescription) {
        // The edit fields are null once the dialog has been closed by Cancel or a successful add,
        // so a late Done or button press lands here and shows the error toast instead of adding.
        if (alertDialog == null || tietTitle == null || tietDescription == null || tilTitle == null || tilDescription == null) {
            // show error
            Toast.makeText(context, "Could not modify your business plan details because an error occurred.",
                    Toast.LENGTH_LONG).show();
        } else {
            String title = tietTitle.getText().toString();
            String description = tietDescription.getText().toString();
            boolean isOkToCreatePlan = true;
            // Title and description are both checked before deciding, so each field shows its own
            // error at once. Example: a title shorter than BUSINESS_PLAN_TITLE_CHARS_MIN and a too
            // long description set both errors and the dialog stays open; an empty description
            // passes, since only its maximum is checked.
            if (title.length() < ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MIN) {
                tilTitle.setErrorEnabled(true);
                tilTitle.setError(context.getString(R.string.dialog_error_text_business_plan_title_min));
                isOkToCreatePlan = false;
            } else if (title.length() > ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MAX) {
                tilTitle.setErrorEnabled(true);
                tilTitle.setError(context.getString(R.string.dialog_error_text_business_plan_title_max));
                isOkToCreatePlan = false;
            } else {
                // Turning the error off clears a message left from an earlier failed attempt.
                tilTitle.setErrorEnabled(false);
            }
            if (description.length() > ConstantsHandler.BUSINESS_PLAN_DESCRIPTION_CHARS_MAX) {
                tilDescription.setErrorEnabled(true);
                tilDescription.setError(context.getString(R.string.dialog_error_text_business_plan_description));
                isOkToCreatePlan = false;
            } else {
                tilDescription.setErrorEnabled(false);
            }
            if (isOkToCreatePlan) {
                // The typed title and description were already copied into locals, so clearing the
                // field references here loses nothing.
                handleCloseDialogKeyboard();
                alertDialog.dismiss();
                String messageFormat = context.getString(R.string.message_creating_business_plan);
                showProgressBar(String.format(Locale.getDefault(), messageFormat, title));
                final BusinessPlanModel businessPlanModel = new BusinessPlanModel();
                // A random UUID string becomes the plan's id; businessPlanEdited later matches
                // rows by this id.
                businessPlanModel.setId(UUID.randomUUID().toString());
                businessPlanModel.setTitle(title);
                businessPlanModel.setDescription(description);
                // Written to the local database before the remote save starts, so the plan is
                // stored locally whatever the remote outcome.
                db.addBusinessPlan(businessPlanModel);
                // New rows are always tagged CODE_UNREMOVABLE, so remove mode is turned off first
                // to keep every row in the same mode.
                if (removeBusinessPlansToggle) {
                    toggleRemoveBusinessPlans();
                }
                // Both outcomes run the same steps: the row is appended, the progress view gives
                // way to the content, and the edit screen opens for the new plan. A remote failure
                // is only logged.
                firebaseDataTransfer.saveBusinessPlan(businessPlanModel, new FirebaseDataTransferListener() {
                    @Override
                    public void onTransferComplete() {
                        recyclerViewAdapter.add(new StringWithObjectAndTag(businessPlanModel.getTitle(),
                                ConstantsHandler.CODE_UNREMOVABLE, businessPlanModel));
                        showContent();
                        showBusinessPlanEditActivity(businessPlanModel);
                    }

                    @Override
                    public void onTransferFailed(String errorMessage) {
                        Logging.error("FirebaseDB", "Save business plan error: " + errorMessage);
                        recyclerViewAdapter.add(new StringWithObjectAndTag(businessPlanModel.getTitle(),
                                ConstantsHandler.CODE_UNREMOVABLE, businessPlanModel));
                        showContent();
                        showBusinessPlanEditActivity(businessPlanModel);
                    }
                });
            }
        }
    }

    private void showRemoveBusinessPlanDialog(final StringWithObjectAndTag businessPlan) {
        // The message format is filled with the plan's title; removal starts only from the Yes
        // button.
        BusinessPlanModel businessPlanModel = (BusinessPlanModel) businessPlan.object;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        String messageFormat = context.getString(R.string.dialog_message_remove_business_plan);
        dialogBuilder.setMessage(String.format(Locale.getDefault(),
                messageFormat, businessPlanModel.getTitle()));
        dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                tryToRemoveBusinessPlan(businessPlan);
            }
        });
        dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void tryToRemoveBusinessPlan(final StringWithObjectAndTag businessPlan) {
        final BusinessPlanModel businessPlanModel = (BusinessPlanModel) businessPlan.object;
        String messageFormat = context.getString(R.string.message_deleting_business_plan);
        showProgressBar(String.format(Locale.getDefault(), messageFormat, businessPlanModel.getTitle()));
        // The progress view stays up until one of the two callbacks runs showContent.
        firebaseDataTransfer.deleteBusinessPlan(businessPlanModel, new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
                // The row leaves the list only after the remote delete returns. On either outcome
                // the content view is shown again.
                recyclerViewAdapter.remove(businessPlan);
                showContent();
            }

            @Override
            public void onTransferFailed(String errorMessage) {
                // The failure only goes to the log; the list ends up the same as on success.
                Logging.error("FirebaseDB", "Delete business plan error: " + errorMessage);
                // The plan is deleted or marked deleted here, to be synced later.
                recyclerViewAdapter.remove(businessPlan);
                showContent();
            }
        });
    }

    /**
     * Reverses showProgressBar by hiding the progress views, clearing their text and showing the
     * menu again, then lets toggleContentVisibility pick between the list and the empty-state
     * text.
     */
    private void showContent() {
        // Sort of make the content visible
        textViewProgress.setVisibility(View.GONE);
        linearLayoutProgress.setVisibility(View.GONE);
        textViewProgress.setText("");
        floatingActionMenu.setVisibility(View.VISIBLE);
        toggleContentVisibility();
    }

    /**
     * Hides the list, the empty-state text and the menu, so no add or remove can be started while
     * an operation's progress is shown.
     */
    private void showProgressBar(String text) {
        textViewProgress.setVisibility(View.VISIBLE);
        linearLayoutProgress.setVisibility(View.VISIBLE);
        textViewProgress.setText(text);
        // Hide the others views
        recyclerView.setVisibility(View.GONE);
        textViewNoPlans.setVisibility(View.GONE);
        floatingActionMenu.setVisibility(View.GONE);
    }

    private void showBusinessPlanEditActivity(BusinessPlanModel businessPlanModel) {
        Intent intent = new Intent(context, BusinessPlanEditActivity.class);
        intent.putExtra(ConstantsHandler.INTENT_DATA_BUSINESS_PLAN, businessPlanModel);
        startActivity(intent);
    }

    @Subscribe
    public void syncStarted(DataSyncStartedEvent event) {
        // The bus is registered in onCreate, before the views are bound in onCreateView, so an
        // event arriving in between would reach null views; the catch keeps that from crashing and
        // only prints the trace.
        try {
            showProgressBar(context.getString(R.string.message_updating_business_plan));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void businessPlanEdited(BusinessPlanEditEvent event) {
        // Finds the row whose model has the edited plan's id and copies title and description into
        // that model in place; StringUtils.equals treats two nulls as equal and one null as
        // unequal. Only the first match is updated.
        for (StringWithObjectAndTag businessPlan : businessPlans) {
            BusinessPlanModel businessPlanModel = (BusinessPlanModel) businessPlan.object;
            BusinessPlanModel businessPlanEdited = event.getBusinessPlanModel();
            if (StringUtils.equals(businessPlanModel.getId(), businessPlanEdited.getId())) {
                // Update it
                businessPlanModel.setTitle(businessPlanEdited.getTitle());
                businessPlanModel.setDescription(businessPlanEdited.getDescription());
                // Redraws all rows, since the model changed without the adapter being told.
                recyclerViewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void reSyncBusinessPlans(DataSyncEvent event) {
        // Any exception while rebuilding the rows is sent to Crashlytics instead of crashing;
        // showContent below touches bound views, so the same early-event case as in syncStarted
        // applies, and it also clears the progress view that syncStarted showed.
        try {
            // Update
            List<StringWithObjectAndTag> businessPlanList = new ArrayList<>();
            // As in the initial load, deleted models are left out. The rows replace those listed,
            // all tagged CODE_UNREMOVABLE whatever the remove mode.
            for (BusinessPlanModel planModel : event.getBusinessPlanModels()) {
                if (!planModel.isDeleted()) {
                    businessPlanList.add(new StringWithObjectAndTag(planModel.getTitle(),
                            ConstantsHandler.CODE_UNREMOVABLE, planModel));
                }
            }
            recyclerViewAdapter.addAll(businessPlanList);
            // Toggle the content visibility
            showContent();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
