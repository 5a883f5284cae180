/*
 * Activity that only runs the superclass creation and sets no content view of its own.
 */
package cl.peltanex.alejandrob.gogps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
