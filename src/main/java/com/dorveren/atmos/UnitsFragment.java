/*
 * Shows the unit choices for temperature, pressure, visibility and wind speed as four radio
 * groups. Each group is preselected from a child index stored on MainActivity, and only then gets
 * its listener. On a change, the listener writes the chosen unit through UnitPreferences, copies
 * it into the matching MainActivity type static and refreshes the weather views. The temperature
 * group also repopulates the notification forecast. The back icon pops the back stack and slides
 * MainActivity's main layout back in.
 */
package com.dorveren.atmos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import database.UnitPreferences;

public class UnitsFragment extends Fragment {

    /**
     * Created and opened in onCreateView; every radio listener below writes through this instance.
     */
    UnitPreferences unitPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View unitsFragmentLayout =  inflater.inflate(R.layout.units_fragment_layout2,container,false);
        ImageView backIcon = unitsFragmentLayout.findViewById(R.id.img_back_icon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is enqueued, so the main layout slides in while this fragment is still
                // on screen.
                getActivity().getSupportFragmentManager().popBackStack();
               Animation mainLayoutAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_right_in);
                MainActivity.mainLayout.startAnimation(mainLayoutAnim);
                mainLayoutAnim.setInterpolator(new AccelerateInterpolator((float) 0.1));
                MainActivity.mainLayout.setVisibility(View.VISIBLE);
            }
        });


        unitPreferences = new UnitPreferences(getActivity());
        // Opened before the listeners are attached, so every setter call acts on preferences
        // already read.
        unitPreferences.open();

        // each group's stored index selects the matching radio button
        RadioGroup temperatureRadio = unitsFragmentLayout.findViewById(R.id.radio_temp);
        // The stored value is a child position, not a view id, e.g. 1 selects the second button;
        // it must be below the group's child count, or getChildAt returns null and getId throws.
        int index = MainActivity.temperatureUnitIndex;
        // check() runs before the listener is attached, so the preselection writes nothing and
        // triggers no refresh.
        temperatureRadio.check(temperatureRadio.getChildAt(index).getId());
        temperatureRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // i is the id of the newly checked button; any other id, such as -1 after a
                // cleared selection, returns before the refresh.
                switch (i)
                {
                    case R.id.radio_c:
                        // Each branch stores the constant through the preferences with first
                        // argument 0, then assigns the same constant to the static, so the stored
                        // value and the static stay equal.
                        unitPreferences.setTemperatureUnit(0,MainActivity.celsiusUnit);
                        MainActivity.temperatureType = MainActivity.celsiusUnit;
                        break;

                    case R.id.radio_f:
                        unitPreferences.setTemperatureUnit(0,MainActivity.fahrenheitUnit);
                        MainActivity.temperatureType = MainActivity.fahrenheitUnit;
                        break;

                    case R.id.radio_k:
                        unitPreferences.setTemperatureUnit(0,MainActivity.kelvinUnit);
                        MainActivity.temperatureType = MainActivity.kelvinUnit;
                        break;

                    default:
                        return;
                }

               // Only the temperature group repopulates the notification forecast; the other three
               // groups refresh the views alone.
               WeatherUpdater.updateViews();
               NotificationUpdater.populateForecast();


            }
        });




        RadioGroup pressureRadio = unitsFragmentLayout.findViewById(R.id.radio_press);

        // Reuses index; pressure has three buttons, so valid positions are 0 to 2.
        index = MainActivity.pressureUnitIndex;
        pressureRadio.check(pressureRadio.getChildAt(index).getId());
        pressureRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i)
                {
                    case R.id.radio_hpa:
                        unitPreferences.setPressureUnit(0,MainActivity.hpaUnit);
                        MainActivity.pressureType = MainActivity.hpaUnit;
                        break;

                    case R.id.radio_mmHg:
                        unitPreferences.setPressureUnit(0,MainActivity.mmhgUnit);
                        MainActivity.pressureType = MainActivity.mmhgUnit;
                        break;

                    case R.id.radio_psi:
                        unitPreferences.setPressureUnit(0,MainActivity.psiUnit);
                        MainActivity.pressureType = MainActivity.psiUnit;
                        break;

                    default:
                        return;
                }

                WeatherUpdater.updateViews();

            }
        });




        RadioGroup visibilityRadio = unitsFragmentLayout.findViewById(R.id.radio_visibility);
        // Visibility has two buttons, so the stored position must be 0 or 1.
        index = MainActivity.visibilityUnitIndex;
        visibilityRadio.check(visibilityRadio.getChildAt(index).getId());
        visibilityRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i)
                {
                    case R.id.radio_km:
                        unitPreferences.setVisibilityUnit(0,MainActivity.kilometerUnit);
                        MainActivity.visibilityType = MainActivity.kilometerUnit;
                        break;

                    case R.id.radio_mile:
                        unitPreferences.setVisibilityUnit(0,MainActivity.mileUnit);
                        MainActivity.visibilityType = MainActivity.mileUnit;
                        break;

                    default:
                        return;
                }

                WeatherUpdater.updateViews();

            }
        });


        RadioGroup windSpeedRadio = unitsFragmentLayout.findViewById(R.id.radio_wind_speed);
        // Wind speed has four buttons, so valid positions are 0 to 3.
        index = MainActivity.windSpeedUnitIndex;
        windSpeedRadio.check(windSpeedRadio.getChildAt(index).getId());
        windSpeedRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i)
                {
                    case R.id.radio_ms:
                        unitPreferences.setWindSpeedUnit(0,MainActivity.metersUnit);
                        MainActivity.windSpeedType =MainActivity.metersUnit;
                        break;

                    case R.id.radio_kmh:
                        unitPreferences.setWindSpeedUnit(0,MainActivity.kmhUnit);
                        MainActivity.windSpeedType =MainActivity.kmhUnit;
                        break;

                    case R.id.radio_mileh:
                        unitPreferences.setWindSpeedUnit(0,MainActivity.mileHourUnit);
                        MainActivity.windSpeedType =MainActivity.mileHourUnit;
                        break;

                    case R.id.radio_feets:
                        unitPreferences.setWindSpeedUnit(0,MainActivity.feetUnit);
                        MainActivity.windSpeedType =MainActivity.feetUnit;
                        break;

                    default:
                        return;
                }

                // Reached only for the four known ids; the default branch returns first.
                WeatherUpdater.updateViews();

            }
        });

        return unitsFragmentLayout;
    }
}
