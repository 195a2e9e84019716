/*
 * Confirmation dialog for placing a phone call. newInstance stores the number and the recipient in
 * the fragment arguments, so they survive re-creation of the fragment. The dialog is titled with
 * the recipient, or with the number when the recipient is empty, and its positive button dials the
 * stored number.
 */
package com.obvivex.tksuite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.briveno.tksuite.R;

public class CallDialog extends DialogFragment {
	public static CallDialog newInstance(String nr, String recipient) {
		CallDialog callDialog = new CallDialog();
		
		// Supply nr and recipient as an argument.
		Bundle args = new Bundle();
		args.putString("nr", nr);
		args.putString("recipient", recipient);
		callDialog.setArguments(args);
		
		return callDialog;
	}
	
	private void call() {
		// A missing or empty number does nothing, so no intent carrying a bare tel: URI is sent.
		String nr = getArguments().getString("nr", "");
		if(nr.isEmpty())
			return;
		
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// The number follows the tel: scheme, e.g. 030123 becomes tel:030123. ACTION_CALL
			// dials directly without first showing the dialer.
			callIntent.setData(Uri.parse("tel:" + nr));
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			// If no activity can handle the call, the failure is only logged.
			e.printStackTrace();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String recipient = getArguments().getString("recipient", "");
		String nr = getArguments().getString("nr", "");
		
		// The title resource is a format string with one argument. For example, recipient "" and
		// nr "123" put "123" into the title.
		String titleString = String.format(getResources().getString(R.string.call_dialog_title),
				(recipient.isEmpty()) ? nr : recipient);
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(titleString)
			.setPositiveButton(R.string.call_dialog_call,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							call();
						}
					})
			.setNegativeButton(R.string.call_dialog_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
