/*
 * Shows one stored inspection photo and lets the user retake it, delete it or leave. The caller
 * passes the inspection record as JSON, a pickup flag and the image's filename; the image itself
 * is loaded through AppState and drawn by updateImage. Retake starts the camera screen for a
 * result. onActivityResult then re-encodes the new photo into the stored image, saves it, and
 * deletes the old file and the camera's file. Delete and Done both end in completeImageEdit, which
 * hands the record back as JSON, with RESULT_OK after a delete and RESULT_CANCELED after Done.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrelin.android_opcenteryard.CameraActivityNew;
import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.CameraHelper;
import com.welrelin.android_opcenteryard_businessentity.DamageRecord;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.InspectionImage;
import com.welrelin.android_opcenteryard_businessentity.InspectionRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

public class InspectionEditImagesActivity extends Activity{
    /**
     * Request code for the camera screen; onActivityResult acts only on this code.
     */
    public static final int PHOTO_WITH_FILENAME = 100;
    /**
     * Target of the pending capture, set before the camera starts and read when it returns.
     */
    public Uri _photoFileUri;
	/**
	 * Static and set in onCreate, so the dialogs, file lookups and finish calls use the instance
	 * created last.
	 */
	public static Context InspectionEditImagesActivityContext;
	/**
	 * Parsed from the intent's JSON; changes reach the caller only through the result built in
	 * completeImageEdit.
	 */
	public InspectionRecord inspectionRecord;
	public InspectionImage  inspectionImage;
    public boolean isPickup;
    /**
     * Name of the edited image, used as the key for loading it through AppState, as the file name
     * in "Insp", and as the name the retaken photo is written under.
     */
    public String filename;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
		setContentView(R.layout.activity_inspectioneditimages);
		InspectionEditImagesActivityContext = this;
		Intent intent = getIntent();
		Gson gson = new Gson();
		inspectionRecord = gson.fromJson(intent.getStringExtra("InspectionRecord"), InspectionRecord.class);
        isPickup = intent.getBooleanExtra("isPickup", false);
        filename = getIntent().getStringExtra("filename");
	    // Must be loaded before updateImage, which decodes its Base64 string.
	    inspectionImage = AppState.getInspectionImage(InspectionEditImagesActivityContext, this.filename);
	    updateImage();
	}

    @Override
    public void onResume() {
        super.onResume();
    }
    
    public void updateImage() {
        // The image is kept as a Base64 string of the encoded bitmap.
        byte[] img = Base64.decode(inspectionImage.getInspectionImgString(),Base64.DEFAULT);
        Bitmap imgBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

        // Landscape bitmaps are turned 90 degrees so the display is at least as tall as it is
        // wide; a square image is left as is.
        if (imgBitmap.getWidth() > imgBitmap.getHeight())
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // recreate the new Bitmap
            imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), 
                                      imgBitmap.getHeight(), matrix, false);
        }
        
        // Worked cases after rotation: 3000 x 4000 becomes 600 x 800; 900 x 1200 becomes 900 x
        // 800, since only the height changes; anything 1000 tall or less keeps its size.
        float heightOfbitmap = imgBitmap.getHeight();
        float widthOfbitmap = imgBitmap.getWidth();      
        float DesiredHeight = 1000; // images taller than this are scaled down
  
        //Scale tall images down to a height of 800
        if (heightOfbitmap > DesiredHeight)
        {       
            if (widthOfbitmap > 1000)
            {
                //Scale the image to 600 x 800
                imgBitmap = Bitmap.createScaledBitmap(imgBitmap, 600, 800, true); 
            }
            else
            {
                imgBitmap = Bitmap.createScaledBitmap(imgBitmap, (int)widthOfbitmap, 800, true); 
            }
        }              
        
        ImageView imgDamage = (ImageView) findViewById(R.id.imgDamage);
        imgDamage.setImageBitmap(imgBitmap);
    }
    
    /**
     * Nothing changes until YES is pressed; No only closes the dialog.
     */
    public void myClickHandler_RetakeImage(View target) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(InspectionEditImagesActivityContext);
		builder.setTitle("Retake Image");
		builder.setMessage("Are you sure you would like to retake the image shown? This image will be deleted.");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        	// The old file is deleted only when the camera returns a new photo, so backing out of
	        	// the camera keeps it.
	            File newFilename = generateTimeStampPhotoFile();
	            _photoFileUri = Uri.fromFile(newFilename);
	            Intent cameraIntent = new Intent(InspectionEditImagesActivityContext, CameraActivityNew.class);
	            cameraIntent.putExtra("photoFileName", newFilename.toString());
	            cameraIntent.putExtra("inspection", true); 
	            startActivityForResult(cameraIntent, PHOTO_WITH_FILENAME);
	            
	            dialog.dismiss();
			}
		});
		
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {            
	        	dialog.dismiss();
	        }
	    });

		
        AlertDialog retakeDialog = builder.create();
        retakeDialog.show();
    }
    
    /**
     * Returns a File in the camera photo directory with the same name as the edited image, with no
     * timestamp added, or null when CameraHelper gives no directory.
     */
    public File  generateTimeStampPhotoFile() {		
		filename.split("_");
		File photoFile = null;
		File outputDir = CameraHelper.getPhotoDirectory(InspectionEditImagesActivityContext);
		
		if(outputDir != null) {
            photoFile = new File(outputDir, filename);
		}
		
		return photoFile;
	}
      
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PHOTO_WITH_FILENAME:
    		if (resultCode == RESULT_OK) {    		
    			// The old image file in the private "Insp" directory is removed first; the new
    			// photo is stored through AppState below.
    			File FILE_PATH = InspectionEditImagesActivityContext.getDir("Insp",Context.MODE_PRIVATE);
    			File imgFile = new File(FILE_PATH, filename);
    			imgFile.delete();
    			// If the stored Uri is gone (the screen was recreated) or has no last segment, the
    			// path the camera returned under "photofilename" is used instead.
    			if(_photoFileUri == null || _photoFileUri.getLastPathSegment() == null)
    				_photoFileUri = Uri.fromFile(new File(data.getStringExtra("photofilename")));
 			    
    			// Only the last path segment of the returned Uri is used, resolved against the
    			// photo directory.
    			File oldFile = new File(CameraHelper.getPhotoDirectory(InspectionEditImagesActivityContext), _photoFileUri.getLastPathSegment());
                // Each damage record whose file name matches, ignoring case, re-encodes and saves
                // the same photo. With no match nothing is saved, but both files are still deleted
                // and the view is redrawn.
                for (DamageRecord rec : inspectionRecord.getDamageRecords()) {
                    if (rec.getFileName().equalsIgnoreCase(filename)) {
                        try {
                            DisplayMetrics metrics = new DisplayMetrics();
                            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            wm.getDefaultDisplay().getMetrics(metrics);
                            
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inScaled false, the decoder does not rescale the photo for
                            // screen density, so it keeps its stored pixel size.
                            options.inScaled = false;
                            options.inDensity = metrics.densityDpi;
                            Bitmap bitmap = BitmapFactory.decodeFile(oldFile.getPath(), options);
                            if(bitmap.getWidth() > bitmap.getHeight()) {
                            	Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                // recreate the new Bitmap
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                            }                       
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The image is stored as JPEG at quality 25. The bitmap is recycled
                            // right after compressing, so it must not be used past this point.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);                                    
                                    
                            bitmap.recycle();
                            String imgString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            baos.close();

                            inspectionImage.setInspectionImgString(imgString);
                            
                            //SERIALIZE THE INSPECTIONIMAGE BUSINESS ENTITY FOR SAVING
                            GsonBuilder gBuilder = new GsonBuilder();
                            // Dates inside the image entity are written by DotNetDateSerializer
                            // instead of Gson's default date format.
                            gBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
                            com.google.gson.Gson gson = gBuilder.create();
                            String json = gson.toJson(inspectionImage, InspectionImage.class);
                                    
                            //SAVE THE IMAGE STRING JSON RECORD
                            AppState.saveInspectionImage(InspectionEditImagesActivityContext, json, inspectionImage);
                        }
                        catch(Exception ex) { 
                               // Failures while re-encoding or saving are only printed; the loop
                               // goes on and the camera file is still deleted.
                               ex.printStackTrace();
           		    	}
                        

                    }
                }
                // The camera file is deleted after the loop so that every matching record could
                // read it.
                oldFile.delete();               
    			
    			// Redraws from inspectionImage, which holds the new string only if the re-encode
    			// above succeeded.
    			updateImage();
    		}
            break;
        }
	}
    
    /**
     * After confirmation, deletes the file in "Insp", blanks the file name of the first damage
     * record that matches exactly, lowers ImageCount by one and returns RESULT_OK with the record.
     */
    public void myClickHandler_DeleteImage(View target) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(InspectionEditImagesActivityContext);
		builder.setTitle("Delete Image");
		builder.setMessage("Are you sure you would like to delete the image shown?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        	File FILE_PATH = InspectionEditImagesActivityContext.getDir("Insp",Context.MODE_PRIVATE);		        	
	        	File imgFile = new File(FILE_PATH, filename);
	            imgFile.delete();           
	            
	            for (DamageRecord rec : inspectionRecord.getDamageRecords()) {
	                if (rec.getFileName().equals(filename)) {
	                   rec.setFileName("");
	                   break;
	                }
	            }
	            
	            inspectionRecord.ImageCount--;

	            Gson gson = new Gson();
				gson.toJson(inspectionRecord, InspectionRecord.class);
	            	            
	            //Complete the Edit
				completeImageEdit(RESULT_OK);
			}
		});
		
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {            
	        	dialog.dismiss();
	        }
	    });

		
        AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
    }
    
    public void myClickHandler_Done(View target) {
		// Done returns RESULT_CANCELED even after a retake, so only a delete comes back as
		// RESULT_OK; the record and filename are sent in both cases.
		completeImageEdit(RESULT_CANCELED);
    }
    
    /**
     * Puts the record as plain Gson JSON under "InspectionRecord", together with the filename,
     * into the result, then finishes the instance held in the static context.
     */
    public void completeImageEdit(int result) {
		Gson gson = new Gson();
		String insp = gson.toJson(inspectionRecord, InspectionRecord.class);	            	            
    	Intent resultIntent = new Intent();
		resultIntent.putExtra("InspectionRecord", insp);
		resultIntent.putExtra("filename", filename);
		setResult(result, resultIntent);
    	
		((InspectionEditImagesActivity)InspectionEditImagesActivityContext).finish();
    }
	
	
}
