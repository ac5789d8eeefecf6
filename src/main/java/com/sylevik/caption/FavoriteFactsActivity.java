/*
 * Lists the user's favourite texts, which are stored as one separator-joined string under
 * FAVORITE_MESSAGES in the FAVORITEMESSAGES preferences. onCreate opens those preferences before
 * calling getFavorites, which fills favoriteTricksArrayList and sets isFavoriteEmpty. onCreate
 * then uses that flag to show either the list or an empty-state message with an inline icon. The
 * list is passed to FavoriteFactsListAdapter, which reads and rewrites the same preference key.
 */
package com.sylevik.caption;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FavoriteFactsActivity extends AppCompatActivity {
    ListView listViewFavoriteFacts;
    SharedPreferences localSharedPreferences;
    ArrayList<String> favoriteTricksArrayList;
    FavoriteFactsListAdapter favoriteListAdapter;
    TextView textViewFavoriteEmpty;
    Parcelable state;
    boolean isFavoriteEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_facts);

        listViewFavoriteFacts = findViewById(R.id.listViewFactsFavorite);
        textViewFavoriteEmpty = findViewById(R.id.textViewFavoriteEmpty);
        localSharedPreferences = getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE);

        getFavorites();

        if(isFavoriteEmpty) {
            listViewFavoriteFacts.setVisibility(View.GONE);
            textViewFavoriteEmpty.setVisibility(View.VISIBLE);
            ImageSpan span = new ImageSpan(this, R.drawable.favoritesmall);
            Spannable spannable = new SpannableString("No item in Favorite\nTo add an item in favorite,\nopen an item \n and click on " + " ");
            // The icon replaces the trailing space
            spannable.setSpan(span, 76, 77, 0);
            textViewFavoriteEmpty.setText(spannable);
        }
        else {
            listViewFavoriteFacts.setVisibility(View.VISIBLE);
            textViewFavoriteEmpty.setVisibility(View.GONE);
            favoriteListAdapter = new FavoriteFactsListAdapter(this, favoriteTricksArrayList);
            listViewFavoriteFacts.setAdapter(favoriteListAdapter);
        }

    }

    public void getFavorites() {
        // A new list is built on each call, so entries never accumulate across calls.
        favoriteTricksArrayList = new ArrayList<String>();
        // A missing key reads as an empty string, which takes the empty branch below.
        String strFavourites = localSharedPreferences.getString("FAVORITE_MESSAGES", "");
        if(!strFavourites.equals("")) {
            // Entries are separated by the whole "*@#&" sequence, not by its single characters
            String[] tokens = strFavourites.split(Pattern.quote("*@#&"));
            for (String temp : tokens) {
                // Skips empty pieces from back-to-back separators; for example, "a*@#&*@#&b" gives
                // "a" and "b".
                if (!temp.isEmpty())
                    favoriteTricksArrayList.add(temp);
            }
            // Set from the raw string rather than the list, so a stored value made only of
            // separators leaves the flag false and an empty list is shown.
            isFavoriteEmpty = false;
        }
        else {
            isFavoriteEmpty = true;
        }
    }
}
