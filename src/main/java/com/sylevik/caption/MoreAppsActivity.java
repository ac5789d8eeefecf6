/*
 * Lists other apps read from a remote catalog page, and opens one when its row is tapped. onCreate
 * checks connectivity and, if online, starts LongOperationgetAppsList, which downloads the page in
 * the background into contentStringAllFacts. On the UI thread, onPostExecute switches to the copy
 * cached in SharedPreferences if the download failed, then saves the result back to that cache. It
 * cuts out each text run between a "*#*#*" marker and the next '<', and splits each run on '#'
 * into a name and a package. It turns these into AppItem rows for MoreAppsListAdapter. The click
 * listener looks up the row by position in appsList, which is the same list the adapter shows.
 */
package com.sylevik.caption;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MoreAppsActivity extends AppCompatActivity {
    /**
     * Rows shown by the adapter, in the same order as the ListView, so the click listener can
     * index it by position to find the package.
     */
    ArrayList<AppItem> appsList;
    /**
     * Raw runs cut from the page, one for each "*#*#*" marker, before they are split into name and
     * package.
     */
    ArrayList<String> eachLineArrayList;
    ProgressDialog dialog;
    String URL = "https://catalog.example/list.html";
    String contentStringAllFacts;
    /**
     * Prefix for icon addresses: the package name and ".png" are appended, so package com.a.b
     * gives this prefix followed by "com.a.b.png".
     */
    String imageURL = "http://catalog-images.example/icons/";
    /**
     * Stays null unless doInBackground threw; onPostExecute reads it to choose between fresh and
     * cached content.
     */
    String Error;
    MoreAppsListAdapter moreAppsListAdapter;
    SharedPreferences localSharedPreferences;
    SharedPreferences.Editor localEditor;
    ListView listViewMoreApps;
    TextView textViewNoInternet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapps);
        appsList = new ArrayList<AppItem>();
        eachLineArrayList = new ArrayList<String>();
        listViewMoreApps = findViewById(R.id.listViewMoreApps);
        textViewNoInternet = findViewById(R.id.textViewMoreAppNoInternet);
        // Holds the last catalog page under key APPSCONTENT, which is read back when a download
        // fails.
        localSharedPreferences = getSharedPreferences("MORENEWAPPS", Context.MODE_PRIVATE);
        localEditor = localSharedPreferences.edit();

        dialog = new ProgressDialog(this);
        dialog.setTitle("Loading");
        // The dialog cannot be dismissed by the user; only onPostExecute dismisses it.
        dialog.setCancelable(false);
        // Without a network the task is never started, so the list gets no adapter and only the
        // no-internet text shows; the cached page is not used in that case.
        if(isNetworkConnected()){
            new LongOperationgetAppsList().execute(URL);
            textViewNoInternet.setVisibility(View.GONE);
            listViewMoreApps.setVisibility(View.VISIBLE);
        }
        else{
            textViewNoInternet.setVisibility(View.VISIBLE);
            listViewMoreApps.setVisibility(View.GONE);

        }
        listViewMoreApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long arg3) {
                String appPackage = appsList.get(position).appPackage;
                try {
                    // The package string is parsed as a URI; if no installed activity can view it,
                    // the ActivityNotFoundException leads to the Play Store web details page with
                    // the package appended.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appPackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
                }
            }
        });


    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and also reports itself connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * getItem returns null and getItemId returns 0, so row data must be read from the list
     * directly, as the click listener does with appsList.
     */
    class MoreAppsListAdapter extends BaseAdapter {
        private Context mContext;
        ArrayList<AppItem> appList;

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public MoreAppsListAdapter(Context c, ArrayList<AppItem> appList) {
            mContext = c;
            this.appList = appList;
        }


        @Override
        public View getView(final int pos, View inView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and inView is not reused.
            View v = inflater.inflate(R.layout.each_moreapp_list_item, parent, false);
            TextView textViewName = v.findViewById(R.id.textView_moreapp_name);
            ImageView imageViewIcon = v.findViewById(R.id.imageView_MoreApp_icon);
            String appName = appList.get(pos).appname;
            String iconURL = appList.get(pos).iconURL;
            textViewName.setText(appName);
            // Picasso loads the icon asynchronously, and the same drawable shows both while it
            // loads and if loading fails.
            Picasso.with(mContext).load(iconURL).placeholder(R.drawable.moreappsloading).error(R.drawable.moreappsloading).into(imageViewIcon);
            return v;
        }
    }

    //Creating AppItem object for MoreAppsList
    class AppItem {
        String appname;
        String appPackage;
        String iconURL;

        AppItem(String appname, String appPackage, String iconURL) {
            this.appname = appname;
            this.appPackage = appPackage;
            this.iconURL = iconURL;
        }
    }

    //AsyncTask for getting the information of the More Apps...
    class LongOperationgetAppsList extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog covers the whole
            // download.
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... urlString) {
            InputStream in = null;
            try {
                // Only the first argument is used as the address.
                URL url = new URL(urlString[0]);
                URLConnection conn = url.openConnection();
                // A connect or read that takes longer than 15 seconds throws, which sends
                // onPostExecute to the cached copy.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.connect();
                in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them; markers and '<' are then searched across one string.
                    sb.append(line);
                }
                contentStringAllFacts = sb.toString();
            } catch (Exception e) {
                // The exception's text is kept, never null even when it has no message, so
                // onPostExecute switches to the cache.
                Error = e.toString();
                return null;
            } finally {
                // Closes the stream whether reading succeeded or failed part way.
                try { if (in != null) in.close(); } catch (Exception e) { }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //Closing Progress Dialog at the end
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // On failure the content becomes the cached page, or "No Facts" when nothing is
            // cached. That text holds no marker, so the list ends up empty.
            if (Error != null) {
                Log.i("APPTAG3", "Post Execute : Some Error Occurred New facts" + Error);
                contentStringAllFacts = localSharedPreferences.getString("APPSCONTENT", "No Facts");
            }
            //Storing to sharedpreference
            localEditor.putString("APPSCONTENT", contentStringAllFacts);
            // commit writes synchronously; on the failure path it writes the cached value back
            // unchanged.
            localEditor.commit();
            int index1 = 0;
            while (true) {
                // Each match skips the five marker characters and copies characters until the next
                // '<', so "*#*#*Foo#com.a.b<br>" yields "Foo#com.a.b". The search resumes at that
                // '<' and stops when indexOf returns -1.
                index1 = contentStringAllFacts.indexOf("*#*#*", index1);
                if (index1 != -1) {
                    index1 += 5;
                    String eachline = "";
                    while (contentStringAllFacts.charAt(index1) != '<') {
                        eachline += contentStringAllFacts.charAt(index1);
                        index1++;
                    }
                    eachLineArrayList.add(eachline);
                } else {
                    break;
                }

            }
            int eachLineArrayListSize = eachLineArrayList.size();
            // Drops the first two runs and the last one: with five runs only indices 2 and 3
            // become apps, and with three or fewer none do.
            for (int i = 2; i < eachLineArrayListSize - 1; i++) {
                StringTokenizer st = new StringTokenizer(eachLineArrayList.get(i), "#");
                // The first '#' token is the name and the second is the package; any further
                // tokens are ignored. For example, "Foo#com.a.b" gives name Foo and package
                // com.a.b.
                String appname = st.nextToken();
                String appPackage = st.nextToken();
                String iconURL = imageURL + appPackage + ".png";
                AppItem obj = new AppItem(appname, appPackage, iconURL);
                appsList.add(obj);
            }
            // The adapter is attached only after parsing, so the list shows nothing until the task
            // finishes.
            moreAppsListAdapter = new MoreAppsListAdapter(getApplicationContext(), appsList);
            listViewMoreApps.setAdapter(moreAppsListAdapter);


        }
    }
}
