/*
 * Builds the first-run introduction as four slides, shown in the order they are added. Each slide
 * is created from a title, a body text and a raw resource. The titles and bodies are literal
 * strings here, not string resources. A \n inside a title splits it across two lines.
 */
package garrezo.com.garrezo.introduction;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import garrezo.com.garrezo.R;

public class IntroductionActivity extends MaterialIntroActivity
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addSlide(IntroductionSlideFragment.newInstance("Pomóż naprawiać drogi", "Garrezo wykorzystuje sensory w twoim telefonie do monitorowania stanu nawierzchni drogi w trakcie jazdy samochodem.", R.raw.introduction_slide_1));
        addSlide(IntroductionSlideFragment.newInstance("Włącz lokalizację\ni po prostu jedź", "Garrezo zacznie rejestrować ruch w odpowiednim momencie. Nie musisz włączać aplikacji, gdyż wszystko odbywa się w tle, bez twojej interwencji.", R.raw.introduction_slide_2));
        addSlide(IntroductionSlideFragment.newInstance("Przeglądaj\nswoje przejazdy", "Podaj swoj login w ustawieniach, a następnie użyj go na stronie www.", R.raw.introduction_slide_3));
        addSlide(IntroductionSlideFragment.newInstance("Zbieraj kilometry\ni bądź najlepszy!", "", R.raw.introduction_slide_4));
    }
}
