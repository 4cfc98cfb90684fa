/*
 * Shows the cards of one vCard file as a selectable list and lets the user write the selected ones
 * out. onCreate reads either a path from the VCF_FILE extra or a content URI from a view intent,
 * and getVCard parses it with ez-vcard. loadContacts fills the shared master list with one item
 * per sorted card, all selected, then points the manipulation list at that same list object. A
 * search replaces the manipulation list with a new list holding matching master items, so the
 * items and their CHOICE flags stay shared by both lists. Saving collects the selected items of
 * the manipulation list, asks for confirmation, then passes their cards to VcfUtility.
 */
package vcf.to.contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vcf.to.contacts.Revenue.Revenue;
import vcf.to.contacts.adapter.ContactsAdapter;
import vcf.to.contacts.cache.ManipulationContactList;
import vcf.to.contacts.cache.MasterContactList;
import vcf.to.contacts.model.ContactItem;
import vcf.to.contacts.utility.DialogUtility;
import vcf.to.contacts.utility.PathsUtility;
import vcf.to.contacts.utility.SortUtility;
import vcf.to.contacts.utility.VcfUtility;

public class ConvertedVcfActivity extends AppCompatActivity {

    public static final String VCF_FILE = "VCF_FILE";
    /**
     * Static, so it holds the path of the file last opened by any instance of this activity.
     */
    private static String vcf_file_path = null;

    Revenue revenue = null;

