/*
 * Builds the main screen: a smart banner ad pinned to the bottom of the layout with id mainLayout,
 * and a tab host with two untitled tabs that show the ViewContactsActivity and ContactsActivity
 * screens. The ad is added and requested before the tabs are set up, and the first tab is selected
 * on start.
 */
package com.ma.caller.name.announcer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {

	private AdView mAdView; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        
        //banner
        mAdView = new AdView(this); 
		mAdView.setAdUnitId(getResources().getString(R.string.Main));
		mAdView.setAdSize(AdSize.SMART_BANNER); 
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
 		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
 				LayoutParams.MATCH_PARENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
 		layout.addView(mAdView, lp);
 		mAdView.loadAd(new AdRequest.Builder().build());
        
        
    	 TabHost  mTabHost = getTabHost();
    	    
    	  TabSpec tab1 = mTabHost.newTabSpec("tab1");
    	  TabSpec tab2 = mTabHost.newTabSpec("tab2");
    	    

    	  // Indicators are empty strings, so each tab shows only the background drawable set at
    	  // the end of onCreate.
    	  tab1.setIndicator("");
    	  tab2.setIndicator("");
    	   
    	    
    	 
    	    Intent viewContactsIntent = new Intent().setClass(this, ViewContactsActivity.class);
    	    Intent contactsIntent = new Intent().setClass(this, ContactsActivity.class);
    	   
    	 
    	    tab1.setContent(viewContactsIntent);
    	    tab2.setContent(contactsIntent);
    	    
    	    
    	   
    	    mTabHost.addTab(tab1);
    	    mTabHost.addTab(tab2);
    	   
    	    mTabHost.setCurrentTab(0);
    	    
    	    // Tab widget children 0 and 1 exist only after both addTab calls, in the order they
    	    // were added, so these lines must stay after them.
    	    mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_left_config);
    	    mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_right_config);
    	      
    	  
    }
	/**
	 * Back closes the whole tabbed screen by finishing this activity.
	 */
	public void onBackPressed() {
		finish();
	}
	
}
