/*
 * Fills a ListView from a mixed list of Item rows. A section inflates list_item_section and shows
 * its title; an entry inflates list_item_entry and shows its title and badge. Both use the
 * typeface of the CategoryActivity that made the adapter, and isEnabled and getView index the same
 * list the superclass holds.
 */
package com.work.workplace.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.work.workplace.CategoryActivity;
import com.work.workplace.R;

import java.util.ArrayList;

/**
 * Lists section rows and entry rows; only entry rows can be tapped.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	ArrayList<Item> items;
	LayoutInflater inflater;
	Typeface tfs;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		inflater = LayoutInflater.from(context);
		// The context must be a CategoryActivity, or this cast throws ClassCastException; whatever
		// its tfs holds at this point is used for every row.
		tfs = ((CategoryActivity) context).tfs;
	}

	@Override
	public boolean isEnabled(int position) {
		// A section row reports disabled, so the ListView ignores taps on it; CategoryTest checks
		// this on row 3, the Status heading.
		return !items.get(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		View view;

		if (item.isSection()) {
			view = inflater.inflate(R.layout.list_item_section, null);
			TextView section = (TextView) view
					.findViewById(R.id.list_item_section_text);
			section.setTypeface(tfs);
			section.setText(((SectionItem) item).title);
		} else {
			// Every Item that is not a section must be an EntryItem, or this cast fails.
			EntryItem entry = (EntryItem) item;
			view = inflater.inflate(R.layout.list_item_entry, null);
			TextView title = (TextView) view
					.findViewById(R.id.list_item_entry_title);
			TextView badge = (TextView) view
					.findViewById(R.id.list_item_entry_badge);
			title.setTypeface(tfs);
			badge.setTypeface(tfs);
			title.setText(entry.title);
			badge.setText(entry.badge);
		}
		return view;
	}
}
