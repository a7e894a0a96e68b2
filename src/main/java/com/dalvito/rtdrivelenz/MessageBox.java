package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a modal dialog built from the customdialog layout. The message goes in the text view, and
 * the icon is picked from the alert type string. Only the button closes it.
 */
public class MessageBox {
	public void showDialog(final Activity activity,
			String msg, String sAlertType) {

		// Create custom dialog object
		final Dialog dialog = new Dialog(activity);
		// Must run before setContentView; requesting a window feature after the content is set
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside touches do not close the dialog, so the button's dismiss is the only
		// way out.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.customdialog);

		// set values for custom dialog components
		// Set message for dialog
		TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
		text.setText(msg);
		// Set icon for dialog
		ImageView image = (ImageView) dialog.findViewById(R.id.a);
		// These are substring tests applied in sequence, so the last match wins: "ERROR QUESTION"
		// shows the question icon. If nothing matches, the layout's default image stays.
		if (sAlertType.contains("ERROR")) image.setImageResource(R.drawable.error);
		if (sAlertType.contains("INFORMATION")) image.setImageResource(R.drawable.information);
		if (sAlertType.contains("WARNING")) image.setImageResource(R.drawable.warning);
		if (sAlertType.contains("QUESTION")) image.setImageResource(R.drawable.question);
		// if button is clicked, close the custom dialog
		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {dialog.dismiss();}
		});
		dialog.show();
	}
	//The dialog is shown and when it is closed, the activity goes back too
	public void showDialogWait(final Activity activity, String msg, String sAlertType) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.customdialog);

		// set values for custom dialog components - text, image and button
		// Set message for dialog
		TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
		text.setText(msg);
		// Set icon for dialog
		ImageView image = (ImageView) dialog.findViewById(R.id.a);
		if (sAlertType.contains("ERROR")) image.setImageResource(R.drawable.error);
		if (sAlertType.contains("INFORMATION")) image.setImageResource(R.drawable.information);
		if (sAlertType.contains("WARNING")) image.setImageResource(R.drawable.warning);
		if (sAlertType.contains("QUESTION")) image.setImageResource(R.drawable.question);
		// if button is clicked, close the custom dialog
		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {dialog.dismiss();}
		});

		// Every dismiss ends here, and the button is the only way to dismiss, so closing the
		// dialog always sends the activity back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.onBackPressed();
			}
		});
		dialog.show();
	}
}
