/*
 * Shows contacts in a list with theme colours and fonts, and filters them by search text. The list
 * given to the constructor is the one displayed and rewritten by filterContact. A copy taken at
 * construction is the full source each filter starts from.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemContact;
import com.selvevik.ott.theme.ThemeController;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterContact extends ArrayAdapter<ItemContact> {
    private LayoutInflater layoutInflater;
    private ArrayList<ItemContact> arrContact, arrFilter;

    public AdapterContact(Context context, int resource, ArrayList<ItemContact> objects) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        arrContact = objects;
        // Snapshot of the contacts at construction. Later additions to the caller's list are not
        // seen here, so filtering always draws from this set.
        arrFilter = new ArrayList<>(objects);
    }

    @Override
    public ItemContact getItem(int position) {
        return arrContact.get(position);
    }

    @Override
    public int getCount() {
        return arrContact.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ItemContact itemContact = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_contact, parent, false);
            viewHolder.tvName = convertView.findViewById(R.id.tvItemContact);
            viewHolder.tvNumber = convertView.findViewById(R.id.tvItemNumber);

            // Colours and fonts are applied only when a row is inflated. Recycled rows keep the
            // values from the theme loaded at that time.
            viewHolder.tvName.setTextColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_text_name));
            viewHolder.tvNumber.setTextColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_text_number));

            viewHolder.tvName.setTypeface(ThemeController.typeBold);
            viewHolder.tvNumber.setTypeface(ThemeController.typeNomal);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(itemContact.getName());
        viewHolder.tvNumber.setText(itemContact.getNumber());

        return convertView;
    }

    /**
     * Case-insensitive substring match on number or name in the default locale; for example "an"
     * keeps a contact named "Anna". An empty text restores every contact, and the text must not be
     * null.
     */
    public void filterContact(String temp) {
        temp = temp.toLowerCase(Locale.getDefault());
        arrContact.clear();

        if (temp.isEmpty()) {
            arrContact.addAll(arrFilter);
        } else {
            for (ItemContact ct : arrFilter) {
                if (ct.getNumber().toLowerCase(Locale.getDefault()).contains(temp) || ct.getName().toLowerCase(Locale.getDefault()).contains(temp)) {
                    arrContact.add(ct);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Returns the snapshot itself, so changes to it alter what later filters can find.
     */
    public ArrayList<ItemContact> getArrFilter() {
        return arrFilter;
    }

    class ViewHolder {
        TextView tvName, tvNumber;
    }
}
