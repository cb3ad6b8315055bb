/*
 * Shows business plan titles in an expandable list: headers come from a list, and each header's
 * children come from a map keyed by that header's text. A title is accessible when it is free or
 * when paid content is enabled. Accessible titles are coloured by whether they were edited, and
 * the rest are greyed. Clicking a title reports it to the registered listener together with the
 * position of the next accessible title, found by walking forward through children and headers and
 * wrapping to the start.
 */
package com.talratra.ionut.bizzy.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.PositionPair;
import com.talratra.ionut.bizzy.models.TitleModelForSummary;

import java.util.List;
import java.util.Map;

public class SummaryExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context = null;

    private Map<String, List<TitleModelForSummary>> listDataChild;
    private List<TitleModelForSummary> listDataHeader;

    // Flag that indicates if paid titles can be accessed
    private boolean showPaidContent = false;

    /**
     * Optional: every click checks for null, so clicks do nothing until a listener is set.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Receives a clicked title and the position of the next accessible title, where a child index
     * of -1 means the group header itself.
     */
    public interface OnItemClickListener {
        void onAuthorizedItemClick(TitleModelForSummary titleModel, PositionPair nextPositionPair);

        void onUnauthorizedItemClick(TitleModelForSummary titleModel, PositionPair nextPositionPair);
    }

    public SummaryExpandableListViewAdapter(Context context, List<TitleModelForSummary> listDataHeader, Map<String, List<TitleModelForSummary>> listChildData, boolean showPaidContent) {
        this.context = context;
        this.listDataChild = listChildData;
        this.listDataHeader = listDataHeader;
        this.showPaidContent = showPaidContent;
    }

    /**
     * Returns null for any position that does not exist, including a header with no child list in
     * the map. getNextTitlePositionPair relies on that null to detect the end of a group.
     */
    @Override
    public TitleModelForSummary getChild(int groupPosition, int childPosition) {
        TitleModelForSummary titleModel = null;

        try {
            TitleModelForSummary header = listDataHeader.get(groupPosition);
            List<TitleModelForSummary> children = listDataChild.get(header.getText());
            titleModel = children.get(childPosition);
        } catch (Exception e) {
            // position out of bounds: no child
        }
        return titleModel;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.summary_elv_child_item, parentView, false);
        }

        final TitleModelForSummary child = getChild(groupPosition, childPosition);

        TextView listChild = convertView.findViewById(R.id.text_view_title);

        listChild.setText(child.getText());

        // Text colour is primary for edited accessible titles, normal primary text for unedited
        // accessible ones, and grey for locked ones.
        if (userCanAccessTitle(child.getTitle())) {
            if (child.isEdited()) {
                listChild.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                listChild.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
            }
        } else {
            listChild.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }

        // Only titles the user can access get a click listener
        if (showPaidContent || child.getTitle().isFree()) {
            listChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search starts at the following child, so it returns the next accessible
                    // title after this one.
                    PositionPair positionPairNextTitle = getNextTitlePositionPair(groupPosition, childPosition + 1);

                    if (userCanAccessTitle(child.getTitle())) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onAuthorizedItemClick(child, positionPairNextTitle);
                        }
                    } else {
                        if (onItemClickListener != null) {
                            onItemClickListener.onUnauthorizedItemClick(child, positionPairNextTitle);
                        }
                    }
                }
            });
        } else {
            // A recycled row may still hold the listener of another title
            listChild.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Finds the first accessible title at or after (groupPosition, childPosition): first the child
     * there, then the next group's header, recursing past inaccessible ones and wrapping to group
     * 0 after the last group. A header result has child -1. Example: with group 0 holding 3
     * children, asking for (0, 3) finds no child, so group 1's header is returned as (1, -1) if
     * accessible; otherwise the search continues at (1, 0).
     */
    @NonNull
    public PositionPair getNextTitlePositionPair(int groupPosition, int childPosition) {
        TitleModelForSummary nextTitle = getChild(groupPosition, childPosition);

        PositionPair positionPairNextTitle;

        if (nextTitle == null) { //childPosition is out of bounds -> go to next parent or to the first parent item
            nextTitle = getGroup(groupPosition + 1);
            if (nextTitle == null) { //groupPosition is out of bounds-> the first parent item
                // Past the last group the walk wraps to the first header, and on to its children
                // if that header is locked.
                if (userCanAccessTitle(getGroup(0).getTitle())) {
                    positionPairNextTitle = new PositionPair(0, -1);

                } else { //recursive call with new position
                    positionPairNextTitle = getNextTitlePositionPair(0, 0);
                }

            } else { //it has next group
                if (userCanAccessTitle(nextTitle.getTitle())) {
                    positionPairNextTitle = new PositionPair(groupPosition + 1, -1);

                } else { //recursive call with new position
                    positionPairNextTitle = getNextTitlePositionPair(groupPosition + 1, 0);
                }
            }

        } else { //child exists at this position
            if (userCanAccessTitle(nextTitle.getTitle())) {
                positionPairNextTitle = new PositionPair(groupPosition, childPosition);

            } else { //recursive call with new position
                positionPairNextTitle = getNextTitlePositionPair(groupPosition, childPosition + 1);
            }
        }

        return positionPairNextTitle;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when there are no headers or no child lists. Otherwise returns the size of
        // the list mapped to the header's text, or 0 when none is mapped. Headers with equal text
        // share one child list.
        if (listDataHeader.isEmpty() || listDataChild.isEmpty()) {
            return 0;
        } else {
            TitleModelForSummary group = listDataHeader.get(groupPosition);
            if (group != null && listDataChild.get(group.getText()) != null) {
                return listDataChild.get(group.getText()).size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public TitleModelForSummary getGroup(int groupPosition) {
        TitleModelForSummary titleModel = null;
        try {
            titleModel = listDataHeader.get(groupPosition);
        } catch (Exception e) {
            // position out of bounds: no group
        }
        return titleModel;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.summary_elv_parent_item, parentView, false);
        }

        final TitleModelForSummary parent = getGroup(groupPosition);

        TextView listHeader = convertView.findViewById(R.id.text_view_title);

        listHeader.setText(parent.getText());

        if (userCanAccessTitle(parent.getTitle())) {
            if (parent.isEdited()) {
                listHeader.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                listHeader.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
            }
        } else {
            listHeader.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }

        ImageView indicator = convertView.findViewById(R.id.image_view_indicator);

        // Down arrow when expanded, up arrow when collapsed. Headers that are not parents get no
        // image, which also clears an arrow left on a recycled row.
        if (parent.isParent()) { // Only parents can have children
            if (isExpanded) {
                indicator.setImageResource(R.drawable.ic_arrow_down);
            } else {
                indicator.setImageResource(R.drawable.ic_arrow_up);
            }
        } else {
            indicator.setImageBitmap(null);
        }

        // Unlike child rows, headers always get a listener, so a locked header reaches
        // onUnauthorizedItemClick.
        listHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From a header the next title is its first child, or the next header if it has no
                // children.
                PositionPair positionPairNextTitle = getNextTitlePositionPair(groupPosition, 0);

                if (userCanAccessTitle(parent.getTitle())) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onAuthorizedItemClick(parent, positionPairNextTitle);
                    }
                } else {
                    if (onItemClickListener != null) {
                        onItemClickListener.onUnauthorizedItemClick(parent, positionPairNextTitle);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Free titles are always accessible; paid ones are accessible only when showPaidContent was
     * set in the constructor.
     */
    public boolean userCanAccessTitle(BusinessPlanTitleModel businessPlanTitleModel) {
        return businessPlanTitleModel.isFree() || showPaidContent;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
