/*
 * A feedback form. It picks a portrait or landscape layout, applies the Roboto font to its views,
 * and on submit builds a JSON object with the user's email and description, device build details,
 * app version, customer id and an optional screenshot. That object goes to the SENDFEEDBACK URL
 * through HttpAsyncTask, and then the screen shows a thank-you toast and closes. If the
 * description is empty, the screen only shows a prompt and stays open. A JSONException gets a
 * toast; the declared network exceptions are only printed to the stack trace.
 */
package com.melvovan.mobile;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import com.migcomponents.migbase64.Base64;

public class SendFeedbackActivity extends BaseActivity {
         
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Every orientation except landscape uses send_feedback. Both layouts must contain the
            // same view IDs, because setFonts and submitFeedback look them up in either one.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
          	  setContentView(R.layout.send_feedback);
            }
            else {
          	  setContentView(R.layout.send_feedback2);
            }
            try 
            {
            	// If this throws, the outer catch logs the error and shows a toast, and the submit
            	// listener below is never attached.
            	setFonts();
            	
            	Button submitButton = (Button) this.findViewById(R.id.sendfb_submit_button);
    	        submitButton.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(View v) {
    	            	try
    	                {
    	            		// Only a JSONException produces a message to the user. The other
    	            		// exceptions are printed and the screen stays as it was.
    	            		submitFeedback();
    	                } catch (JSONException e) {
    	               	 	ExceptionHandler.logException(e);
    		            	setToastText("An error occured in submission.");
    		            	
    		            	toast.show();
    	               }
    	               catch (SocketTimeoutException e) {
    	                   e.printStackTrace();
    	               } catch (ClientProtocolException e) {
    	                   e.printStackTrace();
    	               } catch (URISyntaxException e) {
    	                   e.printStackTrace();
    	               } catch (IOException e) {
    	                   e.printStackTrace();
    	               }
    	            }
    	        });
            } catch (Exception ex) {
            	ExceptionHandler.logException(ex);
	       		 setToastText("An error occured in submission.");
	        	toast.show();
            }
    }
    
    
    
    private void submitFeedback() throws JSONException, SocketTimeoutException, ClientProtocolException, URISyntaxException, IOException {
                 
            // The text "null", not a JSON null, is sent when the email field is empty.
            String email = "null"; 
            String deviceVersion = Build.VERSION.RELEASE;
            String deviceMaker = Build.MANUFACTURER;
            String deviceProduct = Build.PRODUCT;
            String programVersion = getString(R.string.version);
            String customerId = get("customerid");
            
            EditText et = (EditText) findViewById(R.id.sendfb_email);
            if(et.getText().length() > 0) {
            	email = et.getText().toString();
            }
            
            EditText descField = (EditText) findViewById(R.id.sendfb_desc);
            // A description is required. When it is empty, no request is built and the activity
            // stays open.
            if(descField.getText().length() > 0) {
                    String desc = descField.getText().toString();
                    
                    JSONObject json = new JSONObject();
                    json.put("email", email);
                    json.put("desc", desc);
                    json.put("device_version", deviceVersion);
                    json.put("device_maker", deviceMaker);
                    json.put("device_product", deviceProduct);
                    json.put("client_version", programVersion);
                    json.put("customer_id", customerId);
                    CheckBox attachSS = (CheckBox) findViewById(R.id.sendfb_image);
                    // The same "null" text is sent when no screenshot is wanted or none can be
                    // read.
                    String encoded = "null";
                    if(attachSS.isChecked())
                    	encoded = screenshotToBase64() ; 
                    json.put("screenshot", encoded);
                    
                    HttpPackage p = new HttpPackage(json,Constants.URLs.SENDFEEDBACK,true);
                    HttpAsyncTask task = new HttpAsyncTask();
                    // The toast and finish follow the execute call directly, and nothing here
                    // checks the server's reply.
                    task.execute(p);
                    
                    setToastText("Thank you for your feedback.");
                    toast.show();
                    
                    this.finish(); 
            } else {
            		setToastText("Need a description for the feedback.");
        			toast.show();
            } 
    } 
 
    // Saved screenshot as a Base64-encoded JPEG
    private String screenshotToBase64() {
                     // A bitmap.png that is missing or doesn't decode as an image is sent as
                     // "null", as when the box is not ticked.
                     String fullPath = this.getFilesDir().getAbsolutePath()+"/"+"bitmap.png";
                     // decodeFile returns null when the file is missing or cannot be decoded.
                     Bitmap bmp = BitmapFactory.decodeFile(fullPath);
                     if(bmp == null)
                    	 return "null";
                     ByteArrayOutputStream stream = new ByteArrayOutputStream();
                     // The image is re-encoded as JPEG at quality 50 to shrink the payload, so any
                     // transparency in the PNG is lost.
                     bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                     // The false argument asks MiG Base64 for output without line separators.
                     return Base64.encodeToString(stream.toByteArray(), false);
            }
    

    
    private void setFonts() {
		// createFromAsset throws if the font file is missing from the assets. That exception
		// reaches the catch in onCreate.
		Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
		
		TextView title = (TextView)findViewById(R.id.sendfb_title);
		title.setTypeface(typeFace);
		
		TextView info = (TextView)findViewById(R.id.sendfb_info);
		info.setTypeface(typeFace);
		
		EditText et = (EditText)findViewById(R.id.sendfb_email);
		et.setTypeface(typeFace);
		
		EditText descField = (EditText)findViewById(R.id.sendfb_desc);
		descField.setTypeface(typeFace);
		
		CheckBox cb = (CheckBox)findViewById(R.id.sendfb_image);
		cb.setTypeface(typeFace);
		
		Button b = (Button)findViewById(R.id.sendfb_submit_button);
		b.setTypeface(typeFace);
    } 
    
    @Override
    public void onBackPressed() {
    	this.finish();
    }
}
