/*
 * Builds the parents credits screen: it translates every text view, links to privacy and terms
 * pages behind an alert, and shows a version label. Tapping the version label seven times reveals
 * a diagnostics line built from stored versions, config and screen metrics. Horizontal flings on
 * the sparkle image are counted by a gesture detector, and every third one opens a numeric input
 * box that stores a long in the default shared preferences. The two counters live in fields, so
 * they persist across clicks for as long as this fragment instance does.
 */
package prinonor.disneyjigsaw_goo.screens.parents.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.utils.SegueHelper;
import prinonor.disneyjigsaw_goo.utils.ViewManipulator;

import java.util.Locale;
import java.util.Map;

public class ParentsCreditsFragment extends Fragment {

	//Member variables ----------------------------------------------------------------------------
	public String mPrivacyUrl = "http://privacy.example";
	public String mTermsOfUse = "http://terms.example";
	/**
	 * This counter is never reset, so the diagnostics line appears on the seventh tap only.
	 */
	private int mVersionTapCount;
	private int mTermsSwipeCount;
	private GestureDetector mGestureDetector;

	private App app;

	//Constructor --------------------------------------------------------------------------------
	public ParentsCreditsFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		final View rootView;
		TextView privacyPolicy,  versionText, termsOfUse;
// Inflate the layout for this fragment
		rootView =  inflater.inflate(R.layout.fragment_parents_credits, container, false);

		privacyPolicy = rootView.findViewById(R.id.parents_credits_privacy_policy);
		versionText = rootView.findViewById(R.id.parents_credits_version);
		termsOfUse = rootView.findViewById(R.id.parents_credits_terms_of_use);
		ImageView sparkleImg = rootView.findViewById(R.id.parents_credits_sparkle);

		app = (App)getActivity().getApplication();
		// Translated texts are applied to the whole inflated tree before the version text is set
		// below, so that label keeps the fixed version string.
		ViewManipulator.applyLanguageValuesToAllTextViews(app.languageMap, (ViewGroup)rootView);
		mPrivacyUrl = app.languageMap.get("url.privacypolicy");
		mTermsOfUse= app.languageMap.get("url.termsofuse");

		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alert receives language-map keys rather than finished texts, along with the
				// URL that is currently stored in the field.
				createAlert("screen.email.exittitle", "screen.email.exitdesc", mPrivacyUrl);
			}
		});

		versionText.setText("Version: 1.9.7 2018.06.27");


		termsOfUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAlert("screen.email.exittitle", "screen.email.exitdesc",mTermsOfUse);
			}
		});


		versionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mVersionTapCount++;

				// This is true only when the count equals 7 exactly. For example, tap 6 does
				// nothing, tap 7 shows the line, and tap 8 or later does nothing.
				boolean isEnabled = mVersionTapCount >= 7 && mVersionTapCount <= 7;
				if (isEnabled) {
					TextView hiddenTxt = rootView.findViewById(R.id.credits_hidden_text);

					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					// Any version missing from the preferences shows as n/a.
					String indexVersion = prefs.getString(getString(R.string.index_version), "n/a");
					String catalogVersion = prefs.getString(getString(R.string.catalog_version), "n/a");
					String languageVersion = prefs.getString(getString(R.string.lang_version), "n/a");
					Map<String, String> exp = app.getLatestConfig().get("v2_experience_name");
					// "0" is kept when the config has no v2_experience_name entry.
					String expValue = "0";
					if (exp != null) {
						expValue = exp.get("0");
					}

					DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
					int dpi = displayMetrics.densityDpi;
					int width = displayMetrics.widthPixels;
					int height = displayMetrics.heightPixels;

					String hiddenStr = String.format(Locale.getDefault(), "index: %s, catalog: %s, lang: %s, %s, (dpi : %s, width: %s, height: %s)",
							indexVersion,
							catalogVersion,
							languageVersion,
							"exp: " + expValue,
							dpi,
							width,
							height);

					hiddenTxt.setText(hiddenStr);
					hiddenTxt.setVisibility(View.VISIBLE);
				}
			}
		});

		mGestureDetector = new GestureDetector( new MyGestureDetector());
		// The empty listener makes the image clickable. A clickable view consumes the down event
		// after onTouch returns false, so it keeps receiving the rest of the gesture and a fling
		// can complete.
		sparkleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		sparkleImg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Counting happens only when the detector reports the event as handled. With this
				// listener, that result comes from onFling.
				if(mGestureDetector.onTouchEvent(event)) {
					mTermsSwipeCount++;
					// every third swipe opens the date box
					if(mTermsSwipeCount % 3 == 0) {
						openDateBox();
					}
					return true;
				}
				else {
					return false;
				}
			}
		})
		;

		return rootView;
	}

	private void createAlert(String titleKey,  String msgKey,final String url){
		SegueHelper.createAlert(titleKey, msgKey, url, getActivity(), app.languageMap);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		/**
		 * A fling is rejected if the vertical drift exceeds 250 pixels. Otherwise it is accepted
		 * when it moves more than 120 pixels horizontally in either direction with a horizontal
		 * speed above 200. For example, a move from (100,100) to (300,150) at velocityX 300 has
		 * diffY -50 and a first diffX of -200, which fails, then a mirrored diffX of 200, which
		 * passes, so the fling is accepted.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e1.getY() - e2.getY();
				if (Math.abs(diffY) > SWIPE_MAX_OFF_PATH) {
					return result;
				}
				else {
					float diffX = e1.getX() - e2.getX();
					if (diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						result = true;
					}
					else {
						diffX = e2.getX() - e1.getX();
						if (diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							result = true;
						}
					}
				}
			}
			catch (Exception exception) {
				// nothing
			}
			// This is also false when reading the events throws, because the catch leaves the
			// result unchanged.
			return result;
		}
	}

	private void openDateBox() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

		final EditText input = new EditText(getContext());
		// The number input class limits the keyboard to digits, but an empty entry is still
		// possible.
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		alertDialog.setView(input);

		alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Empty or non-numeric text makes parseLong throw, the catch ignores it, and
					// nothing is stored. apply writes the preference asynchronously.
					long value = Long.parseLong(input.getText().toString());
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					prefs.edit().putLong("KEY_FUTURE_MODE_VALUE", value).apply();
				}
				catch(Exception e) {

				}
			}
		});

		alertDialog.show();
	}
}
