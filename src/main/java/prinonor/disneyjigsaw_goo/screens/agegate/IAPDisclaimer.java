package prinonor.disneyjigsaw_goo.screens.agegate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prinonor.disneyjigsaw_goo.R;

/**
 * Tells that packs cost real money. Accepting stores the disclaimer_accept key in the host
 * activity's own preferences, where HomeScreenActivity looks for it, and closes the dialog.
 */
public class IAPDisclaimer extends DialogFragment {

    public static IAPDisclaimer newInstance() {
        IAPDisclaimer fragment = new IAPDisclaimer();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iap_disclaimer, container, false);
        rootView.findViewById(R.id.iap_disclaimer_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                        .putBoolean(getString(R.string.disclaimer_accept), true).apply();
                dismiss();
            }
        });
        return rootView;
    }
}
