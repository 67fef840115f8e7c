package com.ma.caller.name.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Announces an incoming SMS through MyService when "Status" is "on" and the sender is a known
 * contact not on the saved list.
 */
public class IncomingSMS extends BroadcastReceiver {

	// Get the object of SmsManager

	final SmsManager sms = SmsManager.getDefault();
	boolean SMS = false;
	String displayName;
	SharedPreferences shared;
	ArrayList<String> temp = new ArrayList<String>();
	String senderNum;
	String message;
	List<String> contacts;
	

	@Override
	public void onReceive(Context context, Intent intent) {

		shared = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		contacts = readList(context, "contact");
		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();

		try {

			if (bundle != null) {

				final Object[] pdusObj = (Object[]) bundle.get("pdus");

				// A message split into several PDUs comes in parts, whose bodies are joined in order.
				for (int i = 0; i < pdusObj.length; i++) {

					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					senderNum = currentMessage
							.getDisplayOriginatingAddress();
					message = (i == 0 ? "" : message) + currentMessage.getDisplayMessageBody();
				}
			}
			// If bundle is null, senderNum stays unset, and the lookup fails into the catch below.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(senderNum));
			Cursor phonesCursor = context.getContentResolver().query(
					uri,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null,
					null, null);
			if (phonesCursor != null) {

				// A sender that matches no contact is never announced.
				if (phonesCursor.moveToFirst()) {

					displayName = phonesCursor.getString(0);
					if (!contacts.contains(displayName)) {
						if(shared.getString("Status", "off").equals("on"))
						{
						Intent ir = new Intent(context, MyService.class);
						ir.putExtra("SMS", true);
						ir.putExtra("name", displayName);
						ir.putExtra("msg", message);
						context.startService(ir);
					}
					}

				}
				phonesCursor.close();

			}
		} catch (Exception e) {
			Log.e("SmsReceiver", "Exception smsReceiver" + e);

		}
	}
	public ArrayList<String> readList(Context context, String key) {
		
		// Same numeric keys as ContactsActivity, up to the first missing one. temp is a field, so
		// each broadcast appends the names again.
		for(int i = 0;shared.contains(String.valueOf(i)); i++){
			temp.add(shared.getString(String.valueOf(i), null));
		}
					
		return temp;
	}

}
