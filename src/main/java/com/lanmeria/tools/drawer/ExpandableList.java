/*
 * Shows a PlaylistManager in an expandable list and answers context menu choices with a toast
 * naming the pressed row's text and its group or child position. onCreate sets the adapter and
 * registers the list for context menus. onCreateContextMenu adds no items.
 */
package com.lanmeria.tools.drawer;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

public class ExpandableList extends ExpandableListActivity {
    ExpandableListAdapter expandableAdapter;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The target row view must be a CustomTextView, or the cast throws ClassCastException.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        CustomTextView temp = (CustomTextView) info.targetView;
        String title = temp.getText().toString();

        // The packed position tells whether a group or a child was pressed; e.g. child 2 of group
        // 1 toasts "title: Child 2 clicked in group 1". Any other type returns false.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            Toast.makeText(this, title + ": Child " + childPos + " clicked in group "
                    + groupPos, Toast.LENGTH_SHORT).show();
            return true;
        }
        else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            Toast.makeText(this, title + ": Group " + groupPos + " clicked",
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        expandableAdapter = new PlaylistManager(this);
        setListAdapter(expandableAdapter);

        registerForContextMenu(getExpandableListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
