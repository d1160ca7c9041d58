package com.quavotro.rallycomputer.ui.osm;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quavotro.rallycomputer.R;

/**
 * Shows the route in RallyUtil.kmlDocument on the map: the layout holds MapFragment inside the
 * RelativeLayout parent_container.
 */
public class MapOsmActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_map);
    }
}
