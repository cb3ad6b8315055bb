/*
 * Shows the stored goals in a vertical list, or a "none yet" message when there are none, and
 * writes user edits back to the database. onCreate stores the host activity as context and gets
 * the DatabaseHandler instance. Only then does onCreateView inflate the layout, bind the annotated
 * views and build the list, so list setup depends on both being set. The adapter's listener
 * changes the goal object, saves each changed field with its own update call and then marks the
 * goal's status UnSynced.
 */
package com.talratra.ionut.bizzy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.adapters.GoalsRecyclerViewAdapter;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.EnumTypes;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GoalsFragment extends Fragment {

  /**
   * Null until ButterKnife.bind runs in onCreateView.
   */
  @BindView(R.id.goals_recycler_view) RecyclerView recyclerViewGoals;
  @BindView(R.id.goals_none_yet) TextView textViewNoGoals;

  private Context context;
  private DatabaseHandler db;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = getActivity();
    db = DatabaseHandler.getInstance(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_goals, container, false);
    ButterKnife.bind(this, view);

    setupList();

    return view;
  }

  private void setupList() {

    recyclerViewGoals.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerViewGoals.setLayoutManager(layoutManager);

    // Loaded once each time the view is created; the same list is passed to the adapter and then
    // checked for emptiness below.
    List<GoalModel> goalModels = db.getGoalModels();

    GoalsRecyclerViewAdapter adapter = new GoalsRecyclerViewAdapter(goalModels, new GoalsRecyclerViewAdapter.OnInteractionListener() {
      public void onItemSelected(GoalModel goalModel, boolean isEnabled) {

        // Only the toast text depends on isEnabled; the model and the database are updated the
        // same way in both cases.
        if (isEnabled) {
          Toast.makeText(context, "Enabled notification for \"" + goalModel.getText() + "\"", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(context, "Disabled notification for \"" + goalModel.getText() + "\"", Toast.LENGTH_SHORT).show();
        }

        goalModel.setEnabled(isEnabled);
        db.updateGoalEnabled(goalModel);

        // Set after the field update, so every stored change leaves the goal marked as not synced.
        db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
      }

      public void onDateSelected(GoalModel goalModel, String date) {

        // The comparison ignores case and accepts nulls, so picking the date already stored does
        // nothing. For example, "5 May" against "5 may" counts as equal. A goal with no date yet
        // enters the branch for any non-null date.
        if (!StringUtils.equalsIgnoreCase(goalModel.getDate(), date)) {
          Toast.makeText(context, "New date: " + date + " for " + "\"" + goalModel.getText() + "\"", Toast.LENGTH_SHORT).show();

          goalModel.setDate(date);
          db.updateGoalDate(goalModel);

          // A new date re-enables the goal and resets its scheduled notifications
          goalModel.setEnabled(true);
          db.updateGoalEnabled(goalModel);

          goalModel.setNotifications(null);
          db.updateGoalNotifications(goalModel);

          db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
        }
      }
    });

    recyclerViewGoals.setAdapter(adapter);

    // The list and the message are switched as a pair so that exactly one is visible. This check
    // runs only when the view is created, so edits made through the listener do not re-run it.
    if (goalModels.isEmpty()) {
      recyclerViewGoals.setVisibility(View.GONE);
      textViewNoGoals.setVisibility(View.VISIBLE);
    } else {
      textViewNoGoals.setVisibility(View.GONE);
      recyclerViewGoals.setVisibility(View.VISIBLE);
    }
  }
}
