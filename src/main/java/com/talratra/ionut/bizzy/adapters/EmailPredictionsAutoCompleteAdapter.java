package com.talratra.ionut.bizzy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestions for an e-mail field: one row per address, filtered by ArrayAdapter's own prefix
 * filter as the user types.
 */
public class EmailPredictionsAutoCompleteAdapter extends ArrayAdapter<String> {

    public EmailPredictionsAutoCompleteAdapter(Context context, int resource, List<String> emails) {
        super(context, resource, emails);
    }
}
