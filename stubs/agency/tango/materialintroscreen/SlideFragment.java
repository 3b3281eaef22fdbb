/*
 * Stand-in for the material-intro-screen library's SlideFragment, which no registry here serves:
 * the base class of the slides that MaterialIntroActivity shows.
 */
package agency.tango.materialintroscreen;

import android.app.Fragment;

/**
 * Empty here; the library's SlideFragment adds hooks such as canMoveFurther and backgroundColor.
 */
public class SlideFragment extends Fragment {
}
