/*
 * Replaces ListPreference's dialog with an AppCompat AlertDialog whose rows are drawn as radio
 * buttons by a custom adapter. The summary shows the text of the current entry. Tapping a row
 * dismisses the dialog and offers the matching entry value to the change listener, storing it only
 * if the listener accepts it. The checked row is found by matching the current entry text against
 * the entry list.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.rentatec.navigator_select.R;

public class AppCompatListPreference extends ListPreference {

	/**
	 * Kept for building the dialog and for inflating rows in SingleChoiceAdapter.
	 */
	private Context context;

	public AppCompatListPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	public AppCompatListPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}
	
	@Override
    public CharSequence getSummary() {
        return getEntry();
    }
	
    /**
     * Shows the entries as single choice items in an AppCompat dialog.
     */
    @Override
    protected void showDialog(Bundle state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context); 
        builder.setTitle(getTitle());
        builder.setIcon(getDialogIcon());
        builder.setPositiveButton("", null);
		builder.setNegativeButton(getNegativeButtonText(), null);
		
		builder.setSingleChoiceItems(new SingleChoiceAdapter<CharSequence>(context,
                R.layout.simple_list_item_single_choice,
                getEntries()), findCheckedIndex(0),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A negative index is ignored; the value is taken from the entry values at
                        // the same index as the tapped entry, so the two arrays must line up.
                        if(which >= 0 && getEntryValues() != null) {
                        	String value = getEntryValues()[which].toString();
                        	if(callChangeListener(value)) {
                        	setValue(value);
                        	}
                        }
                    }
        });
        	
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(getDialogMessage());
        }

        AlertDialog dialog = builder.create();
        
        // The same dimension pads all four sides of the dialog's list.
        int something = (int) getContext().getResources().getDimension(R.dimen.dialog_list_view_margin); 
        dialog.getListView().setPadding(something, something, something, something);

        // Restores the dialog's saved state when the preference passes in a bundle.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        // The preference itself is the dismiss listener, so its own onDismiss runs when the dialog
        // closes.
        dialog.setOnDismissListener(this);
        dialog.show();
    }
	
	/**
     * Finds index of the first occurrence of the current
     * entry in the entries.
     *
     * @param defaultIndex Default index, if none of {@link #getEntries()} match
     *                     {@link #getEntry()}
     * @return The index of the first occurrence of {@link #getEntry()} in
     *         {@link #getEntries()}; otherwise, {@code defaultIndex}
     */
    private int findCheckedIndex(int defaultIndex) {
        // Compares entries, which are the display texts, against getEntry() rather than comparing
        // entry values; with no match it returns defaultIndex, e.g. 0 makes the first row appear
        // checked.
        int checkedIndex = defaultIndex;
        final CharSequence[] entryValues = getEntries();
        final int entryCount = entryValues.length;
        final CharSequence value = getEntry();
        for (int i = 0; i < entryCount; i++) {
            if (entryValues[i].equals(value)) {
                checkedIndex = i;
                break;
            }
        }
        return checkedIndex;
    }
	
	class SingleChoiceAdapter<T> extends ArrayAdapter<T> {
		
		/**
		 * Computed once, when showDialog builds the adapter.
		 */
		private int checkedIndex = findCheckedIndex(0);
        
        public SingleChoiceAdapter( Context context, int resource, T[] objects) 
        {
            super(context, resource, objects);
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated only when no recycled view is given; the ViewHolder tag saves
            // looking up the radio button again when a view is reused.
            if( view == null ) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate( R.layout.simple_list_item_single_choice, parent, false);
                
                ViewHolder holder = new ViewHolder();
                holder.radioButton = (RadioButton)view.findViewById(R.id.btn_radio);
                view.setTag(holder);
            }
            
            ViewHolder holder = (ViewHolder)view.getTag();
            
            T item = getItem(position);
            holder.radioButton.setText(item.toString());
            // Only the row whose position equals checkedIndex is shown as checked.
            holder.radioButton.setChecked(position == checkedIndex);
            return view;
        }
        
    }
	
	class ViewHolder {
		RadioButton radioButton;
	}
}
