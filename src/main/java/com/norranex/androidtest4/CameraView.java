/*
 * Screen that takes one photo and offers it by mail: its launching intent supplies type, subject
 * and email; on first creation it opens the system camera, which writes to a fixed file on
 * external storage. When the camera returns OK, it builds a send intent with that file attached,
 * addressed from the extras, shows a chooser and closes. A cancelled capture closes it at once.
 */
package com.norranex.androidtest4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import com.norranex.android_test_5.NorranexUtils;

public class CameraView extends Activity {

    private final static int TAKE_PHOTO_CODE = 1;
    /**
     * Request code passed to the camera; only a result carrying this code runs the email step.
     */
    private final static int TAKE_PICTURE = 22;
    /**
     * If extras exist but lack one of these keys, getString returns null and replaces the default.
     */
    private String type = "email";
    private String email = "";
    private String subject = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras(); 
        if(extras != null)
        {
            type = extras.getString("type");
            subject = extras.getString("subject");
            email = extras.getString("email");
        }

        // Only on a fresh start: after a recreation while the camera is open, savedInstanceState
        // is non-null, so the camera is not launched a second time.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }
    
    private void takePhoto(){
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // With EXTRA_OUTPUT the camera writes the full image to this file URI instead of returning
        // a small bitmap in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT ,getTempFile(this)); 
        startActivityForResult(intent, TAKE_PICTURE);
    }
    
    private Uri getTempFile(Context context){
        // Appending an empty string turns the storage root into its path; mkdirs runs only when
        // that directory is missing.
        File tempFile = new File(Environment.getExternalStorageDirectory() + "");
        
        if(!tempFile.exists()){
            tempFile.mkdirs();
        }
        
        // The name is fixed, so each capture replaces the previous image; onActivityResult
        // rebuilds this same path instead of reading it from the result.
        tempFile = new File(tempFile, "image.jpg");
        NorranexUtils.writeToWebLog("Camera file name: " + tempFile.getAbsolutePath() + " ; app files dir: " + this.getFilesDir().getAbsolutePath());

        Uri uri = Uri.fromFile(tempFile);
        NorranexUtils.writeToWebLog("Camera file uri: " + uri.toString());
        
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NorranexUtils.writeToWebLog("Camera activity result: " + resultCode + ", " + requestCode);
        // Close on cancel
        if(resultCode==RESULT_CANCELED) {
            finish();
        }        
        
        // Any result code other than OK or CANCELED leaves this screen open; onCreate sets no
        // layout, so nothing is shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {            
                case TAKE_PICTURE: {
                    // Same storage root and name as getTempFile; the path is rebuilt here because
                    // the result intent is not read.
                    File file = new File(Environment.getExternalStorageDirectory() + "", "image.jpg"  );
                    NorranexUtils.writeToWebLog("Image file is exist: " + file.exists());
                    try{
                        // type is only logged; the mail is built whatever its value.
                        NorranexUtils.writeToWebLog("Camera image processing: " + type);
                        
                        String path = file.getAbsolutePath();
                        NorranexUtils.writeToWebLog("Photo email start: path = " + path);

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
                        // EXTRA_EMAIL takes an array of addresses; here it holds the single
                        // recipient from the extras.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.email });
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                        // The MIME type lets the chooser list only apps that accept a JPEG share.
                        emailIntent.setType("image/jpeg");
                        try{
                            // createChooser shows the app picker every time instead of using a
                            // remembered default.
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " +  ex.getMessage());
                        }
                    } catch (Exception exc){
                        NorranexUtils.writeToWebLog("Camera error activity result: " + exc.getMessage());
                    }

                    // Runs whether sending worked or not; the chooser has already been started, so
                    // closing this screen does not cancel it.
                    finish();
                    break;
                }
            }   
        }
    }
    
    
    private void sendPhotoOnPicasa(String path){
        
    }
    
    private void sendPhotoOnEmail(String path, String email, String subject){
        NorranexUtils.writeToWebLog("Photo email start: path = " + path);

            final Intent emailIntent = new android.content.Intent(
                        android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email});
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Photo from Android device");
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            try{
                startActivity(Intent.createChooser(emailIntent, "Send Email..."));
            } catch (ActivityNotFoundException ex) {
                NorranexUtils.writeToWebLog("Error on email sending: There are no email clients installed. Message: " +  ex.getMessage());
            }
    }
}
