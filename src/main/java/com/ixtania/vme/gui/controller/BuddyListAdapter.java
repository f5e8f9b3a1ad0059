/*
 * Lists a fragment's buddies and turns the fragment's button presses into buddy add, edit and
 * remove requests, whose results come back as hub events. The constructor subscribes the adapter
 * to notifiers 23 and 28. onEvent then replaces the rows on event 251 and reacts to the status
 * vectors of events 202 and 204. After status 0 from either, and on event 203, it asks for the
 * list again, and that list arrives as another 251. The click path and the event path share the
 * number typed for an add and the buddy picked for removal. close() must run when the fragment
 * goes away, because it unsubscribes the adapter and drops the fragment.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Buddy;
import com.ixtania.vme.model.BuddyList;
import com.ixtania.vme.request.BuddyRequest;
import com.ixtania.vme.gui.VMEMyBuddyFragment;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Vector;

public class BuddyListAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener {
    /**
     * buddy management
     */
    Buddy selectedBuddy;
    /**
     * Number typed in the add form, kept from the add click until an add result with status 6
     * names it in a message, after which it is set back to null.
     */
    String buddyNumber;
    VMEMyBuddyFragment fragment;
    /**
     * Null until the first event 251 that carries data; until then getCount reports 0 rows and
     * getItem returns null.
     */
    private ArrayList<Buddy> buddies;
    String statusText;
    /**
     * Holds the dialog last fetched from the fragment by one of the dialog-button branches of
     * onClick.
     */
    CustomDialogBox dialog;

    /**
     * Registration happens at construction, so every adapter has to be paired with a later close()
     * to leave both notifiers.
     */
    public BuddyListAdapter(VMEMyBuddyFragment fragment) {
        super();
        DebugLog.log("Buddy", "VMEBuddyController.VMEBuddyController()");
        registerListeners();
        this.fragment = fragment;
    }

    /**
     * Each call builds a fresh BuddyRequest with the verb "add", "edit" or "remove"; the outcome
     * is not returned here but comes back through onEvent.
     */
    private void sendBuddyAction(String action, Buddy buddy) {
        new BuddyRequest(action, buddy).send();
    }

    private void registerListeners() {
        // Both notifiers get 500 as the second argument; unregisterListeners removes the adapter
        // from the same two.
        EventHub.getInstance().getNotifier(23).addListener(this, 500);
        DebugLog.log("Buddy", "VMEBuddyController.registerListener() EVENT_NOTIFIER_BUDDY registered");
        EventHub.getInstance().getNotifier(28).addListener(this, 500);
        DebugLog.log("Buddy", "VMEBuddyController.registerListener() EVENT_NOTIFIER_BUDDY_CONTROLLER registered");
    }

    private void unregisterListeners() {
        EventHub.getInstance().getNotifier(23).removeListener(this);
        DebugLog.log("Buddy", "VMEBuddyController.unRegisterListener() EVENT_NOTIFIER_BUDDY un-registered");
        EventHub.getInstance().getNotifier(28).removeListener(this);
        DebugLog.log("Buddy", "VMEBuddyController.unRegisterListener() EVENT_NOTIFIER_BUDDY_CONTROLLER un-registered");
    }

    /**
     * Handles event from Event hub and do the action
     */
    @SuppressWarnings("unchecked")
    @Override
    public int onEvent(int type, Object data) {
        try {
            // Dispatches on the event code; codes other than 251, 202, 203 and 204 reach default
            // and do nothing.
            switch (type) {
                case 251:
                    DebugLog.log("Buddy", "VMEBuddyController.eventNotify() EVENT_REFRESH_BUDDYLIST");
                    // The progress indicator is hidden only when the fragment has a progress
                    // dialog.
                    if (fragment.getProgressDialog() != null) {
                        fragment.showProgress(false);
                    }
                    // A null payload keeps the current rows but still refreshes the views. A
                    // Vector of 3 buddies makes buddies a new list of 3, so getCount returns 3.
                    if (data != null) {
                        Vector<Buddy> allBuddyRecode = (Vector<Buddy>) data;
                        // Copying into a new ArrayList means that adding to or removing from the
                        // sender's Vector later does not change the adapter's rows.
                        buddies = new ArrayList<Buddy>(allBuddyRecode);
                    }
                    fragment.refreshBuddyList();
                    fragment.updateView();
                    break;
                case 202:
                    DebugLog.log("Buddy", "VMEBuddyController.eventNotify() EVENT_BUDDY_ADDED");

                    fragment.showProgress(false);
                    if (data != null) {
                        // Payload layout: element 0 is a numeric status code and element 1 a
                        // message text. Only codes 6, 0 and 1 get a reaction. A non-numeric code
                        // makes parseInt throw, and the catch below returns before updateView
                        // runs.
                        Vector<String> statusVector = (Vector<String>) data;
                        Activity activity = fragment.getActivity();
                        int statusCode = Integer.parseInt(statusVector.get(0).trim());

                        // Status 6 builds the message from the remembered number, so with
                        // buddyNumber "12345" and text "busy" the fragment shows "12345 is busy".
                        if (statusCode == 6) {
                            final String statusText = statusVector.get(1).trim();
                            // View work is posted through runOnUiThread so that it runs on the UI
                            // thread. With no activity, the message is skipped entirely.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // close() may have cleared fragment before this posted
                                        // runnable runs, so each runnable checks for null first.
                                        if (fragment == null) return;
                                        fragment.showMessage(buddyNumber + " is " + statusText);
                                        buddyNumber = null;
                                    }
                                });
                            }
                        } else if (statusCode == 0) {
                            final String statusText = statusVector.get(1).trim();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fragment == null) return;
                                        fragment.closeBuddyForm(true);
                                        ToastHelper.showToast(statusText, fragment.getActivity());
                                    }
                                });
                                // The reloaded list arrives later as event 251, which replaces the
                                // rows.
                                requestBuddyList();
                            }
                        } else if (statusCode == 1) {
                            final String statusText = statusVector.get(1).trim();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fragment == null) return;
                                        ToastHelper.showToast(statusText, fragment.getActivity());

                                    }
                                });
                            }
                        }
                    }
                    // Runs for every event 202. The runnables above are only posted, so this can
                    // run before them.
                    fragment.updateView();
                    break;
                case 203:
                    DebugLog.log("Buddy", "VMEBuddyController.eventNotify() EVENT_BUDDY_REMOVED");
                    // Event 203 reloads the list without reading its payload; the new rows arrive
                    // through event 251.
                    requestBuddyList();
                    break;
                case 204:
                    DebugLog.log("Buddy", "VMEBuddyController.eventNotify() EVENT_BUDDY_EDITED");
                    if (fragment.getProgressDialog() != null) {
                        fragment.showProgress(false);
                    }
                    if (data != null) {
                        Vector<String> statusVector = (Vector<String>) data;
                        // Same payload layout as event 202. Here status 1 shows the text as a
                        // message, status 0 closes the edit form and reloads the list, and any
                        // other code does nothing.
                        int statusCode = Integer.parseInt(statusVector.get(0).trim());
                        if (statusCode == 1) {
                            final String statusText = statusVector.get(1).trim();
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fragment == null) return;
                                    fragment.showMessage(statusText);
                                }
                            });
                        } else if (statusCode == 0) {
                            final String statusText = statusVector.get(1).trim();
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fragment == null) return;
                                    // The progress check is repeated inside the runnable, which
                                    // hides any progress dialog that is showing when it runs.
                                    if (fragment.getProgressDialog() != null) {
                                        fragment.showProgress(false);
                                    }
                                    fragment.closeBuddyForm(false);
                                    ToastHelper.showToast(statusText, fragment.getActivity());
                                }
                            });
                            requestBuddyList();
                        }
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG)
                e.printStackTrace();
            // Every path returns 2, including a failure while handling the event.
            return 2;
        }
        return 2;
    }

    /**
     * Listeners are removed before fragment is cleared; runnables that are still queued see the
     * null and return.
     */
    public void close() {
        DebugLog.log("Buddy", "VMEBuddyController.close()");
        unregisterListeners();
        fragment = null;
    }

    /**
     * Adds a buddy.
     *
     * @param buddy Buddy - buddy to be added.
     */
    public void addBuddy(Buddy buddy) {
        DebugLog.log("Buddy", "VMEBuddyController.addBuddy()");
        sendBuddyAction("add", buddy);
    }

    /**
     * Requests the buddy list.
     */
    public void requestBuddyList() {
        DebugLog.log("Buddy", "VMEBuddyController.getBuddyList()");
        // Delegates to the BuddyList singleton; the answer reaches this adapter as event 251.
        BuddyList.getInstance().requestBuddyList();
    }

    /**
     * Edits a buddy.
     *
     * @param buddy Buddy - buddy to be edited.
     */
    public void editBuddy(Buddy buddy) {
        DebugLog.log("Buddy", "VMEBuddyController.editBuddy()");
        sendBuddyAction("edit", buddy);
    }

    /**
     * Removes a buddy.
     *
     * @param buddy Buddy - buddy to be deleted.
     */
    public void removeBuddy(Buddy buddy) {
        DebugLog.log("Buddy", "VMEBuddyController.removeBuddy()");
        sendBuddyAction("remove", buddy);
    }

    @Override
    public int getCount() {
        return (buddies != null) ? buddies.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return (buddies != null) ? buddies.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so rows are identified only by their position.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A recycled row view is reused; a new row is inflated from buddy_list_row only when none
        // is passed in.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.buddy_list_row, null);
        }

        TextView tvBuddyName;
        TextView tvBuddyNumber;

        if (buddies != null) {
            Buddy buddy = buddies.get(index);
            tvBuddyName = (TextView) view.findViewById(R.id.tv_buddy_name);
            tvBuddyNumber = (TextView) view.findViewById(R.id.tv_buddy_number);
            tvBuddyName.setText(buddy.getName());
            // Concatenating with an empty string turns the number into text for setText.
            tvBuddyNumber.setText(buddy.getMsisdn() + "");

            ImageButton imgBtnEdit = (ImageButton) view.findViewById(R.id.imgBtn_buddy_edit);
            ImageButton imgBtnRemove = (ImageButton) view.findViewById(R.id.imgBtn_buddy_delete);

            // The adapter itself handles both row buttons; onClick tells them apart by id and
            // finds the row through the tag below.
            imgBtnEdit.setOnClickListener(this);
            imgBtnRemove.setOnClickListener(this);

            // The row position is stored as the row view's tag. onClick reads it from the button's
            // parent's parent, so in buddy_list_row the buttons must sit exactly two levels below
            // the row root.
            view.setTag(index);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // One listener serves the add and edit form buttons, the list's add button, the row
        // buttons and the dialog buttons.
        switch (view.getId()) {
            case R.id.btn_buddy_add_from_contact:
                fragment.addFromContacts();
                break;
            case R.id.btn_cancel_AddBuddy:
                fragment.closeBuddyForm(true);
                break;
            case R.id.btn_add_AddBuddy:
                if (fragment.validateInput()) {
                    ToastHelper.showToastResource(R.string.buddy_request_send);
                    fragment.showProgress(true);
                    // The number is kept for the status 6 message. Long.parseLong throws on text
                    // that is not a decimal long, and then no request is sent.
                    buddyNumber = fragment.getEnteredNumber();
                    addBuddy(new Buddy(fragment.getEnteredName(), fragment.getEnteredNickname(), Long.parseLong(buddyNumber)));
                }
                break;
            case R.id.btn_cancel_EditBuddy:
                fragment.closeBuddyForm(false);
                break;

            case R.id.btn_ok_EditBuddy:
                if (fragment.validateInput()) {
                    fragment.showProgress(true);
                    editBuddy(fragment.getEditedBuddy());
                }
                break;
            case R.id.btn_add_Buddylist:
                fragment.showAddBuddyForm();
                break;
            case R.id.imgBtn_buddy_edit:
                // Position read from the row tag set in getView; the edit form opens with that
                // buddy.
                int parentTag1 = (Integer) ((View) view.getParent().getParent()).getTag();
                fragment.showEditBuddyForm(buddies.get(parentTag1));
                break;

            case R.id.imgBtn_buddy_delete:
                int parentTag = (Integer) ((View) view.getParent().getParent()).getTag();
                // Removal is only remembered here; the request goes out when the dialog's OK
                // button is pressed.
                selectedBuddy = buddies.get(parentTag);
                fragment.showRemoveConfirmation();
                break;
            case R.id.ll_btn_cancel:
                /*
                 * Dialog box cancel button
				 */
                dialog = fragment.getCurrentDialog();
                // Cancel and OK act only when the current dialog's type is 17; the back button
                // below acts only on type 23.
                if (dialog != null && dialog.getDialogType() == 17) {
                    fragment.dismissCurrentDialog();
                }
                break;
            case R.id.ll_btn_ok:
                /*
                 * Dialog box ok button
				 */
                dialog = fragment.getCurrentDialog();
                if (dialog != null && dialog.getDialogType() == 17) {
                    fragment.dismissCurrentDialog();
                    fragment.showProgress(true);
                    // The dialog is dismissed and progress shown before the remove request for
                    // selectedBuddy goes out; its result arrives as event 203.
                    fragment.onRemoveConfirmed();
                    removeBuddy(selectedBuddy);
                }
                break;
            case R.id.ll_btn_back:
				/*
				 * Dialog box back button
				 */
                dialog = fragment.getCurrentDialog();
                if (dialog != null && dialog.getDialogType() == 23) {
                    fragment.dismissCurrentDialog();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Scroll and item-click callbacks have empty bodies; row actions reach the adapter only
     * through onClick.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
