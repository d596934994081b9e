/*
 * Starts the system camera as soon as the activity is first created and asks it to write the shot
 * to a fixed image.jpg at the root of external storage. When the camera returns successfully, it
 * opens a chooser that sends that file as a JPEG email attachment to the address and subject
 * passed in the launch intent. onCreate reads those extras into fields, and onActivityResult uses
 * them later. A cancelled capture just closes the activity, and a handled capture closes it once
 * the chooser has been started.
 */
package com.norranex.android_test_1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraView extends Activity 
{
	private static final int TAKE_PHOTO_CODE = 1;
	/**
	 * Request code for the capture; onActivityResult only handles results carrying this value.
	 */
	private static final int TAKE_PICTURE = 22;
	/**
	 * Defaults apply when the intent has no extras; a bundle that lacks a key overwrites the field
	 * with null.
	 */
	private String type = "email";
	private String email = "";
	private String subject = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// Extras are read again on every creation, so type, subject and email survive a recreation
		// even though the camera is not relaunched.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			type = extras.getString("type");
			subject = extras.getString("subject");
			email = extras.getString("email");
		}
		
		// Skipped when the activity is recreated from saved state, for example after rotation, so
		// a second capture is not opened.
		if (savedInstanceState == null)
		{
			takePhoto();
		}
	}
	
	private void takePhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file URI instead of returning
		// a thumbnail in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFile(this));
		startActivityForResult(intent, CameraView.TAKE_PICTURE);
	}
	
	private Uri getTempFile(Context context)
	{        
		// Appending "" turns the File into its path string; the directory used is the external
		// storage root itself.
		File path = new File(Environment.getExternalStorageDirectory() + "");
	    if(!path.exists()) path.mkdirs();
	    // The name is fixed, so each capture overwrites the previous image.jpg.
	    File file = new File(path, "image.jpg");
	    NorranexUtils.writeToWebLog("Camera file name: " + file.getAbsolutePath() + " ; app files dir: " + getFilesDir().getAbsolutePath());
	    Uri imgUri = Uri.fromFile(file);
	    NorranexUtils.writeToWebLog("Camera file uri: " + imgUri.toString());
	    return imgUri;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		NorranexUtils.writeToWebLog("Camera activity result: " + resultCode + ", " + requestCode);
	    
		// finish() only schedules the close; execution continues to the next check, which cannot
		// match a cancelled result.
		if(resultCode == RESULT_CANCELED)
			this.finish();
	    
		if(resultCode == RESULT_OK)
			switch(requestCode)
		    {
		        case CameraView.TAKE_PICTURE:
	                // Rebuilds the same path that getTempFile produced, because with EXTRA_OUTPUT
	                // the image is in that file and not in the result Intent.
	                File path = new File(Environment.getExternalStorageDirectory() + "", "image.jpg");
	                NorranexUtils.writeToWebLog("Image file is exist: " + path.exists());
	                try 
	                {
	                	NorranexUtils.writeToWebLog("Camera image processing: " + type);
	                	String imagePath =  path.getAbsolutePath();
                    	
		                NorranexUtils.writeToWebLog("Photo email start: path = " + imagePath);
               			Intent sendIntent = new Intent(Intent.ACTION_SEND);
               			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject); 
               			// EXTRA_EMAIL takes an array of recipients; here it holds the single
               			// address from the launch extras.
               			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
               			sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
               			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
               			// The MIME type lets the chooser offer apps that accept a JPEG attachment.
               			sendIntent.setType("image/jpeg");
               			try {
               				// The chooser makes the user pick a sending app each time; if no app
               				// can handle the intent, the exception is logged instead of crashing.
               				startActivity(Intent.createChooser(sendIntent, "Send mail..."));               		
               			} catch(android.content.ActivityNotFoundException ex) {
               				NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
               			}
					} catch (Exception e) {
						NorranexUtils.writeToWebLog("Camera error activity result: " + e.getMessage());
					}
	                
	                // Reached after success or after a logged error, so the activity closes once
	                // the chooser has been launched.
	                this.finish();
	                break;
		    }
	}
	
	/**
	 * Builds the same attachment intent as the capture handler from an explicit path, recipient
	 * and subject, but sets no MIME type.
	 */
	private void sendPhotoOnEmail(String path, String email, String subject)
	{
		NorranexUtils.writeToWebLog("Photo email start: path = " + path);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject); 
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		try {
			startActivity(Intent.createChooser(sendIntent, "Send Email..."));		
        } catch(android.content.ActivityNotFoundException ex) {
            NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
        }
	}
	
	private void sendPhotoOnPicasa(String path)
	{
		
	}
}
