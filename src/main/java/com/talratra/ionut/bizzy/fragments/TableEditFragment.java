/*
 * Edits a multi-year sales forecast table for one section of a business plan, plus an optional
 * goal date, and saves both. onCreate reads the plan, section and goal from the arguments.
 * onCreateView fills the table either from a saved instance bundle or from the JSON stored in the
 * plan, and onViewCreated decides whether to show the section info once and starts a repeating
 * auto-save. Saves from the timer, the graph button and onDestroyView all go through
 * handleSaveNewValues, which writes the plan only when the table JSON differs from what is stored
 * and then hands off to saveGoal. salesForecastYearMap is the shared table state: the adapter is
 * built over it, and both saving and instance-state saving serialize it with Gson.
 */
package com.talratra.ionut.bizzy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.SalesGraphActivity;
import com.talratra.ionut.bizzy.adapters.SalesExpandableListViewAdapter;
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
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastMonth;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastYear;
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
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TableEditFragment extends Fragment {

    /**
     * ARG_TITLE_MODEL, ARG_TITLE_TEXT and ARG_BUSINESS_PLAN are also reused as the extras keys
     * when the graph button starts SalesGraphActivity.
     */
    private static final String ARG_TITLE_MODEL = "BusinessPlanTitleModel";
    private static final String ARG_NEXT_TITLE_POSITION = "BusinessPlanNextTitleModel";
    private static final String ARG_TITLE_TEXT = "CurrentSectionTitle";
    private static final String ARG_BUSINESS_PLAN = "BusinessPlan";
    /**
     * Key of the nested bundle written in onSaveInstanceState; the three SAVE_STATE_ keys below
     * name entries inside that nested bundle, not in the outer one.
     */
    private static final String SAVE_STATE_BUNDLE = "TableEditFragmentBundle";
    private static final String SAVE_STATE_TABLE_CONTENT = "TableEditFragmentContent";
    private static final String SAVE_STATE_SAVE_DATE = "TableEditFragment_SaveDate";
    private static final String SAVE_STATE_GOAL_DATE = "TableEditFragment_GoalDate";
    @BindView(R.id.back_button) TextView tvBack;
    @BindView(R.id.next_button) TextView tvNext;
    @BindView(R.id.title_text) TextView tvTitle;
    @BindView(R.id.title_date) TextView tvSaveDate;
    @BindView(R.id.title_info_text) TextView tvTitleInfo;
    @BindView(R.id.title_info_layout) ScrollView svTitleInfo;
    @BindView(R.id.bottom_options_layout) LinearLayout llButtonsLayout;
    @BindView(R.id.title_layout_included) LinearLayout llTitleLayout;
    @BindView(R.id.title_info_button) ImageButton ibInfo;
    @BindView(R.id.edit_date) EditText editTextGoalDate;
    @BindView(R.id.date_calendar) ImageView imageViewGoalDate;
    @BindView(R.id.button_graph) Button buttonGraph;
    @BindView(R.id.button_save) Button buttonSave;
    @BindView(R.id.button_got_it) Button buttonGotIt;
    @BindView(R.id.content_linear_layout) LinearLayout linearLayoutContent;
    @BindView(R.id.sales_expandable_list_view) ExpandableListView elvSalesForecast;
    private SalesExpandableListViewAdapter expandableListViewAdapter;
    private Bus bus;
    private DatabaseHandler db;
    private FirebaseDataTransfer firebaseDataTransfer;
    private String selectedSectionTitle;
    private BusinessPlanModel businessPlan;
    private BusinessPlanTitleModel titleModel;
    private GoalModel currentGoal;
    /**
     * Year index mapped to forecast year; the LinkedHashMap keeps insertion order, so the Gson
     * JSON lists years in the order they were put in.
     */
    private Map<Integer, SalesForecastYear> salesForecastYearMap = new LinkedHashMap<>();
    private PositionPair positionPairNextTitle;
    /**
     * Auto-save timer pair, created in addAutomaticSaveHandler; the runnable reposts itself on
     * this handler until removeAutomaticSaveHandler removes it.
     */
    public Runnable runnable = null;
    public Handler handler = null;
    /**
     * Holds a restored nested bundle between reading it and applying it in onCreateView, and is
     * reset to null at the end of onCreateView; while it is non-null, onSaveInstanceState hands it
     * back unchanged instead of reading the views.
     */
    private Bundle savedState = null;

    /**
     * Packs the section title, title model, plan and next-section position into the arguments; the
     * models go in as Serializable, so onCreate gets them back by casting.
     */
    public static TableEditFragment newInstance(BusinessPlanTitleModel titleModel, PositionPair positionPairNextTitle,
                                                BusinessPlanModel businessPlan, String title) {
        TableEditFragment fragment = new TableEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE_TEXT, title);
        args.putSerializable(ARG_TITLE_MODEL, titleModel);
        args.putSerializable(ARG_BUSINESS_PLAN, businessPlan);
        args.putSerializable(ARG_NEXT_TITLE_POSITION, positionPairNextTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = BusProvider.getInstance();
        bus.register(this);
        db = DatabaseHandler.getInstance(getActivity());
        firebaseDataTransfer = new FirebaseDataTransferImpl(getActivity());

        // Any exception while reading the arguments or looking up the goal, such as a null plan or
        // title model, pops this fragment off the back stack instead of letting it run with
        // missing state.
        try {
            selectedSectionTitle = getArguments().getString(ARG_TITLE_TEXT);
            businessPlan = (BusinessPlanModel) getArguments().getSerializable(ARG_BUSINESS_PLAN);
            titleModel = (BusinessPlanTitleModel) getArguments().getSerializable(ARG_TITLE_MODEL);
            positionPairNextTitle = (PositionPair) getArguments().getSerializable(ARG_NEXT_TITLE_POSITION);
            // The goal is found by plan id and section title text; saveGoal later compares the
            // picked date against this goal's date.
            currentGoal = db.getGoalModelByTitle(businessPlan.getId(), titleModel.getText());
        } catch (Exception e) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_edit, container, false);
        ButterKnife.bind(this, view);

        // Must run before the restore code below, because it creates expandableListViewAdapter,
        // which both restore branches call addAll on.
        setupView();

        // The incoming bundle is read only when the field is empty, so a bundle already held in
        // savedState takes precedence.
        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle(SAVE_STATE_BUNDLE);
        }

        // Restore path: the table JSON and the two label texts written by saveState are put back
        // as they were, instead of being reloaded from the plan.
        if (savedInstanceState != null && savedState != null) {
            tvSaveDate.setText(savedState.getString(SAVE_STATE_SAVE_DATE));
            editTextGoalDate.setText(savedState.getString(SAVE_STATE_GOAL_DATE));
            Type type = new TypeToken<Map<Integer, SalesForecastYear>>() {
            }.getType();
            String savedText = savedState.getString(SAVE_STATE_TABLE_CONTENT);
            Map<Integer, SalesForecastYear> salesForecastYears = new Gson().fromJson(savedText, type);
            expandableListViewAdapter.addAll(salesForecastYears);
        } else {
            // Fresh path: the stored section value supplies the last-edit label and the table
            // JSON, if any, and the goal date shown is the stored goal's date.
            BusinessPlanDetailsModel savedBusinessPlanValues = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);
            BusinessPlanDetailsBase valueFromPlan = BusinessPlanUtils.getValueFromPlan(savedBusinessPlanValues, titleModel);
            updateLastEditDate(valueFromPlan.getText(), valueFromPlan.getLastEditDate());

            // Blank stored text means there is no stored table, so the adapter is not filled from
            // the plan.
            if (StringUtils.isNotBlank(valueFromPlan.getText())) {
                Type type = new TypeToken<Map<Integer, SalesForecastYear>>() {
                }.getType();
                Map<Integer, SalesForecastYear> salesForecastYears = new Gson().fromJson(valueFromPlan.getText(), type);
                expandableListViewAdapter.addAll(salesForecastYears);
            }

            editTextGoalDate.setText(currentGoal.getDate());
        }

        //Init if data is empty
        if (salesForecastYearMap.isEmpty()) {
            // Example: with SALE_FORECAST_YEARS of 3 this gives keys 0, 1, 2 holding years 1, 2,
            // 3.
            for (int i = 0; i < ConstantsHandler.SALE_FORECAST_YEARS; i++) {
                salesForecastYearMap.put(i, new SalesForecastYear(i + 1));
            }
        }

        // Cleared so that later onSaveInstanceState calls snapshot the live views rather than this
        // restored bundle.
        savedState = null;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SharedPrefsManager prefsManager = SharedPrefsManager.getInstance(getActivity());
        // The section info opens on its own at most once per section title; the flag key is built
        // from the title text, so a title "Sales" gives "title_shown_Sales".
        boolean showInfo = true;

        // Any month with positive gross profit means the table already holds data; break leaves
        // only the month loop, but later years cannot set showInfo back to true.
        for (SalesForecastYear year : salesForecastYearMap.values()) {
            for (SalesForecastMonth item : year.getSalesForecastMonth().values()) {
                if (item.getGrossProfit() > 0) {
                    showInfo = false;
                    break;
                }
            }
        }

        // With data present the flag is set without showing the info; with no data the info opens
        // only if the flag was not yet set, and the flag is then set.
        if (!showInfo) {
            prefsManager.setFlag("title_shown_" + titleModel.getText(), true);
        } else if (!prefsManager.getFlag("title_shown_" + titleModel.getText())) {
            toggleInfoLayout();
            prefsManager.setFlag("title_shown_" + titleModel.getText(), true);
        }

        // Expands one group per map entry, so this relies on the adapter having a group for each
        // index from 0 to size - 1.
        for (int i = 0; i < salesForecastYearMap.size(); i++) {
            elvSalesForecast.expandGroup(i);
        }

        addAutomaticSaveHandler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped before the final save, so a pending run cannot fire after the view
        // is gone; handleSaveNewValues then stores any last edits.
        removeAutomaticSaveHandler();
        handleSaveNewValues();
    }

    private void addAutomaticSaveHandler() {
        // Minutes converted to milliseconds; for example, an interval of 5 minutes gives 300000.
        long schedulerMillis = TimeUnit.MILLISECONDS.convert(ConstantsHandler.UPDATE_BUSINESS_PLAN_SECTION_INTERVAL_MIN, TimeUnit.MINUTES);
        // A Handler built with no arguments binds to the calling thread's Looper, here the main
        // thread, so each run executes on the UI thread alongside the view code.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                Logging.info("AutomaticSave", "Checking if there are changes to save for " + titleModel.getText());
                // Shows the saving text first; each save path later calls
                // toggleSaveDateLabel(true), which replaces it with the last-save date or hides
                // it.
                toggleSaveDateLabel(false);
                handleSaveNewValues();
                // Reposting from inside run makes the save repeat every interval until
                // removeAutomaticSaveHandler removes the pending callback.
                handler.postDelayed(runnable, schedulerMillis);
            }
        };

        handler.postDelayed(runnable, schedulerMillis);
    }

    private void handleSaveNewValues() {
        // The live table is compared as Gson JSON text against the JSON stored for this section,
        // so any edited cell changes the string.
        String salesForecast = new Gson().toJson(salesForecastYearMap);
        BusinessPlanDetailsModel savedBusinessPlanValues = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);
        BusinessPlanDetailsBase valueFromPlan = BusinessPlanUtils.getValueFromPlan(savedBusinessPlanValues, titleModel);

        // && binds tighter than ||, so this reads as (both blank) or (equal): an unchanged table
        // skips the plan write, and only the goal date is checked.
        if (StringUtils.isBlank(valueFromPlan.getText()) && StringUtils.isBlank(salesForecast) ||
                StringUtils.equals(valueFromPlan.getText(), salesForecast)) {
            Logging.info("AutomaticSave", "No changes.");
            saveGoal();
        } else {
            Logging.info("AutomaticSave", "Saving changes.");
            // The plan write ends in a Firebase callback, and that callback runs saveGoal.
            saveBusinessPlanValues(salesForecast, titleModel);
        }
    }

    private void removeAutomaticSaveHandler() {
        // Requires addAutomaticSaveHandler to have run first, because handler is created there.
        handler.removeCallbacks(runnable);
    }

    /**
     * true re-reads the stored section and shows its last-edit date or hides the label; false
     * shows the saving text. The null check skips the label when tvSaveDate is not bound.
     */
    private void toggleSaveDateLabel(boolean isSaved) {
        if (isSaved) {
            BusinessPlanDetailsModel savedBusinessPlanValues = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);
            BusinessPlanDetailsBase valueFromPlan = BusinessPlanUtils.getValueFromPlan(savedBusinessPlanValues, titleModel);
            updateLastEditDate(valueFromPlan.getText(), valueFromPlan.getLastEditDate());
        } else if (tvSaveDate != null) {
            tvSaveDate.setVisibility(View.VISIBLE);
            tvSaveDate.setText(getString(R.string.label_saving_data));
        }
    }

    /**
     * Snapshot for the nested instance-state bundle: the table as JSON plus the current label and
     * goal-date texts, which the restore path in onCreateView reads back.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        String salesForecast = new Gson().toJson(salesForecastYearMap);
        state.putString(SAVE_STATE_TABLE_CONTENT, salesForecast);
        state.putString(SAVE_STATE_SAVE_DATE, tvSaveDate.getText().toString());
        state.putString(SAVE_STATE_GOAL_DATE, editTextGoalDate.getText().toString());
        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(SAVE_STATE_BUNDLE, savedState != null ? savedState : saveState());
    }

    private void setupView() {
        // Not focusable, so the field cannot be typed into; taps reach the click listener that
        // opens the date picker.
        editTextGoalDate.setFocusable(false);
        tvTitle.setText(selectedSectionTitle);
        tvTitleInfo.setText(AppUtils.getHtmlText(titleModel.getInfo()));

        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleInfoLayout();
            }
        });

        // Back, and Save below, only pop the fragment; the actual save happens in onDestroyView
        // when the view is torn down.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this section first, then posts the next section's position on the bus for a
                // subscriber to open.
                getFragmentManager().popBackStack();
                bus.post(new NextBusinessPlanSectionEvent(positionPairNextTitle));
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves first: saveBusinessPlanValues sets the new encoded details on businessPlan
                // before its Firebase call, so the plan serialized into the extras carries the
                // current table.
                handleSaveNewValues();
                Intent intentGraph = new Intent(getActivity(), SalesGraphActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable(ARG_TITLE_MODEL, titleModel);
                extras.putString(ARG_TITLE_TEXT, selectedSectionTitle);
                extras.putSerializable(ARG_BUSINESS_PLAN, businessPlan);
                intentGraph.putExtras(extras);
                startActivity(intentGraph);
            }
        });

        editTextGoalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a date fills the field; cancelling clears it, and saveGoal treats a
                // blank date as nothing to save.
                DateUtils.pickDateMinCurrent(getActivity(), new DateUtils.DateSetListener() {
                    @Override
                    public void onDateSet(String date) {
                        editTextGoalDate.setText(date);
                    }

                    @Override
                    public void onCancel() {
                        editTextGoalDate.setText("");
                    }
                });
            }
        });

        imageViewGoalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar icon opens the same picker with the same fill-or-clear behaviour as
                // tapping the field.
                DateUtils.pickDateMinCurrent(getActivity(), new DateUtils.DateSetListener() {
                    @Override
                    public void onDateSet(String date) {
                        editTextGoalDate.setText(date);
                    }

                    @Override
                    public void onCancel() {
                        editTextGoalDate.setText("");
                    }
                });
            }
        });

        buttonGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleInfoLayout();
            }
        });

        expandableListViewAdapter = new SalesExpandableListViewAdapter(getActivity(), salesForecastYearMap);
        elvSalesForecast.setAdapter(expandableListViewAdapter);
    }

    /**
     * Switches between the info panel and the table. When the panel is VISIBLE it hides the panel
     * and Got it and shows the buttons and content; when it is GONE it does the reverse and pins
     * the title layout to the parent top, above Got it. Any other visibility, such as INVISIBLE,
     * changes nothing.
     */
    private void toggleInfoLayout() {
        int infoContentVisibility = svTitleInfo.getVisibility();

        if (infoContentVisibility == View.VISIBLE) {
            svTitleInfo.setVisibility(View.GONE);
            buttonGotIt.setVisibility(View.GONE);
            llButtonsLayout.setVisibility(View.VISIBLE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        } else if (infoContentVisibility == View.GONE) {
            svTitleInfo.setVisibility(View.VISIBLE);
            buttonGotIt.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTitleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.button_got_it);
            llButtonsLayout.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.GONE);
        }
    }

    private void updateLastEditDate(String text, String lastEditDate) {
        if (tvSaveDate != null) {
            try {
                // The label shows only when both the date and the stored text are non-blank;
                // otherwise it is hidden. A formatting failure is caught and printed, so it cannot
                // break the save that called this.
                if (StringUtils.isNoneBlank(lastEditDate, text)) {
                    tvSaveDate.setVisibility(View.VISIBLE);
                    tvSaveDate.setText(String.format(Locale.getDefault(), getString(R.string.label_last_save_date), lastEditDate));
                } else {
                    tvSaveDate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * salesForecast is the forecast table serialized to JSON. If encoding fails, nothing is
     * written and the label goes back to the last saved date. The goal is saved whether the
     * Firebase transfer succeeds or fails.
     */
    private void saveBusinessPlanValues(String salesForecast, BusinessPlanTitleModel title) {
        // Today's date in the last-saved-section format; the 0 is a day offset.
        String lastSaveDate = DateUtils.getAdjustedDateByDay(DateUtils.DATE_FORMAT_LAST_SAVED_SECTION, 0);
        BusinessPlanDetailsModel savedBusinessPlanValues = BusinessPlanUtils.getSavedBusinessPlanValues(businessPlan);
        // Merges the new table JSON and the save date into the plan's stored details for this
        // section.
        BusinessPlanDetailsModel model = BusinessPlanUtils.saveValueToPlan(savedBusinessPlanValues, salesForecast, lastSaveDate, title);

        String detailsEncoded;
        try {
            detailsEncoded = AppUtils.encodeToString(model);
        } catch (IOException e) {
            e.printStackTrace();
            toggleSaveDateLabel(true);
            return;
        }

        // The local database is updated before the Firebase call, so a failed transfer still
        // leaves the change stored locally.
        businessPlan.setDetails(detailsEncoded);
        db.updateBusinessPlanDetails(businessPlan);

        firebaseDataTransfer.updateBusinessPlanDetails(businessPlan, new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
                saveGoal();
            }

            @Override
            public void onTransferFailed(String errorMessage) {
                saveGoal();
            }
        });
    }

    /**
     * Writes the goal date only when it is non-blank and differs from the stored goal's date. A
     * goal with a blank id counts as new: a fresh GoalModel with a random UUID replaces
     * currentGoal, is added locally and is sent to Firebase. An existing goal gets the new date,
     * is re-enabled, has its notifications cleared and is marked UnSynced. Every branch ends in
     * toggleSaveDateLabel(true); the new-goal branch does so only after Firebase calls back.
     */
    private void saveGoal() {
        String date = editTextGoalDate.getText().toString();
        if (StringUtils.isBlank(date) || StringUtils.equals(date, currentGoal.getDate())) {
            toggleSaveDateLabel(true);
            return;
        }

        if (StringUtils.isBlank(currentGoal.getId())) {
            currentGoal = new GoalModel();
            currentGoal.setId(UUID.randomUUID().toString());
            currentGoal.setPlanId(businessPlan.getId());
            currentGoal.setTitle(titleModel.getText());
            currentGoal.setText(titleModel.getText());
            currentGoal.setDeleted(false);
            currentGoal.setEnabled(true);
            currentGoal.setDate(date);
            db.addGoal(currentGoal);
            AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_GOAL_ADDED);

            firebaseDataTransfer.saveGoal(currentGoal, new FirebaseDataTransferListener() {
                @Override
                public void onTransferComplete() {
                    toggleSaveDateLabel(true);
                }

                @Override
                public void onTransferFailed(String errorMessage) {
                    toggleSaveDateLabel(true);
                }
            });
        } else if (StringUtils.equalsIgnoreCase(currentGoal.getDate(), date)) {
            toggleSaveDateLabel(true);
        } else {
            currentGoal.setDate(date);
            db.updateGoalDate(currentGoal);
            currentGoal.setEnabled(true);
            db.updateGoalEnabled(currentGoal);
            currentGoal.setNotifications(null);
            db.updateGoalNotifications(currentGoal);
            // The UnSynced status is set only in the local database; this branch makes no Firebase
            // call itself.
            db.setGoalStatus(currentGoal, EnumTypes.FirebaseStatus.UnSynced);
            toggleSaveDateLabel(true);
        }
    }
}
