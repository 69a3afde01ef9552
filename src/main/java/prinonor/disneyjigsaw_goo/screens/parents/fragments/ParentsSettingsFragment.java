/*
 * Builds the settings tab with two switches, music and sound effects. Each switch starts from its
 * stored preference, or on when nothing is stored. On every change it writes the new state to the
 * default shared preferences and passes it to the App. Both listeners share the App and
 * preferences captured once in onCreateView.
 */
package prinonor.disneyjigsaw_goo.screens.parents.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;

/**
 * Settings tab: music and sound-effect switches. Each one stores its preference, the same one
 * MusicService reads, and tells the music service.
 */
public class ParentsSettingsFragment extends Fragment {

	public ParentsSettingsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parents_settings, container, false);
		final App app = (App) getActivity().getApplication();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		final String musicKey = getString(R.string.preferences_music);
		final String soundEffectsKey = getString(R.string.preferences_sound_effects);

		Switch musicSwitch = rootView.findViewById(R.id.parents_settings_music);
		// Defaults to true, so a fresh install shows music as on until the user turns it off.
		musicSwitch.setChecked(prefs.getBoolean(musicKey, true));
		musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the preference first, then tells the App, so anything reading the key
				// sees the same state the App was just given.
				prefs.edit().putBoolean(musicKey, isChecked).apply();
				app.setMusicEnabled(isChecked);
			}
		});

		Switch soundEffectsSwitch = rootView.findViewById(R.id.parents_settings_sound_effects);
		// Same default of true as the music switch; the two keys are stored and toggled
		// independently.
		soundEffectsSwitch.setChecked(prefs.getBoolean(soundEffectsKey, true));
		soundEffectsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(soundEffectsKey, isChecked).apply();
				app.setSFXEnabled(isChecked);
			}
		});

		return rootView;
	}
}
