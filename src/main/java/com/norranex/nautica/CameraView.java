/*
 * Launches the system camera and has it write the photo to a fixed image.jpg at the external
 * storage root. On success, it opens a share chooser that mails that file as image/jpeg to the
 * address and subject given by the caller. onCreate reads the extras and starts capture only on a
 * first creation. onActivityResult finds the file again by rebuilding the path that getTempFile
 * made, so both places must name the same location. Progress and failures are reported to the
 * remote web log.
 */
package com.norranex.nautica;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import com.norranex.barsuk_test_app.NorranexUtils;

public class CameraView extends Activity {
    private static final int TAKE_PHOTO_CODE = 1;
    /**
     * Request code passed to startActivityForResult; it is the only code onActivityResult acts on.
     */
    private static final int TAKE_PICTURE = 22;
    
    /**
     * These defaults hold only when the intent has no extras. With extras, each field is
     * overwritten by getString, which gives null for a missing key.
     */
    private String type = "email";
    private String email = "";
    private String subject = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            
            Bundle extras = getIntent().getExtras();
        	
        	if (extras != null){
        		type = extras.getString("type");
        		subject = extras.getString("subject");
        		email = extras.getString("email");
        	}
            
        	// A non-null saved state means the activity is being recreated, for example after
        	// rotation while the camera was open. Launching again would open a second camera,
        	// while the first capture's result still arrives in onActivityResult.
        	if (savedInstanceState == null) {
        		takePhoto();
        	}
    }
    
    private void takePhoto(){
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);      
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail in the result intent. This is why onActivityResult ignores the intent it
        // receives.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFile(this));
        startActivityForResult(intent, TAKE_PICTURE);
    }
    
    /**
     * Builds a file Uri for image.jpg at the external storage root and creates that directory if
     * it is missing. Because the name is fixed, each capture overwrites the previous photo.
     */
    private Uri getTempFile(Context context){
        // returns <external storage>/image.jpg
        File norranexDir = new File(Environment.getExternalStorageDirectory()+"");
		if (!norranexDir.exists()){
        	norranexDir.mkdirs();
        }
		
        File file = new File(norranexDir, "image.jpg");
        
        NorranexUtils.writeToWebLog("Camera file name: " + file.getAbsolutePath() + " ; app files dir: " + getFilesDir().getAbsolutePath());
        
        Uri imgUri = Uri.fromFile(file);
        
        NorranexUtils.writeToWebLog("Camera file uri: " + imgUri.toString());
        
        return imgUri;
    }    
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, 
                    Intent imageReturnedIntent) {     
        NorranexUtils.writeToWebLog("Camera activity result: " + resultCode + ", " + requestCode);
        
        // A cancelled capture closes this screen and returns to whatever started it.
        if (resultCode == RESULT_CANCELED){
        	finish();
        }
        
        // Only the combination of RESULT_OK and TAKE_PICTURE reaches the mail step.
        if (resultCode == RESULT_OK){
            switch(requestCode) {
            case TAKE_PICTURE:  
            	// Rebuilds exactly the path that getTempFile produced, since the camera's result
            	// intent is not read.
            	File imgFile = new File(Environment.getExternalStorageDirectory()+"", "image.jpg");
            	
            	NorranexUtils.writeToWebLog("Image file is exist: " + imgFile.exists());
            	
            	try{
            		// The type value is only logged; the mail step runs for every type.
            		NorranexUtils.writeToWebLog("Camera image processing: " + type);
            		
            		String filePath = imgFile.getAbsolutePath();
                    
                    NorranexUtils.writeToWebLog("Photo email start: path = " + filePath);
                    
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                                        
                    // EXTRA_EMAIL expects an array of recipient addresses, so the single address
                    // is wrapped in a one-element array.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Photo from Android device");
                    // The photo is attached as a file Uri, and setType limits the chooser to apps
                    // that accept JPEG content.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                    emailIntent.setType("image/jpeg");
                    
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                    catch (android.content.ActivityNotFoundException ex) {
                    	NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
                    }
            	}
            	catch(Exception e){
            		NorranexUtils.writeToWebLog("Camera error activity result: " + e.getMessage());
            	}
            	
            	// The chooser runs as its own activity, so finishing here closes only the empty
            	// camera host screen.
            	finish();
            	break;
            } 
        }
    }
    
    private void sendPhotoOnPicasa(String filePath){
    	
    }
    
    /**
     * Builds the same share intent as the capture branch from explicit arguments, but sets no MIME
     * type.
     */
    private void sendPhotoOnEmail(String filePath, String userEmail, String emailSubject){
    	NorranexUtils.writeToWebLog("Photo email start: path = " + filePath);
        
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {userEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Photo from Android device");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
    	
        try {
            startActivity(Intent.createChooser(emailIntent, "Send Email..."));
        }
        catch (android.content.ActivityNotFoundException ex) {
        	NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " + ex.getMessage());
        }
    }
}
