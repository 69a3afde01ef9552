package prinonor.disneyjigsaw_goo.screens.agegate;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import prinonor.disneyjigsaw_goo.R;

import java.util.Random;

/**
 * Asks the sum of two random two-digit numbers, to be typed in. The right answer stores the
 * age_gate key in the default preferences, runs the callback and closes the dialog; a wrong one
 * asks a new sum. It cannot be cancelled.
 */
public class AgeGateDialogFragment extends DialogFragment {

    public interface AgeGateCallback {
        void callback();
    }

    /**
     * Kept as a field, so it is lost when the system recreates the fragment.
     */
    private AgeGateCallback mCallback;
    private int mAnswer;

    public static AgeGateDialogFragment newInstance(AgeGateCallback callback) {
        AgeGateDialogFragment fragment = new AgeGateDialogFragment();
        fragment.mCallback = callback;
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_age_gate, container, false);
        final TextView question = rootView.findViewById(R.id.age_gate_question);
        final EditText answer = rootView.findViewById(R.id.age_gate_answer);
        askQuestion(question);

        rootView.findViewById(R.id.age_gate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer.getText().toString().trim().equals(String.valueOf(mAnswer))) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putBoolean(getString(R.string.age_gate), true).apply();
                    mCallback.callback();
                    dismiss();
                } else {
                    answer.setText("");
                    askQuestion(question);
                }
            }
        });
        return rootView;
    }

    private void askQuestion(TextView question) {
        Random random = new Random();
        int first = 10 + random.nextInt(40);
        int second = 10 + random.nextInt(40);
        mAnswer = first + second;
        question.setText(getString(R.string.age_gate_question, first, second));
    }
}
