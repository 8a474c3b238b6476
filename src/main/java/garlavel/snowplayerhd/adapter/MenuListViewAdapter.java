package garlavel.snowplayerhd.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import garlavel.snowplayerhd.customwidget.MenuListViewItem;

/**
 * Base of the adapters of MenuListView: each row is a MenuListViewItem built by getItemView.
 */
public abstract class MenuListViewAdapter extends BaseAdapter {

    public abstract MenuListViewItem getItemView(int position, MenuListViewItem convertView, ViewGroup parent);

    /**
     * Removes the row's data at position.
     */
    public abstract void onDeleteItem(int position);

    /**
     * The data is kept by the subclass, so no item is handed out here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, (MenuListViewItem) convertView, parent);
    }
}
