/*
 * Screen generated by AndroidAnnotations from the act_contact layout; it sets the action bar title
 * and, on the call button, starts a plain-text send intent to a fixed support address.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_contact)
public class ContactActivity extends PinBaseActivity {

  @AfterViews
  void init() {
    // The title is the third entry of setting_array, so reordering that array changes it.
    getSupportActionBar().setTitle(
        Res.getStringArray(R.array.setting_array)[2]);
  }

  @Click(R.id.act_contact_call)
  void click() {
    String[] recipients = new String[] { "support@mail.example" };
    // With no chooser the system picks the handling app; startActivity throws
    // ActivityNotFoundException if no app handles text/plain.
    Intent myIntent = new Intent(Intent.ACTION_SEND);
    myIntent.setType("text/plain");
    myIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
    startActivity(myIntent);
  }
}
