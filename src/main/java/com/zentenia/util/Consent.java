/*
 * Stores the user's ad-consent choice and an EEA flag in two private SharedPreferences files, and
 * shows the dialogs that set or clear that choice. showConsentDialog runs its callback at once
 * when a choice is already stored. Otherwise it shows a dialog whose two buttons store full or
 * non-personalized consent and then run the callback, while cancelling stores not-accepted and
 * finishes the activity. showWithdrawConsentDialog resets the choice and reopens GalleryActivity.
 * Banner reads getConsentType to decide whether ad requests carry the non-personalized flag.
 */
package com.zentenia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvoro.princess.puzzle.R;

import puzzles.bestphotoapps.GalleryActivity;

public class Consent {

	/**
	 * Values saved under consent_type; 0 is also the default when nothing was saved, so a fresh
	 * install counts as not accepted.
	 */
	public static final int CONSENT_TYPE_NOT_ACCEPTED = 0;
	public static final int CONSENT_TYPE_ACCEPTED = 1;
	public static final int CONSENT_TYPE_ACCEPTED_ONLY_NPA = 2;

	/**
	 * Returns CONSENT_TYPE_NOT_ACCEPTED when the key is absent; any other stored int is returned
	 * as it is.
	 */
	public static final int getConsentType(Context context) {
		SharedPreferences settings = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
		return settings.getInt("consent_type", CONSENT_TYPE_NOT_ACCEPTED);
	}

	public static final void setConsentType(Context context, int consentType){
		SharedPreferences settings = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("consent_type", consentType);
		// commit writes to disk before returning, blocking the calling thread until the value is
		// saved.
		edit.commit();
	}

	public static final boolean isConsentEEA(Context context) {
		SharedPreferences settings = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
		// Returns true until setConsentEEA has stored false.
		return settings.getBoolean("consent_eea", true);
	}

	public static final void setConsentEEA(Context context, boolean isEEA){
		SharedPreferences settings = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("consent_eea", isEEA);
		edit.commit();
	}

	/**
	 * askPermissionRunnable runs only on the two accept paths; cancelling the dialog never runs it
	 * and finishes the activity instead.
	 */
	public static void showConsentDialog(final Activity activity, final Runnable askPermissionRunnable) {
		// Either accepted type skips the dialog and runs askPermissionRunnable at once.
		if (getConsentType(activity) == CONSENT_TYPE_ACCEPTED || getConsentType(activity) == CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
			// consent already given, nothing to ask
			askPermissionRunnable.run();
		} else {
			final Dialog dialog = new Dialog(activity);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
			// requestWindowFeature must come before setContentView, or the platform throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touches outside are ignored, but the dialog stays cancelable, so the back key still
			// cancels it and triggers the cancel listener below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.consent_dialog);

			TextView title = (TextView) dialog.findViewById(R.id.tvConsent);
			// Tapping the consent text opens the privacy policy URL from resources in a viewer
			// activity; the dialog stays open behind it.
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(activity.getString(R.string.privacy_policy_url))));
				}
			});

			dialog.findViewById(R.id.btnConsentYes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The choice is stored before the callback runs, so any ad request the
					// callback builds already reads the new type.
					setConsentType(activity, CONSENT_TYPE_ACCEPTED);
					askPermissionRunnable.run();
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.tvConsentNo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The "no" choice still goes ahead: it stores non-personalized consent, which
					// makes Banner.getAdRequest add npa=1.
					setConsentType(activity, CONSENT_TYPE_ACCEPTED_ONLY_NPA);
					askPermissionRunnable.run();
					dialog.dismiss();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling leaves the type at not accepted and closes the calling activity,
					// so the app does not continue without a choice.
					setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
					activity.finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * No cancel listener is set, so closing this dialog any way other than the yes button leaves
	 * the stored choice unchanged.
	 */
	public static void showWithdrawConsentDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.consent_dialog2);
		dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After the reset, the next showConsentDialog call shows the dialog again;
				// GalleryActivity is started before this activity finishes.
				setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
				activity.startActivity(new Intent(activity, GalleryActivity.class));
				dialog.dismiss();
				activity.finish();
			}
		});

		dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
