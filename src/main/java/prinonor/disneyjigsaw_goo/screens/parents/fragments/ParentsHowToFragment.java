package prinonor.disneyjigsaw_goo.screens.parents.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.views.AutoResizeTextView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ParentsHowToFragment.OnParentsHowToFragmentListener} interface
 * to handle interaction events.
 * Use the {@link ParentsHowToFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParentsHowToFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;


	private OnParentsHowToFragmentListener mListener;
	private App app;

	public ParentsHowToFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment ParentsHowToFragment.
	 */
	public static ParentsHowToFragment newInstance(String param1, String param2) {
		// Arguments go in a Bundle so they survive the system recreating the fragment. The parents
		// activity builds this fragment with the no-argument constructor, so both parameters stay
		// null there.
		ParentsHowToFragment fragment = new ParentsHowToFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the fragment was built without newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView;

		// Inflate the layout for this fragment
		rootView =  inflater.inflate(R.layout.fragment_parents_how_to, container, false);
		app = (App) getActivity().getApplication();
		AutoResizeTextView howToText;

		howToText = rootView.findViewById(R.id.parents_howto_text);
		// Fixed English text, not taken from languageMap as the credits screen's text is.
		howToText.setText("Welcome to Disney Jigsaw! Tap on a Puzzle Pack to begin. \n\n"
				+ "The app comes with a Starter Puzzle Pack. You can purchase other Puzzle Packs in the Store.\n\n"
				+ "Once you have selected a Puzzle Pack, you will be taken to the Puzzle Selection screen, where you can select an individual puzzle.\n\n"
				+ "When you have selected an individual puzzle, choose your puzzle size and then tap the Play button.\n\n"
				+ "While you are working on your puzzle you can:\n\n"
				+ "\u2022    Use the Preview hint to see an image of your puzzle as you complete it. \n"
				+ "\u2022    Use the Edges Hint to see only the edge pieces.\n"
				+ "\u2022    Move the pieces out of the tray and onto the table.\n"
				+ "\u2022    Move and align pieces to the edges of the table.\n"
				+ "\u2022    Change the background color of the table.\n"
				+ "\u2022    Save your puzzle in progress.\n\n"
				+ "When you have finished a puzzle, you can go directly to the next puzzle in the pack, or back to the Puzzle Selection screen.");

		return rootView;
	}

	public void onButtonPressed(Uri uri) {
		// Null before attach and after detach.
		if (mListener != null) {
			mListener.onParentsHowToInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the host activity does not implement the
			// interface.
			mListener = (OnParentsHowToFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnParentsHowToFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to a detached activity.
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnParentsHowToFragmentListener {
		public void onParentsHowToInteraction(Uri uri);
	}

}
