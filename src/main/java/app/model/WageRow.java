/*
 * Pairs one technician wage with the RecyclerView holder that shows it.
 */
package app.model;

import androidx.recyclerview.widget.RecyclerView;

public class WageRow
{
    public TechnicianWage wage;
    public RecyclerView.ViewHolder holder;
}
