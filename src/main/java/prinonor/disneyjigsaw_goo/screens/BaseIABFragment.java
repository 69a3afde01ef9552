package prinonor.disneyjigsaw_goo.screens;

import android.support.v4.app.Fragment;

/**
 * Base of fragments that show in-app purchase items.
 */
abstract public class BaseIABFragment extends Fragment {

    /**
     * Hook for when in-app billing is ready. Empty by default.
     */
    public void onIABReady() {
    }
}
