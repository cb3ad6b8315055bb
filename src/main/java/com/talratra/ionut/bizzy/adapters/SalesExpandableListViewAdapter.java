/*
 * Binds a yearly sales forecast to an expandable list, with one group per year and one child row
 * per month, and lets the user edit a month's ramp rate, cost per unit, sell price or units sold
 * in a dialog. An accepted value is written into the month model. Then the month's revenue, gross
 * profit and profit percent and its year's totals are recomputed, and every later month through
 * the last year is recomputed in turn. A ramp rate edit also rebuilds later months' units sold,
 * and a units sold edit rewrites the previous month's ramp rate. Years and months are read from
 * maps keyed by list position, so both maps need keys 0 to size minus 1, and notifyDataSetChanged
 * redraws the rows after each edit.
 */
package com.talratra.ionut.bizzy.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastMonth;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecastYear;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class SalesExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Shared with the caller: addAll clears and refills this same map instance, so the map passed
     * to the constructor changes too.
     */
    private Map<Integer, SalesForecastYear> salesForecastYears;
    private Locale locale;
    private NumberFormat numberFormat;

    public SalesExpandableListViewAdapter(Context context, Map<Integer, SalesForecastYear> salesForecastYears) {
        this.context = context;
        this.salesForecastYears = salesForecastYears;

        // The locale is read once here, so a later locale change is not reflected until a new
        // adapter is created.
        locale = Locale.getDefault();
        numberFormat = NumberFormat.getCurrencyInstance(locale);
        // Currency for the default locale with no fraction digits, so money shows in whole units;
        // in a US locale 1234.56 is shown as "$1,235".
        numberFormat.setMaximumFractionDigits(0);
    }

    /**
     * Replaces all years in place and redraws. A null or empty map is ignored, leaving the current
     * data and rows unchanged.
     */
    public void addAll(Map<Integer, SalesForecastYear> salesForecastYears) {
        if (salesForecastYears != null && !salesForecastYears.isEmpty()) {
            this.salesForecastYears.clear();
            this.salesForecastYears.putAll(salesForecastYears);
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the month stored under key childPosition in the year stored under key
     * parentPosition. It returns null when there are no years, the year is missing, the year has
     * no months or the month key is absent.
     */
    @Override
    public SalesForecastMonth getChild(int parentPosition, int childPosition) {
        SalesForecastMonth monthItem = null;
        if (salesForecastYears != null && !salesForecastYears.isEmpty()) {
            SalesForecastYear parentItem = salesForecastYears.get(parentPosition);
            if (parentItem != null && !parentItem.getSalesForecastMonth().isEmpty()) {
                monthItem = parentItem.getSalesForecastMonth().get(childPosition);

            }
        }
        return monthItem;
    }

    /**
     * Ids are just positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses a recycled row when one is given but looks its views up again on every bind. It then
     * refills the texts and re-attaches the click listeners, so a recycled row never keeps another
     * month's values or callbacks.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_elv_child_item, parent, false);
        }

        final SalesForecastMonth child = getChild(groupPosition, childPosition);

        final ViewHolderChild holder = new ViewHolderChild(convertView);

        // Set view text values
        setupChildViewValues(holder, child);

        // Set view listeners
        setupChildViewListeners(holder, child, childPosition, groupPosition);

        return convertView;
    }

    /**
     * Holds the month row's text views. Any of them is null if the layout lacks that id, and the
     * text setters check for that.
     */
    private class ViewHolderChild {
        TextView tvMonth;
        TextView tvRevenue;
        TextView tvGrossProfit;
        TextView tvProfitPercent;
        TextView tvUnitsSold;
        TextView tvRampRate;
        TextView tvCostPerUnit;
        TextView tvSellPrice;

        ViewHolderChild(View convertView) {
            tvMonth = convertView.findViewById(R.id.month);

            tvRevenue = convertView.findViewById(R.id.revenue);
            tvGrossProfit = convertView.findViewById(R.id.gross_profit);
            tvProfitPercent = convertView.findViewById(R.id.gross_profit_percent);

            tvUnitsSold = convertView.findViewById(R.id.units_sold);
            tvRampRate = convertView.findViewById(R.id.ramp_rate);
            tvCostPerUnit = convertView.findViewById(R.id.cost_per_unit);
            tvSellPrice = convertView.findViewById(R.id.sell_price);
        }
    }

    /**
     * Percent fields use FORMAT_PERCENT and show 12.6 as "13%". Money fields go through the currency
     * formatter.
     */
    private void setupChildViewValues(ViewHolderChild holder, SalesForecastMonth monthItem) {
        setTextWithFormat(holder.tvUnitsSold, ConstantsHandler.FORMAT_NUMBER, monthItem.getUnitsSold());

        setTextWithFormat(holder.tvRampRate, ConstantsHandler.FORMAT_PERCENT, monthItem.getRampRate());

        setTextWithFormat(holder.tvProfitPercent, ConstantsHandler.FORMAT_PERCENT, monthItem.getGrossProfitPercent());

        setTextForNumber(holder.tvCostPerUnit, "%s", monthItem.getCostPerUnit());

        setTextForNumber(holder.tvSellPrice, "%s", monthItem.getSellPrice());

        setTextForNumber(holder.tvRevenue, "%s", monthItem.getRevenue());

        setTextForNumber(holder.tvGrossProfit, "%s", monthItem.getGrossProfit());

        if (holder.tvMonth != null) {
            holder.tvMonth.setText(monthItem.getMonth());
        }
    }

    /**
     * Applies a printf-style format straight to the raw double with the adapter's locale; a
     * missing view is skipped.
     */
    private void setTextWithFormat(TextView textView, String format, double value) {
        if (textView != null) {
            textView.setText(String.format(locale, format, value));
        }
    }

    /**
     * Formats the value as whole-unit currency first, then inserts that text into format at %s, so
     * callers can prefix a label as the group headers do.
     */
    private void setTextForNumber(TextView textView, String format, double value) {
        if (textView != null) {
            textView.setText(String.format(locale, format, numberFormat.format(value)));
        }
    }

    /**
     * Only the four input fields get edit dialogs; revenue, gross profit and percent are derived
     * and stay read-only.
     */
    private void setupChildViewListeners(ViewHolderChild holder, final SalesForecastMonth monthItem, final int childPosition, final int groupPosition) {
        setTextListener(holder.tvRampRate, monthItem, EditTextField.RampRate, childPosition, groupPosition);

        setTextListener(holder.tvSellPrice, monthItem, EditTextField.SellPrice, childPosition, groupPosition);

        setTextListener(holder.tvUnitsSold, monthItem, EditTextField.UnitsSold, childPosition, groupPosition);

        setTextListener(holder.tvCostPerUnit, monthItem, EditTextField.CostPerUnit, childPosition, groupPosition);
    }

    /**
     * On click, builds a one-field dialog for this month and field. The month, positions and field
     * are captured by the closures, so the dialog edits the model that was bound when the row was
     * last drawn.
     */
    private void setTextListener(TextView textView, final SalesForecastMonth monthItem, final EditTextField editTextField, final int childPosition, final int groupPosition) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog
                        .Builder(context);

                alertDialogBuilder.setCancelable(false);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent because the dialog supplies the container once setView
                // is applied.
                @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.popup_dialog_sales_item, null);

                alertDialogBuilder.setView(dialogView);

                final TextInputLayout textInputLayout = dialogView.findViewById(R.id.text_input_layout_title);
                final TextInputEditText textInputEditText = dialogView.findViewById(R.id.text_input_edit_title);
                // Decimal and signed, as the values are doubles: prices take cents and a ramp rate
                // may fall.
                textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

                // Fills sales_value_hint with the month and the field's code, in that order, and
                // uses it for both the layout and the field.
                String hintString = String.format(locale, context.getString(R.string.sales_value_hint), monthItem.getMonth(), editTextField.getCode());
                textInputLayout.setHint(hintString);
                textInputEditText.setHint(hintString);

                // set dialog buttons; the positive one gets its listener after show()
                alertDialogBuilder
                        .setPositiveButton(context.getString(R.string.text_add), null)
                        .setNegativeButton(context.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();

                // The builder's non-cancelable flag is applied at create(); this call then makes
                // the built dialog cancelable again, so the back key closes it.
                alertDialog.setCancelable(true);
                alertDialog.show();

                AppUtils.showSoftKeyboard(context);

                // The keyboard's Done action runs the same steps as the positive button: apply the
                // value, hide the keyboard, close only when no error is shown, and redraw.
                textInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (EditorInfo.IME_ACTION_DONE == actionId) {
                            handleSalesValue(textInputEditText, textInputLayout, editTextField, monthItem, childPosition, groupPosition);

                            AppUtils.hideSoftKeyboard(textInputEditText);
                            if (!textInputLayout.isErrorEnabled()) {
                                alertDialog.dismiss();
                            }

                            notifyDataSetChanged();
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs.
                        return false;
                    }
                });

                // The button exists only after show(). A listener set directly on it replaces the
                // default auto-dismiss, so the dialog stays open to show an invalid value's error.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSalesValue(textInputEditText, textInputLayout, editTextField, monthItem, childPosition, groupPosition);

                        AppUtils.hideSoftKeyboard(textInputEditText);
                        if (!textInputLayout.isErrorEnabled()) {
                            alertDialog.dismiss();
                        }

                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Parses the typed text. When it is a number, writes it to the chosen field and recomputes
     * this month, its year and all later months; otherwise shows sales_value_error and changes
     * nothing. The callers read the error-enabled flag left here to decide whether to dismiss the
     * dialog. Empty text fails the check and counts as invalid.
     */
    private void handleSalesValue(TextInputEditText textInputEditText, TextInputLayout textInputLayout, EditTextField editTextField, SalesForecastMonth salesForecastMonth, int childPosition, int groupPosition) {
        String value = textInputEditText.getText().toString();
        Double newValue;

        if (!NumberUtils.isCreatable(value)) {
            textInputLayout.setError(context.getString(R.string.sales_value_error));
            textInputLayout.setErrorEnabled(true);

        } else {
            // Clearing the error first means a value that failed earlier and is now valid lets the
            // dialog close.
            textInputLayout.setErrorEnabled(false);
            newValue = Double.parseDouble(value);


            // Each case only sets a raw input. Derived values are recomputed after the switch,
            // month first, so the year totals then sum the month's new revenue and profit.
            switch (editTextField) {
                case RampRate:
                    salesForecastMonth.setRampRate(newValue);
                    break;
                case CostPerUnit:
                    salesForecastMonth.setCostPerUnit(newValue);
                    break;
                case SellPrice:
                    salesForecastMonth.setSellPrice(newValue);
                    break;
                case UnitsSold:
                    salesForecastMonth.setUnitsSold(newValue);
                    // A new units sold count changes the growth from the previous month, so that
                    // month's ramp rate is derived again. Its revenue and profit do not use the
                    // ramp rate, so they need no recompute.
                    calculatePreviousRampRate(salesForecastMonth, childPosition, groupPosition);
                    break;
            }

            // Calculate child values again (for every child)
            calculateChild(salesForecastMonth);

            // Calculate parent values again (for every parent)
            calculateParent(groupPosition);

            // Calculate next months also
            calculateNextChildValues(salesForecastMonth, childPosition, groupPosition, editTextField);
        }

    }

    /**
     * Walks forward one month at a time from the edited month to the final month of the final
     * year, recursing once per remaining month, and recomputes each month's derived values and its
     * year's totals. Only a ramp rate edit changes later inputs. Each next month's units sold
     * becomes the current month's units grown by the current month's rate. Example: 100 units at
     * 10% gives 110 next month; if that month's own rate is 5%, the month after gets 115.5.
     */
    private void calculateNextChildValues(SalesForecastMonth salesForecastMonth, int childPosition, int groupPosition, EditTextField editTextField) {
        int lastChildIndex = getChildrenCount(groupPosition) - 1;
        int lastParentIndex = getGroupCount() - 1;

        // This idicates that we have reached the last child
        if (childPosition == lastChildIndex && lastParentIndex == groupPosition) {
            // The edited month is the final month of the final year, so no month follows it.
            return;
        }

        int nextChildIndex, nextParentIndex;

        // If this applies we've reached the end of the child items
        if (childPosition == lastChildIndex) {
            // Past a year's final month the walk moves to month 0 of the following year.
            nextParentIndex = groupPosition + 1;
            nextChildIndex = 0;
        } else {
            nextParentIndex = groupPosition;
            nextChildIndex = childPosition + 1;
        }

        // getChild next month
        SalesForecastMonth nextChildItem = getChild(nextParentIndex, nextChildIndex);

        // If we've changed rampRate we also need to recalculate unitsSold for all next months
        if (editTextField == EditTextField.RampRate) {
            double newUnitsSold;
            try {
                // unitsSold(t+1) = unitsSold(t) + unitsSold(t)*rampRate(t)/100
                newUnitsSold = salesForecastMonth.getUnitsSold() + salesForecastMonth.getUnitsSold() * salesForecastMonth.getRampRate() / 100;
            } catch (Exception e) {
                newUnitsSold = 0;
            }
            // Set new units sold
            nextChildItem.setUnitsSold(newUnitsSold);

            // Also copy sell price and cost per unit just in case they are 0
            if (nextChildItem.getSellPrice() == 0) {
                // A zero price or cost in the next month is filled from the current month so the
                // grown units give non-zero revenue; non-zero values already there are kept.
                nextChildItem.setSellPrice(salesForecastMonth.getSellPrice());
            }

            if (nextChildItem.getCostPerUnit() == 0) {
                nextChildItem.setCostPerUnit(salesForecastMonth.getCostPerUnit());
            }
        }

        // Calculate child values again (for every child)
        calculateChild(nextChildItem);

        // Calculate parent values again (for every parent)
        calculateParent(nextParentIndex);

        // Recursive call
        calculateNextChildValues(nextChildItem, nextChildIndex, nextParentIndex, editTextField);
    }

    // Useful when the next months units sold are changed.
    // We need to recalculate the ramp rate column for the previous months
    private void calculatePreviousRampRate(SalesForecastMonth salesForecastMonth, int childPosition, int groupPosition) {
        // If this applies we've reached the beginning of the child items
        if (childPosition == 0 && groupPosition == 0) {
            // The very first month has no predecessor whose rate could change.
            return;
        } else {
            // the previous month of a year's first month is the last month of the previous year
            int previousGroupPosition = groupPosition;
            // Within a year the previous month is childPosition minus 1. For month 0 it is the
            // last month of the previous year, found from that year's month count.
            int previousChildPosition = childPosition - 1;
            if (childPosition == 0) {
                previousGroupPosition = groupPosition - 1;
                previousChildPosition = getChildrenCount(previousGroupPosition) - 1;
            }

            // getChild previous month
            SalesForecastMonth previousChild = getChild(previousGroupPosition, previousChildPosition);

            // With either count at zero the rate is set to 0, which also avoids dividing by a zero
            // previous count. Example: previous month 100 units and this month 120 gives a
            // previous rate of (120 - 100) * 100 / 100 = 20.
            if (salesForecastMonth.getUnitsSold() != 0 && previousChild.getUnitsSold() != 0) {
                // rampRate(t) = (unitsSold(t+1) - unitsSold(t)) * 100 / unitsSold(t)
                double newRampRate = (salesForecastMonth.getUnitsSold() - previousChild.getUnitsSold()) * 100 / previousChild.getUnitsSold();
                previousChild.setRampRate(newRampRate);
            } else {
                previousChild.setRampRate(0);
            }
        }
    }

    /**
     * Revenue and gross profit must come before the percent, because the percent reads the gross
     * profit just stored.
     */
    private void calculateChild(SalesForecastMonth monthItem) {
        calculateRevenue(monthItem);
        calculateGrossProfit(monthItem);
        calculateGrossProfitPercent(monthItem);
    }

    /**
     * The totals sum every month in the year, so they stay correct whichever month changed.
     */
    private void calculateParent(int parentPosition) {
        SalesForecastYear parentItem = getGroup(parentPosition);
        calculateTotalProfit(parentItem);
        calculateTotalRevenue(parentItem);
    }

    // (unitsSold * sellPrice)
    private void calculateRevenue(SalesForecastMonth monthItem) {
        Double revenue = (monthItem.getSellPrice() * monthItem.getUnitsSold());
        monthItem.setRevenue(revenue);
    }

    // (unitsSold * sellPrice) - (unitsSold * costPerUnit) OR revenue - (unitsSold * costPerUnit)
    private void calculateGrossProfit(SalesForecastMonth monthItem) {
        // Example: sell price 50, cost 30 and 10 units give revenue 500 and gross profit 500 - 300
        // = 200.
        Double grossProfit = (monthItem.getSellPrice() * monthItem.getUnitsSold()) - (monthItem.getCostPerUnit() * monthItem.getUnitsSold());
        monthItem.setGrossProfit(grossProfit);
    }

    // (grossProfit * 100) / (unitsSold * sellPrice)
    private void calculateGrossProfitPercent(SalesForecastMonth monthItem) {
        // Any zero factor gives 0 instead of a division. Continuing the example, 200 / (50 * 10) *
        // 100 = 40; a loss gives a negative percent.
        if (monthItem.getGrossProfit() == 0 || monthItem.getSellPrice() == 0 || monthItem.getUnitsSold() == 0) {
            monthItem.setGrossProfitPercent(0.0);
        } else {
            Double grossProfitPercent = (monthItem.getGrossProfit() / (monthItem.getSellPrice() * monthItem.getUnitsSold())) * 100;
            monthItem.setGrossProfitPercent(grossProfitPercent);
        }
    }

    // profit(i) + profit(i+1)
    private void calculateTotalProfit(SalesForecastYear parentItem) {
        double totalProfit = 0.0d;

        for (SalesForecastMonth monthItem : parentItem.getSalesForecastMonth().values()) {
            totalProfit += monthItem.getGrossProfit();
        }
        parentItem.setTotalGrossProfit(totalProfit);
    }

    /**
     * Same sum as the profit total, but over each month's revenue.
     */
    private void calculateTotalRevenue(SalesForecastYear parentItem) {
        double totalRevenue = 0.0d;

        for (SalesForecastMonth monthItem : parentItem.getSalesForecastMonth().values()) {
            totalRevenue += monthItem.getRevenue();
        }
        parentItem.setTotalRevenue(totalRevenue);
    }

    /**
     * Rows are not selectable; edits come only from the click listeners on individual fields.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Counts the months of the year stored under key groupPosition; a missing or empty year counts
     * as 0 rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (salesForecastYears != null && !salesForecastYears.isEmpty()) {
            SalesForecastYear parentItem = salesForecastYears.get(groupPosition);
            if (parentItem != null && !parentItem.getSalesForecastMonth().isEmpty()) {
                return parentItem.getSalesForecastMonth().size();
            }
        }
        return 0;
    }

    @Override
    public SalesForecastYear getGroup(int parentPosition) {
        SalesForecastYear parentItem = null;
        if (salesForecastYears != null && !salesForecastYears.isEmpty()) {
            parentItem = salesForecastYears.get(parentPosition);
        }
        return parentItem;
    }

    @Override
    public int getGroupCount() {
        if (salesForecastYears != null && !salesForecastYears.isEmpty()) {
            return salesForecastYears.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Draws the year header: the year number, then total revenue and total gross profit, each as a
     * label and a whole-unit currency amount split by the %n line break.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_elv_parent_item, parent, false);
        }

        final SalesForecastYear parentItem = getGroup(groupPosition);

        final ViewHolderParent holder = new ViewHolderParent(convertView);

        // Set view text values
        if (holder.tvYear != null) {
            String headerText = context.getString(R.string.sales_table_header_year);
            holder.tvYear.setText(String.format(locale, headerText + " %d", parentItem.getYear()));
        }

        if (holder.tvTotalRevenue != null) {
            String headerText = context.getString(R.string.sales_table_header_total_revenue);
            setTextForNumber(holder.tvTotalRevenue, headerText + "%n%s", parentItem.getTotalRevenue());
        }

        if (holder.tvTotalProfit != null) {
            String headerText = context.getString(R.string.sales_table_header_total_gross_profit);
            setTextForNumber(holder.tvTotalProfit, headerText + "%n%s", parentItem.getTotalGrossProfit());
        }

        return convertView;
    }

    private class ViewHolderParent {
        TextView tvYear;

        TextView tvTotalProfit;
        TextView tvTotalRevenue;

        ViewHolderParent(View convertView) {
            tvYear = convertView.findViewById(R.id.title_year);

            tvTotalProfit = convertView.findViewById(R.id.title_total_profit);
            tvTotalRevenue = convertView.findViewById(R.id.title_total_revenue);
        }
    }

    /**
     * Positions double as ids, so ids do not stay stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Names the four editable inputs; code is the readable name put into the edit dialog's hint.
     */
    private enum EditTextField {
        RampRate("ramp rate"),
        CostPerUnit("cost per unit"),
        SellPrice("sell price"),
        UnitsSold("units sold");

        private String code;

        EditTextField(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
