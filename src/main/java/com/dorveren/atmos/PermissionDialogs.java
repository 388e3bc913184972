/*
 * Holds two location dialog fragments and a shared flag. LocationPermissionDialog reports the
 * denial and offers this app's settings page. LocationServicesDialog shows the rationale, and its
 * OK button requests fine location with the request code from its arguments. Either dialog, when
 * built with the finish flag, shows a toast and finishes the activity on dismissal.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class PermissionDialogs {

    /**
     * Static and shared across instances; every way out of LocationServicesDialog sets it back to
     * false.
     */
    static boolean rationaleShowing = false;

    public static class LocationPermissionDialog extends DialogFragment {

        private boolean finishOnDismiss = false;

        public static LocationPermissionDialog newInstance(boolean finishOnDismiss) {
            final Bundle args = new Bundle();
            args.putBoolean("finish", finishOnDismiss);

            LocationPermissionDialog dialog = new LocationPermissionDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Taken from the arguments so the flag survives recreation of the fragment.
            finishOnDismiss = getArguments().getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.location_permission_denied)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
            // Both buttons dismiss the dialog, so the activity finishes after either one when the
            // flag is set.
            if (finishOnDismiss) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    public static class LocationServicesDialog extends DialogFragment {

        private boolean finishOnDismiss = false;

        /**
         * requestCode2 is stored in the arguments and later passed to the permission request, so
         * the activity's result callback can match it.
         */
        public static LocationServicesDialog newInstance(final int requestCode2, boolean finishOnDismiss) {
            final Bundle args = new Bundle();
            args.putInt("requestCode", requestCode2);
            args.putBoolean("finish", finishOnDismiss);

            LocationServicesDialog dialog = new LocationServicesDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Bundle args = getArguments();
            final int requestCode2 = args.getInt("requestCode");
            finishOnDismiss = args.getBoolean("finish");

            return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_rationale_location)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The result arrives in the activity's permission-result callback under
                    // requestCode2.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, requestCode2);
                    // The dialog is dismissed after this click, so clearing the flag keeps
                    // onDismiss from finishing the activity while the permission prompt is open.
                    finishOnDismiss = false;
                    rationaleShowing = false;
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel leaves finishOnDismiss as built, so a dialog created with the flag
                    // still closes the activity.
                    rationaleShowing = false;
                }
            }).create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            // Also runs on back press or an outside tap, which bypass both button listeners.
            rationaleShowing = false;
        }
    }

}
