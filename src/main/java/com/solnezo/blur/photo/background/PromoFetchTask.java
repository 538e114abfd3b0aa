/*
 * Fetches promotion data for ChooseActivity off the main thread, then prepares the promo dialog.
 * doInBackground passes the URL to fetchAppInfo, which downloads JSON and returns the first
 * application's link and image URL, or null on a network or JSON failure. onPostExecute hands that
 * to handleAppInfo on the main thread. On null it falls back to a bundled drawable and a fixed
 * link, shown after 800 ms through ShowDialogRunnable. Otherwise it stores the link and loads the
 * image, leaving ImageLoadListener to set adDrawable and show the dialog.
 */
package com.solnezo.blur.photo.background;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PromoFetchTask extends AsyncTask {
 final ChooseActivity activity;

 PromoFetchTask(ChooseActivity activity) {
  this.activity = activity;
 }

 protected String fetchAppInfo(String... params) {
  HttpURLConnection urlConnection = null;
  BufferedReader reader = null;
  try {
   URL url = new URL(params[0]);
   urlConnection = (HttpURLConnection) url.openConnection();
   urlConnection.connect();
   InputStream inputStream = urlConnection.getInputStream();
   // Lines are appended without separators, which JSON parsing does not need.
   reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"), 8);
   StringBuffer buffer = new StringBuffer();
   String line;
   while ((line = reader.readLine()) != null) {
    buffer.append(line);
   }
   // JSON may escape slashes as \/; these become plain slashes before parsing.
   String jsonString = buffer.toString().replace("\\/", "/");
   JSONObject json = new JSONObject(jsonString);
   JSONArray applications = json.getJSONArray("application");
   // Only the first entry is used. An empty array or a missing key throws JSONException, so the
   // method returns null.
   JSONObject first = applications.getJSONObject(0);
   String appLink = first.getString("url");
   String imageUrl = first.getString("image");
   System.out.println("Image URL: " + imageUrl + " APP URL " + appLink);
   // handleAppInfo splits this at its last '#'.
   return appLink + "#" + imageUrl;
  } catch (MalformedURLException e) {
   e.printStackTrace();
  } catch (IOException e) {
   e.printStackTrace();
  } catch (JSONException e) {
   e.printStackTrace();
  } finally {
   if (urlConnection != null) {
    urlConnection.disconnect();
   }
   if (reader != null) {
    try {
     reader.close();
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
  // Reached only after one of the caught exceptions; the finally block has already released the
  // connection and reader.
  return null;
 }

 protected void handleAppInfo(String result) {
  super.onPostExecute(result);
  if (result == null) {
   activity.adDrawable = activity.getResources().getDrawable(R.drawable.promo_gps_route_finder);
   activity.promoAppLink = "com.solnezo.gps.route.finder";
   Handler handler = new Handler();
   handler.postDelayed(new ShowDialogRunnable(this), 800);
  } else {
   // Splitting at the last '#' keeps any '#' inside the link. For example, "a#b#c" gives link
   // "a#b" and image "c".
   int hash = result.lastIndexOf('#');
   String appLink = result.substring(0, hash);
   activity.promoAppLink = appLink;
   String imageUrl = result.substring(hash + 1);
   System.out.println("Image: " + imageUrl);
   // Callbacks are delivered through a Handler created on the main thread. The load waits one
   // second and is cached in memory and on disk, with no downscaling.
   DisplayImageOptions options = new DisplayImageOptions.Builder()
    .resetViewBeforeLoading(false)
    .delayBeforeLoading(1000)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(false)
    .imageScaleType(ImageScaleType.NONE)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .displayer(new SimpleBitmapDisplayer())
    .handler(new Handler())
    .build();
   ImageLoader imageLoader = ImageLoader.getInstance();
   imageLoader.loadImage(imageUrl, new ImageSize(720, 1280), options, new ImageLoadListener(this));
  }
 }

 @Override
 protected Object doInBackground(Object[] args) {
  // Raw AsyncTask type: the arguments arrive as an Object[], so the URL is cast back to a String.
  return fetchAppInfo((String) args[0]);
 }

 @Override
 protected void onPostExecute(Object result) {
  handleAppInfo((String) result);
 }
}
