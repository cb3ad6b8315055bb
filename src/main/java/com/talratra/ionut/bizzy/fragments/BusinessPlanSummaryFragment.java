/*
 * Shows one business plan as a numbered, expandable list of its sections and lets the user open a
 * section editor, edit the plan's title and description in a dialog, export the plan to PDF or
 * delete it. The plan is read from the arguments, reloaded from the local database, and reloaded
 * again before each edit or export, so the shared businessPlan field tracks the stored copy.
 * Export runs as confirmation dialog, then a permission request through the host Activity, then
 * the host's call back into checkStoragePermissionsResponse, then exportPDF. While the edit dialog
 * is open, the tietTitle and tietDescription fields are non-null. Save and restore use them to
 * rebuild that dialog, together with the open child editor, after a configuration change. The Otto
 * bus subscription, kept from onCreate to onDestroy, lets section editors ask for the next section
 * through moveToNextTitle.
 */
package com.talratra.ionut.bizzy.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.adapters.SummaryExpandableListViewAdapter;
import com.talratra.ionut.bizzy.api.FirebaseDataTransfer;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.interfaces.PermissionsRequestInterface;
import com.talratra.ionut.bizzy.models.BusinessPlanDetailsModel;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanOverviewModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.PositionPair;
import com.talratra.ionut.bizzy.models.TitleModelForSummary;
import com.talratra.ionut.bizzy.models.event.BusinessPlanEditEvent;
import com.talratra.ionut.bizzy.models.event.NextBusinessPlanSectionEvent;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.BusProvider;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.MenuUtils;
import com.talratra.ionut.bizzy.utils.ModelWithValidation;
import com.talratra.ionut.bizzy.utils.plan.BusinessPlanUtils;
import com.talratra.ionut.bizzy.utils.plan.ExportPDFManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The host Activity must implement both BusinessPlanViewListener and PermissionsRequestInterface,
 * or onAttach throws. Section editors are placed in R.id.container_layout through the same
 * FragmentManager that holds this fragment.
 */
public class BusinessPlanSummaryFragment extends Fragment {
    /**
     * Stores 1 when the description field had focus and 0 otherwise; editBusinessPlanDetails reads
     * it back to choose which field gets focus again.
     */
    private static final String SAVE_STATE_WAS_EDITING_ON = "BusinessPlanSummaryFragment_WasEditingOn";
    /**
     * Set to true only by saveState, which runs only while the edit dialog's fields exist, so its
     * presence means the dialog was on screen.
     */
    private static final String SAVE_STATE_SHOW_DIALOG = "BusinessPlanSummaryFragment_ShowDialog";
    /**
     * Key of the nested bundle inside outState that carries all of the edit dialog's state.
     */
    private static final String SAVE_STATE_BUNDLE = "BusinessPlanSummaryFragmentBundle";
    private static final String SAVE_STATE_EDIT_TEXT_TITLE = "BusinessPlanSummaryFragment_EditTextTitle";
    private static final String SAVE_STATE_EDIT_TEXT_DESCRIPTION = "BusinessPlanSummaryFragment_EditTextDescription";
    /**
     * Key under which the open section editor is stored with FragmentManager.putFragment and
     * looked up again in setupView.
     */
    private static final String SAVE_STATE_FRAGMENT = "SavedBusinessPlanSummaryFragment";

    @BindView(R.id.plan_summary_expandable_list)
    ExpandableListView expandableListViewOverview;
    @BindView(R.id.root_layout)
    RelativeLayout rootView;
    @BindView(R.id.plan_summary_content_layout)
    RelativeLayout relativeLayoutContent;
    @BindView(R.id.progress_layout)
    LinearLayout linearLayoutProgress;
    @BindView(R.id.progress_text)
    TextView textViewProgress;
    @BindView(R.id.plan_summary_title)
    TextView tvTitle;
    @BindView(R.id.plan_summary_delete)
    TextView tvDelete;
    @BindView(R.id.plan_summary_add)
    TextView tvEdit;
    @BindView(R.id.plan_summary_export)
    TextView tvExport;

