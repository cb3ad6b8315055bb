/*
 * Shows goals in a RecyclerView, one GoalView per item with the goal's date, text and enabled
 * state. The adapter keeps the caller's list by reference, so add and remove change that same list
 * and then redraw every row. Checkbox toggles and date picks inside a row go to the
 * OnInteractionListener together with that row's GoalModel.
 */
package com.talratra.ionut.bizzy.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.components.GoalView;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;

import java.util.List;

public class GoalsRecyclerViewAdapter extends RecyclerView.Adapter<GoalsRecyclerViewAdapter.ViewHolder> {

    private List<GoalModel> goalModels;

    private OnInteractionListener listener;

    /**
     * Appends to the shared list and redraws every row rather than notifying a single insertion.
     */
    public void add(GoalModel item) {
        goalModels.add(item);
        notifyDataSetChanged();
    }

    /**
     * If the item is not in the list, the list stays unchanged. Any exception from the list is
     * printed, and the redraw is skipped.
     */
    public void remove(GoalModel item){
        try {
            goalModels.remove(item);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnInteractionListener {
        void onItemSelected(GoalModel item, boolean selected);
        void onDateSelected(GoalModel item, String date);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        GoalView goalView;

        ViewHolder(View v) {
            super(v);
            goalView = v.findViewById(R.id.goal_view);
        }
    }

    public GoalsRecyclerViewAdapter(List<GoalModel> goalModels, OnInteractionListener listener) {
        this.goalModels = goalModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goal_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Holders are never recycled, so each one keeps its own view and the listener set on it
        // when bound.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the holder's current adapter position instead of the position argument.
        final GoalModel goalModel = goalModels.get(holder.getAdapterPosition());

        holder.goalView.editText.setText(goalModel.getDate());
        holder.goalView.checkBox.setText(goalModel.getText());
        holder.goalView.checkBox.setChecked(goalModel.isEnabled());

        holder.goalView.setGoalInteractionListener(new GoalView.GoalInteractionListener() {
            @Override
            public void onGoalSelected(String goal) {
                // The goal string is ignored; only the checkbox's state after the click decides
                // which flag is sent.
                if(holder.goalView.checkBox.isChecked()){
                    listener.onItemSelected(goalModel, true);
                } else {
                    listener.onItemSelected(goalModel, false);
                }
            }

            @Override
            public void onDateSelected(String date) {
                // The field shows the new date before the listener hears of it.
                holder.goalView.editText.setText(date);
                listener.onDateSelected(goalModel, date);
            }
        });

    }

    @Override
    public int getItemCount() {
        return goalModels.size();
    }
}
