/*
 * Builds the map settings screen from an XML preference resource, then removes and wires its
 * entries according to vehicle profile, platform, product features and stored values. onCreate
 * does all of this only once the kernel is ready; otherwise it hands off to the start screen and
 * finishes the activity. Most listeners write directly into the preference manager's shared
 * preferences, and some also push the change into the kernel's drawing options or the position
 * tracker. Speed warning tolerance lists come in km/h and mph variants, chosen by the stored
 * distance unit and saved under unit-specific keys. A map region result can update
 * NaviApp.continentSelection, persist it, reset the app and ask the hosting SettingsActivity to
 * restart.
 */
package com.rentatec.navigator_select.hmi.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.AutoSummaryListPreference;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.OnDoneCallback;
import com.rentatec.navigator_select.hmi.VehicleProfile;
import com.rentatec.navigator_select.hmi.motorbike.pager.MapDisplayModeFragment;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.hmi.widget.MultilineSwitchCompatPreference;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_IDrawingOptions;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_MeasurementUnit;

/**
 * Meant to be hosted by SettingsActivity: onActivityCreated and the cruiser click handler cast the
 * host to it without checking.
 */
public class MapSettingsFragment extends PreferenceFragment {
  public static final String TAG = "map_settings_fragment_tag";
  /**
   * Request code compared in onActivityResult; only results that arrive with this code can change
   * the region and trigger a restart.
   */
  static final int REQ_CODE_CHANGE_CONTINENT = 15743;

  private CheckBoxPreference mStreetName3d;
  private CheckBoxPreference mActiveLaneAssist;
  private Preference mRoadSignsPref;
  private PreferenceScreen mPreferenceScreen;
  private Preference mRoadSideAcousticWarningPreference;
  private Preference mDisplayModeCruiser;
  private AutoSummaryListPreference mDisplayMode;
  private Preference mNorthupPref;
  private AutoSummaryListPreference mNightMode;
  private Preference mMapSet;

  private AutoSummaryListPreference mWarnSpeedInsideCity;
  private AutoSummaryListPreference mWarnSpeedOutsideCity;

  /**
   * Filled by loadSpeedToleranceEntries: the EntryValues arrays are the stored values read from
   * resources, and the Entries arrays are their display labels, index-aligned with the values.
   */
  private String[] mToleranceKmhEntryValues;
  private String[] mToleranceMphEntryValues;
  private String[] mToleranceKmhEntries;
  private String[] mToleranceMphEntries;

  private NaviApp mApp;
  /**
   * Set only when the fragment attaches to a SettingsActivity; if it stays null, onActivityResult
   * ignores region results entirely.
   */
  private OnDoneCallback mRestart;

  /**
   * Shows the region dialog, then sets the summary from the current NaviApp.continentSelection
   * using the same mapping as onCreate; an unknown value leaves the summary untouched.
   */
  private Preference.OnPreferenceClickListener mMapSetClickListener = new Preference.OnPreferenceClickListener() {
    @Override
    public boolean onPreferenceClick(Preference preference){
      DialogFragmentUtil.show(getFragmentManager(), new MapRegionDialogFragment(), null);

      switch (NaviApp.continentSelection) {
        case "eu_selected":
          mMapSet.setSummary(R.string.COUNTRYNAME_EUROPE);
          break;
        case "na_selected":
          mMapSet.setSummary(R.string.TXT_MAP_REGION_NA);
          break;
        case "au_selected":
          mMapSet.setSummary(R.string.TXT_WP_AUSTRALIA_DESCRIPTION_CROSS_MARKETING_COUNTRYLIST);
          break;
        default:
          break;
      }
      return true;
    }
  };

