/*
 * Builds the settings screen from its layout, fills the location row from the pending name, tag
 * and picture held in MainActivity statics, and wires each row to a sub-screen (add location,
 * units, about) or to an outside intent (store page, feedback email). Sub-screens are opened
 * through fragment transactions on the activity's support fragment manager. Two pending flags link
 * the click handlers to the lifecycle: onPause slides MainActivity's main layout back in only when
 * neither flag is set, and onResume clears both. The root layout and the subtitle view are kept in
 * statics that onDestroyView sets back to null.
 */
package com.dorveren.atmos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.CircularBitmapDrawable;

public class SettingsFragment extends Fragment{

    /**
     * Static, so it can be reached without this instance; it is set in onCreateView and nulled in
     * onDestroyView, so it is null whenever no settings view exists.
     */
    static LinearLayout settingsLayout;
    LinearLayout locationLayout;
    RelativeLayout locationContainer;
    /**
     * Static; set true in onPause when the slide-in starts and set false again in onResume.
     */
    static boolean animationRunning = false;

    ImageView locationImage;

    TextView locationTemperatureText;
    static TextView locationSubtitle;

    // set when another screen is opened from here, so the main layout is not slid back in on resume
    boolean locationPending = false;
    /**
     * Set only by the units row; the about row sets neither flag, so onPause treats that case like
     * leaving settings.
     */
    boolean unitsPending = false;

    /**
     * Appended to the store details URL by the rate row; developerId below is appended to the
     * developer URL by the more-apps row.
     */
    String packageName = "com.dorveren.atmos";
    String developerId = "Example+Developer";

