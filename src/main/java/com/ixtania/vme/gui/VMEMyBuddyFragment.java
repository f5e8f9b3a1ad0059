package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.BuddyListAdapter;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.ProgressBarDialog;
import com.ixtania.vme.model.Buddy;

/**
 * My Account's buddy tab (page 5 of VMEMyAccountBaseActivity): lists the buddies and offers the
 * add, edit and remove forms. BuddyListAdapter serves the rows, handles every click and sends the
 * buddy.php requests; this fragment only shows what it is told.
 */
public class VMEMyBuddyFragment extends Fragment {

    private static final int PICK_CONTACT = 21;

    private Activity activity;
    private BuddyListAdapter adapter;
    private ListView listView;
    private ProgressBarDialog progressDialog;
    private CustomDialogBox currentDialog;
    /** The buddy whose edit form is open; null while adding. */
    private Buddy editedBuddy;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BuddyListAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_buddy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_buddy_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnScrollListener(adapter);
        view.findViewById(R.id.btn_add_Buddylist).setOnClickListener(adapter);
        view.findViewById(R.id.btn_buddy_add_from_contact).setOnClickListener(adapter);
        view.findViewById(R.id.btn_add_AddBuddy).setOnClickListener(adapter);
        view.findViewById(R.id.btn_cancel_AddBuddy).setOnClickListener(adapter);
        view.findViewById(R.id.btn_ok_EditBuddy).setOnClickListener(adapter);
        view.findViewById(R.id.btn_cancel_EditBuddy).setOnClickListener(adapter);
        showProgress(true);
        adapter.requestBuddyList();
    }

    @Override
    public void onDestroy() {
        adapter.close();
        showProgress(false);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    public ProgressBarDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Shows or hides the progress dialog; may be called from any thread.
     */
    public void showProgress(final boolean show) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (progressDialog == null && activity != null) {
                        progressDialog = new ProgressBarDialog(activity);
                        progressDialog.showCancelable();
                    }
                } else if (progressDialog != null) {
                    progressDialog.hideDialog();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Redraws the rows after the adapter got a new list; may be called from any thread.
     */
    public void refreshBuddyList() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the no-buddies text while the list is empty; may be called from any thread.
     */
    public void updateView() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                if (rootView != null) {
                    rootView.findViewById(R.id.tv_no_buddies).setVisibility(
                            adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Message box with a back button (dialog 23); its button returns to the adapter.
     */
    public void showMessage(String message) {
        if (activity != null && !activity.isFinishing()) {
            currentDialog = new CustomDialogBox(activity, new Object[] { message }, 23, adapter, null,
                    getResources().getDrawable(R.drawable.dialog_error_icon));
            currentDialog.show();
        }
    }

    /**
     * Asks before a buddy is removed (dialog 17); OK reaches the adapter, which sends the removal.
     */
    public void showRemoveConfirmation() {
        if (activity != null && !activity.isFinishing()) {
            Object[] values = { getString(R.string.title_my_Buddy_List), getString(R.string.msg_remove_buddy) };
            currentDialog = new CustomDialogBox(activity, values, 17, adapter, null,
                    getResources().getDrawable(R.drawable.dialog_error_icon));
            currentDialog.show();
        }
    }

    public CustomDialogBox getCurrentDialog() {
        return currentDialog;
    }

    public void dismissCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * The confirmation is done with; the removal request follows.
     */
    public void onRemoveConfirmed() {
        currentDialog = null;
    }

    public void showAddBuddyForm() {
        editedBuddy = null;
        showForm(true, "", "");
    }

    public void showEditBuddyForm(Buddy buddy) {
        editedBuddy = buddy;
        showForm(false, buddy.getName(), "" + buddy.getMsisdn());
    }

    /**
     * The add form (true) and the edit form (false) share the fields and differ in their buttons.
     */
    private void showForm(boolean add, String name, String number) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        ((EditText) rootView.findViewById(R.id.et_buddy_name)).setText(name);
        ((EditText) rootView.findViewById(R.id.et_buddy_nickname)).setText("");
        ((EditText) rootView.findViewById(R.id.et_buddy_number)).setText(number);
        rootView.findViewById(R.id.ll_add_buddy_buttons).setVisibility(add ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.ll_edit_buddy_buttons).setVisibility(add ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.rl_buddy_list).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_buddy_form).setVisibility(View.VISIBLE);
    }

    /**
     * Closes the add form (true) or the edit form (false) and shows the list again.
     */
    public void closeBuddyForm(boolean add) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        editedBuddy = null;
        rootView.findViewById(R.id.ll_buddy_form).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_buddy_list).setVisibility(View.VISIBLE);
    }

    /**
     * Name and number are required; the number must be digits only.
     */
    public boolean validateInput() {
        String name = getEnteredName();
        String number = getEnteredNumber();
        if (name.length() == 0 || number.length() == 0 || !number.matches("[0-9]+")) {
            showMessage(getString(R.string.msg_enter_buddy_details));
            return false;
        }
        return true;
    }

    public String getEnteredName() {
        return readField(R.id.et_buddy_name);
    }

    public String getEnteredNickname() {
        return readField(R.id.et_buddy_nickname);
    }

    public String getEnteredNumber() {
        return readField(R.id.et_buddy_number);
    }

    private String readField(int id) {
        View rootView = getView();
        if (rootView == null) {
            return "";
        }
        return ((EditText) rootView.findViewById(id)).getText().toString().trim();
    }

    /**
     * The buddy of the open edit form with the name and number now entered.
     */
    public Buddy getEditedBuddy() {
        return new Buddy(editedBuddy.getId(), getEnteredName(), Long.parseLong(getEnteredNumber()));
    }

    /**
     * Lets the user pick a phone number from the contacts; onActivityResult fills the form.
     */
    public void addFromContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null && activity != null) {
            Cursor cursor = activity.getContentResolver().query(data.getData(), new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && getView() != null) {
                    ((EditText) getView().findViewById(R.id.et_buddy_name)).setText(cursor.getString(0));
                    ((EditText) getView().findViewById(R.id.et_buddy_number)).setText(
                            cursor.getString(1).replaceAll("[^0-9]", ""));
                }
                cursor.close();
            }
        }
    }
}
