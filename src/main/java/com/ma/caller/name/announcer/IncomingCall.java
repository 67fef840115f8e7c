/*
 * Reacts to phone-state broadcasts by reading their "state" extra. On ringing, it looks up the
 * incoming number's display name in the contacts. It starts MyService with "CALL" true and that
 * name, unless the name is in the saved list from "MyPref". A number with no matching contact
 * starts the service with the name "Unknown", without checking the list. On off-hook, it shows a
 * toast and stops MyService.
 */
package com.ma.caller.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class IncomingCall extends BroadcastReceiver {
	ServiceConnection conn;
	boolean CALL = false;
	String displayName;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING))
		{
			List<String> contacts = readList(context, "contact");
			String phoneNumber = intent.getStringExtra("incoming_number");
			
			// The number is URI-encoded so characters such as "+" or "#" survive in the lookup
			// path.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor phonesCursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (phonesCursor != null && phonesCursor.moveToFirst()) {
				displayName = phonesCursor.getString(0);
				// A name found in the saved list is skipped, so the list holds contacts who are
				// not announced.
				if (!contacts.contains(displayName)) {
					Intent ir = new Intent(context, MyService.class);
					ir.putExtra("CALL", true);
					ir.putExtra("name", displayName);
					context.startService(ir);
				}
			}
			// number not found in the contacts
			else {
				// This branch is also taken when the query returns a null cursor.
				Intent ir = new Intent(context, MyService.class);
				ir.putExtra("CALL", true);
				ir.putExtra("name", "Unknown");
				context.startService(ir);
			}
			if (phonesCursor != null) {
				phonesCursor.close();
			}

		} else if (intent.getStringExtra("state").equals(
				TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			Toast.makeText(context, "Detected call hangup event",
					Toast.LENGTH_LONG).show();
			Intent ir = new Intent(context, MyService.class);
			context.stopService(ir);
		}
	}
	
	/**
	 * Reads the bare numeric keys "0", "1", ... that ContactsActivity and ViewContactsActivity
	 * write, up to the first missing one.
	 */
	public List<String> readList(Context context, String key) {
		 // Read again on every broadcast, so a list saved after the receiver was created is picked
		 // up.
		 SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		 List<String> data = new ArrayList<String>();
		 // Stops at the first missing key. With keys "0", "1" and "3", only two names are read. A
		 // new list is built on each call, so nothing builds up across broadcasts.
		 for (int i = 0; prefs.contains(String.valueOf(i)); i++)
			 data.add(prefs.getString(String.valueOf(i), null));
		 return data;
	}
	
}
