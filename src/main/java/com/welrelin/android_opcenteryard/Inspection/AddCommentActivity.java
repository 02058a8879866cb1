/*
 * Edits the free-text comment on the shared inspection record held by AppCommons. The text field
 * is refilled from the record each time the screen resumes. OK writes the cleaned text back and
 * closes the screen, and Clear empties both the record and the field.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;

public class AddCommentActivity extends Activity {

	/**
	 * Set in onCreate, so btnOK_Click finishes whichever instance ran onCreate last.
	 */
	private static Context AddCommentActivityContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);
		
		AddCommentActivityContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_comment, menu);
		return true;
	}

    @Override
    public void onResume() {
        super.onResume();

        //Reset View
        Reset();
    }
   
    public void btnOK_Click(View v)
    {
    	EditText txtComment  = (EditText)findViewById(R.id.txtComment);
    	String comment = txtComment.getText().toString().trim();
    	//run through string, replace reserved characters
    	comment = comment.replace("&", "+");
    	// Trimming happens before the replacements, so for example "  A&B\C " is stored as
    	// "A+B+C".
    	comment = comment.replace("\\", "+");
    	AppCommons.getInspectionRecord().Comment = comment;
    	if(AddCommentActivityContext != null) { 
			((AddCommentActivity)AddCommentActivityContext).finish();
    	}
    }
    
    public void btnClear_Click(View v)
    {
    	// Clearing writes to the record at once, without OK, and Reset then shows the now empty
    	// value.
    	AppCommons.getInspectionRecord().Comment = "";
    	Reset();
    }
    
    /**
     * Overwrites anything typed but not yet confirmed, which is why the call in onResume drops
     * such edits.
     */
    private void Reset()
    {
    	//show the comment stored in the inspection record
        EditText txtComment = (EditText)findViewById(R.id.txtComment);
        txtComment.setText(AppCommons.getInspectionRecord().Comment);
    }
}
