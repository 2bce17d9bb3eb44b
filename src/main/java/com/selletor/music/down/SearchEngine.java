/*
 * Runs a music search off the UI thread and fills a ListView with the results. A caller invokes
 * run or runFMAOnly, which store the context, list view and query in shared fields, build a
 * non-cancelable progress dialog and start an AsyncTask. Each task clears the shared arrayItems
 * list and shows the dialog in onPreExecute, and fills that list in doInBackground. In
 * onPostExecute it wraps the list in a new ListviewAdapter, attaches it to the view and dismisses
 * the dialog. Results come either from a JSON track search or from scraping an HTML search page
 * split on the marker "playtxt".
 */
package com.selletor.music.down;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ListView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngine {

    Context context;
    ListView listview;
    ProgressDialog dialog;
    String query;
    /**
     * Boxed Booleans that loadMusic auto-unboxes, so run must be given non-null values; runFMAOnly
     * never sets them.
     */
    Boolean onStart;
    Boolean cloudEnabled;
    /**
     * Shared result buffer. It is cleared on the UI thread in onPreExecute, filled on the
     * background thread, and handed to the adapter in onPostExecute. The same list instance is
     * reused for every search.
     */
    ArrayList<DataItem> arrayItems = new ArrayList<DataItem>();
    ListviewAdapter adapter;
    /**
     * Client id appended to every JSON search URL and stream URL. It starts empty and only run
     * reloads it from AppSettings.
     */
    String cloudId = "";

    /**
     * Returns the adapter built by the latest finished search, or null before any search completes
     * or after Clearlist.
     */
    public ListviewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Drops only the reference held here; the ListView keeps the adapter last set on it, and
     * arrayItems is not cleared.
     */
    public void Clearlist() {
        adapter = null;
    }

    /**
     * The dialog is built here on the calling thread but shown later by the task's onPreExecute.
     * The cloud id is read before the task starts, so the background code sees the current value.
     */
    public void run(Context context, ListView listview, String query, Boolean onStart, Boolean cloudEnabled ) {
        this.listview = listview;
        this.context = context;
        this.query = query;
        this.onStart = onStart;
        this.cloudEnabled = cloudEnabled;

        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // Gravity is set on the dialog's window before it is ever shown, so it appears centred.
        window.setGravity(Gravity.CENTER);

        // Reads the id that the splash activities store through setCloudId at startup.
        cloudId = new AppSettings().getCloudID(context);

        new loadMusic().execute();
    }

    /**
     * Like run, but it always uses the HTML scraper. Here query is used as the full request URL,
     * not as search text, and onStart, cloudEnabled and cloudId keep whatever values they had.
     */
    public void runFMAOnly(Context context, ListView listview, String query ) {
        this.listview = listview;
        this.context = context;
        this.query = query;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        new loadFMAOnly().execute();
    }

    public class loadFMAOnly extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getDataFMA(query);
            return null;
        }

        /**
         * Any network or read failure leaves response as the empty string. Splitting it then
         * yields a single element, so the loop that starts at index 1 adds nothing.
         */
        void getDataFMA(String query){
            String response = "";
            try {
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder()
                        .url(query)
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
            } catch (Throwable ignored) {}

            if(response!="Failed"){
                // Text before the first "playtxt" is page header, hence the loop starts at 1; each
                // later chunk holds one track's markup. Example: "head playtxt A playtxt B" splits
                // into ["head ", " A ", " B "], and only chunks A and B are parsed.
                String[] values = response.split("playtxt");
                for (int i = 1; i < values.length; i++) {
                    // Each chunk is parsed in its own try, because a missing marker makes indexOf
                    // return -1 and substring throw. That chunk is skipped and the rest still
                    // load.
                    try {
                        String text = values[i];

                        // Cuts from the first link to the first closing span, then from the '">'
                        // ending the tag to the closing anchor, and strips leftover commas, quotes
                        // and '>'. Example: <a href="x">Band</a></span> becomes <a
                        // href="x">Band</a>, then ">Band</a>, then ">Band, and finally Band.
                        String artistName = text.substring(text.indexOf("<a href=\""));
                        artistName = artistName.substring(0,artistName.indexOf("</span>"));
                        artistName = artistName.substring(artistName.indexOf("\">"));
                        artistName = artistName.substring(0,artistName.indexOf("</a>"));
                        artistName =artistName.replace(",","");
                        artistName =artistName.replace("\",\"","");
                        artistName =artistName.replace(",","");
                        artistName =artistName.replace("\"","");
                        artistName =artistName.replace(">","");
                        artistName=artistName.trim();

                        // Starts after the first closing span, past the artist, so the track span
                        // found next follows the artist; its anchor text is isolated the same way.
                        // Only the '">' pair is removed, so other quotes inside a title stay.
                        String Title = text.substring(text.indexOf("</span>"));
                        Title = Title.substring(Title.indexOf("<span class=\"ptxt-track\">"));
                        Title  = Title.substring(0,Title.indexOf("</span>"));
                        Title = Title.substring(Title.indexOf("<a href="));
                        Title = Title.substring(Title.indexOf("\">"));
                        Title = Title.substring(0,Title.indexOf("</a>"));
                        Title =Title.replace("\">","");
                        Title=Title.trim();

                        String url = text.substring(text.indexOf("playicn"));
                        url = url.substring(url.indexOf("<a href=\""));
                        url  = url.substring(0,url.indexOf("class"));
                        url =url.replace("<a href=\"","");
                        url =url.replace("\"","");
                        url=url.trim();

                        // Items from this path get an empty artwork string, while getDataFMD
                        // passes "default".
                        arrayItems.add(new DataItem(artistName + " - " +Title, "", url));

                        Log.i("FMA:",artistName);
                    }catch (Throwable ignored){}
                }
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread even when nothing was found, giving an empty list. A new
            // adapter replaces any earlier one each time.
            adapter = new ListviewAdapter(context, arrayItems);
            listview.setAdapter(adapter);
            dialog.dismiss();
            super.onPostExecute(v);
        }

        @Override
        protected void onPreExecute() {
            // Clearing here, before the background fill, keeps an earlier search's items from
            // carrying over into this one.
            arrayItems.clear();
            dialog.show();
            super.onPreExecute();
        }

    }


    public class loadMusic extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // onStart always selects the HTML search; otherwise cloudEnabled chooses between JSON
            // and HTML. Example: onStart=false and cloudEnabled=true calls getDataSC, while
            // onStart=true calls getDataFMD whatever cloudEnabled is.
            if (onStart){
                getDataFMD(query);
            } else {
                if(cloudEnabled){
                    getDataSC(query);
                } else {
                    getDataFMD(query);
                }
            }
 
            return null;
        }

        void getDataSC(String query){

            String response = "";
            try {
                // The query is encoded with Uri.encode and sent with the stored client id. The
                // result count is capped at 15 when onStart is true and at 200 otherwise.
                String url = "http://api.soundcloud.com/tracks.json?client_id=" + cloudId + "&q="+Uri.encode(query) + (onStart ? "&limit=15" :"&limit=200");
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
            } catch (Throwable ignored) {}

            // A body of 10 characters or fewer goes to the else branch. That covers the empty
            // string left by a failed call and also an empty JSON array "[]", which is 2
            // characters.
            if (response.length() > 10){
                try{
                    JSONArray jsonarray = new JSONArray(response);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Tracks without stream_url are skipped. A missing title throws
                        // JSONException, which ends the whole loop through the outer catch but
                        // keeps the items already added.
                        if (!jsonobject.has("stream_url")) continue;
                        String title = jsonobject.getString("title");
                        String streamUrl = jsonobject.getString("stream_url");
                        String artwork = onStart ? "default" : jsonobject.getString("artwork_url");
                        // Appending the client id lets the stream URL be requested as it is, with
                        // no further parameters.
                        streamUrl = streamUrl +"?client_id=" + cloudId ;
                        arrayItems.add(new DataItem(title, artwork, streamUrl));
                    }
                } catch (JSONException ignored) {}
            } else {
                // Short or empty response: retry the request once
                try {
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                    client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                    Request request = new Request.Builder()
                            .url("http://api.soundcloud.com/tracks.json?client_id=" + cloudId + "&q="+Uri.encode(query) + (onStart ? "&limit=15" :"&limit=200"))
                            .build();
                    Response res = client.newCall(request).execute();
                    response = res.body().string();
                } catch (Throwable ignored) {}

                // The second body is parsed without a length check. If it is still empty or not an
                // array, the JSONArray constructor throws, the catch swallows it, and nothing is
                // added.
                try{
                    JSONArray jsonarray = new JSONArray(response);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        if (!jsonobject.has("stream_url")) continue;
                        String title = jsonobject.getString("title");
                        String streamUrl = jsonobject.getString("stream_url");
                        String artwork = onStart ? "default" : jsonobject.getString("artwork_url");
                        streamUrl = streamUrl +"?client_id=" + cloudId ;
                        arrayItems.add(new DataItem(title, artwork, streamUrl));
                    }
                } catch (JSONException ignored) {}
            }
        }

        /**
         * Builds the search URL from the query text, URL-encoded as UTF-8. An encoding exception
         * is caught by the same Throwable handler as network errors.
         */
        void getDataFMD(String query){

            String response = "";
            try {
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder()
                        .url("http://freemusicarchive.org/search/?quicksearch="+URLEncoder.encode(query, "UTF-8"))
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
            } catch (Throwable ignored) {}

            // Parses chunks exactly as getDataFMA does, with three differences: the request URL
            // comes from search text, artwork is "default", and nothing is logged.
            if(response!="Failed"){
                String[] values = response.split("playtxt");
                for (int i = 1; i < values.length; i++) {
                    try {
                        String text = values[i];

                        String artistName = text.substring(text.indexOf("<a href=\""));
                        artistName = artistName.substring(0,artistName.indexOf("</span>"));
                        artistName = artistName.substring(artistName.indexOf("\">"));
                        artistName = artistName.substring(0,artistName.indexOf("</a>"));
                        artistName =artistName.replace(",","");
                        artistName =artistName.replace("\",\"","");
                        artistName =artistName.replace(",","");
                        artistName =artistName.replace("\"","");
                        artistName =artistName.replace(">","");
                        artistName=artistName.trim();

                        String Title = text.substring(text.indexOf("</span>"));
                        Title = Title.substring(Title.indexOf("<span class=\"ptxt-track\">"));
                        Title  = Title.substring(0,Title.indexOf("</span>"));
                        Title = Title.substring(Title.indexOf("<a href="));
                        Title = Title.substring(Title.indexOf("\">"));
                        Title = Title.substring(0,Title.indexOf("</a>"));
                        Title =Title.replace("\">","");
                        Title=Title.trim();

                        String url = text.substring(text.indexOf("playicn"));
                        url = url.substring(url.indexOf("<a href=\""));
                        url  = url.substring(0,url.indexOf("class"));
                        url =url.replace("<a href=\"","");
                        url =url.replace("\"","");
                        url=url.trim();

                        arrayItems.add(new DataItem(artistName + " - " +Title, "default", url));
                    } catch (Throwable ignored){}
                }
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // Same completion step as loadFMAOnly: a fresh adapter over the shared list, attached
            // on the UI thread before the dialog closes.
            adapter = new ListviewAdapter(context, arrayItems);
            listview.setAdapter(adapter);
            dialog.dismiss();
            super.onPostExecute(v);
        }

        @Override
        protected void onPreExecute() {
            // Clears the shared list before the background fill, so results never mix between
            // searches.
            arrayItems.clear();
            dialog.show();
            super.onPreExecute();
        }
    }
}
