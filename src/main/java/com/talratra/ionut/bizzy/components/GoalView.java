/*
 * A goal row that pairs a labelled checkbox with a date field and a calendar icon, all inflated
 * from goal_layout into this frame. Each constructor inflates the children first. When XML
 * attributes are given, it then copies the text, hint and date attributes into those children, and
 * finally wires the click handlers. Tapping the date field or the icon opens a DateUtils date
 * picker. The picked date, or an empty string on cancel, is written into the field and passed to
 * the registered GoalInteractionListener. Tapping the checkbox passes the goal text instead. The
 * listener is read at click time, so it can be set any time after construction.
 */
package com.talratra.ionut.bizzy.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.utils.DateUtils;

public class GoalView extends FrameLayout {
    public CheckBox checkBox;
    public EditText editText;
    public ImageView imageView;

    private GoalInteractionListener listener;

    /**
     * These hold the XML attribute values and stay null when the view is built from code. text is
     * also the value that onGoalSelected reports.
     */
    private String text, date, hint;

    public GoalView(Context context) {
        super(context);
        // There is no AttributeSet here, so setValues is skipped and text, date and hint remain
        // null.
        initView();

        setupListeners(context);
    }

    public GoalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because setValues and setupListeners write into the child
        // views that initView looks up.
        initView();

        setValues(context, attrs);
        setupListeners(context);
    }

    public GoalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

        setValues(context, attrs);
        setupListeners(context);
    }

    private void initView() {
        // Inflated without a root, so the layout's top view is returned and then added by addView
        // as the single child of this frame.
        View itemView = inflate(getContext(), R.layout.goal_layout, null);

        editText = itemView.findViewById(R.id.goals_sales_edit);
        checkBox = itemView.findViewById(R.id.goals_sales_checkbox);
        imageView = itemView.findViewById(R.id.goals_sales_calendar);

        addView(itemView);
    }

    private void setValues(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GoalView);
        // getIndexCount counts only the attributes actually set on this view, so unset ones are
        // never visited and their fields stay null.
        final int indexCount = typedArray.getIndexCount();

        try {
            for (int i = 0; i < indexCount; i++) {
                int index = typedArray.getIndex(i);
                // attribute positions within R.styleable.GoalView
                switch (index) {
                    case R.styleable.GoalView_date:
                        this.date = typedArray.getString(index);
                        break;
                    case R.styleable.GoalView_hint:
                        this.hint = typedArray.getString(index);
                        break;
                    case R.styleable.GoalView_text:
                        this.text = typedArray.getString(index);
                        break;
                    default:
                        break;
                }
            }

            // The children are set after the loop, once every attribute has been read. A missing
            // attribute passes null to the setter.
            checkBox.setText(text);
            editText.setHint(hint);
            editText.setText(date);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a setter throws.
            typedArray.recycle();
        }
    }

    private void setupListeners(Context context) {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                DateUtils.pickDateMinCurrent(context, new DateUtils.DateSetListener() {
                    @Override
                    public void onDateSet(String selectedDate) {
                        editText.setText(selectedDate);

                        if (listener != null) {
                            listener.onDateSelected(selectedDate);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling clears any earlier date and reports an empty string, so a
                        // listener sees "" as meaning no date.
                        editText.setText("");

                        if (listener != null) {
                            listener.onDateSelected("");
                        }
                    }
                });
            }
        };

        // Non-focusable, so a tap fires the click listener and opens the picker instead of the
        // soft keyboard. The field is only filled through the picker.
        editText.setFocusable(false);
        imageView.setFocusable(false);

        editText.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);

        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the text attribute, not the checked state. The checkbox toggles on
                    // its own.
                    listener.onGoalSelected(text);
                }
            }
        });
    }

    public void setGoalInteractionListener(GoalInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the hosting screen. Both are optional, because every call site checks for a
     * null listener first.
     */
    public interface GoalInteractionListener {
        void onDateSelected(String date);
        void onGoalSelected(String goal);
    }
}
