/*
 * newInstance packs the title, description and image resource id into the fragment's arguments,
 * and onCreateView reads them back by the same three keys each time the view is built. Keeping
 * them in arguments rather than in fields lets the platform recreate the fragment with the same
 * content, for example after a rotation.
 */
package garrezo.com.garrezo.introduction;

import agency.tango.materialintroscreen.SlideFragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garrezo.com.garrezo.R;

/**
 * One slide of the introduction: a title, a description and an image from res/raw.
 */
public class IntroductionSlideFragment extends SlideFragment
{
    /**
     * Keys shared by newInstance and onCreateView; renaming one on only one side makes that value
     * read back as null, or 0 for the image.
     */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";

    public static IntroductionSlideFragment newInstance(String title, String description, int image)
    {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(DESCRIPTION, description);
        arguments.putInt(IMAGE, image);
        IntroductionSlideFragment fragment = new IntroductionSlideFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_introduction_slide, container, false);
        ((TextView) view.findViewById(R.id.slide_title)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.slide_description)).setText(getArguments().getString(DESCRIPTION));
        // decodeResource opens the raw image and closes it once decoded
        ((ImageView) view.findViewById(R.id.slide_image)).setImageBitmap(
                BitmapFactory.decodeResource(getResources(), getArguments().getInt(IMAGE)));
        return view;
    }
}
