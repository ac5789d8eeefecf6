/*
 * Supplies one row per favourite text to a ListView, with copy, share and remove buttons. getView
 * builds each row and gives it listeners that capture that row's text. The copy and share buttons
 * act only on that text. The remove button rewrites the separator-joined FAVORITE_MESSAGES string
 * in the FAVORITEMESSAGES preferences, the same value FavoriteFactsActivity parsed to build the
 * list.
 */
package com.sylevik.caption;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FavoriteFactsListAdapter extends BaseAdapter {

    String favoriteFacts;

    SharedPreferences localSharedPreferences;
    SharedPreferences.Editor localEditor;

    /**
     * The caller's list is stored by reference, and both the row count and each row's text come
     * from it.
     */
    ArrayList<String> tricksArrayList;

    private Context mContext;

    public FavoriteFactsListAdapter(Context context, ArrayList<String> tricksArrayList) {
        mContext = context;
        this.tricksArrayList = tricksArrayList;
        localSharedPreferences = mContext.getSharedPreferences("FAVORITEMESSAGES",
                Context.MODE_PRIVATE);
        // A single editor is created up front and reused for every removal made through this
        // adapter.
        localEditor = localSharedPreferences.edit();
    }

    @Override
    public int getCount() {

        // A null list passed to the constructor would throw here on the first layout pass.
        return tricksArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from tricksArrayList in getView, so this returns no item object.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent so layout parameters apply, but not attached; convertView is
        // ignored, so each call builds a fresh row.
        View rowView = inflater.inflate(R.layout.each_fact_favorite, parent, false);

        TextView textViewMessage = rowView.findViewById(R.id.textViewEachFactFavo);
        ImageView imageViewCopy = rowView.findViewById(R.id.imageViewCopyFavo);
        ImageView imageViewShare = rowView.findViewById(R.id.imageViewShareFavo);
        final ImageView imageViewFavorite = rowView.findViewById(R.id.imageViewAddToFavoriteFavo);

        // Declared final so the three click listeners can capture this row's text.
        final String fact = tricksArrayList.get(position);
        favoriteFacts = localSharedPreferences.getString("FAVORITE_MESSAGES", "");

        imageViewCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Message", fact);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "Copied", Toast.LENGTH_LONG).show();
            }
        });

        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, fact);
                sendIntent.setType("text/plain");

                // The chooser lets the user pick a target app every time, even if a default is set
                // for plain-text sends.
                mContext.startActivity(Intent.createChooser(sendIntent, "Share this"));

            }
        });

        imageViewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the text plus separator wherever it is a whole entry (at the start or
                // right after a separator), so duplicate entries are all removed at once and an
                // entry that merely ends with this text stays; the visible list is not refreshed
                // until the screen is reopened.
                String TEMP_FAVORITE_MESSAGES = localSharedPreferences.getString("FAVORITE_MESSAGES", "").replaceAll("(?<=^|\\*@#&)" + Pattern.quote(fact + "*@#&"), "");

                // Changes only this row's icon; the row itself stays in the list.
                imageViewFavorite.setImageResource(R.drawable.favorite_no);

                // For a stored "a*@#&ba*@#&a*@#&" and a fact "a", this value is "ba*@#&", and it
                // replaces the whole stored string.
                localEditor.putString("FAVORITE_MESSAGES", TEMP_FAVORITE_MESSAGES);
                // commit writes synchronously, so the preference already holds the new value when
                // the toast appears.
                localEditor.commit();
                Toast.makeText(mContext, "Removed from Favorite", Toast.LENGTH_LONG).show();
            }
        });


        textViewMessage.setText(fact);


        return rowView;
    }
}
