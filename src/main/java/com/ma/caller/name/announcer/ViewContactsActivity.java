/*
 * Shows the names stored in "MyPref" under keys "0", "1", … as one row each, and deletes a name
 * after a Yes in a confirm dialog. readList appends the names to temp in key order, so a row's
 * position in the container equals its name's key. A delete removes the keys from that position
 * up, drops the name from temp, and rewrites temp from key 0. The keys therefore stay contiguous,
 * which is what readList relies on to find them all.
 */
package com.ma.caller.name.announcer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewContactsActivity extends Activity
{
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Contact keys are "0", "1", ... in "MyPref", each holding one name.
	 */
	int remBtnId = -1;
	HashMap<String, String> data = new HashMap<String, String>();
	LinearLayout contactContainer;
	
	/**
	 * temp is the working copy: readList appends to it and returns it, and deletion edits it in
	 * place.
	 */
	ArrayList<String> temp = new ArrayList<>();
	ArrayList<String> contacts = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.view_contacts);
		
		prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		
		// contacts ends up as the same list object as temp, since readList returns temp itself.
		contacts = readList(this,"contact");
		
		if(contacts.size()==0)
			Toast.makeText(getApplicationContext(), "You do not have any contacts in filter list", Toast.LENGTH_LONG).show();
		
		contactContainer = (LinearLayout)findViewById(R.id.contact_container);
		
		for(int j=0; j<contacts.size(); j++)
		{
			View contactRow = getLayoutInflater().inflate(R.layout.contact_row,contactContainer, false);

			TextView nameTxt = (TextView)contactRow.findViewById(R.id.contact_name);
			ImageView removeBtn = (ImageView)contactRow.findViewById(R.id.remove_btn);
			// Each button gets its row index as its id; deletion finds the row by its place in the
			// container instead.
			removeBtn.setId(j);

			nameTxt.setText(temp.get(j));
			
			contactContainer.addView(contactRow);
		}
	}

	public ArrayList<String> readList(Context c, String fileName) 
	{
		// Keys are read from 0 up to the first missing one.
		for(int i=0; prefs.contains(String.valueOf(i)); i++)
		{
			temp.add(prefs.getString(String.valueOf(i), null));
		}

		return temp;
	}
	
	/**
	 * Bound from the layout; v is the remove button, and its row's place in the list is the
	 * contact's key.
	 */
	@SuppressLint("NewApi")
	public void onClick(final View v) 
	{
		// The clicked view's parent is its row, and the row's index in the container is the key of
		// its name.
		final int id = contactContainer.indexOfChild((View) v.getParent());
		
		new AlertDialog.Builder(ViewContactsActivity.this, AlertDialog.THEME_HOLO_LIGHT)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Delete")
        .setMessage("Do you want to delete this contact from filter?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	// The name is read before its key is removed below.
            	String tempName = prefs.getString(String.valueOf(id), null);
            	
            	editor = prefs.edit();
            	
        		// For example, with names at keys 0–3 and id 1, keys 1, 2 and 3 are removed. The
        		// name is dropped from temp, and writeList then writes the three remaining names
        		// to keys 0, 1 and 2, so key 3 stays gone.
        		for(int i=id; i<temp.size(); i++)
        		{
        			editor.remove(String.valueOf(i));
        		}
        		
        		editor.commit();
        		
        		// remove(Object) drops the first entry equal to the name, not necessarily the one
        		// at index id.
        		temp.remove(tempName);
        		
        		writeList(ViewContactsActivity.this, temp, "contact");
        		
        		// The later rows move up one place, as their names' keys did.
        		contactContainer.removeView((View)v.getParent());
            }

        })
        .setNegativeButton("No", null)
        .show();
	}
	
	/**
	 * Writes keys 0 to size−1 only and never removes higher keys, so callers must clear any stale
	 * keys first.
	 */
	public void writeList(Context context, ArrayList<String> data, String whichList) 
	{
    	editor = prefs.edit();

		for(int i=0; i<data.size(); i++)
		{
			editor.putString(String.valueOf(i),data.get(i));
		}
		editor.commit();
	}
	
	@Override
	public void onBackPressed() {
	    finish();
	}
}
