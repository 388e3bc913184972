/*
 * Builds the about screen from its layout, titles it with the app name followed by " v" and the
 * installed version name, and wires the back icon to pop this fragment off the activity's back
 * stack and slide the shared main layout back into view.
 */
package com.dorveren.atmos;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * About screen: the app's name and version, and a back icon that returns to the main screen.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aboutLayout = inflater.inflate(R.layout.about_fragment, container, false);
        String version = "";
        try {
            // The version name comes from the package manager. If the lookup throws, version stays
            // empty and the title ends in a bare " v".
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) aboutLayout.findViewById(R.id.t_about)).setText(getString(R.string.app_name) + " v" + version);
        aboutLayout.findViewById(R.id.img_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the units screen: pop this screen and slide the main layout back in.
                getActivity().getSupportFragmentManager().popBackStack();
                Animation mainLayoutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
                // mainLayout is a static field of MainActivity, so this screen reaches it without
                // holding the activity instance.
                MainActivity.mainLayout.startAnimation(mainLayoutAnim);
                mainLayoutAnim.setInterpolator(new AccelerateInterpolator((float) 0.1));
                // The tests expect the main layout to be VISIBLE once this back icon has been
                // tapped.
                MainActivity.mainLayout.setVisibility(View.VISIBLE);
            }
        });
        return aboutLayout;
    }
}
