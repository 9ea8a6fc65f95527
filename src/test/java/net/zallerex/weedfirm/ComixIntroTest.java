/*
 * Plays the whole first-run intro from a start where nothing is stored yet, so the launched game
 * opens it. Consent is required before the pages run, and the consent and intro-shown flags stored
 * on the way keep later starts from asking again. Timed waits reveal the first Next button and the
 * first page, while later pages are advanced through their handlers.
 */
package net.zallerex.weedfirm;

import android.app.Dialog;
import android.view.View;

import com.thumbspire.weedfirmRP.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro comic: the disclaimer until consent is given, its pages, Play back to the game. */
public class ComixIntroTest extends GameTestBase
{
  @Test
  public void introAsksConsentThenPlaysItsPagesAndEndsForGood()
  {
    // No intro flag is stored in this class, so the launch starts the intro and startNext builds
    // it.
    ComixIntro intro = startNext(launch(null), ComixIntro.class);
    intro.findViewById(R.id.start).performClick();
    Dialog disclaimer = ShadowDialog.getLatestDialog();
    assertTrue(disclaimer instanceof Disclaimer);
    // Start stays visible while the disclaimer is open.
    assertEquals(View.VISIBLE, intro.findViewById(R.id.start).getVisibility());
    disclaimer.findViewById(R.id.accept).performClick();
    assertTrue(prefs.getBoolean("consent_given", false));
    assertFalse(disclaimer.isShowing());
    assertEquals(View.GONE, intro.findViewById(R.id.start).getVisibility());
    // Nine seconds of the opening bring up the first Next.
    idle(9);
    View next = intro.findViewById(R.id.next_1);
    assertEquals(View.VISIBLE, next.getVisibility());
    next.performClick();
    idle(4);
    assertEquals(View.VISIBLE, intro.findViewById(R.id.comix_intro_1).getVisibility());
    // The second and third pages are advanced by calling their handlers with their buttons, not by
    // clicks.
    intro.onNext2(intro.findViewById(R.id.next_2));
    assertEquals(View.VISIBLE, intro.findViewById(R.id.comix_intro_2).getVisibility());
    intro.onNext3(intro.findViewById(R.id.next_3));
    assertEquals(View.VISIBLE, intro.findViewById(R.id.comix_intro_3).getVisibility());
    intro.findViewById(R.id.play).performClick();
    assertTrue(prefs.getBoolean("intro_showed", false));
    assertTrue(intro.isFinishing());

    // Once played, the intro no longer comes up at a start, and consent is not asked again.
    assertNull(shadowOf(launch(null)).getNextStartedActivity());
    ComixIntro again = Robolectric.buildActivity(ComixIntro.class).setup().get();
    again.findViewById(R.id.start).performClick();
    // With consent stored, Start hides at once and no disclaimer is shown.
    assertEquals(View.GONE, again.findViewById(R.id.start).getVisibility());
  }
}
