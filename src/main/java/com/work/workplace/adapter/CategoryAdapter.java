/*
 * Supplies list rows for a list of CategoryEnt records, inflating category_activity_item for each
 * row and filling its two labels with the record's name and contact phone number.
 */
package com.work.workplace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.work.workplace.R;
import com.work.workplace.entity.CategoryEnt;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryEnt> {

	Context con;
	ArrayList<CategoryEnt> CategoryEntList;
	LayoutInflater inflater;

	public CategoryAdapter(Context context, int textViewResourceId,
			ArrayList<CategoryEnt> items) {
		
		super(context, textViewResourceId, items);
		
		con = context;
		CategoryEntList = items;
		// The inflater is fetched once from the context here, so getView can reuse it for every
		// row.
		inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row view and ignores the passed convertView.
		View view = inflater.inflate(R.layout.category_activity_item, null);

		TextView lblname = (TextView) view.findViewById(R.id.lblname);
		TextView lblphone = (TextView) view.findViewById(R.id.lblphone);

		// position indexes the same list handed to the superclass, so it stays within the
		// adapter's count.
		CategoryEnt categoryEnt = CategoryEntList.get(position);

		lblname.setText(categoryEnt.getName());
		
		lblphone.setText(categoryEnt.getContactPhoneNo());

		return view;
	}
}
