/*
 * Binds parsed vCard contacts to checkable RecyclerView cards, each showing a composed name, a
 * letter badge or circular photo, and a phone or email line. The constructor gives each contact a
 * color from RandomColorsUtility, kept by position as the badge background. A checkbox change
 * writes the choice to the row's ContactItem and to every matching MasterContactList entry by ID,
 * then asks the hosting ConvertedVcfActivity to recheck its select-all state. Tapping a card
 * blinks it, puts the contact in the SelectedContact singleton and opens ContactDetailActivity.
 * The item count is one more than the list, and that last row is bound with its card hidden.
 */
package vcf.to.contacts.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vcf.to.contacts.ContactDetailActivity;
import vcf.to.contacts.ConvertedVcfActivity;
import vcf.to.contacts.R;
import vcf.to.contacts.cache.MasterContactList;
import vcf.to.contacts.cache.SelectedContact;
import vcf.to.contacts.model.ContactItem;
import vcf.to.contacts.model.EmailData;
import vcf.to.contacts.model.TelephoneData;
import vcf.to.contacts.utility.RandomColorsUtility;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
{
    /**
     * Hosting activity, used as the Glide context, to start the detail screen and to refresh the
     * select-all state.
     */
    ConvertedVcfActivity context = null;
    /**
     * Rows to bind; the checkbox listener writes CHOICE straight into these items.
     */
    ArrayList<ContactItem> contacts = null;
    RandomColorsUtility rc = null;
    /**
     * One badge color per contact, indexed by position, so a row gets the same color each time it
     * is rebound.
     */
    ArrayList<Integer> colors = null;
    RecyclerView rv = null;
    boolean label_color_initialized = false;

    public ContactsAdapter(ConvertedVcfActivity context, ArrayList<ContactItem> contacts)
    {
        this.context = context;
        this.contacts = contacts;

        rc = new RandomColorsUtility();

        colors = new ArrayList<>();

        // Colors are drawn once here, one for each contact present at construction.
        for(int i=0;i<contacts.size();i++)
        {
            colors.add(rc.getColor());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv)
    {
        super.onAttachedToRecyclerView(rv);

        this.rv = rv;
    }

    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts,parent,false);
        return new ContactsAdapter.ViewHolder(item_view);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(final ContactsAdapter.ViewHolder holder, final int position)
    {
        // getItemCount reports one extra row; that last position fails this check and its card is
        // hidden in the else branch.
        if(position < contacts.size())
        {
            holder.cv.setVisibility(View.VISIBLE);

            final VCard contact = contacts.get(position).VCARD;

            if(contact != null)
            {
                // Holders are recycled, so state a previous row may have changed is reset first. A
                // photo row hides the badge, clears the background, leaves a bitmap behind and may
                // still have a load pending, and every row leaves texts that this one may not set.
                holder.contact_image.setBackgroundColor(colors.get(position));
                holder.extension.setVisibility(View.VISIBLE);
                Glide.with(context).clear(holder.contact_image);
                holder.contact_image.setImageBitmap(null);
                holder.contact_name.setText("");
                holder.contact_number.setText("");
                holder.extension.setText("");

                // The shown name joins the first prefix, given name, first additional name, family
                // name and first suffix, skipping empty parts, with a comma before the suffix. For
                // example prefix Dr, given Ann, family Lee and suffix Jr give "Dr Ann Lee, Jr",
                // while a lone suffix Jr gives just "Jr".
                StructuredName name_tag = contact.getStructuredName();
                StringBuilder name_string = new StringBuilder("");

                if(name_tag != null)
                {
                    String first_name = name_tag.getGiven();
                    String last_name = name_tag.getFamily();
                    String middle_name = "";

                    // Only the first entry of each multi-valued name part is used.
                    List<String> list = name_tag.getAdditionalNames();

                    if(list != null && list.size() > 0)
                    {
                        middle_name = list.get(0);
                    }

                    String prefix = "";
                    list = name_tag.getPrefixes();
                    if(list != null && list.size() > 0)
                    {
                        prefix = list.get(0);
                    }

                    String suffix = "";
                    list = name_tag.getSuffixes();
                    if(list != null && list.size() > 0)
                    {
                        suffix = list.get(0);
                    }

                    if(prefix != null && !prefix.isEmpty())
                    {
                        name_string.append(prefix);
                    }

                    if(first_name != null && !first_name.isEmpty())
                    {
                        // A space goes in only when text already precedes this part, so the name
                        // never starts with a space.
                        if(name_string.toString().length() > 0)
                        {
                            name_string.append(" " + first_name);
                        }
                        else
                        {
                            name_string.append(first_name);
                        }
                    }

                    if(middle_name != null && !middle_name.isEmpty())
                    {
                        if(name_string.toString().length() > 0)
                        {
                            name_string.append(" " + middle_name);
                        }
                        else
                        {
                            name_string.append(middle_name);
                        }
                    }

                    if(last_name != null && !last_name.isEmpty())
                    {
                        if(name_string.toString().length() > 0)
                        {
                            name_string.append(" " + last_name);
                        }
                        else
                        {
                            name_string.append(last_name);
                        }
                    }

                    if(suffix != null && !suffix.isEmpty())
                    {
                        if(name_string.toString().length() > 0)
                        {
                            name_string.append(", " + suffix);
                        }
                        else
                        {
                            name_string.append(suffix);
                        }
                    }

                    holder.contact_name.setText(name_string.toString());

                    // The badge letter comes from the first non-empty of given, additional, family
                    // and prefix, upper-cased in the default locale; the suffix is never used, and
                    // "^_^" is the fallback.
                    String initial = "";
                    if(first_name != null && !first_name.isEmpty())
                    {
                        initial = first_name.substring(0, 1).toUpperCase(Locale.getDefault());
                    }

                    if(initial.isEmpty() && middle_name != null && !middle_name.isEmpty())
                    {
                        initial = middle_name.substring(0, 1).toUpperCase(Locale.getDefault());
                    }

                    if(initial.isEmpty() && last_name != null && !last_name.isEmpty())
                    {
                        initial = last_name.substring(0, 1).toUpperCase(Locale.getDefault());
                    }

                    if(initial.isEmpty() && prefix != null && !prefix.isEmpty())
                    {
                        initial = prefix.substring(0, 1).toUpperCase(Locale.getDefault());
                    }

                    if(initial.isEmpty())
                    {
                        initial = "^_^";
                    }

                    holder.extension.setText(initial);
                }

                // Only the first photo is shown; it replaces the letter badge and its colored
                // background with a circle-cropped bitmap loaded by Glide.
                if(contact.getPhotos() != null)
                {
                    List<Photo> photos = contact.getPhotos();

                    if(photos.size() > 0 && photos.get(0).getData() != null)
                    {
                        byte[] data = photos.get(0).getData();

                        if(data != null)
                        {
                            holder.extension.setVisibility(View.GONE);
                            holder.contact_image.setBackgroundColor(Color.TRANSPARENT);

                            Glide.with(context)
                                    .asBitmap()
                                    .apply(RequestOptions.circleCropTransform())
                                    .load(data)
                                    .into(holder.contact_image);
                        }
                    }
                }



                // Phones and emails with null or empty values are dropped, so the first kept entry
                // always has text and its substring(0, 1) below cannot fail.
                ArrayList<TelephoneData> phones = new ArrayList<>();

                List<Telephone> list_phones = contact.getTelephoneNumbers();

                if(list_phones != null)
                {
                    for(Telephone phone : list_phones)
                    {
                        if(phone != null && phone.getText() != null && !phone.getText().isEmpty())
                        {
                            TelephoneData tel = new TelephoneData();

                            tel.TEL_NO = phone.getText();
                            tel.TEL_TYPE = phone.getTypes();

                            phones.add(tel);
                        }
                    }
                }

                ArrayList<EmailData> emails = new ArrayList<>();

                if(contact.getEmails() != null)
                {
                    List<Email> list_email = contact.getEmails();

                    if(list_email != null)
                    {
                        for(Email email: list_email)
                        {
                            if(email != null && email.getValue() != null && !email.getValue().isEmpty())
                            {
                                EmailData email_ = new EmailData();

                                email_.EMAIL = email.getValue();
                                email_.EMAIL_TYPE = email.getTypes();

                                emails.add(email_);
                            }
                        }
                    }
                }

                // With a name, the second line shows the first phone, else the first email.
                // Without one, the first phone fills the name line and badge letter and the first
                // email the second line; with no phone, the first email fills the name line and
                // badge. A StructuredName whose parts are all empty counts as no name, so its
                // "^_^" badge is replaced here.
                if(phones.size() > 0)
                {

                    if(name_string.toString().length() > 0)
                    {
                        holder.contact_number.setText(phones.get(0).TEL_NO);
                    }
                    else
                    {
                        holder.contact_name.setText(phones.get(0).TEL_NO);
                        holder.extension.setText(phones.get(0).TEL_NO.substring(0, 1).toUpperCase(Locale.getDefault()));

                        if(emails.size() > 0)
                        {
                            holder.contact_number.setText(emails.get(0).EMAIL);
                        }
                    }

                }
                else
                {
                    if(emails.size() > 0)
                    {
                        if(name_string.toString().length() > 0)
                        {
                            holder.contact_number.setText(emails.get(0).EMAIL);
                        }
                        else
                        {
                            holder.contact_name.setText(emails.get(0).EMAIL);
                            holder.extension.setText(emails.get(0).EMAIL.substring(0, 1).toUpperCase(Locale.getDefault()));
                        }
                    }
                }
            }

            // The old listener is removed before setChecked because the recycled holder's listener
            // captured an earlier position and would otherwise write this row's state into that
            // item.
            holder.is_checked.setOnCheckedChangeListener(null);
            holder.is_checked.setChecked(contacts.get(position).CHOICE);

            // The ID, not the position, links this row to its entry in MasterContactList.
            final int id = contacts.get(position).ID_;

            holder.is_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // Each toggle updates the local item first, then the master list, then the
                    // activity's select-all check.
                    contacts.get(position).CHOICE = isChecked;
                    ContactsAdapter.updateChoiceOnMasterList(id, isChecked);

                    context.checkSelectAllStatus();
                }
            });

            holder.cv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The card is hidden for 50 ms as press feedback and shown again just before
                    // navigating.
                    v.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            v.setVisibility(View.VISIBLE);

                            // The contact and its ID go into the shared SelectedContact singleton,
                            // not the Intent, and are set before the activity is started.
                            SelectedContact.instance().vcard = contact;
                            SelectedContact.instance().id = id;

                            context.startActivity(new Intent(context, ContactDetailActivity.class));
                        }
                    },50);
                }
            });
        }
        else
        {
            holder.cv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return contacts.size()+1;
    }

    /**
     * Looks up each row's views once when the holder is created, so binding makes no findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView cv = null;
        TextView contact_name = null;
        TextView contact_number = null;
        TextView extension = null;
        ImageView contact_image = null;
        CheckBox is_checked = null;

        ViewHolder(View itemview)
        {
            super(itemview);

            cv = (CardView)itemview.findViewById(R.id.cv);
            contact_name = (TextView)itemview.findViewById(R.id.contact_name);
            contact_number = (TextView)itemview.findViewById(R.id.contact_number);
            extension = (TextView)itemview.findViewById(R.id.extension);
            contact_image = (ImageView)itemview.findViewById(R.id.contact_image);
            is_checked = (CheckBox)itemview.findViewById(R.id.is_checked);
        }
    }

    /**
     * Scans the whole master list and sets CHOICE on every entry with this ID, so duplicates all
     * change; an ID with no match changes nothing.
     */
    public static void updateChoiceOnMasterList(int id, boolean choice)
    {
        for(int i=0;i<MasterContactList.instance().contacts.size();i++)
        {
            if(MasterContactList.instance().contacts.get(i).ID_ == id)
            {
                MasterContactList.instance().contacts.get(i).CHOICE = choice;
            }
        }
    }
}
