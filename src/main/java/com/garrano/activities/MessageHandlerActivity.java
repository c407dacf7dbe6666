/*
 * Routes a tapped push message by passing its PUSH_MESSAGE_FLAG extra to SplashActivity when CMS
 * data is not loaded yet, or as a local PUSH_RECEIVED_FLAG broadcast to screens already running,
 * then closes itself.
 */
package com.garrano.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.garrano.api.datamanager.WebCMSDataManager;
import com.talrimex.mytv.R;

public class MessageHandlerActivity extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_message_handler);

      String pushMessageFlag = getIntent().getStringExtra("PUSH_MESSAGE_FLAG");

      // Both the config and mJSONMessage must be non-null to skip the splash; a missing flag extra
      // is passed on as null either way.
      if (WebCMSDataManager.getInstance().getConfig() == null || WebCMSDataManager.getInstance().mJSONMessage == null) {
         Intent nextScreenIntent = new Intent(MessageHandlerActivity.this, SplashActivity.class);
         nextScreenIntent.putExtra("PUSH_MESSAGE_FLAG", pushMessageFlag);
         startActivity(nextScreenIntent);
         finish();
      } else {
         Intent pushReceivedIntent = new Intent("PUSH_RECEIVED_FLAG");
         pushReceivedIntent.putExtra("PUSH_MESSAGE_FLAG", pushMessageFlag);
         LocalBroadcastManager.getInstance(MessageHandlerActivity.this).sendBroadcast(pushReceivedIntent);
         finish();
      }

   }

}
