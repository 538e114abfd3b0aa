/*
 * Static process-wide slots for a photo URI and a result URI; both are null until their setters
 * run.
 */
package com.solnezo.blur.photo.background;

import android.net.Uri;

public class UriHolder
{
	private static Uri resultUri;
	private static Uri photoUri;
	
	public static Uri getPhotoUri()
	{
		return photoUri;
	}
	
	public static void setPhotoUri(Uri uri)
	{
		photoUri = uri;
	}
	
	public static Uri getResultUri()
	{
		return resultUri;
	}
	
	public static void setResultUri(Uri uri)
	{
		resultUri = uri;
	}

}
