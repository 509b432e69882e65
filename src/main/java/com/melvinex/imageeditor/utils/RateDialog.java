/*
 * Asks the user to rate the app once enough use has built up. showRatePromptIfNeeded counts
 * launches and records the first launch time in the "apprater" preferences. It shows the dialog
 * from the fourth launch once two days have passed, and again on every later qualifying launch. It
 * stops only when "no thanks" stores dontshowagain through the same editor, after which the check
 * returns at once.
 */
package com.melvinex.imageeditor.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvinex.imageeditor.R;

public class RateDialog {

	public static void openPlayStore(Context context) {
		// Does nothing where no activity handles the market scheme.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.imageeditor")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate "+context.getString(R.string.app_name));

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setText(context.getString(R.string.rate_1)+" "+context.getString(R.string.app_name)+" "+context.getString(R.string.rate_2));
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(context);
		b1.setText("Rate "+context.getString(R.string.app_name));
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPlayStore(context);
				dialog.dismiss();
			}
		});
		ll.addView(b1);    

		Button b2 = new Button(context);
		b2.setText(R.string.remind_me_later);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only dismisses and stores nothing, so the next qualifying launch shows the
				// dialog again.
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(context);
		b3.setText(R.string.no_thanks);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without an editor this button cannot turn the prompt off.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);        
		dialog.show();        
	}

	public static void showRatePromptIfNeeded(final Context context, final Handler handler) {

		final SharedPreferences prefs;        
		prefs = context.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) { 
			return ;    
		}

		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;        
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);        
		if (date_firstLaunch == 0) {        
			date_firstLaunch = System.currentTimeMillis();  
			editor.putLong("date_firstlaunch", date_firstLaunch);            
		}

		// Wait for at least 4 launches and 2 days before opening
		if (launch_count >= 4 && (System.currentTimeMillis() >= date_firstLaunch + (long) (2 * 24 * 60 * 60 * 1000))) {                

			// Two days is 172,800,000 ms, so a first launch recorded at time T qualifies from T +
			// 172,800,000 on, provided this is at least the fourth counted launch.
			showRateDialog(context, editor);
			// The handler gets what = 333 right after the dialog is shown, not after the user
			// answers.
			handler.sendEmptyMessage(333);
		}

		// Commits the counter and the first-launch time whether or not the dialog appeared; the
		// dialog's "no thanks" button commits later through this same editor.
		editor.commit();
	}


}
