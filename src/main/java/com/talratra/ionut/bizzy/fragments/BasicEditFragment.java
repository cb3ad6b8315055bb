/*
 * Shows an editor for one business-plan section and an optional goal date, loading the saved
 * section text from the plan and the goal from the local database. onCreate reads the arguments
 * set by newInstance. onCreateView fills the views from a restored bundle or from the plan, and
 * onViewCreated decides whether the info panel shows first and starts a repeating auto-save. Each
 * auto-save tick and the final save in onDestroyView go through handleSaveNewValues, which writes
 * changed text into the plan's details, stores them locally and on Firebase, and then saves the
 * goal date. Each tick shows a saving label, and the label is rebuilt from the stored plan once
 * the save path finishes.
 */
package com.talratra.ionut.bizzy.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.api.FirebaseDataTransfer;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanDetailsModel;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.PositionPair;
import com.talratra.ionut.bizzy.models.event.NextBusinessPlanSectionEvent;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.BusProvider;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.DateUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;
import com.talratra.ionut.bizzy.utils.plan.BusinessPlanUtils;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class BasicEditFragment extends Fragment
{
    /**
     * Argument keys written by newInstance and read back in onCreate. The save-state keys are
     * nested inside one bundle stored under SAVE_STATE_BUNDLE.
     */
    private static final String ARG_BUSINESS_PLAN = "BusinessPlan";
    private static final String ARG_TITLE_TEXT = "CurrentSectionTitle";
    private static final String ARG_TITLE_MODEL = "BusinessPlanTitleModel";
    private static final String ARG_NEXT_TITLE_POSITION = "BusinessPlanNextTitleModel";
    private static final String SAVE_STATE_BUNDLE = "BasicEditFragmentBundle";
    private static final String SAVE_STATE_EDIT_TEXT = "BasicEditFragment_EditText";
    private static final String SAVE_STATE_SAVE_DATE = "BasicEditFragment_SaveDate";
    private static final String SAVE_STATE_GOAL_DATE = "BasicEditFragment_GoalDate";

    /**
     * These drive the repeating auto-save and are created in addAutomaticSaveHandler from
     * onViewCreated, so removeAutomaticSaveHandler relies on onViewCreated having run first.
     */
    public Handler handler = null;
    public Runnable runnable = null;
    private DatabaseHandler db;
    private FirebaseDataTransfer firebaseDataTransfer;
    private Bus bus;
    private String selectedSectionTitle;
    private BusinessPlanTitleModel titleModel;
    private PositionPair positionPairNextTitle;
    /**
     * Goal for this section, found by plan id and title text. saveGoal replaces it with a new
     * object when its id is blank.
     */
    private GoalModel currentGoal;
    private BusinessPlanModel businessPlan;
    /**
     * Holds a bundle restored from instance state only while onCreateView applies it, and is reset
     * to null at the end of that method.
     */
    private Bundle savedState = null;

    @BindView(R.id.back_button) TextView tvBack;
    @BindView(R.id.next_button) TextView tvNext;
    @BindView(R.id.title_text) TextView tvTitle;
    @BindView(R.id.title_date) TextView tvSaveDate;
    @BindView(R.id.title_info_text) TextView tvTitleInfo;
    @BindView(R.id.title_info_layout) ScrollView svTitleInfo;
    @BindView(R.id.bottom_options_layout) LinearLayout llButtonsLayout;
    @BindView(R.id.title_layout_included) LinearLayout llTitleLayout;
    @BindView(R.id.title_info_button) ImageButton ibInfo;
    @BindView(R.id.edit_text) EditText editText;
    @BindView(R.id.edit_date) EditText editTextGoalDate;
    @BindView(R.id.date_calendar) ImageView imageViewGoalDate;
    @BindView(R.id.button_save) Button buttonSave;
    @BindView(R.id.button_got_it) Button buttonGotIt;

    public BasicEditFragment()
    {
        // Required empty public constructor
    }

    /**
     * Packs the section title, title model, plan and next-title position into the argument bundle
     * so they survive the fragment being re-created.
     */
    public static BasicEditFragment newInstance(BusinessPlanTitleModel titleModel,
                                                PositionPair positionPairNextTitle,
                                                BusinessPlanModel businessPlanModel,
                                                String sectionTitle)
    {
        BasicEditFragment fragment = new BasicEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE_TEXT, sectionTitle);
        args.putSerializable(ARG_TITLE_MODEL, titleModel);
        args.putSerializable(ARG_BUSINESS_PLAN, businessPlanModel);
        args.putSerializable(ARG_NEXT_TITLE_POSITION, positionPairNextTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        bus = BusProvider.getInstance();
        bus.register(this);

        // Get database handler
        db = DatabaseHandler.getInstance(getActivity());

        // Data transfer to firebase
        firebaseDataTransfer = new FirebaseDataTransferImpl(getActivity());

        // Any failure while reading the arguments or looking up the goal, for example an absent
        // argument bundle, pops this fragment instead of crashing. Fields not yet assigned stay
        // null.
        try
        {
            selectedSectionTitle = getArguments().getString(ARG_TITLE_TEXT);
            businessPlan = (BusinessPlanModel) getArguments().getSerializable(ARG_BUSINESS_PLAN);
            titleModel = (BusinessPlanTitleModel) getArguments().getSerializable(ARG_TITLE_MODEL);
            positionPairNextTitle = (PositionPair) getArguments().getSerializable(ARG_NEXT_TITLE_POSITION);
            // The goal is matched on the section's title text, the same text saveGoal uses as the
            // title of a new goal.
            currentGoal = db.getGoalModelByTitle(businessPlan.getId(), titleModel.getText());
        }
        catch (Exception e)
        {
            // For precaution pop the fragment
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_basic_edit, container, false);
        // Fills the annotated view fields from this layout. It must run before setupView, which
        // uses them.
        ButterKnife.bind(this, view);

        // Setup keyboard close functionality
        AppUtils.setupKeyboardControl(view);

        setupView();

        // Restore saved state
        if (savedInstanceState != null && savedState == null)
        {
            // A bundle already held in savedState is not replaced by the one from
            // savedInstanceState.
            savedState = savedInstanceState.getBundle(SAVE_STATE_BUNDLE);
        }

        // Check if there is state to restore
        if (savedState != null)
        {
            // Text and goal date come from the bundle rather than the plan, so edits not yet saved
            // survive re-creation. The label itself is rebuilt from the stored plan, not from the
            // captured text.
            editText.setText(savedState.getCharSequence(SAVE_STATE_EDIT_TEXT));
            editTextGoalDate.setText(savedState.getCharSequence(SAVE_STATE_GOAL_DATE));

            // Restore last edit date if it was saved previously
            CharSequence lastEditDate = savedState.getCharSequence(SAVE_STATE_SAVE_DATE);
            // The captured label is already formatted, so it is shown again from the stored date.
            // Only restore it when a save-date text was captured, otherwise leave it as setupView
            // left it.
            if (lastEditDate != null)
                toggleSaveDateLabel(true);
        }
        else
        {
            // With nothing to restore, the section text and its last edit date come from the
            // plan's stored details, and the goal date comes from the goal loaded in onCreate.
            BusinessPlanDetailsModel detailsModel = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);

            // Set saved text
            BusinessPlanDetailsBase value = BusinessPlanUtils.getValueFromPlan(detailsModel, titleModel);
            editText.setText(value.getText());
            editTextGoalDate.setText(currentGoal.getDate());

            // Set last edit date
            updateLastEditDate(titleModel.getText(), value.getLastEditDate());
        }

        // Reset state
        savedState = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The info panel opens automatically at most once per section title, tracked by a
        // preference flag keyed "title_shown_" plus the title text, so a title "Mission" gives
        // "title_shown_Mission". Existing text sets the flag without showing the panel.
        SharedPrefsManager sharedManager = SharedPrefsManager.getInstance(getActivity());

        // Decide which view to show
        if (StringUtils.isNotBlank(editText.getText().toString()))
        {
            // Mark it as shown
            sharedManager.setFlag("title_shown_" + titleModel.getText(), true);
        }
        else
        {
            // If it hasn't been shown before, show the info screen
            if (!sharedManager.getFlag("title_shown_" + titleModel.getText()))
            {
                toggleInfoLayout();
                sharedManager.setFlag("title_shown_" + titleModel.getText(), true);
            }
        }

        // Auto-save starts only once the view exists, because each tick reads the edit fields and
        // writes the label.
        addAutomaticSaveHandler();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pending ticks are removed first so none runs after the view is gone. The final save then
        // still captures the last edits.
        removeAutomaticSaveHandler();

        handleSaveNewValues();
    }

    private void addAutomaticSaveHandler()
    {
        // Converts the interval from minutes to milliseconds, so 2 minutes gives 120000 ms. The
        // first save happens one full interval after the view is created, not at once.
        final long schedulerMillis = TimeUnit.MILLISECONDS.convert(ConstantsHandler.UPDATE_BUSINESS_PLAN_SECTION_INTERVAL_MIN, TimeUnit.MINUTES);
        // new Handler() takes the current thread's looper, which is the main thread when called
        // from onViewCreated, so the runnable may touch views.
        handler = new Handler();
        runnable = new Runnable()
        {
            public void run()
            {
                // Each tick shows the saving label, runs the save path, and then reposts itself,
                // so saves repeat until removeAutomaticSaveHandler. The save path ends in
                // toggleSaveDateLabel(true), which swaps the label back to the stored date.
                Logging.info("AutomaticSave", "Checking if there are changes to save for " + titleModel.getText());

                // Mark the label as saving data
                toggleSaveDateLabel(false);

                // Save business plan changes
                handleSaveNewValues();

                // Repeat the process
                handler.postDelayed(runnable, schedulerMillis);
            }
        };
        handler.postDelayed(runnable, schedulerMillis);
    }

    private void handleSaveNewValues()
    {
        // Save only if there are any changes, otherwise just update last save date label to show still the last date
        BusinessPlanDetailsModel detailsModel = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);
        // The stored value is read fresh from the plan, so the comparison is against what was last
        // saved, not what was first loaded.
        BusinessPlanDetailsBase value = BusinessPlanUtils.getValueFromPlan(detailsModel, titleModel);

        // Check if there are changes, but make sure you don't save empty null values
        // @value: saved value
        // editText.getText(): new value
        if ((StringUtils.isBlank(value.getText()) && StringUtils.isBlank(editText.getText().toString())) ||
                StringUtils.equals(value.getText(), editText.getText().toString()))
        {
            // Both texts blank counts as no change, so null versus empty never triggers a write.
            // The goal date is still checked because it is saved separately from the text.
            Logging.info("AutomaticSave", "No changes.");
            saveGoal();
        }
        else
        {
            Logging.info("AutomaticSave", "Saving changes.");
            // Changed text goes into the plan first, and the goal is saved from the transfer
            // callbacks inside that method.
            saveBusinessPlanValues(titleModel);
        }
    }

    private void removeAutomaticSaveHandler()
    {
        // Removes only pending posts of this runnable.
        handler.removeCallbacks(runnable);
    }

    private Bundle saveState()
    {
        // Captures both edit fields and the save-date label exactly as shown, which may be a date
        // line or the saving message.
        Bundle bundle = new Bundle();
        bundle.putCharSequence(SAVE_STATE_EDIT_TEXT, editText.getText());
        bundle.putCharSequence(SAVE_STATE_SAVE_DATE, tvSaveDate.getText());
        bundle.putCharSequence(SAVE_STATE_GOAL_DATE, editTextGoalDate.getText());

        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // A bundle still held in savedState is passed on unchanged, otherwise the live views are
        // captured. Both go under one key so onCreateView reads them back together.
        super.onSaveInstanceState(outState);

        // Save fragment's fields in a bundle
        outState.putBundle(SAVE_STATE_BUNDLE, savedState != null ? savedState :
                saveState());
    }

    private void setupView()
    {
        // The goal date field takes no focus, so no keyboard opens. It changes only through the
        // date picker callbacks below.
        editTextGoalDate.setFocusable(false);
        tvTitle.setText(selectedSectionTitle);
        tvTitleInfo.setText(AppUtils.getHtmlText(titleModel.getInfo()));
        ibInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleInfoLayout();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back only pops the fragment, and the edits are then saved by onDestroyView.
                getFragmentManager().popBackStack();
            }
        });

        // Next pops this fragment and posts the next title position on the bus so a listener can
        // expand that section. Saving again happens in onDestroyView.
        tvNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Close this fragment
                getFragmentManager().popBackStack();

                // Expand the next title in the corresponding fragment
                bus.post(new NextBusinessPlanSectionEvent(positionPairNextTitle));
            }
        });

        // Save only closes the fragment, and the actual save runs in onDestroyView.
        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Close this fragment
                getFragmentManager().popBackStack();
            }
        });

        editTextGoalDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A chosen date replaces the field and cancelling clears it. Because saveGoal
                // ignores a blank date, cancelling leaves any stored goal date unchanged.
                DateUtils.pickDateMinCurrent(getActivity(), new DateUtils.DateSetListener()
                {
                    @Override
                    public void onDateSet(String date)
                    {
                        editTextGoalDate.setText(date);
                    }

                    @Override
                    public void onCancel()
                    {
                        editTextGoalDate.setText("");
                    }
                });
            }
        });

        imageViewGoalDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same picker behaviour as tapping the field, so both controls write the same date
                // field.
                DateUtils.pickDateMinCurrent(getActivity(), new DateUtils.DateSetListener()
                {
                    @Override
                    public void onDateSet(String date)
                    {
                        editTextGoalDate.setText(date);
                    }

                    @Override
                    public void onCancel()
                    {
                        editTextGoalDate.setText("");
                    }
                });
            }
        });

        buttonGotIt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleInfoLayout();
            }
        });
    }

    private void toggleInfoLayout()
    {
        // Only VISIBLE and GONE are handled, so an INVISIBLE panel is left as it is. Each branch
        // shows either the info panel or the editor with its buttons and hides the other.
        int visibility = svTitleInfo.getVisibility();
        if (visibility == View.VISIBLE)
        {
            // Hide info
            svTitleInfo.setVisibility(View.GONE);
            buttonGotIt.setVisibility(View.GONE);

            // Show edit text (fill the parent)
            editText.setVisibility(View.VISIBLE);
            llButtonsLayout.setVisibility(View.VISIBLE);
        }
        else if (visibility == View.GONE)
        {
            svTitleInfo.setVisibility(View.VISIBLE);
            buttonGotIt.setVisibility(View.VISIBLE);

            // Align the title text to the top
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTitleLayout.getLayoutParams();
            // While info is shown, the title block is pinned to the parent top and placed above
            // the Got it button.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.button_got_it);

            // Hide edit text
            editText.setVisibility(View.GONE);
            llButtonsLayout.setVisibility(View.GONE);
        }
    }

    private void toggleSaveDateLabel(boolean save)
    {
        // true rebuilds the label from the plan as currently stored, and false shows the saving
        // message. The null check covers a tick running after unbind cleared the label field.
        if (save)
        {
            // Update the last edit date to show what we saved
            BusinessPlanDetailsModel detailsModel = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);
            BusinessPlanDetailsBase value = BusinessPlanUtils.getValueFromPlan(detailsModel, titleModel);
            // Passing the stored text hides the label when the saved section text is blank, even
            // if a date exists.
            updateLastEditDate(value.getText(), value.getLastEditDate());
        }
        else
        {
            // Just show the saving data label
            if (tvSaveDate != null)
            {
                tvSaveDate.setVisibility(View.VISIBLE);
                tvSaveDate.setText(getString(R.string.label_saving_data));
            }
        }
    }

    private void updateLastEditDate(String text, String lastEditDate)
    {
        if (tvSaveDate != null)
        {
            try
            {
                // Both the date and the text must be non-blank to show the formatted label.
                // Otherwise the label is hidden.
                if (StringUtils.isNoneBlank(lastEditDate, text))
                {
                    tvSaveDate.setVisibility(View.VISIBLE);
                    tvSaveDate.setText(String.format(Locale.getDefault(),
                            getString(R.string.label_last_save_date),
                            lastEditDate));
                }
                else
                {
                    // Make the label invisible if there is no text to show
                    tvSaveDate.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                // Any formatting failure is printed and leaves the label as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the edit text with a save timestamp into the plan's details and encodes them to a
     * string. It stores the plan locally and then sends it to Firebase, and either transfer
     * callback saves the goal, so a failed upload does not skip it.
     */
    private void saveBusinessPlanValues(final BusinessPlanTitleModel title)
    {
        // Get the editText value
        String rawText = editText.getText().toString();

        // Get save date string
        String date = DateUtils.getAdjustedDateByHour(DateUtils.DATE_FORMAT_LAST_SAVED_SECTION, 0);

        // Get business plan value details
        BusinessPlanDetailsModel detailsModel = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);

        // Save new value
        detailsModel = BusinessPlanUtils.saveValueToPlan(detailsModel, rawText, date, title);

        // Create a json string from the modified business plan values
        String json;
        try
        {
            json = AppUtils.encodeToString(detailsModel);
        }
        catch (IOException e)
        {
            // If encoding fails nothing is stored and the goal is not saved. The label is rebuilt
            // from the unchanged plan.
            e.printStackTrace();
            toggleSaveDateLabel(true);
            return;
        }

        // The plan is updated in memory before both stores, so later reads in this fragment see
        // the new text even if the upload fails.
        businessPlan.setDetails(json);
        // Save business plan changes
        db.updateBusinessPlanDetails(businessPlan);
        // Update firebase value
        firebaseDataTransfer.updateBusinessPlanDetails(businessPlan, new FirebaseDataTransferListener()
        {
            @Override
            public void onTransferComplete()
            {
                // Save goal
                saveGoal();
            }

            @Override
            public void onTransferFailed(String error)
            {
                // Save goal
                saveGoal();
            }
        });
    }

    /**
     * Saves the goal date only when it is non-blank and differs from the current goal's date,
     * otherwise it just refreshes the label. A blank goal id creates a goal both locally and on
     * Firebase, while an existing goal is changed only in the local database.
     */
    private void saveGoal()
    {
        String date = editTextGoalDate.getText().toString();
        if (StringUtils.isBlank(date) ||
                StringUtils.equals(date, currentGoal.getDate()))
        {
            toggleSaveDateLabel(true);
            return;
        }

        if (StringUtils.isBlank(currentGoal.getId()))
        {
            // Add a new goal in db
            currentGoal = new GoalModel();
            currentGoal.setId(UUID.randomUUID().toString());
            currentGoal.setPlanId(businessPlan.getId());
            currentGoal.setTitle(titleModel.getText());
            currentGoal.setText(titleModel.getText());
            // A new goal starts enabled, not deleted and with no notifications, using the title
            // text as both title and text.
            currentGoal.setNotifications(null);
            currentGoal.setDeleted(false);
            currentGoal.setEnabled(true);
            currentGoal.setDate(date);
            db.addGoal(currentGoal);
            AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_GOAL_ADDED);

            // Add firebase goal
            firebaseDataTransfer.saveGoal(currentGoal, new FirebaseDataTransferListener()
            {
                @Override
                public void onTransferComplete()
                {
                    toggleSaveDateLabel(true);
                }

                @Override
                public void onTransferFailed(String error)
                {
                    toggleSaveDateLabel(true);
                }
            });
        }
        else
        {
            // Update existing goal date
            if (StringUtils.equalsIgnoreCase(currentGoal.getDate(), date))
            {
                toggleSaveDateLabel(true);
                return;
            }

            // Update goal date in db
            currentGoal.setDate(date);
            // A date change also re-enables the goal and clears its notifications, with one
            // database update per field.
            db.updateGoalDate(currentGoal);

            // Save goal enabled
            currentGoal.setEnabled(true);
            db.updateGoalEnabled(currentGoal);

            // Clear old notifications
            currentGoal.setNotifications(null);
            // No Firebase call is made for an existing goal. It is only flagged UnSynced in the
            // database.
            db.updateGoalNotifications(currentGoal);

            // Mark the goal as not yet synced with firebase
            db.setGoalStatus(currentGoal, EnumTypes.FirebaseStatus.UnSynced);

            // Update the last edit label
            toggleSaveDateLabel(true);
        }
    }
}