    @Override
    public void onPause() {

        super.onPause();

        // Only when no sub-screen was opened from here; onResume clears both flags once this
        // screen shows again.
        if ((!locationPending)&&(!unitsPending))
        {
            // Slides MainActivity's main layout back into view and makes it visible while this
            // screen goes away.
            Animation mainLayoutAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_right_in);
            animationRunning = true;
            MainActivity.mainLayout.startAnimation(mainLayoutAnim);
            mainLayoutAnim.setInterpolator(new AccelerateInterpolator((float) 0.1));
            MainActivity.mainLayout.setVisibility(View.VISIBLE);
            locationPending = false;
            unitsPending = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaving this screen resets the shared offset to 1 and clears the running flag set in onPause.
        MainActivity.spareOffset =1;
        animationRunning=false;
        locationPending = false;
        unitsPending = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The statics point at this view only while it exists.
        settingsLayout = null;
        locationSubtitle = null;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI matches only mail handlers; recipients and subject
     * ride as extras, and when resolveActivity finds no handler the method returns and nothing is
     * shown.
     */
    public void sendEmail(String[] recipients, String title) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // getActivity() must be non-null here, so this is only usable while the fragment is
        // attached.
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View settingsFragment =  inflater.inflate(R.layout.settings_fragment,container,false);
        settingsLayout = settingsFragment.findViewById(R.id.lin_main_settings);
        ImageView backIcon = settingsFragment.findViewById(R.id.img_back_icon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack only enqueues the pop, so the slide-in below starts before the
                // fragment is actually removed.
                getActivity().getSupportFragmentManager().popBackStack();

               Animation mainLayoutAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_right_in);
                MainActivity.mainLayout.startAnimation(mainLayoutAnim);
                mainLayoutAnim.setInterpolator(new AccelerateInterpolator((float) 0.1));
                MainActivity.mainLayout.setVisibility(View.VISIBLE);
            }
        });

        locationLayout = settingsFragment.findViewById(R.id.lin_location);
        locationImage = settingsFragment.findViewById(R.id.img_loc);
        locationContainer = settingsFragment.findViewById(R.id.rel_loc_cont);
        locationTemperatureText = settingsFragment.findViewById(R.id.t_temp_loc);
        locationSubtitle = settingsFragment.findViewById(R.id.t_loc2);



        // Each field is optional; when MainActivity holds null the view keeps the text from the
        // layout.
        if (MainActivity.pendingLocationName != null)
        {
            locationTemperatureText.setText(MainActivity.pendingLocationName);
        }
        if (MainActivity.pendingTag != null)
        {
            locationSubtitle.setText(MainActivity.pendingTag);
        }

        Bitmap im = MainActivity.pendingBitmap;
        if (im!=null)
        {
            // Shrinks each side to a tenth with filtering, e.g. 1000x600 becomes 100x60; with
            // integer division a side under 10 px becomes 0, which createScaledBitmap rejects with
            // an exception.
            Bitmap scaled = Bitmap.createScaledBitmap(im,im.getWidth()/10,im.getHeight()/10,true);
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            // crop the scaled picture to a centred square
            if(width>height)
            {
                // Landscape case, e.g. 100x60: x offset (100-60)/2 = 20 cuts a 60x60 square from
                // the middle.
                im = Bitmap.createBitmap(
                        scaled,
                        (width-height)/2,
                        0,
                        height,
                        height);
            }
            else
            {
                // Portrait or square case, e.g. 60x100: y offset 20 gives a 60x60 square; an
                // already square bitmap gets offset 0 and full size.
                im = Bitmap.createBitmap(
                        scaled,
                        0,
                        (height-width)/2,
                        width,
                        width);
            }
            // Recycled only after the crop has been taken from it, and only when the crop is a new
            // bitmap: a square picture's crop is the scaled bitmap itself, which is shown below.
            if (im != scaled) {
                scaled.recycle();
            }
            CircularBitmapDrawable roundIm = new CircularBitmapDrawable(im);
            locationImage.setImageDrawable(roundIm);
        }

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the transaction so the next onPause does not slide the main layout back
                // in.
                locationPending = true;
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.scale_alpha_anim,R.anim.slide_right_out);
                // Uses replace() here while the units and about handlers use add(), and it does not pop
                // the back stack first or slide the main layout out.
                fragmentTransaction.replace(R.id.activity_main,new AddLocationFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        LinearLayout unitsLayout = settingsFragment.findViewById(R.id.lin_units);
        LinearLayout rateAppLayout = settingsFragment.findViewById(R.id.lin_rate_app);
        LinearLayout moreAppsLayout = settingsFragment.findViewById(R.id.lin_more_apps);
        LinearLayout feedbackLayout = settingsFragment.findViewById(R.id.lin_feedback);
        LinearLayout aboutLayout = settingsFragment.findViewById(R.id.lin_about);




        // Pops the top back-stack entry, then commits a new transaction that adds UnitsFragment on
        // top and records it for Back; the pop and the commit run in that order on the manager's
        // queue. The main layout is slid out after the commit.
        unitsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitsPending = true;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.scale_alpha_anim,R.anim.slide_right_out);
                fragmentTransaction.add(R.id.activity_main,new UnitsFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                MainActivity.slideOutMainLayout();
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store details page for packageName; when no app handles the VIEW
                // intent the exception is swallowed and the tap does nothing.
                String playstoreurl = "http://play.google.com/store/apps/details?id="+packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreurl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //no app can open the link
                }
            }
        });

        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the rate row, but targets the developer listing built from
                // developerId.
                String playstoreurl = "http://play.google.com/store/apps/developer?id="+developerId;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreurl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //no app can open the link
                }
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays 0 when the package lookup fails, so the subject then ends in " v0".
                int versionCode = 0;
                try {
                    versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Subject is the app name plus " v" and the version code, e.g. code 12 gives "<app
                // name> v12".
                String title = getString(R.string.app_name);
                title+=" v" + versionCode;
                String[] mail = {"feedback@developer.example"};
                sendEmail(mail,title);
            }
        });



        // Same transaction sequence as the units row, but sets no pending flag first.
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.scale_alpha_anim,R.anim.slide_right_out);
                fragmentTransaction.add(R.id.activity_main,new AboutFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                MainActivity.slideOutMainLayout();
            }
        });

        return settingsFragment;
    }
}