    /**
     * Registered in onCreate and unregistered in onDestroy, so moveToNextTitle receives events for
     * the whole fragment lifetime, not just while a view exists.
     */
    private Bus bus = null;
    private Context context = null;
    //If the current device is configuration changed, this parameter will have the data saved while changing the device orientation
    private Bundle savedState = null;
    /**
     * Set in setupTitle and replaced by a fresh database read before the edit dialog is built and
     * when export is clicked. The delete, export and update paths all read this field.
     */
    private BusinessPlanModel businessPlan = null;
    private DatabaseHandler db = null;
    /**
     * Kept so editBusinessPlanDetails can refuse to build a second dialog while this one is still
     * showing.
     */
    private AlertDialog alertDialogEditPlan;
    /**
     * Assigned when the edit dialog is built and set back to null by handleCloseDialogKeyboard, on
     * cancel or after a successful save.
     */
    private TextInputEditText tietDescription;
    private TextInputEditText tietTitle;
    private FirebaseDataTransfer firebaseDataTransfer = null;
    private BusinessPlanViewListener businessPlanViewListener = null;
    /**
     * Computed once in onCreate, so a premium purchase made while this fragment exists shows up
     * only after it is recreated.
     */
    private boolean isPayingUser;
    /**
     * Holds the section editor most recently opened. It is assigned before the transaction is
     * committed, so it holds the new editor even if the commit throws.
     */
    private Fragment childFragment = null;
    private PermissionsRequestInterface permissionsRequestInterface = null;
    /**
     * Kept after setupSummaryList so moveToNextTitle can turn event positions back into titles and
     * find the next accessible one.
     */
    private SummaryExpandableListViewAdapter summaryExpandableListViewAdapter = null;

    /**
     * The whole model is serialized into the arguments, but setupTitle keeps only its id and
     * reloads the plan from the database.
     */
    public static BusinessPlanSummaryFragment newInstance(BusinessPlanModel businessPlanModel) {

        BusinessPlanSummaryFragment fragment = new BusinessPlanSummaryFragment();
        Bundle args = new Bundle();

        args.putSerializable(ConstantsHandler.INTENT_DATA_BUSINESS_PLAN, businessPlanModel);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs after onAttach, so getActivity already returns the host here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();
        this.bus = BusProvider.getInstance();
        this.bus.register(this);
        this.db = DatabaseHandler.getInstance(context);
        this.firebaseDataTransfer = new FirebaseDataTransferImpl(context);
        // Premium status is derived from the stored user record; the result drives adapter
        // authorization and the missing-graph export notice.
        this.isPayingUser = BillingUtils.isPremiumAccount(db.getUser());

    }

