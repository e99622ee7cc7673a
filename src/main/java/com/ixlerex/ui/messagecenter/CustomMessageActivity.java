/*
 * Shows a single message's detail screen with a toolbar, where both the up arrow and the delete
 * action close the screen using the same slide animation. Callers build the launch intent with
 * newInstance, which puts the message id in the ARG_MESSAGE_ID extra.
 */
package com.ixlerex.ui.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixlerex.R;
import com.ixlerex.RegisActivity;

public class CustomMessageActivity extends RegisActivity {

  private static final String TAG = CustomMessageActivity.class.getSimpleName();
  public static final String ARG_MESSAGE_ID = "messageId";

  public static Intent newInstance(Context context, String messageId){
    Intent intent = new Intent(context, CustomMessageActivity.class);
    intent.putExtra(ARG_MESSAGE_ID, messageId);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_custom_message);
    setUpToolbar();
    // Enables the up arrow with a custom indicator; pressing it arrives in onOptionsItemSelected
    // as android.R.id.home.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_up);
    setTitle(getString(R.string.message_detail_title));
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu){
    MenuInflater inflator = getMenuInflater();
    inflator.inflate(R.menu.delete_message,menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    boolean returnValue;
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      overridePendingTransition(R.anim.translate_up, R.anim.translate_down);
      returnValue = true;
    } else {
      // Delete only finishes the screen, and the item still falls through to the superclass
      // handler afterwards.
      if (item.getItemId() == R.id.action_delete_message){
        //just close activity
        finish();
        overridePendingTransition(R.anim.translate_up, R.anim.translate_down);
      }
      returnValue = super.onOptionsItemSelected(item);
    }
    return returnValue;
  }
}
