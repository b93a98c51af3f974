package com.jalvizo.imoji.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * Shown once after the phone number is verified: a full-screen welcome with the app's name. A
 * tap or Back goes on to MainActivity; this activity is finished so it is not returned to.
 */
public class WelcomeVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomTextView welcome = new CustomTextView(this);
        welcome.setText(R.string.app_name);
        welcome.setGravity(Gravity.CENTER);
        welcome.setTextSize(32f);
        welcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueToApp();
            }
        });
        setContentView(welcome);
    }

    @Override
    public void onBackPressed() {
        continueToApp();
    }

    private void continueToApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
