/*
 * Checks that each screen takes its texts from the language stored in the preferences and uses
 * German when none is stored. Each text is read from a freshly built activity, so the preference
 * in effect when that activity is created decides the language.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.example.developer.aloma.Activity.AddNewTransportActivity;
import com.example.developer.aloma.Activity.ConstructionSiteActivity;
import com.example.developer.aloma.Activity.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private static String text(Class<? extends Activity> screen, int id) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        TextView view = activity.findViewById(id);
        // Empty input fields show their label only as a hint, so the hint is read when there is no
        // text.
        return view.getText().length() > 0 ? view.getText().toString() : view.getHint().toString();
    }

    @Test
    public void screensUseTheStoredLanguageAndGermanWhenNoneIsStored() {
        TestData.seed(RuntimeEnvironment.getApplication());
        assertEquals("Neuer Transport", text(ConstructionSiteActivity.class, R.id.addNewTransportButton));
        assertEquals("Zurück", text(StatisticsActivity.class, R.id.backToConstructionButton));

        // The language is stored before the next activities are built, because each one reads it
        // when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.example.developer.aloma", Context.MODE_PRIVATE)
                .edit().putString("language", "en").apply();
        assertEquals("New transport", text(ConstructionSiteActivity.class, R.id.addNewTransportButton));
        assertEquals("Back", text(StatisticsActivity.class, R.id.backToConstructionButton));
        assertEquals("Delivery note no.", text(AddNewTransportActivity.class, R.id.editTextLsNr));
    }
}
