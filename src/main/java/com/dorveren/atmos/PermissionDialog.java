/*
 * Offers a check on whether the platform advises explaining a permission, and a dialog telling the
 * user location permission was denied. The dialog's OK button opens this app's system settings
 * page, and when it is built with the finish flag, any dismissal shows a toast and closes the
 * activity.
 */
package com.dorveren.atmos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class PermissionDialog {

    /**
     * Returns ActivityCompat's answer for permissionname, which is true when the platform advises
     * explaining the permission before asking again.
     */
    public static boolean shouldShowRationale(FragmentActivity activity2, final int requestCode2, String permissionname) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity2, permissionname)) {

            return true;
        }

        return false;
    }


    public static class DeniedDialog extends DialogFragment {

        private boolean finishOnDismiss = false;

        public static DeniedDialog newInstance(boolean finishOnDismiss) {
            final Bundle args = new Bundle();
            args.putBoolean("finish", finishOnDismiss);

            DeniedDialog dialog = new DeniedDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read from the arguments rather than passed in, because fragment arguments survive
            // recreation of the dialog.
            finishOnDismiss = getArguments().getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.location_permission_denied)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // A failure to open settings is swallowed, and the dialog simply closes.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" URI aims the settings screen at this app.
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create();
        }

        /**
         * commitAllowingStateLoss lets the dialog show even after the activity saved its state,
         * but the add can be lost if that state is restored.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
            // Both buttons dismiss the dialog, so with the flag set, the activity finishes
            // whichever button was pressed.
            if (finishOnDismiss) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

}
