/*
 * Startup screen that checks for a network connection, then downloads a JSON settings object and
 * stores its fields through AppSettings before opening MainActivity. Without a connection it shows
 * a toast and finishes after five seconds, and MainActivity is not started. With one, getSettings
 * fetches and parses the settings on a background thread. Its onPostExecute then posts a
 * one-second delayed launch of MainActivity, whether or not the fetch or parse succeeded. One
 * client id is picked at random from the cloudid array, so each launch may store a different id.
 */
package com.selletor.music.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        checkConnection();
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network getActiveNetworkInfo returns null and this returns false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void checkConnection(){
        if(isOnline()){
            new getSettings().execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "You are not connected to Internet\nApp will Close.\nPlease Restart", Toast.LENGTH_LONG).show();
            // The Handler is created on the main thread, so finish runs there after 5000 ms and
            // leaves time to read the toast.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    finish();
                }
            };handler.postDelayed(r, 5000);
        }
    }

    public class getSettings extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Stays null if the request throws for any reason, including a timeout, so parsing is
            // skipped and only the delayed launch runs.
            String response = null;

            try {
                OkHttpClient client = new OkHttpClient();
                // Connect and read are each allowed 120 seconds, so a slow server can keep the
                // splash screen up for a long time.
                client.setConnectTimeout(120, TimeUnit.SECONDS);
                client.setReadTimeout(120, TimeUnit.SECONDS);
                Request request = new Request.Builder()
                        .url(Constant.SERVER_JSON)
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
            } catch (Throwable ignored) {}


            // Only null is checked; a body that is not a JSON object makes the constructor throw
            // JSONException, and no setting is stored.
            if (response != null){

                try {
                    /*
                     *  Chomp the response into a JSONObject
                     */
                    JSONObject jObjResponse = new JSONObject(response);


                    // This key is read first, so if it is missing or not an array, none of the
                    // settings below are stored.
                    JSONArray cloudId = jObjResponse.getJSONArray("cloudid");

                    String [] idList = new String[cloudId.length()];

                    for (int i=0; i < cloudId.length(); i++) {
                        idList[i] = cloudId.getString(i);
                    }
                    Log.d("SERVER_JSON", "cloudid count: " + idList.length);

                    // nextInt(max - min) + min yields an index from 0 to length - 1. Example: with
                    // 3 ids, nextInt(3) returns 0, 1 or 2, and that entry is stored.
                    int min = 0;
                    int max = idList.length;

                    // With an empty array setCloudId is not called, so AppSettings keeps whatever
                    // id it held before.
                    if (max > min) {
                        Random r = new Random();
                        int index = r.nextInt(max - min) + min;

                        String finalID = idList[index];

                        new AppSettings().setCloudId(getApplicationContext(), finalID);

                        Log.d("SERVER_JSON", "FINAL_cloudid index: " + index);
                    }


                    // The remaining keys are read in order. The first missing or wrong-typed key
                    // throws, so it and every later key go unsaved while earlier ones stay saved.
                    // Example: if "haspromotion" is missing, the cloud and rating flags are stored
                    // but the promotion strings and enable_admob are not.
                    Boolean isCloudOnly = jObjResponse.getBoolean("cloudonly");
                    new AppSettings().setIsCloudOnly(getApplicationContext(), isCloudOnly);
                    Log.d("SERVER_JSON", "isCloudOnly: " + isCloudOnly);

                    Boolean isCloudEnabled = jObjResponse.getBoolean("enablecloud");
                    new AppSettings().setisCloudEnabled(getApplicationContext(), isCloudEnabled);
                    Log.d("SERVER_JSON", "isCloudEnabled: " + isCloudEnabled);

                    Boolean isforceDisableCloud = jObjResponse.getBoolean("forcedisablecloud");
                    new AppSettings().setForceDisable(getApplicationContext(), isforceDisableCloud);
                    Log.d("SERVER_JSON", "isforceDisableCloud: " + isforceDisableCloud);

                    Boolean isShowRateDialog = jObjResponse.getBoolean("regular_rate");
                    new AppSettings().setIsShowRateDialog(getApplicationContext(),  isShowRateDialog);
                    Log.d("SERVER_JSON", "regular_rate: " + isShowRateDialog);

                    Boolean isShowRateOnDownload = jObjResponse.getBoolean("rate_on_download");
                    new AppSettings().setRateOnDownload(getApplicationContext(),  isShowRateOnDownload);
                    Log.d("SERVER_JSON", "isShowRateOnDownload: " + isShowRateOnDownload);

                    Boolean isShowRateOnSearch = jObjResponse.getBoolean("rate_on_search");
                    new AppSettings().setRateOnSearch(getApplicationContext(),  isShowRateOnSearch);
                    Log.d("SERVER_JSON", "isShowRateOnSearch: " + isShowRateOnSearch);

                    Boolean hasPromotionBoolean = jObjResponse.getBoolean("haspromotion");
                    new AppSettings().setHasPromotion(getApplicationContext(),  hasPromotionBoolean);
                    Log.d("SERVER_JSON", "hasPromotionBoolean: " + hasPromotionBoolean);

                    // The five promotion strings are stored as received, with no check for empty
                    // values.
                    String PromotionURL = jObjResponse.getString("promotion_url");
                    new AppSettings().setPromoURL(getApplicationContext(),  PromotionURL);
                    Log.d("SERVER_JSON", "PromotionURL: " + PromotionURL);

                    String PromotionTitle = jObjResponse.getString("promotion_title");
                    new AppSettings().setPromoTitle(getApplicationContext(),  PromotionTitle);
                    Log.d("SERVER_JSON", "PromotionTitle: " + PromotionTitle);

                    String PromotionMessage = jObjResponse.getString("promotion_message");
                    new AppSettings().setPromoMessage(getApplicationContext(),  PromotionMessage);
                    Log.d("SERVER_JSON", "PromotionMessage: " + PromotionMessage);


                    String PromotionYes = jObjResponse.getString("promotion_yes");
                    new AppSettings().setPromoYes(getApplicationContext(),  PromotionYes);
                    Log.d("SERVER_JSON", "PromotionYes: " + PromotionYes);

                    String PromotionNo = jObjResponse.getString("promotion_no");
                    new AppSettings().setPromoNo(getApplicationContext(),  PromotionNo);
                    Log.d("SERVER_JSON", "PromotionNo: " + PromotionNo);

                    Boolean isEnableAdmob = jObjResponse.getBoolean("enable_admob");
                    new AppSettings().setEnableAdmob(getApplicationContext(),  isEnableAdmob);
                    Log.d("SERVER_JSON", "isEnableAdmob: " + isEnableAdmob);

                } catch (JSONException e) {
                    // The error is only printed. doInBackground still returns normally, so
                    // onPostExecute opens MainActivity with whatever settings were stored before
                    // the failure.
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Posts the launch one second later on the main thread. finish removes the splash so
            // that going back from MainActivity does not return to it.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            };handler.postDelayed(r, 1000);

            super.onPostExecute(v);
        }

        @Override
        protected void onPreExecute() {

            // No setup is done before the background fetch; the splash layout from onCreate is
            // shown meanwhile.
            super.onPreExecute();
        }
    }

}
