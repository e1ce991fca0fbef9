/*
 * Lets the user pick contacts from a searchable list grouped by first letter, keeping only
 * contacts that have an email address or a phone number, depending on the requested type. After
 * the read-contacts permission check, contacts are loaded once into a master list. processContacts
 * rebuilds the displayed list from it on the first load and on every search change, inserting a
 * header item whenever the first letter changes. The adapter reads that shared list directly.
 * Tapping a row toggles its selection and updates the selected list, the title and the submit
 * button, and submitting returns the picks together with the callback passed in at launch.
 */
package com.renbevia.renbevia.home.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseActivity;
import com.renbevia.renbevia.core.utilities.contacts.Contact;
import com.renbevia.renbevia.core.utilities.contacts.ContactFetcher;
import com.renbevia.renbevia.core.utilities.contacts.ContactListItem;
import com.renbevia.renbevia.core.web.RenbeviaJavascriptCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerActivity extends BaseActivity {

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final String EXTRA_CALLBACK = "extra_callback";
    private static final String EXTRA_TYPE = "extra_type";
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_SMS = 1;

    /**
     * Master list of every fetched contact. The displayed and selected lists hold these same
     * objects, so a selection survives when a search hides a row and later shows it again.
     */
    private final List<ContactListItem> mContactListItemsAll = new ArrayList<>();
    /**
     * Rows currently shown, headers mixed with contacts. processContacts rebuilds it, and the
     * adapter reads it by position.
     */
    final List<ContactListItem> mContactListItems = new ArrayList<>();
    final ArrayList<ContactListItem> mContactListItemsSelected = new ArrayList<>();
    private String mSearchFilter;
    private RenbeviaJavascriptCallback mCallback;
    RecyclerView.Adapter<ContactViewHolder> mAdapter;
    private int mType;

    @Bind(R.id.row_view_upcoming_trips_contacts_picker) protected RecyclerView mRecyclerView;
    @Bind(R.id.button_view_upcoming_trips_contacts_picker_submit) protected Button mButtonSubmit;
    @Bind(R.id.view_fast_scroller_contacts_picker) protected FastScroller mFastScroller;

    /**
     * The callback travels as a serializable extra and is handed back unchanged in the result on
     * submit.
     */
    public static Intent getIntent(final Context context, int type, final RenbeviaJavascriptCallback jsCallback)
    {
        Intent contactPickerIntent = new Intent(context, ContactPickerActivity.class);
        contactPickerIntent.putExtra(EXTRA_TYPE, type);
        contactPickerIntent.putExtra(EXTRA_CALLBACK, jsCallback);
        return contactPickerIntent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        mLayoutId = R.layout.activity_contact_picker;
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("0 Contacts Selected");
        }

        // A missing extra falls back to TYPE_EMAIL.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_EMAIL);
        mCallback = (RenbeviaJavascriptCallback) getIntent().getSerializableExtra(EXTRA_CALLBACK);
        // The adapter has to exist before loading, because processContacts ends by notifying it,
        // and loading can happen during the very next call.
        mAdapter = new ContactsRecyclerAdapter(this);

        // If read-contacts is already granted, contacts load at once. Otherwise the permission is
        // requested, and loading waits for onRequestPermissionsResult.
        ContactPickerActivityPermissionsDispatcher.loadContactsWithCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        ContactPickerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

        // A denied first result closes the picker, while an empty result array leaves it open.
        if ((grantResults != null && grantResults.length > 0) && grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            finish();
        }
    }

    @SuppressWarnings("unused")
    protected void loadContacts() //called after check permission
    {
        ContactFetcher contactFetcher = new ContactFetcher(mContext);
        for (Contact contact : contactFetcher.fetchAll())
        {
            // Fetched items start with section position -1, and processContacts sets the real
            // value before any of them is shown.
            mContactListItemsAll.add(new ContactListItem(contact, -1));
        }

        processContacts();

        // The section-aware layout manager and the fast scroller are attached only here, after the
        // first processContacts.
        mRecyclerView.setLayoutManager(new LayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mFastScroller.setRecyclerView(mRecyclerView);
    }

    @OnTextChanged(value = R.id.edittext_view_upcoming_trips_contacts_picker)
    protected void onEditTextSearchChanged(CharSequence text)
    {
        mSearchFilter = text.toString();
        processContacts();
    }

    @OnClick(R.id.button_view_upcoming_trips_contacts_picker_submit)
    protected void onClickedSubmit() //submit contacts select back to previous activity
    {
        // Items are added on selection and removed on deselection, so the returned list is in the
        // order the contacts were picked.
        setResult(RESULT_OK, new Intent()
                .putExtra("contacts", mContactListItemsSelected)
                .putExtra("callback", mCallback)
        );
        finish();
    }

    private void processContacts()
    {
        //cleanup
        mContactListItems.clear();

        // The empty string never equals a first letter, so the first contact that is kept always
        // opens a section.
        String currentSection = "";
        int totalSectionCount = 0;
        int itemRemovedCount = 0;
        int adjustedIndex = 0;

        for (int i = 0; i < mContactListItemsAll.size(); i++) //filter out the current list we have
        {
            ContactListItem item = mContactListItemsAll.get(i);
            // Contacts without a name are skipped, since they could not supply the first letter
            // used for sections.
            if(item.contact.name == null || item.contact.name.length() == 0)
            {
                itemRemovedCount++;
                continue;
            }

            // Case-insensitive substring match on the name. An empty or unset filter keeps every
            // contact.
            if(!TextUtils.isEmpty(mSearchFilter) && !item.contact.name.toLowerCase().contains(mSearchFilter.toLowerCase())) //check if it fits search filter
            {
                itemRemovedCount++;
                continue;
            }

            //check contact has phone/email required
            if((item.contact.numbers.isEmpty() && mType == TYPE_SMS) || (item.contact.emails.isEmpty()  && mType == TYPE_EMAIL))
            {
                itemRemovedCount++;
                continue;
            }

            //if we reach here, must be contact that is valid
            String firstChar = item.contact.name.substring(0, 1).toUpperCase();
            // Sections follow first letters in the order fetchAll returns contacts, so a letter
            // forms a single section only if its contacts are adjacent there. Lowercase and
            // uppercase initials share one section.
            if(!TextUtils.equals(currentSection, firstChar)) //has new section
            {
                currentSection = firstChar;
                // position of the new header in the filtered list
                adjustedIndex = i + totalSectionCount - itemRemovedCount;
                totalSectionCount++;
                mContactListItems.add(new ContactListItem(firstChar, adjustedIndex));
            }
            // Every contact stores its header's position, which onBindViewHolder hands to the
            // layout manager. The value is overwritten on each rebuild.
            item.sectionFirstPosition = adjustedIndex;
            mContactListItems.add(item);
        }

        mAdapter.notifyDataSetChanged(); //refresh the UI
    }

    /**
     * Adapter that reads the activity's displayed list by position. It also supplies the letter
     * for the fast scroller's bubble.
     */
    static class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactViewHolder> implements  BubbleTextGetter
    {
        final ContactPickerActivity activity;

        ContactsRecyclerAdapter(ContactPickerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Header rows and contact rows use separate layouts, chosen by the view type that
            // getItemViewType returns.
            int layout = VIEW_TYPE_CONTENT == viewType ? R.layout.item_contacts_picker : R.layout.item_header;
            View v = LayoutInflater.from(activity.mContext).inflate(layout, parent, false);
            return new ContactViewHolder(activity, v);
        }

        @Override
        public int getItemViewType(int position)
        {
            return activity.mContactListItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position)
        {
            final ContactListItem item = activity.mContactListItems.get(position);
            holder.bindItem(item);
            final LayoutManager.LayoutParams params = LayoutManager.LayoutParams.from(holder.itemView.getLayoutParams());

            if (item.isHeader) //view is a header
            {
                // Header rows wrap their width and use fixed, not automatic, start and end
                // margins.
                params.headerDisplay = 18;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.headerEndMarginIsAuto = false;
                params.headerStartMarginIsAuto = false;
            }
            else
            {
                // The listener captures this row's item and is replaced on every bind, so a
                // recycled view always toggles the item it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        item.isSelected = !item.isSelected;
                        if(item.isSelected)
                        {
                            activity.mContactListItemsSelected.add(item);
                        }
                        else
                        {
                            activity.mContactListItemsSelected.remove(item);
                        }

                        // The title and the submit button's visibility both follow the size of the
                        // selected list, and the button hides when that size drops to zero.
                        if(activity.getSupportActionBar() != null)
                        {
                            activity.getSupportActionBar().setTitle(activity.mContactListItemsSelected.size() + " Contacts Selected");
                        }
                        activity.mButtonSubmit.setVisibility(activity.mContactListItemsSelected.isEmpty() ? View.GONE : View.VISIBLE);
                        // Redrawing every row resets each checkbox from its item's isSelected.
                        activity.mAdapter.notifyDataSetChanged();
                    }
                });
            }

            params.setSlm(LinearSLM.ID);
            // Ties the row to its section's header position so the layout manager groups it under
            // that header.
            params.setFirstPosition(item.sectionFirstPosition);

            holder.itemView.setLayoutParams(params);
        }

        @Override
        public int getItemCount()
        {
            return activity.mContactListItems.size();
        }

        @Override
        public String getTextToShowInBubble(int pos)
        {
            // Positions outside the displayed list, such as -1, give an empty bubble instead of an
            // index error.
            return activity.mContactListItems.size() > pos && pos >= 0
                    ? activity.mContactListItems.get(pos).getText().substring(0,1).toUpperCase() : "";
        }
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTextViewName;
        private CheckBox mCheckBox;

        public ContactViewHolder(ContactPickerActivity activity, View itemView)
        {
            super(itemView);

            mTextViewName = (TextView)itemView.findViewById(R.id.view_upcoming_trips_item_user_details_name);
            mCheckBox = (CheckBox)itemView.findViewById(R.id.checkbox_view_upcoming_trips_contacts_picker_select);
        }

        public void bindItem(ContactListItem item)
        {
            mTextViewName.setText(item.getText());
            if(!item.isHeader)
            {
                // The checkbox is set only for contact rows, so binding a header row never touches
                // mCheckBox.
                mCheckBox.setChecked(item.isSelected);
            }
        }
    }
}
