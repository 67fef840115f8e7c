package com.ma.caller.name.announcer;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick contacts that have a phone number; their names are stored in "MyPref" under
 * the keys "0", "1", ... for the receivers to read.
 */
public class ContactsActivity extends ListActivity implements View.OnClickListener{
	private Cursor cursor;
	private String name[];
	private String phoneNumber[];
	public String from[] = new String[] {};
	public int to[] = new int[] {};
	public ListView myListView;
	public ArrayList<String> contactNames = new ArrayList<String>();
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	private TextView phone;
	Button save_button;
	MediaPlayer mp;
	ArrayList<String> contacts = new ArrayList<String>();
	ArrayList<String> temp = new ArrayList<String>();
	InterstitialAd mInterstitialAd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.MainInt));

		requestNewInterstitial();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Toast.makeText(getApplicationContext(),
						"Contacts added successfully", Toast.LENGTH_SHORT)
						.show();
				Intent i = new Intent(ContactsActivity.this,
						MainTabActivity.class);

				startActivity(i);
				finish();
			}
		});
		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		mp = MediaPlayer.create(this, R.raw.click_sound);
		save_button = (Button) findViewById(R.id.button1);
		save_button.setOnClickListener(this);
		// Each list row is a contact _ID, so getCheckedItemIds() returns contact ids that the
		// adapter binds to names.
		Cursor mCursor = getContacts();
		startManagingCursor(mCursor);
		// Loads the names saved earlier, so new selections are added to them rather than replacing
		// them.
		contactNames = readList(this, "contact");

		// Now create a new list adapter bound to the cursor.
		// SimpleCursorAdapter is designed for binding to a Cursor.

		ListAdapter adapter = new SimpleCursorAdapter(
				// Context.
				this,
				// Specify the row template to use.
				R.layout.check_tv,
				// Pass in the cursor to bind to.
				mCursor,
				// Array of cursor columns to bind to.
				from = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME ,},
				// Parallel array of which template objects to bind to those
				// columns.
				to = new int[] { android.R.id.text1 });
		// Bind to our new adapter.
		setListAdapter(adapter);
		myListView = getListView();
		myListView.setItemsCanFocus(false);
		myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	/**
	 * Ignores key and reads the numeric keys "0", "1", ... up to the first missing one. It appends
	 * to the field temp, so calling it again adds duplicates.
	 */
	public ArrayList<String> readList(Context context, String key) {
		
		for(int i = 0;prefs.contains(String.valueOf(i)); i++){
			temp.add(prefs.getString(String.valueOf(i), null));
		}
					
		return temp;
	}


	private Cursor getContacts() {
		// Run query
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,

		};
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		return managedQuery(uri, projection, selection, selectionArgs,
				sortOrder);
	}
	@Override
	public void onClick(View src) {
		long checked[] = getListView().getCheckedItemIds();

		for (int x = 0; x < checked.length; x++) {
			// getPhoneName returns null for a contact with no phone data row, and that null is
			// added to the list; a name already saved is not added again.
			String phoneName = getPhoneName(checked[x]);
			if (!contactNames.contains(phoneName)) {
				contactNames.add(phoneName);
			}
		}

		// Writes entries from index 0, overwriting the earlier keys.
		writeList(this, contactNames, "contact");

		Intent pickContactIntent = new Intent();
		// phoneNumber is never assigned in this class, so this extra is null.
		pickContactIntent.putExtra("PICK_CONTACT", phoneNumber);
		setResult(RESULT_OK, pickContactIntent);

		
		// Navigation waits for the click sound to finish; the interstitial's onAdClosed then does
		// the same toast and navigation as the else branch.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();

				} else {
					Toast.makeText(getApplicationContext(),
							"Contacts added successfully", Toast.LENGTH_SHORT)
							.show();
					Intent i = new Intent(ContactsActivity.this,
							MainTabActivity.class);

					startActivity(i);
					finish();
				}
			}
		});
		mp.start();
		
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}
	private String getPhoneNumber(long contactId) {
		String phoneNo = null;
		Cursor phones = queryPhoneNumbers(contactId);
		// queryPhoneNumbers already leaves the cursor on its first row, so reading a single row
		// needs no move.
		if (phones == null || phones.getCount() == 0) {
			phoneNo = null;
		} else if (phones.getCount() == 1) {
			phoneNo = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		} else {
			// With several rows, rewinding to -1 and then calling moveToNext() lands on the first
			// row again.
			phones.moveToPosition(-1);
			if (phones.moveToNext()) {
				phoneNo = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
		}
		if (phones != null) {
			phones.close();
		}
		return phoneNo;
	}

	/**
	 * Gets the display name from the contact's first phone entry.
	 * 
	 * @param contactId
	 *            Contact's id
	 * @return Contact's display name, or null if the contact has no phone entry.
	 */
	private String getPhoneName(long contactId) {
		String phoneName = null;
		Cursor phones = queryPhoneNumbers(contactId);
		if (phones == null || phones.getCount() == 0) {
			phoneName = null;
		} else if (phones.getCount() == 1) {
			phoneName = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		} else {
			phones.moveToPosition(-1);
			if (phones.moveToNext()) {
				phoneName = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			}
		}
		if (phones != null) {
			phones.close();
		}
		return phoneName;
	}

	/**
	 * Gets the cursor with contact phone numbers.
	 * 
	 * @param contactId
	 *            Contact's id
	 * @return Cursor containing data of the contact's phone entries, or null if there are none.
	 */
	private Cursor queryPhoneNumbers(long contactId) {
		ContentResolver cr = getContentResolver();
		Uri baseUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri dataUri = Uri.withAppendedPath(baseUri,
				ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		Cursor c = cr.query(
				dataUri,
				new String[] {
						ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
						ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
						ContactsContract.RawContacts.ACCOUNT_TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.LABEL },
				ContactsContract.Data.MIMETYPE + "=?",
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
				null); // Sort order
		// A null return means there are no phone rows. A non-null cursor is already on row 0, and
		// its caller closes it.
		if (c == null || !c.moveToFirst()) {
			c = null;
		}
		return c;
	}

	/**
	 * Keys are the list index only; key is ignored, and entries past the new size keep their old
	 * values.
	 */
	public void writeList(Context context, List<String> list, String key) {
		editor = prefs.edit();
		for (int i = 0; i < list.size(); i++) {
			editor.putString(String.valueOf(i), list.get(i));
		}

		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
