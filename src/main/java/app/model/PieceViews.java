/*
 * Holds the root layout, number input and label views of one piece row.
 */
package app.model;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PieceViews
{
    public LinearLayout layoutRoot;
    public EditText numberInput;
    public TextView numberLabel;
}
