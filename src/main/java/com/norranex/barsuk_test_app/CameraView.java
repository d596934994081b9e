package com.norranex.barsuk_test_app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import com.norranex.androidtest4.NorranexUtils;

public class CameraView extends Activity {
	
	  private static final int TAKE_PHOTO_CODE = 1;
	  /**
	   * Request code for the camera. onActivityResult acts only on this value.
	   */
	  private static final int TAKE_PICTURE = 22;
	  /**
	   * Defaults hold only without extras; with extras, a missing key becomes null.
	   */
	  private String type = "email";
	  private String email = "";
	  private String subject = "";

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     Bundle extras = getIntent().getExtras();
	     if (extras != null) {
	    	 type = extras.getString("type");
	    	 subject =  extras.getString("subject");
	    	 email  = extras.getString("email");
	     }
	     
	     // Only on first creation, so a recreated activity does not open the camera a second time.
	     if (savedInstanceState == null) {
	         takePhoto();
	     }
	 }


	/**
	 * With EXTRA_OUTPUT set, the camera writes the image to that file.
	 */
	private void takePhoto() {
		// create Intent to take a picture and return control to the calling application
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 

	    // set the image file name
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFile(this));
	    
	    startActivityForResult(intent, TAKE_PICTURE);
	}
	
	/**
	 * Always the same path, so each photo overwrites the last one. The folder is created when
	 * absent.
	 */
	private Uri getTempFile(Context context){
		File norranexDir = new File(Environment.getExternalStorageDirectory() + "/PhotoApp");
		 if (!norranexDir.exists())
		 {
			 norranexDir.mkdirs();
		 }
		
	    final File imageFile = new File(norranexDir, "image.jpg");
	    NorranexUtils.writeToWebLog("Camera file name: " + imageFile.getAbsolutePath() + " ; app files dir: " + getFilesDir().getAbsolutePath());
	    
	    Uri fileUri = Uri.fromFile(imageFile);
	    NorranexUtils.writeToWebLog("Camera file uri: " + fileUri.toString());
	    return fileUri;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		NorranexUtils.writeToWebLog("Camera activity result: " + resultCode + ", " + requestCode);
		// A cancelled capture closes the screen; other results go to the check below.
		if(resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
		
	    // Mail is sent only for RESULT_OK with the TAKE_PICTURE request code.
	    if (resultCode == Activity.RESULT_OK){ 
	        switch(requestCode){
	            case TAKE_PICTURE:

	            	// Rebuilt from the same path getTempFile uses, and the two must stay in step.
	            	File imageFile = new File(Environment.getExternalStorageDirectory() + "/PhotoApp", "image.jpg");
	            	NorranexUtils.writeToWebLog("Image file is exist: " + imageFile.exists());
	            	try {
	            		// Whatever type holds, the photo goes out by email.
	            		NorranexUtils.writeToWebLog("Camera image processing: " + type);
	            		String photoPath = imageFile.getAbsolutePath();
	            		NorranexUtils.writeToWebLog("Photo email start: path = " + photoPath);
	            		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	            		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	            		// EXTRA_EMAIL expects an array of recipients; here there is one.
	            		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
	            		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Photo from Android device");
	            		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
	            		emailIntent.setType("image/jpeg");
	            		
	            		try {
	            			// If no app can take the intent, the exception is only logged.
	            			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	            		}
	            		catch (ActivityNotFoundException ex) {
	            			NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
	            		}
	            	}catch(Exception ex) {
	            		NorranexUtils.writeToWebLog("Camera error activity result: " + ex.getMessage());
	            	}

	            	// Closes the screen once the chooser is started or the error is logged.
	            	finish();
	            	break;
	        }
	    }
	}

	private void sendPhotoOnPicasa(String photoPath) {
	}
	
    /**
     * Builds the same mail as the result handler but sets no MIME type.
     */
    private void sendPhotoOnEmail(String photoPath, String email, String subject)
    {
    	NorranexUtils.writeToWebLog("Photo email start: path = " + photoPath);
    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Photo from Android device");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
		
		try {
			startActivity(Intent.createChooser(emailIntent, "Send Email..."));
		}
		catch (ActivityNotFoundException ex) {
			NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
		}
    }

}