    /**
     * Binding must come first because setupTitle and setupView write to the bound views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_plan_summary, container, false);
        ButterKnife.bind(this, view);

        AppUtils.setupKeyboardControl(rootView);
        // setupTitle must run before setupView, because setupSummaryList reads businessPlan to
        // fill in the section values.
        setupTitle();
        setupView(savedInstanceState);

        return view;
    }

    /**
     * Builds the list and menu each time the view is created. On restore it re-adds a saved
     * section editor and, only in that case, can reopen the edit dialog from the nested bundle.
     */
    private void setupView(Bundle savedInstanceState) {
        setupSummaryList();
        setupBottomMenu();

        if (savedInstanceState != null) {
            // Returns the editor saved under SAVE_STATE_FRAGMENT by onSaveInstanceState, if one
            // was stored.
            childFragment = getFragmentManager().getFragment(savedInstanceState, SAVE_STATE_FRAGMENT);
            // An editor the manager has already restored and added is left alone, and the dialog
            // restore below is skipped with it.
            if (childFragment != null && !childFragment.isAdded()) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_layout, childFragment)
                        .addToBackStack(null)
                        .commit();

                // A bundle still held in the field wins over the one from savedInstanceState.
                if (this.savedState == null) {
                    this.savedState = savedInstanceState.getBundle(SAVE_STATE_BUNDLE);
                }
                // Passing the bundle makes editBusinessPlanDetails put back the typed texts and
                // focus instead of the stored title and description.
                if (this.savedState != null && this.savedState.getBoolean(SAVE_STATE_SHOW_DIALOG, false)) {
                    editBusinessPlanDetails(this.savedState);
                }
                //After saving, the information must be destroyed
                this.savedState = null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts happen together, so a host missing either interface fails with one combined
        // message naming both.
        try {
            this.businessPlanViewListener = (BusinessPlanViewListener) context;
            this.permissionsRequestInterface = (PermissionsRequestInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PermissionsRequestInterface and BusinessPlanViewListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // events to a destroyed fragment.
        bus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the fragment no longer refers to the host after it is gone.
        this.businessPlanViewListener = null;
        this.permissionsRequestInterface = null;
    }

    /**
     * Captures the open edit dialog as a bundle: the show flag, which field had focus, and both
     * current texts. It reads tietTitle and tietDescription, so it may only run while the dialog
     * fields exist.
     */
    private Bundle saveState() {
        // Save the state of the Business Plan Fragment
        Bundle state = new Bundle();
        //If it's in here then it means it was showing
        state.putBoolean(SAVE_STATE_SHOW_DIALOG, true);
        // Any state other than description focus, including neither field focused, is saved as 0,
        // so after restore the title field gets focus.
        if (tietDescription.hasFocus()) {
            //Description field had focus
            state.putInt(SAVE_STATE_WAS_EDITING_ON, 1);
        } else {
            state.putInt(SAVE_STATE_WAS_EDITING_ON, 0);
        }
        //Also save texts
        state.putCharSequence(SAVE_STATE_EDIT_TEXT_TITLE, tietTitle.getText());
        state.putCharSequence(SAVE_STATE_EDIT_TEXT_DESCRIPTION, tietDescription.getText());

        return state;
    }

    /**
     * Saves the edit dialog's state only while its fields exist, then stores the open section
     * editor.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tietTitle != null && tietDescription != null) {
            // A restored bundle still held in savedState is written out again unchanged instead of
            // being rebuilt from the fields.
            outState.putBundle(SAVE_STATE_BUNDLE, this.savedState != null ? this.savedState : saveState());
        }

        // Any exception from storing the child editor is printed and swallowed, so the rest of the
        // saved state is still kept.
        try {
            getFragmentManager().putFragment(
                    outState,
                    SAVE_STATE_FRAGMENT,
                    this.childFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showContent and showProgressBar toggle the same views in opposite directions, so the content
     * and the progress layout are never shown together.
     */
    private void showContent() {
        textViewProgress.setVisibility(View.GONE);
        linearLayoutProgress.setVisibility(View.GONE);
        textViewProgress.setText("");
        relativeLayoutContent.setVisibility(View.VISIBLE);
    }

    private void showProgressBar(String text) {
        textViewProgress.setVisibility(View.VISIBLE);
        linearLayoutProgress.setVisibility(View.VISIBLE);
        textViewProgress.setText(text);
        relativeLayoutContent.setVisibility(View.GONE);
    }

    private void setupTitle() {
        try {
            // If the arguments or the lookup throw, the catch below keeps whatever was assigned
            // before the throw. A failing database read therefore leaves the deserialized argument
            // copy in place.
            this.businessPlan = (BusinessPlanModel) getArguments().getSerializable(ConstantsHandler.INTENT_DATA_BUSINESS_PLAN);
            // The handed plan is a copy made when the list loaded it: start from the stored one
            this.businessPlan = db.getBusinessPlanModel(this.businessPlan.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title view is left empty when no plan could be obtained.
        if (businessPlan != null) {
            this.tvTitle.setText(businessPlan.getTitle());
        }
    }

    /**
     * Builds the group list and a child map keyed by each group's display text. Numbering comes
     * from the stored order values: a parent with order 3 and text "Market" becomes "3. Market",
     * and its child with order 2 "Competitors" becomes "3.2. Competitors".
     */
    private void setupSummaryList() {
        List<TitleModelForSummary> summaryParents = new ArrayList<>();
        Map<String, List<TitleModelForSummary>> summaryChildrenMap = new HashMap<>();

        // Section titles come from the shared overview model; the plan supplies only the values
        // shown under them.
        BusinessPlanOverviewModel businessPlanOverviewModel = db.getBusinessPlanOverviewModel();
        BusinessPlanDetailsModel businessPlanDetailsModel = BusinessPlanUtils.getSavedBusinessPlanValues(this.businessPlan);

        for (BusinessPlanTitleModel parentTitle : businessPlanOverviewModel.getTitles()) {
            String parentText = parentTitle.getOrder() + ". " + parentTitle.getText();
            List<TitleModelForSummary> summaryChildren = new ArrayList<>();

            //Build titles for each child entry
            for (BusinessPlanTitleModel childTitle : parentTitle.getTitles()) {
                String childText = parentTitle.getOrder() + "." + childTitle.getOrder() + ". " + childTitle.getText();
                // Each child is paired with the value stored in the plan for that title, as found
                // by BusinessPlanUtils.getValueFromPlan.
                BusinessPlanDetailsBase valueFromPlan = BusinessPlanUtils.getValueFromPlan(businessPlanDetailsModel, childTitle);
                summaryChildren.add(new TitleModelForSummary(childTitle, childText, valueFromPlan));
            }

            BusinessPlanDetailsBase valueFromPlan = BusinessPlanUtils.getValueFromPlan(businessPlanDetailsModel, parentTitle);
            summaryParents.add(new TitleModelForSummary(parentTitle, parentText, valueFromPlan));
            // Children are keyed by parentText, so two parents with the same order and text would
            // share one key, and the later child list would replace the earlier one.
            summaryChildrenMap.put(parentText, summaryChildren);
        }

        // The paying flag lets the adapter decide which clicks count as authorized and which as
        // unauthorized.
        this.summaryExpandableListViewAdapter = new SummaryExpandableListViewAdapter(context, summaryParents, summaryChildrenMap, isPayingUser);
        expandableListViewOverview.setAdapter(summaryExpandableListViewAdapter);

        //Take away the GroupClickListener
        expandableListViewOverview.setOnGroupClickListener(null);
        //Take away the ChildClickListener
        expandableListViewOverview.setOnChildClickListener(null);

        // Clicks reach this fragment only through the adapter's listener, because the list's own
        // group and child listeners are cleared just above.
        summaryExpandableListViewAdapter.setOnItemClickListener(new SummaryExpandableListViewAdapter.OnItemClickListener() {
            @Override
            public void onAuthorizedItemClick(TitleModelForSummary item, PositionPair positionPairNextTitle) {
                selectedBusinessPlanTitle(item, positionPairNextTitle);
            }

            @Override
            public void onUnauthorizedItemClick(TitleModelForSummary item, PositionPair positionPairNextTitle) {
                // Locked sections only show the purchase message; no editor is opened.
                Toast.makeText(context, R.string.dialog_message_purchase_sections, Toast.LENGTH_SHORT).show();
            }
        });
        //Collapse every group
        int groupCount = businessPlanOverviewModel.getTitles().size();
        // Collapses every group by index, so the list always starts fully closed, including after
        // a configuration change.
        for (int index = 0; index < groupCount; index++) {
            expandableListViewOverview.collapseGroup(index);
        }
    }

    /**
     * Opens the editor for one section. Sales forecast titles get the table editor and all other
     * titles the basic editor; both receive the title, the next section's position, the plan and
     * the display text.
     */
    private void selectedBusinessPlanTitle(TitleModelForSummary item, PositionPair positionPairNextTitle) {
        if (BusinessPlanUtils.isSalesForecastTitle(item.getTitle())) {
            childFragment = TableEditFragment.newInstance(item.getTitle(), positionPairNextTitle, this.businessPlan, item.getText());

        } else {

            childFragment = BasicEditFragment.newInstance(item.getTitle(), positionPairNextTitle, this.businessPlan, item.getText());
        }

        try {
            // replace plus addToBackStack lets the back action pop the editor and return to the
            // summary.
            this.getFragmentManager().beginTransaction()
                    .replace(R.id.container_layout, childFragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            // A failed commit, such as one attempted after state has been saved, is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }

    private void setupBottomMenu() {
        this.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the businessPlan field at click time, so the dialog shows the title as
                // last reloaded or edited.
                showRemoveBusinessPlanDialog(businessPlan);
            }
        });

        this.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null means a fresh dialog filled from the database, with no restored texts or
                // focus.
                editBusinessPlanDetails(null);
            }
        });

        this.tvExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                String message = context.getString(R.string.dialog_message_export_plan);

                //Get the up to date businessPlan
                businessPlan = db.getBusinessPlanModel(businessPlan.getId());

                // The missing-graph notice is prepended only for paying users whose reloaded plan
                // has a null or empty graph file. The message then reads notice, a blank line,
                // then the usual export question.
                if (isPayingUser && StringUtils.isEmpty(businessPlan.getGraphFile())) {
                    message = context.getString(R.string.dialog_message_export_plan_missing_graph) + "\n\n" + message;
                }

                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The permission request goes through the host; the outcome comes back
                        // later through checkStoragePermissionsResponse.
                        checkExternalStoragePermission();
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
        });
    }

    /**
     * The host runs the storage permission request for this fragment with
     * INTENT_CODE_STORAGE_PERMISSIONS_REQUEST. A denial shows an explanation dialog and nothing is
     * exported.
     */
    private void checkExternalStoragePermission() {
        permissionsRequestInterface.onPermissionRequest(this, ConstantsHandler.INTENT_CODE_STORAGE_PERMISSIONS_REQUEST);
    }

    /**
     * Called when the storage permission request has finished with the result of {@param isGranted}
     *
     * @param isGranted {@code true} if all requested permissions were granted, {@code false} otherwise
     */
    public void checkStoragePermissionsResponse(boolean isGranted) {
        if (isGranted) {
            exportPDF();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(R.string.dialog_message_storage_permissions_not_granted);
            dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Starts the export of the plan by id. The progress dialog is created up front but configured
     * and shown only in onExportStarted, so the other callbacks depend on whether it is showing.
     */
    private void exportPDF() {
        ExportPDFManager exportPDFManager = new ExportPDFManager();
        final ProgressDialog exportDialog = new ProgressDialog(context);

        exportPDFManager.startPDFExport(context, businessPlan.getId(), new ExportPDFManager.PDFExportListener() {
            @Override
            public void onExportStarted() {
                String message = String.format(Locale.getDefault(), "Exporting %s to PDF...", businessPlan.getTitle());
                exportDialog.setCancelable(false);
                exportDialog.setTitle("PDF Manager");
                exportDialog.setMessage(message);
                // The maximum is 100, so each progress value reported by onExportProgress is taken
                // as a percentage, for example 40 fills the bar to 40 of 100.
                exportDialog.setMax(100);
                exportDialog.setProgress(0);
                exportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                exportDialog.show();
            }

            @Override
            public void onExportProgress(int progress) {
                // Progress reported while the dialog is not shown is dropped.
                if (exportDialog.isShowing()) {
                    exportDialog.setProgress(progress);
                }
            }

            @Override
            public void onExportFinalized(final ModelWithValidation<String> modelWithValidation) {
                // Success and failure dialogs appear only if the progress dialog is still showing;
                // otherwise the result is not shown at all.
                if (exportDialog.isShowing()) {
                    exportDialog.dismiss();

                    if (modelWithValidation.isValid()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        String message = String.format("Successfully exported \"%s\". Do you want to view it now?", businessPlan.getTitle());
                        dialogBuilder.setMessage(message);
                        dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // On success, the result of the validation model is the exported
                                // file's location, which the host opens.
                                String fileLocation = modelWithValidation.getResult();
                                businessPlanViewListener.openPDF(fileLocation);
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
                        AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_EXPORTED_PLAN, "Successfully exported.");
                    } else {
                        // On failure, the exception is printed, sent to Crashlytics, included in
                        // the error dialog and recorded as a custom event.
                        Exception e = modelWithValidation.getException();
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        String message = String.format("Failed to export \"%s\". Error: %s", businessPlan.getTitle(), e.getMessage());
                        dialogBuilder.setMessage(message);
                        dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                        AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_EXPORT_PLAN_FAILED, "Failed to export. Error: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the title and description dialog unless one is already showing. With a
     * saved bundle it restores texts and focus; otherwise it fills the fields from a fresh
     * database read and opens the keyboard.
     */
    private void editBusinessPlanDetails(Bundle savedState) {
        //check if business plan details dialog is data visible
        if (alertDialogEditPlan == null || !alertDialogEditPlan.isShowing()) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(getString(R.string.message_dialog_business_plan_details));

            //dialog add plan
            View dialogView = LayoutInflater.from(context).inflate(R.layout.popup_dialog_business_plan_details, rootView, false);
            dialogBuilder.setView(dialogView);

            final TextInputLayout tilTitle = dialogView.findViewById(R.id.text_input_layout_title);
            final TextInputLayout tilDescription = dialogView.findViewById(R.id.text_input_layout_description);
            tietTitle = dialogView.findViewById(R.id.text_input_edit_title);
            tietDescription = dialogView.findViewById(R.id.text_input_edit_description);

            //Set plan title and description to UI fields
            businessPlan = db.getBusinessPlanModel(businessPlan.getId());
            // These stored values are written first and are then overwritten by the saved texts
            // when restoring, so restored typing wins.
            tietTitle.setText(businessPlan.getTitle());
            tietDescription.setText(businessPlan.getDescription());

            // A null listener here, with the real handler attached after show, keeps the dialog
            // open when validation fails. The builder's default behaviour would dismiss it on
            // every press.
            dialogBuilder.setPositiveButton(getString(R.string.text_done), null);
            dialogBuilder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel, rather than dismiss, fires the OnCancelListener below, which hides
                    // the keyboard and clears the field references.
                    dialog.cancel();
                }
            });
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This runs for the Cancel button and for any other cancel while the dialog is
                    // cancelable, such as the back key.
                    handleCloseDialogKeyboard();
                    dialog.dismiss();
                }
            });
            alertDialogEditPlan = dialogBuilder.create();
            alertDialogEditPlan.setCancelable(true);
            alertDialogEditPlan.show();
            // The keyboard's Done action on the description runs the same validation as the Done
            // button. Returning false leaves the default editor action handling in place.
            tietDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        tryToUpdateBusinessPlan(alertDialogEditPlan, tilTitle, tilDescription);
                    }
                    return false;
                }
            });
            // getButton returns the button only after show, which is why this listener is attached
            // after the dialog is shown.
            alertDialogEditPlan.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToUpdateBusinessPlan(alertDialogEditPlan, tilTitle, tilDescription);
                }
            });

            // Installed before the restore below, so the posted hint updates run after the
            // restored texts are set and count their lengths.
            countBusinessPlanEditChars(tietTitle, tilTitle, tietDescription, tilDescription);

            //Check if it's comming from saved state after orientation changes
            if (savedState != null && savedState.getBoolean(SAVE_STATE_SHOW_DIALOG, false)) {
                tietTitle.setText(savedState.getCharSequence(SAVE_STATE_EDIT_TEXT_TITLE));
                tietDescription.setText(savedState.getCharSequence(SAVE_STATE_EDIT_TEXT_DESCRIPTION));

                // Restoring reads 0 as title focus and 1 as description focus; a missing value
                // falls back to 0, the title.
                final int wasEditingOn = savedState.getInt(SAVE_STATE_WAS_EDITING_ON, 0);
                // Focus and caret are applied after a 50 ms delay instead of at once, once the
                // dialog has been shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wasEditingOn == 0) {
                            //Title had focus
                            tietTitle.requestFocus();
                            // The caret is placed at the end of the restored text, for example at
                            // index 12 for a twelve-character title.
                            tietTitle.setSelection(tietTitle.getText().length());
                        } else {
                            //Description had focus
                            tietDescription.requestFocus();
                            tietDescription.setSelection(tietDescription.getText().length());
                        }
                    }
                }, 50);
            } else {
                //New dialog
                handleOpenDialogKeyboard();
                // A new dialog gets the keyboard and the caret at the end of the stored title.
                tietTitle.setSelection(tietTitle.getText().length());
            }

        }
    }

    /**
     * Asks the dialog's window to keep the soft keyboard visible; nothing happens if the dialog or
     * its window is missing.
     */
    private void handleOpenDialogKeyboard() {
        if (alertDialogEditPlan != null && alertDialogEditPlan.getWindow() != null) {
            // Show the keyboard with the dialog
            alertDialogEditPlan.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Nulling the fields marks the dialog as closed. onSaveInstanceState and the validating
     * tryToUpdateBusinessPlan both depend on this.
     */
    private void handleCloseDialogKeyboard() {
        // Hides the keyboard through the dialog's window when it exists; the field clearing below
        // happens in either case.
        if (alertDialogEditPlan != null && alertDialogEditPlan.getWindow() != null) {
            // Hide the keyboard
            alertDialogEditPlan.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        //Clear the dialog fields
        tietTitle = null;
        tietDescription = null;
    }

    /**
     * Keeps the field hints in the form "hint count/max" while a field has text, and the plain
     * hint while it is empty. For a title of 12 characters the hint reads the title hint text
     * followed by "12/" and BUSINESS_PLAN_TITLE_CHARS_MAX. The parameters shadow the fields, so
     * the watchers keep working after handleCloseDialogKeyboard nulls the fields.
     */
    private void countBusinessPlanEditChars(final TextInputEditText tietTitle, final TextInputLayout tilTitle, final TextInputEditText tietDescription, final TextInputLayout tilDescription) {
        //Set the initial title hint
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than run at once, so the length is read after the caller has
                // finished setting the field texts.
                int length = tietTitle.getText().length();
                String text = context.getString(R.string.title_hint);
                if (length > 0) {
                    tilTitle.setHint(String.format(Locale.getDefault(), text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MAX));
                } else {
                    tilTitle.setHint(text);
                }
            }
        });

        //Set the initial description hint
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int length = tietDescription.getText().length();
                String text = context.getString(R.string.description_hint);
                if (length > 0) {
                    tilDescription.setHint(String.format(Locale.getDefault(), text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_DESCRIPTION_CHARS_MAX));
                } else {
                    tilDescription.setHint(text);
                }
            }
        });

        //Entry has changed
        tietTitle.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does any work; the other two callbacks are required by
            // TextWatcher and left empty.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change posts a fresh hint update, so the counter reflects the text after
                // the edit, for example going from 12 to 13 after one typed character.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int length = tietTitle.getText().length();
                        String text = context.getString(R.string.title_hint);
                        if (length > 0) {
                            tilTitle.setHint(String.format(Locale.getDefault(), text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MAX));
                        } else {
                            tilTitle.setHint(text);
                        }
                    }
                });
            }
        });
        //Entry has changed
        tietDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same counter logic as the title, but measured against
                // BUSINESS_PLAN_DESCRIPTION_CHARS_MAX.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int length = tietDescription.getText().length();
                        String text = context.getString(R.string.description_hint);
                        if (length > 0) {
                            tilDescription.setHint(String.format(Locale.getDefault(), text + " %d/%d", length, ConstantsHandler.BUSINESS_PLAN_DESCRIPTION_CHARS_MAX));
                        } else {
                            tilDescription.setHint(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Validates the dialog fields and, if both pass, saves the new title and description locally
     * and remotely, updates the header and posts an edit event.
     */
    private void tryToUpdateBusinessPlan(AlertDialog alertDialog, final TextInputLayout tilTitle, final TextInputLayout tilDescription) {
        // After the dialog closes, the field references are null, so a late Done action ends up in
        // the error toast instead of saving.
        if (alertDialog != null && tietTitle != null && tietDescription != null && tilTitle != null && tilDescription != null) {
            // Title and description are both checked before deciding, so both error messages can
            // show at once.
            String title = tietTitle.getText().toString();
            String description = tietDescription.getText().toString();
            boolean isOkToUpdatePlan = true;

            //Handle title error
            if (title.length() < ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MIN) {
                // Titles shorter than BUSINESS_PLAN_TITLE_CHARS_MIN or longer than
                // BUSINESS_PLAN_TITLE_CHARS_MAX fail. A valid title clears any earlier error.
                tilTitle.setErrorEnabled(true);
                tilTitle.setError(context.getString(R.string.dialog_error_text_business_plan_title_min));
                isOkToUpdatePlan = false;
            } else if (title.length() > ConstantsHandler.BUSINESS_PLAN_TITLE_CHARS_MAX) {
                tilTitle.setErrorEnabled(true);
                tilTitle.setError(context.getString(R.string.dialog_error_text_business_plan_title_max));
                isOkToUpdatePlan = false;
            } else {
                tilTitle.setErrorEnabled(false);
            }

            //Handle description error
            if (description.length() > ConstantsHandler.BUSINESS_PLAN_DESCRIPTION_CHARS_MAX) {
                // The description has only an upper bound, so an empty description is accepted.
                tilDescription.setErrorEnabled(true);
                tilDescription.setError(context.getString(R.string.dialog_error_text_business_plan_description));
                isOkToUpdatePlan = false;
            } else {
                tilDescription.setErrorEnabled(false);
            }

            //If there's no error, update
            if (isOkToUpdatePlan) {
                //Handle closing keyboard
                handleCloseDialogKeyboard();
                // The keyboard is hidden before dismiss, while the dialog's window is still
                // available to handleCloseDialogKeyboard.
                alertDialog.dismiss();

                // The shared businessPlan model is changed in place, so later reads of the field
                // and the posted event both see the new values.
                businessPlan.setTitle(title);
                businessPlan.setDescription(description);

                // The local database is updated first. The remote update that follows has empty
                // callbacks, so its success or failure changes nothing here.
                db.updateBusinessPlanTitleAndDescription(businessPlan);

                firebaseDataTransfer.updateBusinessPlanTitle(businessPlan, new FirebaseDataTransferListener() {
                    @Override
                    public void onTransferComplete() {
                        //no-op
                    }

                    @Override
                    public void onTransferFailed(String errorMessage) {
                        //no-op
                    }
                });

                tvTitle.setText(title);
                // Other bus subscribers get the updated model through BusinessPlanEditEvent.
                bus.post(new BusinessPlanEditEvent(businessPlan));
            }
        } else {
            Toast.makeText(context, "Could not modify your business plan details because an error occurred.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The confirmation message is a format string from resources, filled with the plan's title.
     */
    private void showRemoveBusinessPlanDialog(final BusinessPlanModel businessPlan) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        String messageFormat = context.getString(R.string.dialog_message_remove_business_plan);
        dialogBuilder.setMessage(String.format(Locale.getDefault(), messageFormat, businessPlan.getTitle()));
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

    private void tryToRemoveBusinessPlan(BusinessPlanModel businessPlan) {
        String messageFormat = context.getString(R.string.message_deleting_business_plan);
        // The progress layout replaces the content while the remote delete runs.
        showProgressBar(String.format(Locale.getDefault(), messageFormat, businessPlan.getTitle()));
        // Only the remote deletion is called here. Both outcomes restore the content and navigate
        // home; a failure is just logged.
        firebaseDataTransfer.deleteBusinessPlan(businessPlan, new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
                showContent();
                MenuUtils.showHome(getActivity());
            }

            @Override
            public void onTransferFailed(String errorMessage) {
                Logging.error("FirebaseDB", "Delete business plan error: " + errorMessage);
                showContent();
                MenuUtils.showHome(getActivity());
            }
        });
    }

    /**
     * Opens the section at the event's position if the user may access it. A y of -1 means the
     * group itself; any other y is a child index within group x.
     */
    @Subscribe
    public void moveToNextTitle(NextBusinessPlanSectionEvent nextBusinessPlanSectionEvent) {
        PositionPair positionPair = nextBusinessPlanSectionEvent.getPositionPair();
        TitleModelForSummary title;
        if (positionPair.y == -1) {
            // For example, event position (2, -1) opens group 2, and the next position is then
            // searched from (2, 0), its first child.
            title = summaryExpandableListViewAdapter.getGroup(positionPair.x);

        } else {
            // For example, event position (2, 3) opens child 3 of group 2, and the next position
            // is searched from (2, 4).
            title = summaryExpandableListViewAdapter.getChild(positionPair.x, positionPair.y);
        }

        // The same access rule as list clicks applies, so a locked section shows the purchase
        // message and no editor.
        if (summaryExpandableListViewAdapter.userCanAccessTitle(title.getTitle())) {
            PositionPair nextTitlePositionPair = summaryExpandableListViewAdapter.getNextTitlePositionPair(positionPair.x, positionPair.y + 1);
            selectedBusinessPlanTitle(title, nextTitlePositionPair);
        } else {
            Toast.makeText(context, R.string.dialog_message_purchase_sections, Toast.LENGTH_SHORT).show();
        }
    }

    //region Listeners

    public interface BusinessPlanViewListener {
        /**
         * Called with the exported file location when the user chooses to view a successful
         * export.
         */
        void openPDF(String fileLocation);
    }
    //endregion

}
