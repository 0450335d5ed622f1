// Stand-in for the GarriMex help centre SDK's conversation screen: a plain screen naming the user.
package net.garrimex.init;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows only text of the intent's user name, id and language; missing extras print null.
 */
public final class ConversationActivity extends Activity {
    static final String EXTRA_USER_ID = "garrimex.userId";
    static final String EXTRA_USER_NAME = "garrimex.userName";
    static final String EXTRA_LANGUAGE = "garrimex.language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Conversation: " + getIntent().getStringExtra(EXTRA_USER_NAME)
                + " (" + getIntent().getStringExtra(EXTRA_USER_ID) + ", "
                + getIntent().getStringExtra(EXTRA_LANGUAGE) + ")");
        setContentView(text);
    }
}
