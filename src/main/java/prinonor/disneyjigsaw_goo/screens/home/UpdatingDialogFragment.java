package prinonor.disneyjigsaw_goo.screens.home;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prinonor.disneyjigsaw_goo.R;

/**
 * Shown while the database is being updated. It cannot be cancelled: HomeScreenActivity dismisses
 * it when the update is done.
 */
public class UpdatingDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updating, container, false);
    }
}
