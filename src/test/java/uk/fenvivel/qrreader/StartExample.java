/*
 * Launches the app's start screen under Robolectric and prints every visible text and content
 * description of the screen that Host.follow returns, walking its window from the decor view down.
 * Nothing is asserted, so the test fails only if starting or walking the screens throws.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here (see README): the host's part only (Host.device),
 * then the launcher and the screen it opens, whose visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Host.device();
        Activity screen = Host.follow(Host.launch(StartActivity.class, new Intent()));
        System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
        printTexts(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE returns at once, so its whole subtree
     * prints nothing, even children that are themselves visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and a TextView that has both a text and a content description
        // prints two lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
