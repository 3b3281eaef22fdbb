/*
 * Walks IntroductionActivity through its slides: after setup and an idle the first slide's title,
 * description and decoded image are checked, then three clicks on the next button reach the fourth
 * slide and a fourth click finishes the activity.
 */
package garrezo.com.garrezo.introduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garrezo.com.garrezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    @Test
    public void showsTheFourSlidesOneAfterAnotherAndFinishes() {
        IntroductionActivity activity = Robolectric.setupActivity(IntroductionActivity.class);
        // The first slide is committed in onPostCreate, and the commit runs later on the main
        // looper, so idling is needed before its views exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pomóż naprawiać drogi", text(activity, R.id.slide_title));
        assertTrue(text(activity, R.id.slide_description).startsWith("Garrezo wykorzystuje sensory"));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.slide_image)).getDrawable()).getBitmap());

        // MaterialIntroActivity puts the slide container, id widget_frame, first in a vertical
        // LinearLayout and the button second, so child 1 of the container's parent is the next
        // button.
        Button next = (Button) ((LinearLayout) activity.findViewById(android.R.id.widget_frame).getParent()).getChildAt(1);
        for (int i = 0; i < 3; i++) {
            next.performClick();
            // Each click commits a replacement fragment, which only shows after the idle.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Zbieraj kilometry\ni bądź najlepszy!", text(activity, R.id.slide_title));
        assertEquals("", text(activity, R.id.slide_description));
        assertFalse(activity.isFinishing());
        // No idle needed: a click on the last slide calls finish directly.
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    private static String text(IntroductionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
