/*
 * Shows a modal dialog built entirely from promotion text and a link previously saved in
 * AppSettings. The positive button opens that link through an ACTION_VIEW intent and the negative
 * button only closes the dialog. Errors while building or showing the dialog are caught and
 * ignored, so the caller sees no failure and no dialog appears.
 */
package com.selletor.music.down;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

public class CrossPromotion {

	public static void showPromotion(final Context context) {

		try {
			// Each value comes from a fresh AppSettings instance; the labels fall back to the
			// getters' defaults when nothing is stored.
			String promoTitle = new AppSettings().getPromoTitle(context);
			final String url = new AppSettings().getPromoURL(context);
			String promoYes = new AppSettings().getPromoYes(context);
			String promoNo = new AppSettings().getPromoNo(context);
			String promoMessage = new AppSettings().getPromoMessage(context);

			// Wraps the context in MyAlertDialogStyle so the dialog takes that theme.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context,
							R.style.MyAlertDialogStyle));
			builder.setTitle(promoTitle);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage(promoMessage);
			builder.setPositiveButton(promoYes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// If no installed app can handle the link, the exception is dropped
							// and the tap does nothing.
							try {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (ActivityNotFoundException e) {

							}

						}
					});

			builder.setNegativeButton(promoNo,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// Back and outside taps cannot dismiss the dialog, so the user must press one of the
			// two buttons.
			builder.setCancelable(false);
			builder.show();

		} catch (Exception e) {

		}

	}
}
