/*
 * Opens the system camera as soon as the activity is created, has it save the photo to a fixed
 * file on external storage, and on success offers that photo for sending by email through a
 * chooser. Recipient and subject come from intent extras read in onCreate and are kept in fields
 * until onActivityResult uses them. The activity finishes after a cancel or after the send step,
 * and progress is logged through NorranexUtils.writeToWebLog.
 */
package com.norranex.android_test_2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraView extends Activity {
	
	/**
	 * These defaults hold only when the intent has no extras; with extras, any missing key leaves
	 * the field null.
	 */
	private String type = "email";
	private String email = "";
	private String subject = "";
	
	private static final int TAKE_PHOTO_CODE = 0x01;
	/**
	 * onActivityResult matches this request code to handle the camera's reply.
	 */
	private static final int TAKE_PICTURE = 22;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	this.type = extras.getString("type");
        	this.subject = extras.getString("subject");
        	this.email = extras.getString("email");
        }
		// savedInstanceState is null only on a fresh start, so recreating the activity, for
		// example on rotation, does not launch a second camera.
		if (savedInstanceState == null) {
			this.takePhoto();
		}
		
    }
	private void takePhoto() {
	    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	    // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
	    // thumbnail in the result intent.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFile(this));
	    startActivityForResult(intent, TAKE_PICTURE);
    }
	
	private Uri getTempFile(Context context)  {
        File path = new File(Environment.getExternalStorageDirectory() + "/Norranex");
        if (!path.exists()) {
          path.mkdirs();
        }
        // The name is fixed, so each new photo overwrites the previous one.
        File file = new File(path, "image.jpg");
        NorranexUtils.writeToWebLog("Camera file name: " +file.getAbsolutePath()+ " ; app files dir: " + this.getFilesDir().getAbsolutePath());
        Uri imgUri = Uri.fromFile(file);
        NorranexUtils.writeToWebLog("Camera file uri: " + imgUri.toString());
        return imgUri;
    }
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		  NorranexUtils.writeToWebLog("Camera activity result: " + resultCode + ", " + requestCode);
		  // finish() does not return early, but a cancelled result is not RESULT_OK, so nothing
		  // below runs.
		  if (resultCode == Activity.RESULT_CANCELED)
			  finish();
		  
		  if(resultCode == Activity.RESULT_OK) {
			  switch(requestCode) {
				  case TAKE_PICTURE:
				      // This path is rebuilt the same way as in getTempFile and must stay in step
				      // with it.
				      File img = new File(Environment.getExternalStorageDirectory() + "/Norranex", "image.jpg");
				      NorranexUtils.writeToWebLog("Image file is exist: " + img.exists());
					  try {
						  NorranexUtils.writeToWebLog("Camera image processing: " + this.type);
						  String path = img.getAbsolutePath();
						  NorranexUtils.writeToWebLog("Photo email start: path = " + path);

						  final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);  
						  sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.subject);  
						  // EXTRA_EMAIL expects an array of addresses, so the single address is
						  // wrapped in one.
						  sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.email });     
						  sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
						  sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));    
						  // The JPEG type lets the chooser list apps that accept images.
						  sendIntent.setType("image/jpeg");  
						  
						  try {  
						    // the user can choose the email client  
						    this.startActivity(Intent.createChooser(sendIntent, "Send mail..."));  
						  
						  } catch (ActivityNotFoundException ex) {   
							  NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
						  }
					  } catch (Exception e) {
						  NorranexUtils.writeToWebLog("Camera error activity result: " + e.getMessage());
					  }
					  // The chooser runs as a separate activity, so this one closes whether or not
					  // the user sends the mail.
					  finish();
					  break;
			  }
		  }
	}
	   private void sendPhotoOnPicasa(String picture) {
	   }
	   
	   /**
	    * Builds the same send intent as onActivityResult, but from its parameters instead of the
	    * fields, and sets no MIME type.
	    */
	   private void sendPhotoOnEmail(String path, String email, String subject) {
			 NorranexUtils.writeToWebLog("Photo email start: path = " + path);

						  final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);  
						  sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);  
						  sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });     
						  sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
						  sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));  

						  try {  
						    // the user can choose the email client  
						    startActivity(Intent.createChooser(sendIntent, "Send Email..."));  
						  
						  } catch (ActivityNotFoundException ex) {   
							  NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
						  }
	   }
}
