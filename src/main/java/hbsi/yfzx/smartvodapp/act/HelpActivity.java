/*
 * Static help screen that only inflates its layout; GoldRefillActivity opens it from its help link
 * with no extras.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.os.Bundle;

import hbsi.yfzx.smartvodapp.R;

public class HelpActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
