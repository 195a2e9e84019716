/*
 * Dialog fragment that shows the privacy text. It reads privacy.html from the app assets, turns it
 * into a string and renders it as HTML in the layout's privacy_text view, under the privacy title.
 */
package com.obvivex.tksuite;

import android.app.DialogFragment;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivex.tksuite.util.Stream;

import de.briveno.tksuite.R;

import java.io.InputStream;

public class PrivacyFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.privacy_dialog, container);

        getDialog().setTitle(R.string.privacy_title);

        setText(v);

        return v;
    }

    private void setText(View v) {
        AssetManager assetManager = getActivity().getAssets();
        InputStream istr;
        String privacyStr = null;

        // Any failure while opening or reading the asset is swallowed and leaves privacyStr null.
        // The text view then keeps whatever text the layout gave it.
        try {
            istr = assetManager.open("privacy.html", AssetManager.ACCESS_BUFFER);
            privacyStr = Stream.toString(istr);
            istr.close();
        } catch (Exception e) {
        }

        TextView privacy = (TextView) v.findViewById(R.id.privacy_text);
        if (null != privacyStr)
            privacy.setText(Html.fromHtml(privacyStr));
    }
}
