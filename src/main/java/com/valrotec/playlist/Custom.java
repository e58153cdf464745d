/*
 * Adapts a String array to a list by putting each string into the txt TextView of a row inflated
 * from the items layout.
 */
package com.valrotec.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class Custom extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;

    public Custom(Context context, String[] values) {
        super(context, R.layout.items, values);
        this.context = context;
        this.values = values;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and does not reuse convertView, so every visible position
        // gets its own view.
        View rowView = inflater.inflate(R.layout.items, parent, false);
        TextView textView = rowView.findViewById(R.id.txt);
        textView.setText(values[position]);
        return rowView;
    }
}