    RecyclerView rv = null;
    String title = "";
    /**
     * Last search text; reset to "" when the search view closes.
     */
    String query = "";
    /**
     * Replaced on every load and every search, so it always wraps the list currently in
     * ManipulationContactList.
     */
    ContactsAdapter contacts_adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_converted_contacts);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contacts));


        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);


        revenue = new Revenue(this, (LinearLayout) findViewById(R.id.ad_layout));
        revenue.initializeAdmobSDK(false);
        revenue.initialize();

        // An explicit VCF_FILE extra wins; otherwise only a view intent opens content, and with
        // neither no list or adapter is created.
        if (getIntent().hasExtra(VCF_FILE)) {
            openFile();
        } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            openContent();
        }

        FloatingActionButton save = (FloatingActionButton) findViewById(R.id.save_contacts);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Hides the tapped button, and 50 ms later on the main thread shows it again and
                // starts the save.
                view.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);

                        saveSelectedContacts();

                    }
                }, 50);

            }
        });
    }

    /**
     * Reads the manipulation list, so during a search only matching selected contacts count: with
     * 10 selected and a search showing 3 of them, the prompt offers 3.
     */
    private void saveSelectedContacts() {

        ArrayList<VCard> vCards = new ArrayList<>();

        for (int index = 0; index < ManipulationContactList.instance().contacts.size(); index++) {
            if (ManipulationContactList.instance().contacts.get(index).CHOICE) {
                vCards.add(ManipulationContactList.instance().contacts.get(index).VCARD);
            }
        }

        if (vCards.size() == 0) {
            DialogUtility.showDialog(ConvertedVcfActivity.this, getString(R.string.prompt_select_contact));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ConvertedVcfActivity.this);
            // The count sits between two string resources, as prompt_save_1, space, count, space,
            // prompt_save_2.
            builder.setMessage(getString(R.string.prompt_save_1) + " " + vCards.size() + " " + getString(R.string.prompt_save_2));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                    saveContacts();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            Dialog alertDialog = builder.create();
            // Not cancelable, so only Yes or No closes the prompt.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }

    /**
     * Collects the selection again at the moment of confirmation and keeps its own empty check, so
     * it still works when called on its own.
     */
    private void saveContacts() {

        ArrayList<VCard> vCards = new ArrayList<>();

        for (int index = 0; index < ManipulationContactList.instance().contacts.size(); index++) {
            if (ManipulationContactList.instance().contacts.get(index).CHOICE) {
                vCards.add(ManipulationContactList.instance().contacts.get(index).VCARD);
            }
        }

        if (vCards.size() > 0) {

            VcfUtility.saveContacts(this, vCards);

        } else {
            DialogUtility.showDialog(ConvertedVcfActivity.this, getString(R.string.prompt_select_contact));
        }

    }

    private void openFile() {

        vcf_file_path = getIntent().getExtras().getCharSequence(VCF_FILE).toString();
        // Keeps the name between the last slash and the last dot, so
        // "/sdcard/Download/friends.vcf" gives "friends".
        title = vcf_file_path.substring(vcf_file_path.lastIndexOf("/") + 1, vcf_file_path.lastIndexOf("."));

        getVCard(vcf_file_path);
    }

    private void openContent() {

        try {
            // A failure in resolving the path empties the shared lists, as a parse failure does,
            // so nothing of an earlier file is left to save.
            vcf_file_path = PathsUtility.getPath(this, getIntent().getData());
            title = vcf_file_path.substring(vcf_file_path.lastIndexOf("/") + 1, vcf_file_path.lastIndexOf("."));
            getVCard(vcf_file_path);
        } catch (Exception e) {
            e.printStackTrace();
            loadContacts(new ArrayList<VCard>());
            DialogUtility.showDialog(this, getString(R.string.prompt_conversion_failed));
        }
    }

    /**
     * A parse error, or a file with no cards, empties the shared lists and says the file could
     * not be read.
     */
    public void getVCard(String path) {

        List<VCard> cards = null;
        try {
            // Reads every card in the file; any exception leaves cards null, which the check below
            // handles like an empty file.
            cards = Ezvcard.parse(new File(path)).all();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cards != null && cards.size() > 0) {

            loadContacts(cards);
        } else {
            loadContacts(new ArrayList<VCard>());
            DialogUtility.showDialog(this, getString(R.string.prompt_conversion_failed));
        }

    }

    /**
     * Both shared lists are cleared first, so nothing from an earlier file survives; ID_ is the
     * card's position in sorted order and is later passed to
     * ContactsAdapter.updateChoiceOnMasterList.
     */
    public void loadContacts(List<VCard> cards) {

        MasterContactList.instance().contacts.clear();
        ManipulationContactList.instance().contacts.clear();

        List<VCard> sorted_list = SortUtility.sortContacts(cards);

        for (int index = 0; index < sorted_list.size(); index++) {

            ContactItem contactItem = new ContactItem();
            contactItem.ID_ = index;
            contactItem.VCARD = sorted_list.get(index);
            contactItem.CHOICE = true;

            MasterContactList.instance().contacts.add(contactItem);
        }

        // From here both singletons refer to one list object, so CHOICE changes through either are
        // seen by both until a search swaps the manipulation list.
        ManipulationContactList.instance().contacts = MasterContactList.instance().contacts;

        ((TextView) findViewById(R.id.select_all)).setText(sorted_list.size() + " " + getString(R.string.selected));

        ((CheckBox) findViewById(R.id.is_checked)).setChecked(true);

        ((CheckBox) findViewById(R.id.is_checked)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Only a real tap counts; the setChecked calls made by checkSelectAllStatus also
                // fire this listener and are ignored here.
                if (button.isPressed()) {
                    if (isChecked) {

                        setContactSelectAllStatus(true);
                    } else {

                        setContactSelectAllStatus(false);
                    }
                    // The refresh is posted to the list view's queue instead of running inside the
                    // checkbox callback.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            contacts_adapter.notifyDataSetChanged();
                        }
                    });
                    // Recounts so the label and checkbox match the new state.
                    checkSelectAllStatus();
                }
            }
        });

        contacts_adapter = new ContactsAdapter(ConvertedVcfActivity.this, ManipulationContactList.instance().contacts);
        rv.setAdapter(contacts_adapter);

    }

    /**
     * Changes only the visible items, so select-all during a search touches just the matches, and
     * each change is also passed on by ID_.
     */
    private void setContactSelectAllStatus(boolean status) {
        for (int index = 0; index < ManipulationContactList.instance().contacts.size(); index++) {
            ManipulationContactList.instance().contacts.get(index).CHOICE = status;
            ContactsAdapter.updateChoiceOnMasterList(ManipulationContactList.instance().contacts.get(index).ID_, status);
        }
    }

    /**
     * The checkbox is checked only when every visible item is selected; an empty list gives 0 of 0
     * and so shows checked.
     */
    public void checkSelectAllStatus() {

        int selected_count = 0;

        for (int index = 0; index < ManipulationContactList.instance().contacts.size(); index++) {
            if (ManipulationContactList.instance().contacts.get(index).CHOICE) {
                selected_count = selected_count + 1;
            }
        }

        ((TextView) findViewById(R.id.select_all)).setText(selected_count + " " + getString(R.string.selected));

        if (selected_count == ManipulationContactList.instance().contacts.size()) {

            ((CheckBox) findViewById(R.id.is_checked)).setChecked(true);
        } else {
            ((CheckBox) findViewById(R.id.is_checked)).setChecked(false);
        }
    }

    /**
     * Matches case-insensitively in the default locale on given name, space, family name, and a
     * card with no structured name becomes "". For "Ann" "Lee" the text is "ann lee", which the
     * query "n l" matches; an empty query keeps every contact.
     */
    public static ArrayList<ContactItem> filterContactsByName(String query) {

        ArrayList<ContactItem> contacts = new ArrayList<>();

        for (int index = 0; index < MasterContactList.instance().contacts.size(); index++) {

            VCard vcard = MasterContactList.instance().contacts.get(index).VCARD;

            String full_name = vcard.getStructuredName() == null ? "" : vcard.getStructuredName().getGiven() + " " + vcard.getStructuredName().getFamily();

            if (full_name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                contacts.add(MasterContactList.instance().contacts.get(index));
            }
        }

        return contacts;
    }

    /**
     * Always filters the master list, so a new query starts from all contacts and not from the
     * last result.
     */
    private void search(String query) {

        ManipulationContactList.instance().contacts = filterContactsByName(query);

        checkSelectAllStatus();

        contacts_adapter = new ContactsAdapter(ConvertedVcfActivity.this, ManipulationContactList.instance().contacts);
        rv.setAdapter(contacts_adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_converted_contacts, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing clears the query and searches with "", which brings back the full list.
                query = "";
                myActionMenuItem.collapseActionView();
                search(query);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // Submit only records the text; filtering already ran as it was typed.
                query = q;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                query = q;
                search(query);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // The interstitial is requested before the activity finishes.
                if (revenue != null) {
                    revenue.onShowInterstitial();
                }
                finish();
                return true;

            case R.id.action_save_contacts:

                saveSelectedContacts();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (revenue != null) {
            revenue.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (revenue != null) {
            revenue.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (revenue != null) {
            revenue.onResume();
        }
        // After returning to this screen, rows are rebound from the current lists; the posted task
        // checks the adapter because no file may have loaded.
        if (rv != null) {
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (contacts_adapter != null) {
                        contacts_adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (revenue != null) {
            revenue.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (revenue != null) {
            revenue.onDestroy();
        }
    }
}
