/*
 * Main screen of a unit-converter app: a row of seven group icons picks a mode, and that mode
 * fills a grid of converter icons that each start their own activity. onCreate sets up ads,
 * analytics, the toolbar and the about and feedback area. It then builds the group row with
 * setTableMenu and clicks the icon for the static currentMode, so the grid reappears when the
 * activity is recreated. A group click sets currentMode, rebuilds the grid rows, updates the
 * request and favorite menu items and shows a Snackbar. A converter click goes through
 * onNeedConvertor, which maps the icon id and currentMode to the activity to start; the static
 * arrays at the end are all indexed by mode.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Altalin extends AppCompatActivity
{
	/**
	 * Mode numbers run from 0 to 6 and index drw_res, drw_res_small, ids_string, titles_res and
	 * titles_res_small; the group icon for mode m gets view id m+1.
	 */
	public static final int allMenu=0;
	public static final int measuresMenu=1;
	public static final int scaleMenu=2;
	public static final int sizeMenu=3;
	public static final int seaMenu=4;
	public static final int carMenu=5;
	public static final int jewelryMenu=6;

	public static int requestCode=0;  
	public static AdRequest adRequest = null;	
	private static AdView mAdView = null;
	/**
	 * Shared interstitial, created in onCreate and loaded at once; its listener requests a new ad
	 * each time one closes, so displayInterstitial normally finds one ready.
	 */
	public static PublisherInterstitialAd interstitial = null;
			
	private Tracker mTracker;
		
	private Snackbar snackbar = null;
	private MenuItem request = null;
	private MenuItem favorite = null;
	
	/**
	 * Static, so the selected group outlives a recreation of this activity within the same
	 * process; onCreate clicks icon currentMode+1 to restore it.
	 */
	public static int currentMode = allMenu;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	    // Installed before any other setup, so a crash in the rest of onCreate also reaches
	    // ExceptionHandler.
	    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler( this ) );

		setContentView(R.layout.activity_altalin);
		
		interstitial = new PublisherInterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial));
		
		mAdView=(AdView)findViewById(R.id.adView);
		if(mAdView!=null)
		{
			adRequest = new AdRequest.Builder().build();		
			if(adRequest!=null)mAdView.loadAd(adRequest);
		}
		// Only the first ad is requested here; the listener set next requests every later one
		// after a close.
		interstitial.loadAd(new PublisherAdRequest.Builder().build());
		interstitial.setAdListener(new AdListener()
		{
	         public void onAdClosed()
	         	{interstitial.loadAd(new PublisherAdRequest.Builder().build());	
	         	}
	     });
		
		// The cast requires AnalyticsApplication to be the running Application class, otherwise it
		// throws ClassCastException.
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);	

		// Static context used by setTableMenu, its listeners and the link helpers; it must be set
		// before setTableMenu runs.
		context = this;
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	
		ActionBar actionBar=getSupportActionBar();
		actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);	
		actionBar.setDisplayHomeAsUpEnabled(true);	
		actionBar.setIcon(R.drawable.ic_launcher);
		
		table=(LinearLayout) findViewById(R.id.table_menu);
		// Sets icons per row: 7 in landscape, otherwise 5.
		quantityOfImages = MyStr.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE ? 7 : 5;
		
		// The group icons must exist before the click that follows, which finds id currentMode+1
		// in table and runs its listener to fill the converter grid; quantityOfImages is already
		// set for the rows.
		setTableMenu();

		((ImageView)table.findViewById(currentMode+1)).performClick();
		
		TextView textAbout=(TextView)findViewById(R.id.info);
		 
		String sText=null;
		// On NameNotFoundException sText stays null and the red serif title line with the version
		// is skipped.
		try {sText = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			}	
		catch (PackageManager.NameNotFoundException e){}			
		if(sText!=null)
		{
			SpannableStringBuilder spanImmuto = new SpannableStringBuilder(Html.fromHtml(getString(R.string.app_name)+" "+sText));
			spanImmuto.setSpan(Typeface.SERIF, 0, spanImmuto.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanImmuto.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorRed)), 0, spanImmuto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			textAbout.append(spanImmuto);
			textAbout.append("\n");		
		}

		textAbout.append(getString(R.string.proposal));
		textAbout.append("\n");
		
		// Mail and privacy links are added only with a network connection; LinkMovementMethod
		// makes the link spans inside the text respond to taps.
		if(alertKeyboard.isNetworkConnectionEnabled(this))
			{textAbout.setMovementMethod(LinkMovementMethod.getInstance());		
			textAbout.append(" ");
			SpannableString spanLink = MyStr.addLink(context, getString(R.string.companyMail));			
			spanLink.setSpan(Typeface.BOLD_ITALIC, 0, spanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0,
												spanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textAbout.append(spanLink);
			
			textAbout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
				// Tapping anywhere in the about text composes a mail to the company address with
				// the theme_proposal subject.
				final Intent intentSend=new Intent(Intent.ACTION_SENDTO);
					intentSend.setData(Uri.parse("mailto:" + getString(R.string.companyMail)));
					// subject
					intentSend.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.theme_proposal));
					// send email
					intentSend.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.companyMail) });
					intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   		// If starting the mail intent directly throws, a chooser is tried instead; an
			   		// exception from the chooser is not caught.
			   		try 
					{startActivity(intentSend);
			   		}	
					catch (Exception e) 
					{
						startActivity(Intent.createChooser(intentSend,getString(R.string.send)+":"));
					}
				}		
			});			
		
		
			// The same two-newline span goes before and after the privacy link to separate it from
			// the text around it.
			SpannableString spanPolicy = new SpannableString("\n\n");
			textAbout.append(spanPolicy); // break string
			textAbout.append(MyStr.addLink(context, context.getString(R.string.confidentiality)));
			textAbout.append("\n"+spanPolicy);
			}

		
		TextView textAnotherProduct=(TextView)findViewById(R.id.another_product);
		textAnotherProduct.setBackgroundResource(R.drawable.text_space);
		
		// The product link is shown only online, at text size 25 on tablets; offline it is set to
		// GONE so it takes no space.
		if(alertKeyboard.isNetworkConnectionEnabled(this))
		{
			textAnotherProduct.setVisibility(View.VISIBLE);
			if(alertKeyboard.isTablet(this))
			{textAnotherProduct.setTextSize(25);
			}
			
			// The link text is shown in bold italic dark yellow; the click handler below opens the
			// same string as a URI with ACTION_VIEW.
			String strLinkText=""+Uri.parse(getString(R.string.newProductLink));
			SpannableStringBuilder newSpanLink = new SpannableStringBuilder(strLinkText);
			newSpanLink.setSpan(Typeface.BOLD_ITALIC, 0, newSpanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			newSpanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorYellowDark)), 
																					0, newSpanLink.length(), 
																					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textAnotherProduct.append(newSpanLink);
			
			textAnotherProduct.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					final Intent marketIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.newProductLink)));
					startActivity(marketIntent);	
				}
			});
		}
		else
		{textAnotherProduct.setVisibility(View.GONE);
		}
		
		final ImageButton buttonShare=(ImageButton)findViewById(R.id.share);	
		buttonShare.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// Share sends plain text with the store page address built from this package name,
				// through a chooser; any failure to start it is ignored.
				final Intent intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String strMessage=getString(R.string.tryApp)+"\n\n"+Uri.parse("http://market.android.com/details?id="+
																									getPackageName());
				intent.putExtra(Intent.EXTRA_TEXT, strMessage);
				intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.info));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   		try {
					startActivity(Intent.createChooser(intent,getString(R.string.send)+":"));
					}
				catch(Exception e){}
			}
		});	
		
		final ImageButton button_like=(ImageButton)findViewById(R.id.like);
		button_like.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// Like opens this app's store page; there is no fallback if nothing handles the
				// ACTION_VIEW intent.
				final Intent marketIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id="+
																									getPackageName()));
				startActivity(marketIntent);	
			}
		});
		
		final ImageButton button_not_like=(ImageButton)findViewById(R.id.not_like);
		button_not_like.clearFocus();
		button_not_like.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// asks question about the application
				final Intent intentSend=new Intent(Intent.ACTION_SENDTO);
				// Same mail flow as the about-text click, differing only in the theme subject.
				intentSend.setData(Uri.parse("mailto:" + getString(R.string.companyMail)));
				// subject
				intentSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.theme));
				//send email
				intentSend.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.companyMail) });
				intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		try 
				{startActivity(intentSend);
				}	
				catch(Exception e)
				{
				startActivity(Intent.createChooser(intentSend,getString(R.string.send)+":"));
				}

			}
		});
		buttonShare.requestFocus();		
	}
	
	// if needed display of interstitial advertizing
	public void displayInterstitial() {
	    // If interstitial has been downloaded to the cell phone
	    if (interstitial.isLoaded()) {
	            // Shows only an ad that has finished loading; otherwise the call does nothing and
	            // no new request is made here.
	            interstitial.show();
	    }
	}	
	
	/**
	 * Both items start hidden and are shown later by putQuestionInMenu and the group click
	 * listener. request and favorite are assigned only here, so until this runs they stay null and
	 * those callers skip them.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.request, menu);
		
		// reference to question in menu
		request=menu.findItem(R.id.action_request);
		if(request!=null)
		{
			request.setVisible(false);
		}
		// reference to Favorite in menu
		favorite=menu.findItem(R.id.action_favorit);
		if(favorite!=null)
		{
			favorite.setVisible(false);
		}
		
		return true;
	}
		
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id=item.getItemId();

		// The up arrow closes this activity instead of navigating to a parent; every item, known
		// or not, returns true.
		if(android.R.id.home==id)
		{
			finish();
		}
		else if(R.id.action_request==id)
		{
        // The request title, built by putQuestionInMenu from the current group name, goes to
        // postView as the request extra.
        Intent intent=new Intent(this, postView.class);
        intent.putExtra("request",request.getTitle());
        startActivity(intent);			
		}
		else if(R.id.action_favorit==id)
		{
		new MyToast(context,item.getTitle().toString()).MakeToast(toolbar, Gravity.RIGHT);
		// Favorite is visible only in the sizes group; it shows its title as a toast at the
		// toolbar's right and opens all cards in immutoLayout, passing R.id.tall on tablets and -1
		// elsewhere.
		sizes.openAllCards(context, (ViewGroup)findViewById(R.id.immutoLayout), false, null, 
							alertKeyboard.isTablet(this)? R.id.tall:-1);		
		}
		return true;
}
	
	private void putQuestionInMenu()
	{
		// The question is offered only online; otherwise the item gets the plain request title
		// back and is hidden. Example: the request string, a space, the group name from
		// ids_string[currentMode], then a question mark.
		if(request!=null && alertKeyboard.isNetworkConnectionEnabled(this))
		{
		String strQuestion=getString(R.string.request)+" "+getString(ids_string[currentMode]);	
		if(strQuestion.length()>0)
		{
			strQuestion+="?";
			request.setTitle(strQuestion);	
			request.setVisible(true);	
		}
		else
		{
			request.setTitle(getString(R.string.request));	
			request.setVisible(false);	
		}
		}
		else if(request!=null)
		{
			request.setTitle(getString(R.string.request));	
			request.setVisible(false);
			
		}
	}
	
	// destruction
	public void onDestroy() 
	{
		super.onDestroy();
		// mAdView is static and found in onCreate; it is destroyed only if the layout had an ad
		// view.
		if(mAdView!=null)mAdView.destroy();
		}
	
@Override
public void onBackPressed()
{
	// Back closes things in order: a shown Snackbar first, then any open submenu views, and only
	// after that the activity.
	if(snackbar!=null && snackbar.isShown())
	{
		snackbar.dismiss();
	}
	else
	{
		final ViewGroup groupLayout=(ViewGroup)findViewById(R.id.immutoLayout); 
		// Back first removes every direct child with id sizes.idSubmenuView, one per pass, since findViewById
		// returns the first match. Only when none remain does back leave the activity.
		if(groupLayout!=null && groupLayout.findViewById(sizes.idSubmenuView)!=null)
		{		
			while(groupLayout.findViewById(sizes.idSubmenuView)!=null)
			{
			groupLayout.removeView(groupLayout.findViewById(sizes.idSubmenuView));	
			}	
		}
		else
		{super.onBackPressed();
		}
	}
}

	@Override
	public void finish()
	{
		// A garbage collection is requested before finishing; System.gc is only a hint to the VM.
		System.gc();
		super.finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	    // Get an instance of the Google Analytics tracker and set a screen name
	    mTracker.setScreenName("Main");
	    // Sent a hit containing the screen view.
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());					
	}

	@Override
	protected void onStart() 
	{
	    super.onStart();
	    // activate Google Analytics tracker
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() 
	{
	    super.onStop();
	    // disconnect Google Analytics tracker
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Shared with the click listeners: table holds the group icons, converters holds the rows of
	 * converter icons for the selected group.
	 */
	private static LinearLayout table = null; 
	private static LinearLayout converters = null; 
		
	/**
	 * Converter icon ids are position+200, which keeps them apart from group icon ids 1 to 7;
	 * onNeedConvertor switches on these ids.
	 */
	final private static int idScrollingConv=200;
	private static Context context;
	private static Toolbar toolbar;
	
	/**
	 * Observer of the last row passed to setNormalImages; each call overwrites it.
	 */
	private static ViewTreeObserver viewObserver = null;
	/**
	 * Icons per converter row; onCreate sets it from the orientation before setTableMenu, and
	 * setNormalImages divides the row width by it plus one.
	 */
	private static int quantityOfImages = 5;
	
	/**
	 * Creates one clickable group icon per mode in table, large on tablets and small on phones,
	 * with view id mode+1, and attaches the listener that rebuilds the converter grid. If the
	 * convertor_menu layout is missing, no icons are made.
	 */
	@SuppressLint("InflateParams")
	private void setTableMenu()
	{
		if(table==null)
		{
		table=(LinearLayout) findViewById(R.id.table_menu);
		}
		if(table!=null)	
		{
		converters=(LinearLayout) findViewById(R.id.convertor_menu);
		if(converters!=null)
			for(int i=0;i<quantityOfGroupes;i++)
			{
			final ImageView image=new ImageView(context);
			android.support.v7.app.ActionBar.LayoutParams params =
			        new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
			image.setImageDrawable(getResources().getDrawable(
							alertKeyboard.isTablet(this)? drw_res[i]: drw_res_small[i]));
			image.setClickable(true);
			image.setFocusable(true);
			image.setId(i+1);
			table.addView(image,params);
				image.setOnClickListener( new View.OnClickListener()
				{

					@SuppressLint("NewApi")
					@Override
					public void onClick(View view)
					{
					// cur is the mode index recovered from the icon id i+1; adding allMenu, which
					// is 0, leaves it unchanged.
					int cur=view.getId()-1;

					Altalin.currentMode=cur+allMenu;					
					// Old rows are removed first, so each click rebuilds the grid instead of
					// appending a second copy.
					converters.removeAllViews();
					
					for(int jj=0;jj<quantityOfGroupes;jj++)
					{
						// The selected icon gets the highlight background and, on phones, the
						// large drawable; the others get a transparent background and, on phones,
						// the small one. Tablets keep the large drawables from setTableMenu.
						final ImageView viewCur=(ImageView)findViewById(jj+1);
						if(jj+1==view.getId())														
						{
						viewCur.setBackgroundResource(R.drawable.text_space);	
						if(!alertKeyboard.isTablet(Altalin.this))
							{
							viewCur.setImageDrawable(getResources().
																getDrawable(Altalin.this.drw_res[jj]));
							}
						}
						else					
						{viewCur.setBackgroundResource(android.R.color.transparent);	
						if(!alertKeyboard.isTablet(Altalin.this))
							{
							viewCur.setImageDrawable(getResources().getDrawable(
									Altalin.this.drw_res_small[jj]));			
							}
						}
					}
					
					// Selecting the all group leaves the request item as the previous group set
					// it; every other group retitles it.
					if(Altalin.currentMode!=allMenu)putQuestionInMenu();
					
						// The favorite item is shown only while the sizes group is selected.
						if(sizeMenu==Altalin.currentMode && favorite!=null)
							{
							favorite.setVisible(true);	
							}
						else
							{
							if(favorite!=null)favorite.setVisible(false);	
							}
						
						// The Snackbar shows the group name with its small icon; the ? action is
						// passed only when online and once the menu exists, otherwise null.
						initializeOfSnackbar(toolbar,context.getString(Altalin.this.ids_string[cur]),
											 alertKeyboard.isNetworkConnectionEnabled(Altalin.this) && request!=null
											 ? "?": null,
											 context.getResources().getDrawable(
									Altalin.this.drw_res_small[cur]));
						
						// scale notation mode
						if(scaleMenu==Altalin.currentMode)						
						{// analytics tracker
							// Scale notation has no converter icons, since its titles_res entry is
							// empty, so selecting it opens Binary at once and offers the
							// interstitial.
							mTracker.setScreenName("Scales");
							mTracker.send(new HitBuilders.ScreenViewBuilder().build());					
							Intent intent=new Intent(Altalin.this, Binary.class);
							startActivity(intent);				
							displayInterstitial();
						}
						else
						{
							// quantImages starts equal to the row size, so the first icon opens a
							// row. Each icon adds one; a row is attached when it holds
							// quantityOfImages icons or the last icon is placed, and the next icon
							// opens a new row. Example: the all group's 21 icons at 5 per row give
							// rows of 5, 5, 5, 5 and 1; at 7 per row in landscape, three rows of
							// 7.
							int quantImages=quantityOfImages;
							LinearLayout row=null;
							for(int j=0;j<titles_res[cur].length;j++)
							{if(quantityOfImages==quantImages)
								{
								row=new LinearLayout(context);
								LinearLayout.LayoutParams params =
								        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								row.setLayoutParams(params);
								row.setOrientation(LinearLayout.HORIZONTAL);
								quantImages=0;
								}
							if(quantImages<quantityOfImages)
								{
								// Large drawables on tablets or in any single group; the small set
								// is used only for the all group on phones.
								Drawable drawable=context.getResources().getDrawable(
										alertKeyboard.isTablet(Altalin.this) ||
										Altalin.currentMode!=allMenu? titles_res[cur][j]: titles_res_small[cur][j]);
							
								final ImageView icon=new ImageView(context);
								LinearLayout.LayoutParams params =
								        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								icon.setImageDrawable(drawable);
								// The id is the icon's position in titles_res[cur] plus 200;
								// onNeedConvertor gets its meaning from this and currentMode.
								icon.setId(j+idScrollingConv);
								icon.setOnClickListener(new Altalin.onNeedConvertor());
								row.addView(icon,params);
								quantImages++;
								if(quantityOfImages==quantImages || j>=titles_res[cur].length-1)
									{
									converters.addView(row);
									// Icon sizes are set after the row is laid out, through a
									// one-shot layout listener.
									setNormalImages(row);
									}
								}							
							}
						}
					}
				});
			}			
		}
	}
	
	// once the row is laid out, every image gets an equal share of its width and its full height
	@SuppressLint({ "NewApi", "NewApi" })
	private void setNormalImages(final ViewGroup view)
	{
		// A listener can be added only while the observer is alive; otherwise the row keeps its
		// wrap-content icons.
		viewObserver=view.getViewTreeObserver();		
		if(viewObserver.isAlive())
		{
		viewObserver.addOnGlobalLayoutListener(new  ViewTreeObserver.OnGlobalLayoutListener() 
		{
            @SuppressLint("NewApi")
            public void onGlobalLayout()
            {
        	if(view!=null && this!=null)
        	{
        	ViewTreeObserver observer=view.getViewTreeObserver();
        	// Removed on the first call so the resize runs once; the new layout params cause
        	// another layout pass that would otherwise call it again.
        	observer.removeOnGlobalLayoutListener(this);							           
	        int width=view.getWidth();
	        int height=view.getHeight();
							         
	        if(width>0 && height>0)
	        	{	        	
	        	// Each child gets width/(quantityOfImages+1) and the row's full height; example: a
	        	// 1080 px row at 5 per row gives 180 px per icon. Nothing changes if the row
	        	// measured zero in either direction.
	        	for(int i=0,quantity=view.getChildCount();i<quantity;i++)
	        		{
		        	ImageView image=(ImageView)view.getChildAt(i);
	        		if(image!=null)
	        			image.setLayoutParams(new  LinearLayout.LayoutParams(width/(quantityOfImages+1), height));	        		
	        		}
	        	}
        	}
        }
    });
		}
	}

	
	/**
	 * Click handler for converter icons: it turns the icon id and currentMode into the activity to
	 * start, sets the analytics screen name for it, and sends one screen view before starting it.
	 */
	private class onNeedConvertor implements View.OnClickListener
	{
		public void onClick(View view)
		{
		// scale notation mode
		if(scaleMenu==Altalin.currentMode)						
		{// analytics tracker
			mTracker.setScreenName("Scales");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());					
			Intent intent=new Intent(Altalin.this, Binary.class);
			startActivity(intent);				
			displayInterstitial();
		}
		else
		{		
			 Intent intent = null;
			int id=view.getId();
	        	switch(id)
	        	{
	        			
	        	// Each case pairs position p with p+8. In the all group, positions 0 to 6 are the
	        	// measures and 8 to 14 the size converters, so p+8 always means sizes, while p
	        	// alone depends on the group. Example: id 200 opens Length in measures or all,
	        	// SeaLength at sea, SeaSpeed for cars, RingSizes in jewelry and Clothes in sizes.
	        	case idScrollingConv:
	        	case idScrollingConv+8:
  	        		if((measuresMenu==Altalin.currentMode 
  	        			|| allMenu==Altalin.currentMode)
  	        			&& idScrollingConv==id)
        			{mTracker.setScreenName("Length");
  	                intent = new Intent(Altalin.this, Length.class);
			 		}
  	        		else
	        		if(seaMenu==Altalin.currentMode
	        		&& idScrollingConv==id)
	    			{mTracker.setScreenName("Length");
	                intent = new Intent(Altalin.this, SeaLength.class);
	    			}
        			else
        			if(jewelryMenu==Altalin.currentMode
  	        		&& idScrollingConv==id)
        			{mTracker.setScreenName("Ring sizes");
        			intent = new Intent(Altalin.this, RingSizes.class);
        			}
	    			else
	  	        	if(carMenu==Altalin.currentMode
	  	        	&& idScrollingConv==id)
	  	        	{mTracker.setScreenName("Car Speed");
	  	        	intent = new Intent(Altalin.this, SeaSpeed.class);
	  	        	}
        			else
					if(sizeMenu==Altalin.currentMode ||
						idScrollingConv+8==id)
    				{mTracker.setScreenName("Clothes");
                    intent = new Intent(Altalin.this, Clothes.class);
    				}	
	        	break;
	        	// Position 1 is weight, sea speed, car fuel rate, shoes or gold depending on the
	        	// group; id 209 is shoes in the all group.
	        	case idScrollingConv+1:
	        	case idScrollingConv+9:
	        	if((measuresMenu==Altalin.currentMode 
  	        			|| allMenu==Altalin.currentMode)
  	        			&& idScrollingConv+1==id)
        		{mTracker.setScreenName("Weight");
            	intent = new Intent(Altalin.this, Weight.class);
        		}
	        	else
	        	if(seaMenu==Altalin.currentMode
  	        	&& idScrollingConv+1==id)
	        	{mTracker.setScreenName("See Speed");
	        	intent = new Intent(Altalin.this, SeaSpeed.class);
	        	}
	        	else
	        	if(carMenu==Altalin.currentMode
  	        	   && idScrollingConv+1==id)
	        	{mTracker.setScreenName("Car Fuel Rate");
	        	intent = new Intent(Altalin.this, SeaPetrol.class);
	        	}
	        	else
	        	if(sizeMenu==Altalin.currentMode ||
        			idScrollingConv+9==id)
				{mTracker.setScreenName("Shoes");
                intent = new Intent(Altalin.this, Shoes.class);
				}
	        	else
	        	if(jewelryMenu==Altalin.currentMode
    	        	&& idScrollingConv+1==id)
	        	{mTracker.setScreenName("Gold");
	        	intent = new Intent(Altalin.this, Gold.class);
	        	}
	            break;
	            
	        	// Position 2 is volume, sea fuel rate, car volume, gloves or the diamond icon's
	        	// JewelryWeight. The jewelry branch needs no id test because id 210 is caught by
	        	// the gloves branch before it.
	        	case idScrollingConv+2:
	        	case idScrollingConv+10:
	        	if((measuresMenu==Altalin.currentMode 
  	        			|| allMenu==Altalin.currentMode)
  	        			&& idScrollingConv+2==id)
				{mTracker.setScreenName("Volume");
                intent = new Intent(Altalin.this, Volume.class);
				}
	        	else
	        	if(seaMenu==Altalin.currentMode
  	        		&& idScrollingConv+2==id)
	        	{mTracker.setScreenName("Sea Fuel rate");
	        	intent = new Intent(Altalin.this, SeaPetrol.class);
	        	}
	        	else
	        	if(carMenu==Altalin.currentMode
  	        		&& idScrollingConv+2==id)
	        	{mTracker.setScreenName("Car Volume");
	        	intent = new Intent(Altalin.this, SeaVolume.class);
	        	}
	        	else
				if(sizeMenu==Altalin.currentMode ||
					idScrollingConv+10==id)
				{mTracker.setScreenName("Gloves");
                intent = new Intent(Altalin.this, Gloves.class);
				}
	            else
	            if(jewelryMenu==Altalin.currentMode)
	            {mTracker.setScreenName("Jewelry Weight");
	            intent = new Intent(Altalin.this, JewelryWeight.class);        
	            }
	            break;
		        
	            // Position 3 is area, sea volume, bra sizes or car gradient; id 211 is bra sizes
	            // in the all group.
	            case idScrollingConv+3:
	            case idScrollingConv+11:
	            if((measuresMenu==Altalin.currentMode 
  	        			|| allMenu==Altalin.currentMode)
  	        			&& idScrollingConv+3==id)
				{mTracker.setScreenName("Sq");
				intent = new Intent(Altalin.this, Sq.class);
				}
	            else
	            if(seaMenu==Altalin.currentMode
    	        	&& idScrollingConv+3==id)
 	            {mTracker.setScreenName("Sea Volume");
 	            intent = new Intent(Altalin.this, SeaVolume.class);
 	            }
	            else
				{
				if(sizeMenu==Altalin.currentMode ||
					idScrollingConv+11==id)
					{mTracker.setScreenName("Bra");
					intent = new Intent(Altalin.this, Body_cloth.class);
					}
	            else
	    	    if(carMenu==Altalin.currentMode
  	        			&& idScrollingConv+3==id)
   	            {mTracker.setScreenName("Gradient");
   	            intent = new Intent(Altalin.this, Gradient.class);        
	            }
	            }	
	            break;
		        
	           // Positions 4 to 6 exist only in the measures, sizes and all groups; ids 212 to 214
	           // are the hats, socks and trousers icons of the all group.
	           case idScrollingConv+4:
	            case idScrollingConv+12:
	            if((measuresMenu==Altalin.currentMode 
	        			|| allMenu==Altalin.currentMode)
	        			&& idScrollingConv+4==id)
				{mTracker.setScreenName("Pressure");
				intent = new Intent(Altalin.this, Pressure.class);
				}
	            else					
				if(sizeMenu==Altalin.currentMode ||
					idScrollingConv+12==id)
					{mTracker.setScreenName("Hats");
					intent = new Intent(Altalin.this, Hats.class);
					}
		        
	            break;
		            
	            case idScrollingConv+5:
		        case idScrollingConv+13:
	            if((measuresMenu==Altalin.currentMode  
	        			|| allMenu==Altalin.currentMode)
	        			&& idScrollingConv+5==id)
				{mTracker.setScreenName("Temperature");
				intent = new Intent(Altalin.this, Temperature.class);
				}
	            else
				if(sizeMenu==Altalin.currentMode ||
					idScrollingConv+13==id)
					{mTracker.setScreenName("Socks");
					intent = new Intent(Altalin.this, Socks.class);
					}
	            break;
	                  
	            case idScrollingConv+6:
	            case idScrollingConv+14:
	            if((measuresMenu==Altalin.currentMode 
          			|| allMenu==Altalin.currentMode)
          			&& idScrollingConv+6==id)
			{mTracker.setScreenName("Density");
			intent = new Intent(Altalin.this, Density.class);
			}
	        else
				if(sizeMenu==Altalin.currentMode ||
					idScrollingConv+14==id)
					{mTracker.setScreenName("Trousers");
                intent = new Intent(Altalin.this, Trousers.class);
				}
	            break;
	            
	            case idScrollingConv+7:
	       		// Position 7 is the scales icon, found only in the all group; the interstitial is
	       		// offered before Binary starts.
	       		if(allMenu==Altalin.currentMode)
        		{mTracker.setScreenName("Scales");
	            intent = new Intent(Altalin.this, Binary.class);
	            displayInterstitial();
        		}
	        	break;	        		        	
			            
	        // Ids 215 to 220 exist only in the all group, so they map without checking the mode:
	        // speed, petrol, gradient, ring, gold and diamond.
	        case idScrollingConv+15:
	        	mTracker.setScreenName("Speed");
	        	intent = new Intent(Altalin.this, SeaSpeed.class);
	        	break;
	        case idScrollingConv+16:	
	        	mTracker.setScreenName("Petrol");
	        	intent = new Intent(Altalin.this, SeaPetrol.class);
	            break;
	        case idScrollingConv+17:
	        	mTracker.setScreenName("Gradient");
	        	intent = new Intent(Altalin.this, Gradient.class);        
	            break;
	        case idScrollingConv+18:
	            // rings
	        	mTracker.setScreenName("Ring sizes");
	        	intent = new Intent(Altalin.this, RingSizes.class);
	            break;
	        case idScrollingConv+19:
	        	mTracker.setScreenName("Gold");
	        	intent = new Intent(Altalin.this, Gold.class);
	            break;
	        case idScrollingConv+20:
	        	mTracker.setScreenName("Jewelry Weight");
	        	intent = new Intent(Altalin.this, JewelryWeight.class);        
	            break;
	            
		    default:
	           break;
	        }	           
			
		    	// send the screen view to Google Analytics
		    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());					
		        // The screen name set in the switch goes out in one screen-view hit just before
		        // the chosen activity starts.
		        startActivity(intent);
		}	    	
	} 
	
	}

	/**
	 * Replaces any shown Snackbar with an indefinite one in the primary color, with multi-line
	 * scrolling text, the drawable at its right and an accent-colored action button. With a null
	 * strAction the support Snackbar shows no action button.
	 */
	private void initializeOfSnackbar(View v, String strText, String strAction,final Drawable drawable)
	{
		if(snackbar!=null && snackbar.isShown())
		{
		snackbar.dismiss();
		}
		
		snackbar=Snackbar.make(v, strText, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(strAction, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
	        	{
				// launch request screen
				final Intent intent=new Intent(Altalin.this,postView.class);
				// The action reads the request item's title, which needs onCreateOptionsMenu to
				// have run; the group click passes an action only when request is non-null.
				intent.putExtra("request",request.getTitle());
			    startActivity(intent);					
	        	}
			});
		// change colors of SnackBar
		View snackbarView=snackbar.getView();
		snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		TextView tvSnackbar=(TextView)snackbarView.findViewById(android.support.design.R.id.snackbar_text);
		tvSnackbar.setSingleLine(false);
		tvSnackbar.setMovementMethod(new ScrollingMovementMethod());
		tvSnackbar.setTextAppearance(this,R.style.mutualText);

		if(drawable!=null)
			tvSnackbar.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		
		// Text that contains HTML is rendered as spans and capped at 5 lines; plain text keeps
		// what Snackbar.make set.
		if(alertKeyboard.isHTMLText(strText))
			{tvSnackbar.setText(Html.fromHtml(strText), TextView.BufferType.SPANNABLE);
			tvSnackbar.setMaxLines(5);
			}
			
		TextView tvButton=(TextView)snackbarView.findViewById(android.support.design.R.id.snackbar_action);
		tvButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		tvButton.setTextColor(Color.WHITE);
		snackbar.show();
	}
	
	/**
	 * Must match the length of drw_res, drw_res_small, ids_string and titles_res, each of which
	 * has seven entries, one per mode.
	 */
	private static int quantityOfGroupes=7;

	private static int [] drw_res ={R.drawable.ic_all,R.drawable.ic_measures,
										R.drawable.ic_romanian,R.drawable.ic_sizes,R.drawable.ic_ship,R.drawable.ic_auto,R.drawable.ic_jewerly};
	
	private static int [] drw_res_small ={R.drawable.ic_all_small,R.drawable.ic_measures_small,
										R.drawable.ic_romanian_small,R.drawable.ic_sizes_small,
									R.drawable.ic_ship_small,R.drawable.ic_auto_small,
									R.drawable.ic_jewerly_small};
	
	private static int [] ids_string ={R.string.all_converters,R.string.measures,
								R.string.scaleNotation,
								R.string.action_sizes,R.string.sea_measures,R.string.car_measures,R.string.jewelry_group};
		
		/**
		 * Converter icons per mode, in the order onNeedConvertor expects, with the position plus
		 * 200 as the icon id. The all list joins measures, the scales icon, sizes, speed, petrol,
		 * gradient and jewelry, 21 icons in all; scale notation has none.
		 */
		private static int [][] titles_res ={{
											R.drawable.ic_lengths,R.drawable.ic_weights,
										 	R.drawable.ic_volume,R.drawable.ic_area,
										 	R.drawable.ic_pressure,R.drawable.ic_temperature,
										 	R.drawable.ic_dencity,
										 	R.drawable.ic_romanian,R.drawable.ic_clothes,
										 	R.drawable.ic_shoes,R.drawable.ic_gloves,
										 	R.drawable.ic_bra,R.drawable.ic_hat,
										 	R.drawable.ic_socks,R.drawable.trousers,
										 	R.drawable.ic_speed,
										 	R.drawable.ic_petrol,
										 	R.drawable.ic_gradient,
										 	R.drawable.ic_ring,R.drawable.ic_gold,R.drawable.ic_diamond
										 	},
		 									{R.drawable.ic_lengths,R.drawable.ic_weights,
										 	R.drawable.ic_volume,R.drawable.ic_area,
										 	R.drawable.ic_pressure,R.drawable.ic_temperature,
										 	R.drawable.ic_dencity},
	            							{},
	            							{R.drawable.ic_clothes,
	            							 R.drawable.ic_shoes,R.drawable.ic_gloves,
	            							 R.drawable.ic_bra,R.drawable.ic_hat,
	            							 R.drawable.ic_socks,R.drawable.trousers},
	            							{R.drawable.ic_lengths,
	            							 R.drawable.ic_speed,
	            							 R.drawable.ic_petrol, R.drawable.ic_volume},
	            							{R.drawable.ic_speed,
	            							 R.drawable.ic_petrol, R.drawable.ic_volume,
	            							 R.drawable.ic_gradient},
	            							{R.drawable.ic_ring,R.drawable.ic_gold,R.drawable.ic_diamond}
	            							};	     
				
		/**
		 * Small versions in the same shape as titles_res; only the all group's list is used, and
		 * only on phones.
		 */
		private static int [][] titles_res_small ={{
													R.drawable.ic_lengths_small,R.drawable.ic_weights_small,
												 	R.drawable.ic_volume_small,R.drawable.ic_area_small,
												 	R.drawable.ic_pressure_small,R.drawable.ic_temperature_small,
												 	R.drawable.ic_dencity_small,
												 	R.drawable.ic_romanian_small,R.drawable.ic_clothes_small,
												 	R.drawable.ic_shoes_small,R.drawable.ic_gloves_small,
												 	R.drawable.ic_bra_small,R.drawable.ic_hat_small,
												 	R.drawable.ic_socks_small,R.drawable.trousers_small,
												 	R.drawable.ic_speed_small,
												 	R.drawable.ic_petrol_small,
												 	R.drawable.ic_gradient_small,
												 	R.drawable.ic_ring_small,R.drawable.ic_gold_small,R.drawable.ic_diamond_small
												 	},
												 	{R.drawable.ic_lengths_small,R.drawable.ic_weights_small,
												 	R.drawable.ic_volume_small,R.drawable.ic_area_small,
												 	R.drawable.ic_pressure_small,R.drawable.ic_temperature_small,
												 	R.drawable.ic_dencity_small},	            			
													{},
													{R.drawable.ic_clothes_small,
						            				 R.drawable.ic_shoes_small,R.drawable.ic_gloves_small,
													 R.drawable.ic_bra_small,R.drawable.ic_hat_small,
													 R.drawable.ic_socks_small,R.drawable.trousers_small},
												
						            			{R.drawable.ic_lengths_small, 
						            								R.drawable.ic_speed_small,
												 					R.drawable.ic_petrol_small, R.drawable.ic_volume_small},
						            			{R.drawable.ic_speed_small,
		            							 R.drawable.ic_petrol_small, R.drawable.ic_volume_small,
		            							 R.drawable.ic_gradient_small},
		            							{R.drawable.ic_ring_small,R.drawable.ic_gold_small,R.drawable.ic_diamond_small}
		            			
	            							};	     
	            			
}
