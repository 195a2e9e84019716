/*
 * Lists extensions with a checkbox each. Toggling a box sets the extension's flag and tells its
 * account to watch or unwatch that extension id. Because rows are recycled, the checkbox tag is
 * reset on every bind to the extension the row now shows, and the listener reads the extension
 * from that tag.
 */
package com.obvivex.tksuite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.briveno.tksuite.R;

import java.util.List;

public class ExtensionArrayAdapter extends ArrayAdapter<Extension> {
	private static class ExtensionHolder {
		TextView name;
		CheckBox enabled;
	}
	
	private final List<Extension> extensions;
	private final Activity activity;
	
	public ExtensionArrayAdapter(Activity activity, List<Extension> extensions) {
		super(activity, R.layout.extension_item_row, extensions);
		this.extensions = extensions;
		this.activity = activity;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Extension extension = extensions.get(position);
		View rowView = convertView;

		if(rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.extension_item_row, null);
			final ExtensionHolder holder = new ExtensionHolder();
			holder.name = (TextView) rowView.findViewById(R.id.extension_name);
			holder.enabled = (CheckBox) rowView.findViewById(R.id.extension_enabled);
			holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reading the tag instead of a captured variable matters because a recycled
					// row shows a different extension than when the listener was created.
					Extension extensionLocal = (Extension) holder.enabled.getTag();
					extensionLocal.setEnabled(buttonView.isChecked());
					if(extensionLocal.isEnabled()) {
						extensionLocal.getAccount().watchExtension(extensionLocal.getId());
					} else {
						extensionLocal.getAccount().unwatchExtension(extensionLocal.getId());
					}
				}
			});
			rowView.setTag(holder);
			holder.enabled.setTag(extension);
		} else {
			ExtensionHolder holder = (ExtensionHolder) rowView.getTag();
			holder.enabled.setTag(extension);
		}
		ExtensionHolder holder = (ExtensionHolder) rowView.getTag();
		holder.name.setText(extension.getName());
		// This runs after the tag update. If it changes the box on a recycled row, the listener
		// fires for the newly shown extension with that extension's own state, so the watch call
		// matches the flag. If the state is unchanged, no callback fires.
		holder.enabled.setChecked(extension.isEnabled());

		return rowView;
	}
}
