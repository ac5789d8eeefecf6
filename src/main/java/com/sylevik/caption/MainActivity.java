package com.sylevik.caption;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // NotificationAlarmReciever reads this time to skip the reminder while the app is in use.
        SharedPreferences.Editor editor = getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE).edit();
        // commit() writes before onCreate returns, so the time is stored as soon as setup
        // finishes, which the home test relies on.
        editor.putLong("PREVIOUSSTOREDTIME", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * XML onClick handlers of the three buttons in activity_main.
     */
    public void CaptionsPics(View view)
    {
        startActivity(new Intent(this,CaptionsPicsActivity.class));
    }

    /**
     * Like CaptionsPics, this must stay public void with one View argument and keep the name used
     * in the layout, or the click fails when the button is pressed.
     */
    public void Favorites(View view)
    {
        startActivity(new Intent(this,FavoriteFactsActivity.class));
    }

    public void MoreApps(View view)
    {
        startActivity(new Intent(this,MoreAppsActivity.class));
    }
}
