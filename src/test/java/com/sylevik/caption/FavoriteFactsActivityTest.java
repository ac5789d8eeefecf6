/*
 * Checks the favourites screen against what is stored under FAVORITE_MESSAGES in the
 * FAVORITEMESSAGES preferences. The open helper writes that string before starting the screen from
 * the home button, so each test chooses its own favourites. One test covers the empty case, with
 * its message and trailing icon; the other covers the copy, share and remove actions of the list
 * rows.
 */
package com.sylevik.caption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The favourites list, its empty message, and each row's copy, share and remove. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFactsActivityTest {

    FavoriteFactsActivity open(String stored) {
        // Written before the activity starts, so the screen reads these favourites when it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("FAVORITEMESSAGES", 0).edit()
                .putString("FAVORITE_MESSAGES", stored).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonFavorites).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FavoriteFactsActivity.class, intent).setup().get();
    }

    @Test
    public void emptyFavoritesShowTheMessageWithTheSmallIcon() {
        // An empty string means no favourites, so the list is hidden and the empty message shows
        // instead.
        FavoriteFactsActivity activity = open("");
        assertEquals(View.GONE, activity.findViewById(R.id.listViewFactsFavorite).getVisibility());
        TextView empty = activity.findViewById(R.id.textViewFavoriteEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        Spanned text = (Spanned) empty.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // Exactly one image span covers only the last character of the message, and it is drawn
        // from favoritesmall.
        assertEquals(text.length() - 1, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
        assertEquals(R.drawable.favoritesmall, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowsCopyShareAndRemoveTheirEntry() {
        // Entries are separated by *@#&, each one followed by it, so this string gives two rows,
        // First caption and Second caption.
        FavoriteFactsActivity activity = open("First caption*@#&Second caption*@#&");
        ListView list = activity.findViewById(R.id.listViewFactsFavorite);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("First caption", ((TextView) first.findViewById(R.id.textViewEachFactFavo)).getText().toString());
        assertEquals("Second caption", ((TextView) second.findViewById(R.id.textViewEachFactFavo)).getText().toString());

        second.findViewById(R.id.imageViewCopyFavo).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the row's own text on the clipboard, here the second row's.
        assertEquals("Second caption", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        second.findViewById(R.id.imageViewShareFavo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Share wraps a plain-text ACTION_SEND carrying the row's text in a chooser.
        assertEquals("Second caption", send.getStringExtra(Intent.EXTRA_TEXT));

        ImageView favorite = first.findViewById(R.id.imageViewAddToFavoriteFavo);
        favorite.performClick();
        // Removing the first entry leaves only the second, still followed by its separator.
        assertEquals("Second caption*@#&", activity.getSharedPreferences("FAVORITEMESSAGES", 0)
                .getString("FAVORITE_MESSAGES", null));
        // The tapped icon switches to favorite_no and a toast confirms the removal.
        assertEquals(R.drawable.favorite_no, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
    }
}
