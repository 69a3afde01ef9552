package prinonor.disneyjigsaw_goo.screens.parents.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prinonor.disneyjigsaw_goo.R;

/**
 * Updates tab: the installed app version and the latest one the config hub reported.
 */
public class ParentsUpdatesFragment extends Fragment {

	public ParentsUpdatesFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parents_updates, container, false);
		TextView versionsText = rootView.findViewById(R.id.parents_updates_versions);

		String installedVersion = "n/a";
		try {
			installedVersion = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Written by the config request at start; "n/a" until the hub has answered once.
		String latestVersion = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString(getString(R.string.latest_app_version), "n/a");

		versionsText.setText(getString(R.string.parents_updates_versions, installedVersion, latestVersion));
		return rootView;
	}
}
