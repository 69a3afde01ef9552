package prinonor.disneyjigsaw_goo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class ViewManipulator {

    /**
     * Layouts hold language keys (e.g. "txt.featured") as text. Every TextView under root whose
     * text is a key of languageMap shows its translation instead; other texts stay.
     */
    public static void applyLanguageValuesToAllTextViews(Map<String, String> languageMap, ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyLanguageValuesToAllTextViews(languageMap, (ViewGroup) child);
            } else if (child instanceof TextView) {
                String translation = languageMap.get(((TextView) child).getText().toString());
                if (translation != null) {
                    ((TextView) child).setText(translation);
                }
            }
        }
    }
}
