/*
 * Asks the user for Android runtime permissions in one batch. Callers register each permission
 * together with a string resource that explains it, and then call exec once. Only permissions that
 * are not yet granted are queued. If the system says a rationale should be shown for any of them,
 * exec first shows a dialog listing those explanations and sends the request only when OK is
 * pressed. Otherwise it sends the request at once.
 */
package com.obvivex.tksuite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.widget.TextView;

import de.briveno.tksuite.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionCollector {

    private Activity activity;

    /**
     * Request code passed to requestPermissions, so the grant results can be matched to this
     * batch.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private List<Integer> rationaleEntries = new ArrayList<>();
    private List<String> permissionsToRequest = new ArrayList<>();

    PermissionCollector(Activity activity) {
        this.activity = activity;
    }

    /**
     * A permission that is already granted is ignored entirely. A queued permission adds its
     * rationale only when the system asks for one, which is usually after an earlier denial. For
     * example, if READ_CONTACTS and CALL_PHONE are missing and only CALL_PHONE was denied before,
     * both are requested but the dialog lists one line.
     */
    public void addRequestedPermission(String androidPermissionString, int rationaleEntry) {
        if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity,
                androidPermissionString)) {
            permissionsToRequest.add(androidPermissionString);
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionString)) {
                rationaleEntries.add(rationaleEntry);
            }
        }
    }

    public void exec() {
        if(permissionsToRequest.size() > 0){
            if(rationaleEntries.size() > 0){
                // Builds HTML as a heading followed by one list item for each collected rationale
                // resource, in the order they were added.
                String permissionMessage = activity.getResources().getString(R.string.rationale_permission) + "<ul>";
                for(int i = 0; i < rationaleEntries.size(); i++){
                    permissionMessage += "<li>" + activity.getResources().getString(rationaleEntries.get(i)) + "</li>";
                }
                permissionMessage += "</ul>";
                showMessageOKCancel(permissionMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRequestPermissions();
                    }
                });
            } else {
                doRequestPermissions();
            }
        }
    }

    private void doRequestPermissions(){
        ActivityCompat.requestPermissions(activity,
                permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
    }

    /**
     * The only button is the positive one, so the request is sent only through okListener. The
     * message is rendered as HTML in a padded TextView that serves as the dialog's custom view.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.dialog_ok, okListener)
                .create();
        TextView text = new TextView(alertDialog.getContext());
        text.setText(Html.fromHtml(message));
        text.setPadding(30, 30, 30, 30);
        alertDialog.setView(text);
        alertDialog.show();
    }
}
