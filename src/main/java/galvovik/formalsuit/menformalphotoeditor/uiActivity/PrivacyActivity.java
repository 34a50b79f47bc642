package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galvovik.formalsuit.menformalphotoeditor.R;

/**
 * Shows the privacy policy. Back returns to HomeActivity, which finished when it opened this screen.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent(PrivacyActivity.this, HomeActivity.class);
        // Home is started again because it finished when it opened this screen. CLEAR_TOP drops
        // any screens above a copy still in the task.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }
}
