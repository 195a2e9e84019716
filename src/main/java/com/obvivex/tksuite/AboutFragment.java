package com.obvivex.tksuite;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivex.tksuite.util.Stream;

import de.briveno.tksuite.R;

import java.io.InputStream;

public class AboutFragment extends DialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_dialog, container);
		getDialog().setTitle(R.string.options_about);
		setText(view);
		setImage(view);
		return view;
	}
	
	private void setText(View view) {
		((TextView) view.findViewById(R.id.about_copyright)).setText(Html.fromHtml(getString(R.string.about_copyright)));

		AssetManager assetManager = getActivity().getAssets();
		// Stays null if the asset cannot be opened or read. The imprint view then keeps whatever
		// text its layout gives it.
		String imprint = null;
		try {
			InputStream inputStream = assetManager.open("imprint.html",
				AssetManager.ACCESS_BUFFER);
			imprint = Stream.toString(inputStream);
			inputStream.close();
		} catch (Exception e) { }

		TextView textVersion = ((TextView) view.findViewById(R.id.about_version));
		try {
			// The label and this app's own versionName are joined with a single space. If the
			// package lookup fails, the failure is only logged and the view keeps its layout text.
			textVersion.setText(getResources().getString(R.string.about_version) + " " +
				view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView textImprint = ((TextView) view.findViewById(R.id.about_imprint));
		if(imprint != null) {
			textImprint.setText(Html.fromHtml(imprint));
		}
	}

	private void setImage(View view) {
		ImageView imgIcon = ((ImageView) view.findViewById(R.id.about_image));
		imgIcon.setImageResource(R.drawable.ic_launcher);
	}
}
