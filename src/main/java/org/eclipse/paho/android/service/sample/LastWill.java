/*
 * Collects last-will settings from a form and returns them to the activity that started this one:
 * the message text, topic, QoS level and retained flag. onCreate only sets the layout. The publish
 * item's click listener in the options menu reads the views and packs the values into an Intent
 * under the keys "message", "topic", "qos" and "retained". It then sets RESULT_OK and finishes, so
 * the values reach a caller that started it with startActivityForResult.
 */
package org.eclipse.paho.android.service.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.beltedex.welraria.R;

public class LastWill extends Activity {
	   /**
	    * Inside the anonymous listener, this means the listener, so this field is how the listener
	    * calls setResult and finish on the activity.
	    */
	   private LastWill last = this;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_publish);
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.activity_last_will, menu);
	        // findItem returns null if the inflated menu has no publish id, so the menu resource
	        // must define it.
	        MenuItem pub = menu.findItem(R.id.publish);
	        pub.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				/* (non-Javadoc)
				 * @see android.view.MenuItem.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
				 */
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent result = new Intent();
					
					String message =  ((EditText) findViewById(R.id.lastWill)).getText().toString();
					String topic = ((EditText) findViewById(R.id.lastWillTopic)).getText().toString();
					
					RadioGroup rg = (RadioGroup) findViewById(R.id.qosRadio);
					// Stays 0 when no button is checked (getCheckedRadioButtonId gives -1) or the
					// checked id matches no case.
					int qos = 0;
					
					switch (rg.getCheckedRadioButtonId()){
						case R.id.qos0:
							qos = 0;
							break;
						case R.id.qos1:
							qos = 1;
							break;
						case R.id.qos2:
							qos = 2;
							break;
					}
					
					boolean retained = ((CheckBox)findViewById(R.id.retained)).isChecked();
					
					result.putExtra("message", message);
					result.putExtra("topic", topic);
					result.putExtra("qos", qos);
					result.putExtra("retained", retained);
					
					
					// The caller receives this Intent in onActivityResult once finish closes the
					// activity.
					last.setResult(Activity.RESULT_OK, result);
					
					last.finish();
					
					return false;
				}
			});
	        
	        // Returning true makes the inflated menu show.
	        return true;
	    }

	
}