  /**
   * Both speed listeners save the chosen value under the key for the current distance unit and
   * return true, so the list preference also accepts the new value.
   */
  private Preference.OnPreferenceChangeListener mInsideCityListPrefSummaryListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue){
      peresistInsideCitySpeedTolerance((String) newValue);
      return true;
    }
  };
  private Preference.OnPreferenceChangeListener mOutsideCityListPrefSummaryListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue){
      peresistOutsideCitySpeedTolerance((String) newValue);
      return true;
    }
  };

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Any host that is not a SettingsActivity leaves mRestart null.
    if (context instanceof SettingsActivity) {
      mRestart = (SettingsActivity) context;
    }
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mApp = (NaviApp) getActivity().getApplication();
    // Without a ready kernel, product information cannot be queried, so the start screen is
    // launched with the current intent and none of the fields below are initialised.
    if (!mApp.isKernelReady()) {
      mApp.startStartScreen(getActivity().getIntent(), getActivity());
      getActivity().finish();
    } else {
      final NK_IProductInformation productInformation = mApp.getKernel().getProductInformation();
      addPreferencesFromResource(R.xml.map_settings_preferences);

      mPreferenceScreen = (PreferenceScreen) findPreference("map_settings_preferences");

      mDisplayMode = (AutoSummaryListPreference) findPreference("map_display_mode");
      mStreetName3d = (CheckBoxPreference) findPreference("street_3d_new");
      mDisplayModeCruiser = findPreference("map_display_mode_cruiser");
      mNorthupPref = findPreference("2D_northup");

      // Motorbike profile drops the list-based display mode in favour of the cruiser entry that
      // opens a separate fragment, and turns north-up into a toggle; other profiles keep the list
      // and drop the cruiser entry.
      if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
        if (mDisplayModeCruiser != null) {
          // The list entry is removed only when the cruiser entry exists, so the screen never
          // loses both.
          mPreferenceScreen.removePreference(mDisplayMode);
          mDisplayModeCruiser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
              // Replaces the settings container with the display mode fragment and adds the step
              // to the back stack, so Back returns to this screen; the toolbar title is switched
              // to match.
              FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
              transaction.replace(R.id.fragment, MapDisplayModeFragment.newInstance(), "MapDisplayModeFragment");
              transaction.addToBackStack(null);
              transaction.commit();
              ((SettingsActivity) getActivity()).setToolbarTitle(R.string.TXT_NAVIGATION_VIEWS);
              return true;
            }
          });
        }
        if (mNorthupPref != null) {
          mNorthupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
              // Toggles between the two 2D display values: stored "1" becomes "2" with summary On,
              // and anything else, including unset, becomes "1" with summary Off. onResume reads
              // "2" as north-up on.
              String mDisplayMode = preference.getSharedPreferences().getString("map_display_mode", "");
              if (mDisplayMode.equals("1")) {
                preference.setSummary(R.string.TXT_ON);
                preference.getSharedPreferences().edit().putString("map_display_mode", "2")
                    .apply();
              } else {
                preference.setSummary(R.string.TXT_OFF);
                preference.getSharedPreferences().edit().putString("map_display_mode", "1")
                    .apply();
              }

              return true;
            }
          });
        }

        // These two switches are kept mutually exclusive. Both keys must be found here, since
        // listeners are attached without null checks.
        final MultilineSwitchCompatPreference extendedRouteInfoPref = (MultilineSwitchCompatPreference) findPreference(getResources().getString(R.string.pref_key_extended_route_information));
        final MultilineSwitchCompatPreference landscapeLargerMapPref = (MultilineSwitchCompatPreference) findPreference(getResources().getString(R.string.pref_key_landscape_larger_map));

        extendedRouteInfoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Only turning an option on has a side effect; turning either one off changes nothing
            // else.
            if ((boolean) newValue) {
              // The other option's state is read through NaviApp, and when it is on its switch is
              // unchecked and the user is told why.
              if (mApp.isLandscapeLargerMap()) {
                landscapeLargerMapPref.setChecked(false);
                showMessageDialog(R.string.TXT_SETTING_DISABLES_LARGER_MAP_IN_LANDSCAPE_MODE);
              }
            }
            return true;
          }
        });

        landscapeLargerMapPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            if ((boolean) newValue) {
              if (mApp.isExtendedRouteInfo()) {
                extendedRouteInfoPref.setChecked(false);
                showMessageDialog(R.string.TXT_SETTING_DISABLES_EXTENDED_ROUTE_INFORMATION);
              }
            }

            return true;
          }
        });
      } else {
        // Non-motorbike profiles fill the list options in setupDisplayMode, remove the cruiser
        // entry and save changes through mDisplayModePrefListener.
        setupDisplayMode();
        mPreferenceScreen.removePreference(mDisplayModeCruiser);
        mDisplayMode.setOnPreferenceChangeListener(mDisplayModePrefListener);
      }

      mNightMode = (AutoSummaryListPreference) findPreference ("night_mode");
      mNightMode.setOnPreferenceChangeListener(mNightModeOnPrefChangeListener);

      mRoadSideAcousticWarningPreference = findPreference(getString(R.string.PREF_KEY_ROAD_SIGN_PLAY_SOUND));
      // The acoustic warning entry is placed on the root screen here; the road sign checks below
      // remove it again when road signs are unsupported or switched off.
      mPreferenceScreen.addPreference(mRoadSideAcousticWarningPreference);

      mRoadSignsPref = findPreference (getString(R.string.PREF_KEY_SHOW_TRAFFIC_SIGNS));
      // Toggling road signs shows or hides the acoustic warning entry while the screen is open.
      mRoadSignsPref.setOnPreferenceChangeListener(mShowRoadSignsChangeListener);


      //Map Region
      mMapSet = findPreference( "map_set" );
      // The region entry is kept only when NaviApp's platform check passes; its summary follows
      // continentSelection, e.g. "na_selected" shows TXT_MAP_REGION_NA, and any other value keeps
      // the XML summary.
      if( NaviApp.isRentatecPlatform() )
      {
        mMapSet.setOnPreferenceClickListener( mMapSetClickListener );
        switch (NaviApp.continentSelection) {
          case "eu_selected":
            mMapSet.setSummary(R.string.COUNTRYNAME_EUROPE);
            break;
          case "na_selected":
            mMapSet.setSummary(R.string.TXT_MAP_REGION_NA);
            break;
          case "au_selected":
            mMapSet.setSummary(R.string.TXT_WP_AUSTRALIA_DESCRIPTION_CROSS_MARKETING_COUNTRYLIST);
            break;
          default:
            break;
        }
      }
      else
        mPreferenceScreen.removePreference( mMapSet );

      // Unsupported road signs remove both entries; supported but with the stored show-signs flag
      // false removes only the acoustic entry. The flag defaults to true when unset.
      if( mApp.isRoadSignsSupported() == false)
      {
        mPreferenceScreen.removePreference(mRoadSignsPref);
        mPreferenceScreen.removePreference(mRoadSideAcousticWarningPreference);
      }
      else if( !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.PREF_KEY_SHOW_TRAFFIC_SIGNS), true) )
      {
        mPreferenceScreen.removePreference(mRoadSideAcousticWarningPreference);
      }

      //Remove SpeedWarner only if feature absent
      if (!productInformation.supports("SPEED_WARNER")) {
        PreferenceCategory speedWarnerPref = (PreferenceCategory) findPreference ("speed_limits_options");
        mPreferenceScreen.removePreference(speedWarnerPref);
      }
      else {
        mWarnSpeedInsideCity = (AutoSummaryListPreference) findPreference ("warn_speed_inside_city");
        mWarnSpeedInsideCity.setOnPreferenceChangeListener(mInsideCityListPrefSummaryListener);

        mWarnSpeedOutsideCity = (AutoSummaryListPreference) findPreference ("warn_speed_outside_city");
        mWarnSpeedOutsideCity.setOnPreferenceChangeListener(mOutsideCityListPrefSummaryListener);
      }

      // Label arrays are built regardless of the feature. distance_unit is stored as a string, so
      // it is parsed here; when unset, getDistanceUnit returns "0", giving index 0.
      loadSpeedToleranceEntries();
      if (productInformation.supports("SPEED_WARNER")) {
        updateSpeedLimits(Integer.parseInt(getDistanceUnit()));
      }

      mActiveLaneAssist = (CheckBoxPreference) findPreference("active_lane_assist_new");
      // Lane assist needs SPEED_WARNER and a non-motorbike profile. Its checked state comes from
      // "ala_pref", default true, rather than from the checkbox's own key.
      if (!productInformation.supports("SPEED_WARNER") || NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
        mPreferenceScreen.removePreference(mActiveLaneAssist);
      } else {
        mActiveLaneAssist.setOnPreferenceChangeListener(mActiveLaneAssistPrefListener);
        boolean active = getPreferenceManager().getSharedPreferences().getBoolean("ala_pref", true);
        mActiveLaneAssist.setChecked(active);
      }

      mRoadSignsPref = findPreference (getString(R.string.PREF_KEY_ROAD_SIGNS_PREF_CATEGORY_KEY));

      // Re-applies the edited root screen after all removals and listener setup.
      setPreferenceScreen(mPreferenceScreen);
    }
  }

  /**
   * Informational dialog whose single OK button only dismisses it.
   */
  private void showMessageDialog(int message) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(message);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.TXT_BTN_OK, null);
    builder.show();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // changed stays false when the same region comes back or the result code is not 2, 3 or 4, so
    // no restart happens in those cases.
    boolean changed = false;
    SharedPreferences prefs = getActivity().getSharedPreferences( "install_preferences", 0 );
    //restart only if the selected map region actually changed
    if(mRestart != null) {
      if (requestCode == REQ_CODE_CHANGE_CONTINENT) {
        switch(resultCode) {
          // Result code 2 selects "eu_selected", 3 selects "na_selected" and 4 selects
          // "au_selected".
          case 2:
            if(!"eu_selected".equals(NaviApp.continentSelection)) {
              changed = true;
              NaviApp.continentSelection = "eu_selected";
            }
            break;
          case 3:
            if(!"na_selected".equals(NaviApp.continentSelection)) {
              changed = true;
              NaviApp.continentSelection = "na_selected";
            }
            break;
          case 4:
            if(!"au_selected".equals(NaviApp.continentSelection)) {
              changed = true;
              NaviApp.continentSelection = "au_selected";
            }
            break;
        }
        // On a real change the new selection is stored in install_preferences, the application is
        // reset, and then SettingsActivity is asked to restart. Example: current value
        // "eu_selected" with result 3 becomes "na_selected" and restarts; result 2 leaves
        // everything as it is.
        if(changed){
          prefs.edit().putString("sony_continent_selection", NaviApp.continentSelection).apply();
          (( NaviApp )getActivity().getApplication()).resetApp();
          mRestart.onDone();
        }
      }
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((SettingsActivity)getActivity()).setToolbarTitle(R.string.TXT_MAP_SETTINGS);
  }

  /**
   * The null checks cover the case where onCreate returned early and left these fields unset.
   */
  private Preference.OnPreferenceChangeListener mShowRoadSignsChangeListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      if( (Boolean) newValue )
      {
        if( mPreferenceScreen != null && mRoadSideAcousticWarningPreference != null )
          mPreferenceScreen.addPreference( mRoadSideAcousticWarningPreference );
      }
      else
      {
        if( mPreferenceScreen != null && mRoadSideAcousticWarningPreference != null )
          mPreferenceScreen.removePreference( mRoadSideAcousticWarningPreference );
      }
      return true;
    }
  };

  private final Preference.OnPreferenceChangeListener mNightModeOnPrefChangeListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      // List values are numeric strings. The parsed mode goes straight to PositionTracker, and on
      // the motorbike profile the host activity is also asked to reset its title color.
      int _nightMode = Integer.parseInt((String) newValue);

      PositionTracker.getInstance().setNightMode(_nightMode);

      if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
        ((NavigatorBaseActivity) getActivity()).setTitleColor();
      }

      return true;
    }
  };

  private void peresistInsideCitySpeedTolerance(String speedConfig) {
    SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
    // km/h is used when the stored distance unit maps to meters; any other unit saves under the
    // mph key, so each unit keeps its own tolerance.
    boolean kmh = AltitudeConverter.toMeasurementUnit(Integer.parseInt(getDistanceUnit()), getActivity()) == NK_MeasurementUnit.UNIT_METER;
    if (kmh) {
      editor.putString("inside_city_tolerance_kmh", speedConfig);
    } else {
      editor.putString("inside_city_tolerance_mph", speedConfig);
    }

    editor.apply();
  }

  private void peresistOutsideCitySpeedTolerance(String speedConfig) {
    SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
    // Same unit test as the inside-city variant, using the outside-city keys.
    boolean kmh = AltitudeConverter.toMeasurementUnit(Integer.parseInt(getDistanceUnit()), getActivity()) == NK_MeasurementUnit.UNIT_METER;
    if (kmh) {
      editor.putString("outside_city_tolerance_kmh", speedConfig);
    } else {
      editor.putString("outside_city_tolerance_mph", speedConfig);
    }

    editor.apply();
  }

  /**
   * Returns the stored unit index as a string, or "0" when unset; callers parse it with
   * Integer.parseInt.
   */
  private String getDistanceUnit() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    String defaultUnit = Integer.toString(0);
    return preferences.getString("distance_unit", defaultUnit);
  }

  private void loadSpeedToleranceEntries() {
    Resources res = getResources();

    mToleranceKmhEntryValues = res.getStringArray(R.array.speed_limits_tolerance_kmh);
    mToleranceMphEntryValues = res.getStringArray(R.array.speed_limits_tolerance_mph);

    String textKmh = res.getString(R.string.TXT_KMH);
    String textMph = res.getString(R.string.TXT_MPH);

    // Every value except the last gets the unit label appended, and the last slot always gets the
    // never-warn text. Example: values {"5","10","15"} give {"5 " + km/h label, "10 " + km/h
    // label, never-warn text}. At least one value is required.
    mToleranceKmhEntries = new String[mToleranceKmhEntryValues.length];
    int i = 0;
    // i is declared outside the loop so that afterwards it holds the last index, which receives
    // the never-warn label.
    for (i = 0; i < mToleranceKmhEntryValues.length - 1; i++) {
      mToleranceKmhEntries[i] = mToleranceKmhEntryValues[i] + " " + textKmh;
    }
    mToleranceKmhEntries[i] = res.getString(R.string.TXT_WARN_SPEED_NEVER);

    mToleranceMphEntries = new String[mToleranceMphEntryValues.length];
    // Same construction for mph, reusing i, which again ends on the last index.
    for (i = 0; i < mToleranceMphEntryValues.length - 1; i++) {
      mToleranceMphEntries[i] = mToleranceMphEntryValues[i] + " " + textMph;
    }
    mToleranceMphEntries[i] = res.getString(R.string.TXT_WARN_SPEED_NEVER);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes motorbike summaries on every resume, which also covers returning from the display
    // mode fragment that may have changed map_display_mode.
    if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
      SharedPreferences defaultSharedPreferences = getPreferenceManager().getSharedPreferences();
      if (mDisplayModeCruiser != null) {
        String propertyValue = defaultSharedPreferences.getString("map_display_mode", getResources().getString(R.string.pref_navigation_3D_map_default));

        // Values "3" and "0" count as 3D views; any other value shows the 2D summary.
        boolean standardview3d = propertyValue.equals("3") ||
            propertyValue.equals("0");

        if (standardview3d) {
          mDisplayModeCruiser.setSummary(R.string.TXT_STANDARDVIEW_3D);
        } else {
          mDisplayModeCruiser.setSummary(R.string.TXT_STANDARDVIEW_2D);
        }
      }

      if (mNorthupPref != null) {
        String mDisplayMode = defaultSharedPreferences.getString("map_display_mode", "");
        // North-up applies only to values "1" and "2": the entry is shown with On for "2" and Off
        // for "1", and removed for any other value, including unset.
        if (mDisplayMode.equals("1") || mDisplayMode.equals("2")) {
          mPreferenceScreen.addPreference(mNorthupPref);
          String defaultValue = defaultSharedPreferences.getString("map_display_mode", "");
          if (defaultValue.equals("2")) {
            mNorthupPref.setSummary(R.string.TXT_ON);
          } else {
            mNorthupPref.setSummary(R.string.TXT_OFF);
          }
        } else {
          mPreferenceScreen.removePreference(mNorthupPref);
        }
      }
    }
  }

  /**
   * Swaps both lists between the km/h and mph option sets and selects the stored tolerance for
   * that unit, falling back to the resource defaults. loadSpeedToleranceEntries must have run
   * first, and both speed lists must exist.
   */
  private void updateSpeedLimits(int distanceUnitIndex) {
    Resources res = getResources();
    boolean kmh = AltitudeConverter.toMeasurementUnit(distanceUnitIndex, getActivity()) == NK_MeasurementUnit.UNIT_METER;

    String[] speedEntries = kmh ? mToleranceKmhEntries : mToleranceMphEntries;
    String[] speedEntryValues = kmh ? mToleranceKmhEntryValues : mToleranceMphEntryValues;

    mWarnSpeedInsideCity.setEntries(speedEntries);
    mWarnSpeedInsideCity.setEntryValues(speedEntryValues);
    mWarnSpeedOutsideCity.setEntries(speedEntries);
    mWarnSpeedOutsideCity.setEntryValues(speedEntryValues);

    String insideCitySpeedConfig;
    String outsideCitySpeedConfig;
    SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();

    // Reads the same unit-specific keys that the persist methods write, so a saved choice
    // reappears here.
    if (kmh) {
      insideCitySpeedConfig =
          sharedPrefs.getString("inside_city_tolerance_kmh",
              res.getString(R.string.default_inside_city_speed_limit_tolerance_kmh));
      outsideCitySpeedConfig =
          sharedPrefs.getString("outside_city_tolerance_kmh",
              res.getString(R.string.default_outside_city_speed_limit_tolerance_kmh));
    } else {
      insideCitySpeedConfig =
          sharedPrefs.getString("inside_city_tolerance_mph",
              res.getString(R.string.default_inside_city_speed_limit_tolerance_mph));
      outsideCitySpeedConfig =
          sharedPrefs.getString("outside_city_tolerance_mph",
              res.getString(R.string.default_outside_city_speed_limit_tolerance_mph));
    }

    mWarnSpeedInsideCity.setValue(insideCitySpeedConfig);
    mWarnSpeedOutsideCity.setValue(outsideCitySpeedConfig);
  }

  private final Preference.OnPreferenceChangeListener mActiveLaneAssistPrefListener = new Preference.OnPreferenceChangeListener() {
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean checked = (boolean) newValue;
      // Mirrors the checkbox into "ala_pref", the key onCreate reads to set its checked state.
      getPreferenceManager().getSharedPreferences().edit().putBoolean("ala_pref", checked).apply();
      return true;
    }
  };

  /**
   * Three tiers: terrain data gives the terrain option set with the stored value, defaulting to
   * the panorama value; 2.5D support gives the 3D set; otherwise only 2D options remain and the 3D
   * street name checkbox is removed.
   */
  private void setupDisplayMode() {
    final NK_IProductInformation productInformation = mApp.getKernel().getProductInformation();
    if (mApp.hasTerrainData()) {
      mStreetName3d.setOnPreferenceChangeListener(mStreetName3dPrefListener);
      mDisplayMode.setEntries(R.array.pref_navigation_3D_map_terrain_entries);
      mDisplayMode.setEntryValues(R.array.pref_navigation_3D_map_terrain_entryvalues);
      mDisplayMode.setValue((getPreferenceManager().getSharedPreferences().getString("map_display_mode", getResources().getString(R.string.pref_navigation_panorama_view_map))));
      mDisplayMode.setDefaultValue(getResources().getString(R.string.pref_navigation_3D_map_default));
    } else if (productInformation.supports("2_5D_MAP_VIEW")) {
      mStreetName3d.setOnPreferenceChangeListener(mStreetName3dPrefListener);
      mDisplayMode.setEntries(R.array.pref_navigation_3D_map_entries);
      mDisplayMode.setEntryValues(R.array.pref_navigation_3D_map_entryvalues);
      String propertyValue = getPreferenceManager().getSharedPreferences().getString("map_display_mode", getResources().getString(R.string.pref_navigation_3D_map_default));

      // When the terrain model feature is missing, stored "3" is replaced with the 3D default and
      // any other value is kept; when the feature is present, no value is set here.
      if (!FeatureChecker.hasFeature(NaviApp.loadChromiumProducts(getActivity()), "TERRAIN_MODEL")) {
        if (!propertyValue.equals("3"))
          mDisplayMode.setValue(propertyValue);
        else
          mDisplayMode.setValue(getString(R.string.pref_navigation_3D_map_default));
      }
      mDisplayMode.setDefaultValue(getResources().getString(R.string.pref_navigation_3D_map_default));
    } else {
      mPreferenceScreen.removePreference(mStreetName3d);
      mDisplayMode.setEntries(R.array.pref_navigation_2D_map_entries);
      mDisplayMode.setEntryValues(R.array.pref_navigation_2D_map_entryvalues);
      String propertyValue2D = getPreferenceManager().getSharedPreferences().getString("map_display_mode", getResources().getString(R.string.pref_navigation_2D_map_default));
      // Stored "0" is replaced with the 2D default; any other stored value, or the default when
      // unset, is kept.
      if (!propertyValue2D.equals("0"))
        mDisplayMode.setValue(propertyValue2D);
      else
        mDisplayMode.setValue(getString(R.string.pref_navigation_2D_map_default));

      mDisplayMode.setDefaultValue(getResources().getString(R.string.pref_navigation_2D_map_default));
    }
  }

  private final Preference.OnPreferenceChangeListener mStreetName3dPrefListener = new Preference.OnPreferenceChangeListener() {
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
      // Applies the change to the kernel's drawing options immediately, then saves the flag under
      // the checkbox's own key.
      final NK_IDrawingOptions drawingOptions = mApp.getKernel().getDrawingEngine().getDrawingOptions();
      if ((boolean) newValue) {
        drawingOptions.setVisibility(NK_DisplayElement.ELEMENT_STREET_NAMES_3D, true);
      } else {
        drawingOptions.setVisibility(NK_DisplayElement.ELEMENT_STREET_NAMES_3D, false);
      }

      getPreferenceManager().getSharedPreferences().edit().putBoolean("street_3d_new", (boolean) newValue).apply();

      return true;
    }
  };

  private final Preference.OnPreferenceChangeListener mDisplayModePrefListener = new Preference.OnPreferenceChangeListener() {
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
      // Stores the raw list value under map_display_mode, the key that setupDisplayMode and
      // onResume read back.
      getPreferenceManager().getSharedPreferences().edit().putString("map_display_mode", newValue.toString()).apply();
      return true;
    }
  };
}
