/*
 * Stand-in for the material-intro-screen library's MaterialIntroActivity, which no registry here
 * serves. It shows the slides given to addSlide one at a time, above a button that moves to the
 * next slide and, after the last, finishes the activity. Its views are built in code.
 */
package agency.tango.materialintroscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends Activity {

    private final List<SlideFragment> slides = new ArrayList<>();
    private int currentSlide;
    private FrameLayout slideContainer;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        slideContainer = new FrameLayout(this);
        // a fixed id, so that the platform finds the container again for a restored slide
        slideContainer.setId(android.R.id.widget_frame);
        layout.addView(slideContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on at once, unlike the library, whose button first asks the slide's
                // canMoveFurther.
                showSlide(currentSlide + 1);
            }
        });
        layout.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * The slides are added in the subclass's onCreate; the first is shown once it has run.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(0);
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    private void showSlide(int index) {
        if (index >= slides.size()) {
            finish();
            return;
        }
        currentSlide = index;
        nextButton.setText(index == slides.size() - 1 ? "Done" : "Next");
        getFragmentManager().beginTransaction().replace(slideContainer.getId(), slides.get(index)).commit();
    }
}
