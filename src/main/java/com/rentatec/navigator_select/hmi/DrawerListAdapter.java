/*
 * Supplies the navigation drawer's rows from a list of MainMenuActivity.DrawerMenuItem entries,
 * each shown with the drawer_list_item layout as a title and an icon. getView either inflates a
 * new row and attaches a ViewHolder to it as its tag, or reuses a recycled row together with its
 * stored holder. It then fills both views from the item's resource ids.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

import java.util.List;

/** Adapter for the drawer list. */
public class DrawerListAdapter extends ArrayAdapter<MainMenuActivity.DrawerMenuItem>
{
    /**
     * Kept only to obtain the LayoutInflater in getView.
     */
    private Context context;

    public DrawerListAdapter(final Context context, final List<MainMenuActivity.DrawerMenuItem> list)
    {
        super(context, R.layout.drawer_list_item, list);
        this.context = context;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final MainMenuActivity.DrawerMenuItem item = getItem(position);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        final View view;
        // A recycled row already carries its ViewHolder in the tag set below, so only new rows pay
        // for the findViewById lookups.
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.drawer_list_item, null);

            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.text);
            holder.icon = (ImageView) view.findViewById(R.id.image);

            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.label.setText(item.getTitleRes());
        holder.icon.setImageResource(item.getIconRes());

        return view;
    }

    private class ViewHolder
    {
        TextView label;
        ImageView icon;
    }
}
