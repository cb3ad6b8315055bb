/*
 * Lists business plans as cards in a RecyclerView. Each card is backed by a StringWithObjectAndTag
 * whose object is a BusinessPlanModel and whose tag decides whether a remove button appears. The
 * adapter works on the caller's list by reference, so add, remove and addAll change that list and
 * then redraw every row. Clicking a card or its remove button reports the item to the
 * OnInteractionListener, which decides what happens next; a click never removes an item here.
 */
package com.talratra.ionut.bizzy.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.StringWithObjectAndTag;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PlansRecyclerViewAdapter extends RecyclerView.Adapter<PlansRecyclerViewAdapter.ViewHolder> {

    private List<StringWithObjectAndTag> businessPlans;

    private OnInteractionListener onInteractionListener;

    public void add(StringWithObjectAndTag item) {
        businessPlans.add(item);
        notifyDataSetChanged();
    }

    /**
     * If the item is not in the list, the list stays unchanged. Any exception from the list is
     * printed, and the redraw is skipped.
     */
    public void remove(StringWithObjectAndTag item){
        try {
            businessPlans.remove(item);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAll(List<StringWithObjectAndTag> businessPlans) {
        // An empty argument is ignored, so the current rows stay instead of being cleared;
        // otherwise the whole list is replaced.
        if(!businessPlans.isEmpty()) {
            this.businessPlans.clear();
            this.businessPlans.addAll(businessPlans);
            notifyDataSetChanged();
        }
    }

    public interface OnInteractionListener {
        void onBusinessPlanSelected(StringWithObjectAndTag item);
        void onBusinessPlanToRemove(StringWithObjectAndTag item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView textViewTitle;
        TextView textViewDescription;
        ImageButton imageButtonRemove;

        ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            textViewTitle = v.findViewById(R.id.title);
            textViewDescription = v.findViewById(R.id.description);
            imageButtonRemove = v.findViewById(R.id.remove_button);
        }
    }

    public PlansRecyclerViewAdapter(List<StringWithObjectAndTag> businessPlans,
                                    OnInteractionListener onInteractionListener) {
        this.businessPlans = businessPlans;
        this.onInteractionListener = onInteractionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.business_plan_card_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Holders are never recycled, so the listeners set in onBindViewHolder stay with their own
        // row.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final StringWithObjectAndTag item = businessPlans.get(holder.getAdapterPosition());
        // The cast throws ClassCastException if an item's object is not a BusinessPlanModel, so
        // every entry must carry one.
        BusinessPlanModel businessPlan = (BusinessPlanModel) item.object;

        holder.textViewTitle.setText(businessPlan.getTitle());
        holder.textViewDescription.setText(businessPlan.getDescription());

        // Both listeners capture this row's item, so each callback reports the item bound here
        // without looking up a position later.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInteractionListener.onBusinessPlanSelected(item);
            }
        });

        holder.imageButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInteractionListener.onBusinessPlanToRemove(item);
            }
        });

        // Only the exact tag CODE_REMOVABLE shows the button; a null or other tag hides it, and
        // GONE frees its space.
        if(StringUtils.equals(item.tag, ConstantsHandler.CODE_REMOVABLE)){
            holder.imageButtonRemove.setVisibility(View.VISIBLE);
        } else {
            holder.imageButtonRemove.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Counts every entry, whether or not it is removable.
        return businessPlans.size();
    }
}
