/*
 * Wraps Android runtime permission checks and requests for storage, location and camera. The check
 * methods report true below API 23, where permissions are granted at install. The request methods
 * ask for the permission from API 23 on and do nothing below it. Results arrive in the activity's
 * permission callback under the request code passed in, which is a RequestCode value for storage
 * and location.
 */
package com.fenvemex.skybo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
	    Phone.NUMBER,
	    Photo.PHOTO_ID,
	    Phone.CONTACT_ID };
	/**
	 * Request codes passed to requestPermissions, so the permission-result callback can tell which
	 * request it is answering.
	 */
	public interface RequestCode {
		int REQUEST_CODE_ASK_CALL_PHONE = 129;
		int REQUEST_CODE_SMS = 130;
		int REQUEST_CODE_CONTACT = 131;
		int REQUEST_CODE_STORAGE = 132;
		int REQUEST_CODE_CAMERA = 133;

		int REQUEST_CODE_LOCATION = 134;
	}
	/**
	 * The returned rationale flag is read before the request is made and covers
	 * READ_EXTERNAL_STORAGE only, even though read and write are both requested. Below API 23 it
	 * is false and nothing is asked.
	 */
	public static boolean getStoragePermission(Activity context) {
		boolean showRationale = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE);
			getPermission(context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, RequestCode.REQUEST_CODE_STORAGE);
		}
		return showRationale;
	}
	/**
	 * Only the write permission is checked; below API 23 the result is true.
	 */
	public static boolean checkStoragePermission(Context context){
		return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
	public static boolean getLocationPermission(Activity context) {
		boolean showRationale = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION);
			getPermission(context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, RequestCode.REQUEST_CODE_LOCATION);
		}
		return showRationale;
	}
	/**
	 * Unlike the storage and location requests, the caller chooses the request code here, so it
	 * must match what its callback expects.
	 */
	public static boolean getCameraPermission(Activity context, int requestCode) {
		boolean showRationale = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			showRationale = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA);
			getPermission(context, new String[] { Manifest.permission.CAMERA }, requestCode);
		}
		return showRationale;
	}
	
	public static boolean checkCameraPermission(Context context){
		return checkPermission(context, Manifest.permission.CAMERA);
    }
	/**
	 * Stays true below API 23; otherwise it reports whether the permission is currently granted.
	 */
	public static boolean checkPermission(Context context,String permission) {
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkPermission = ContextCompat.checkSelfPermission(context, permission);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		return granted;
	}
	public static void getPermission(Activity context, String permissions[], int requestCode) {
		ActivityCompat.requestPermissions(context, permissions, requestCode);
	}
}
