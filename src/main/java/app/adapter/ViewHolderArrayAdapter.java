/*
 * Base for ArrayAdapters that reuse row views through a holder object. getView and getDropDownView
 * both go through buildView, so the list and its drop-down share one layout. Subclasses supply
 * createHolder to find views once per inflated row, and bindHolder to fill them for an item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class ViewHolderArrayAdapter<T> extends ArrayAdapter<T> {

    private int layoutResId;

    public ViewHolderArrayAdapter(Context context, int layoutResId, ArrayList<T> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    public static class ItemHolder {
    }

    public abstract void bindHolder(ItemHolder holder, T item);

    public abstract ItemHolder createHolder(View view);

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        return buildView(position, view, viewGroup);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return buildView(position, view, viewGroup);
    }

    public View buildView(int position, View view, ViewGroup viewGroup) {
        T item = getItem(position);
        ItemHolder itemHolder;
        // A new view gets its holder stored as its tag, and a reused view returns that tag, so
        // every view passed back here must have come from this method.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
            itemHolder = createHolder(view);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }
        bindHolder(itemHolder, item);
        return view;
    }
}
