/*
 * Builds a tabbed news screen with five category tabs, each hosting a NewsCategory activity that
 * receives its category code in the "NewsMode" extra. onCreate must call setup with the local
 * activity manager before any tab is added, because each tab's content is an Intent. Each tab's
 * indicator is inflated from tabs_bg_news with the label text, and that label also serves as the
 * tab's tag.
 */
package com.quasavel;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class News extends TabActivity {
	
	/**
	 * Category codes sent as the NewsMode extra, one per tab.
	 */
	public static int NEWS_POLITICS  		= 4081;
	public static int NEWS_BUSINESS  		= 4082;
	public static int NEWS_SPORT  	 		= 4083;
	public static int NEWS_ENTERTAINMENT 	= 4084;
	public static int NEWS_INTERNATIONAL 	= 4085;
	
	private TabHost mTabHost;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Intent-based tab content needs the LocalActivityManager passed here; addTab with an
        // Intent fails without it.
        mTabHost.setup(this.getLocalActivityManager());
    
        setupTab(new TextView(this), "การเมือง", NEWS_POLITICS);
        setupTab(new TextView(this), "ธุรกิจ", NEWS_BUSINESS);
        setupTab(new TextView(this), "กีฬา", NEWS_SPORT);
        setupTab(new TextView(this), "บันเทิง", NEWS_ENTERTAINMENT);
        setupTab(new TextView(this), "ต่างประเทศ", NEWS_INTERNATIONAL);  
    }
	
    /**
     * tag is used both as the tab's id and as its indicator text.
     */
    private void setupTab(final View view, final String tag, final int NewsMode) {
    	
    	//create indicator tab
    	View tabview 		= createTabView(mTabHost.getContext(), tag);
    	TabHost.TabSpec tabSpec 	= mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {return view;}});
    	
    	//intent to sub activity
         Intent i = new Intent(this, NewsCategory.class);
         i.putExtra("NewsMode", NewsMode);
 
         //add to tabhost
         tabSpec.setContent(i);
         mTabHost.addTab(tabSpec);
     }
     private static View createTabView(final Context context, final String text) {
    	
    	 // Inflated with a null parent, so layout_ attributes on the XML root are not applied.
    	 View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_news, null);
         TextView tv = (TextView) view.findViewById(R.id.tabsText);
         tv.setText(text);
         return view;
     }
}
