/*
 * Activity that launches the system camera to capture one photo into a fixed file on external
 * storage, then offers that photo for sending through a share chooser, using the email and subject
 * passed in by the caller. onCreate reads the extras and starts the capture only on a fresh start,
 * so a recreated activity waits for the pending result instead of opening a second camera.
 * onActivityResult checks the result and request codes, rebuilds the same file path that
 * getTempFile produced, and builds the ACTION_SEND intent. Most steps report their progress to the
 * remote web log.
 */
package com.norranex.android_test_3;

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
 
	private static final int TAKE_PHOTO_CODE = 1;
	/**
	 * Request code sent with the capture intent and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 22;
	
	private String type = "email";
	private  String email = "";
	private String subject = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        
		        Bundle extras = getIntent().getExtras();
		        
		        if (extras != null) 
		        { 
		            // When extras exist, any key missing from them yields null here and replaces
		            // the field's default.
		            type = extras.getString("type");
		            subject= extras.getString("subject");
		            email = extras.getString("email");
		        }
		        
		        // A non-null bundle means the activity was recreated while the camera was open, so
		        // its result is still to come and a new capture must not start.
		        if (savedInstanceState == null)
		        {
		            takePhoto();
		        }
		    }
		    private void takePhoto() {
		        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // EXTRA_OUTPUT asks the camera app to write the full-size image to this file URI
		        // instead of returning a small thumbnail in the result intent.
		        i.putExtra(MediaStore.EXTRA_OUTPUT, getTempFile(this));
		 
		        startActivityForResult(i, TAKE_PICTURE);
		    }
		 
		    private Uri getTempFile(Context context) {
		        
		    	File tempFile = new File(Environment.getExternalStorageDirectory() + "");

		        // mkdirs runs only when the external storage root is missing.
		        if (!tempFile.exists())
		    	{
		    		tempFile.mkdirs();
		    	}
		    	
		        // The name is fixed, so each capture overwrites the previous image.jpg.
		        File path = new File(tempFile, "image.jpg");
		        
		        NorranexUtils.writeToWebLog("Camera file name: " + path.getAbsolutePath() + " ; app files dir: " + this.getFilesDir().getAbsolutePath());
		        
		        Uri uri = Uri.fromFile(path);
		        NorranexUtils.writeToWebLog("Camera file uri: " + uri.toString());
		        
		        return uri;
		    	
		    }
		 
		    @Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    	
		    	NorranexUtils.writeToWebLog("Camera activity result: " + resultCode + ", " + requestCode);
		    	
		    	// A cancelled capture closes the activity; the check below then returns, since
		    	// RESULT_CANCELED is not RESULT_OK.
		    	if (resultCode == Activity.RESULT_CANCELED)
		    	{
		    		this.finish();
		    	}
		    	
		        // Any other non-OK code returns without calling finish, so the activity stays
		        // open.
		        if (resultCode != RESULT_OK) return;
		        
		        switch (requestCode) {
		            case TAKE_PICTURE:
		            	
			    				// Must match the path built in getTempFile, because the result
			    				// intent is not read for the image location.
			    				File f = new File(Environment.getExternalStorageDirectory()+"", "image.jpg");
			    		       
			    				NorranexUtils.writeToWebLog("Image file is exist: " + f.exists());
		            	try
		            	{
		            		
		            		NorranexUtils.writeToWebLog("Camera image processing: " + this.type);
		            	
		            	   String path = f.getAbsolutePath(); 
				    		        
				    		        NorranexUtils.writeToWebLog("Photo email start: path = " + path);
				 
				    		        Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    		        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				    		        // EXTRA_EMAIL takes an array of addresses, so the single
				    		        // address is wrapped in one.
				    		        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				    		        sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
				    		        
				    		        Uri uri = Uri.fromFile(new File(path));
				    		        
				    	            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    		        		// The MIME type lets the chooser offer apps that accept a JPEG
		    		        		// attachment.
		    		        		sendIntent.setType("image/jpeg");
				    		        
				    		        try {
				    	                // The chooser is started before this activity finishes
				    	                // below, so the chosen app opens over it.
				    	                startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				    	            } 
				    	            catch (ActivityNotFoundException ex) {
				    	            	NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
				    	            }
		            	} 
		            	catch (Exception ex)
		            	{
		            		
		            		NorranexUtils.writeToWebLog("Camera error activity result: " + ex.getMessage());
		            	}
		                // Runs after both a successful hand-off and a caught error, so a handled
		                // picture result closes the activity.
		                this.finish();
		                break;
		        }
		    }
		    
		    /**
		     * Builds the same share intent as the picture branch of onActivityResult, but sets no
		     * MIME type on it.
		     */
		    private void sendPhotoOnEmail(String path, String email, String subject)
		    {
		    	NorranexUtils.writeToWebLog("Photo email start: path = " + path);
		 
		        Intent sendIntent = new Intent(Intent.ACTION_SEND);
		        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		        sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
		        
		        Uri uri = Uri.fromFile(new File(path));
		        
	            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        
		        try {
	                startActivity(Intent.createChooser(sendIntent, "Send Email..."));
	            } 
	            catch (ActivityNotFoundException ex) {
	            	NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
	            }
		        
		    }
		    
		    private void sendPhotoOnPicasa(String path)
		    {
		    }
}
