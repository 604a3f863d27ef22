// Stand-in for the spinner library com.chivorn:smartmaterialspinner (no registry serves it): a plain
// spinner over the labels it is given, showing nothing chosen (position -1) until the user picks one.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class SmartMaterialSpinner extends AppCompatSpinner
{
    private Typeface typeface;
    private boolean measuring;

    public SmartMaterialSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The items come from the network again after a re-creation; a saved row would not match.
        setSaveEnabled(false);
        setItem(new ArrayList<String>());
    }

    /**
     * Shows the items' toString() labels, item i at row i, and after them an empty row that stands
     * for "nothing chosen", which is where the selection starts.
     */
    public void setItem(List<?> items)
    {
        List<String> labels = new ArrayList<>();
        for (Object item : items)
            labels.add(String.valueOf(item));
        labels.add("");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, labels)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return withTypeface(super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                return withTypeface(super.getDropDownView(position, convertView, parent));
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        clearSelection();
    }

    public void clearSelection()
    {
        setSelection(getAdapter().getCount() - 1);
    }

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }

    /**
     * The chosen item's index in the list given to setItem, or -1 while nothing is chosen.
     */
    @Override
    public int getSelectedItemPosition()
    {
        int row = super.getSelectedItemPosition();
        return !measuring && isEmptyRow(row) ? INVALID_POSITION : row;
    }

    /**
     * The listener hears the chosen item's index, or onNothingSelected for the empty row.
     */
    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener)
    {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position < 0 || isEmptyRow(position))
                    listener.onNothingSelected(parent);
                else
                    listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                listener.onNothingSelected(parent);
            }
        });
    }

    // The empty row is measured like the others, so the spinner keeps its height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measuring = true;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            measuring = false;
        }
    }

    private boolean isEmptyRow(int row)
    {
        SpinnerAdapter adapter = getAdapter();
        return adapter != null && row == adapter.getCount() - 1;
    }

    private View withTypeface(View view)
    {
        if (typeface != null && view instanceof TextView)
            ((TextView) view).setTypeface(typeface);
        return view;
    }
}
