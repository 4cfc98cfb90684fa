/*
 * Runs two background jobs behind a horizontal progress dialog that the back key cannot close and
 * that fills from 0 to 100. SaveContacts inserts each VCard into the device contacts through
 * ContactOperations and then reports success or failure in a dialog. CreateVCF turns CSV rows into
 * VCards using a VcfMap of column indexes and hands the finished list to
 * ConvertedVcfActivity.loadContacts. In both jobs, doInBackground records the outcome in a boolean
 * field, and onPostExecute reads it on the UI thread once the work ends.
 */
package vcf.to.contacts.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.StructuredName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vcf.to.contacts.ConvertedVcfActivity;
import vcf.to.contacts.R;
import vcf.to.contacts.mapper.ContactOperations;
import vcf.to.contacts.model.VcfMap;

public class VcfUtility {

    /**
     * An AsyncTask instance can run only once, so each call builds a new task.
     */
    public static void saveContacts(Activity context, ArrayList<VCard> v_cards) {
        new SaveContacts(context, v_cards).execute();
    }

    public static class SaveContacts extends AsyncTask<String, Integer, String> {

        Activity context = null;
        ProgressDialog progressDialog = null;
        ArrayList<VCard> contacts = null;
        /**
         * Written by doInBackground and read by onPostExecute to pick the result message.
         */
        boolean created = false;

        public SaveContacts(Activity context, ArrayList<VCard> contacts) {
            this.context = context;
            this.contacts = contacts;
        }

        @Override
        protected void onPreExecute() {
            // The maximum is 100 because progress is reported as a percentage of cards done, not
            // as a card count.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.prompt_save_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // On an empty list the loop never runs, so the division below never sees zero and
            // created is false.
            int total_contacts = contacts.size();
            // Stays true only while every card goes in; one failed insert makes it false.
            created = total_contacts > 0;

            int i = 0;
            while (i < total_contacts) {
                try {
                    // Each card gets a fresh ContactOperations, and a failure is caught here so
                    // the loop still tries the remaining cards.
                    ContactOperations contactOperations = new ContactOperations(context, null, null);
                    contactOperations.insertContact(contacts.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    created = false;
                }

                i = i + 1;
                // Integer percentage of cards processed: with 3 cards it goes 33, 66, 100.
                int progress = (int) Math.floor((i * 100) / total_contacts);
                progressDialog.setProgress(progress);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dismiss is skipped when the activity is already destroyed or finishing.
            dismissDialog(context, progressDialog);
            if (created) {
                // More than one card gives the plural message and exactly one gives the singular.
                // An empty list or any failed insert leaves created false and gives the failure
                // message.
                if (contacts.size() > 1)
                    DialogUtility.showDialog(context, context.getString(R.string.prompt_contacts_saved));
                else
                    DialogUtility.showDialog(context, context.getString(R.string.prompt_contact_saved));
            } else
                DialogUtility.showDialog(context, context.getString(R.string.prompt_contact_save_fail));
        }
    }

    public static class CreateVCF extends AsyncTask<String, Integer, String> {

        ConvertedVcfActivity context = null;
        ArrayList<List<String>> csv_data = null;
        /**
         * Filled row by row in doInBackground and passed whole to loadContacts.
         */
        ArrayList<VCard> v_cards = new ArrayList<>();
        ProgressDialog progressDialog = null;
        VcfMap vcf_mapping = null;
        boolean vcf_file_created = false;

        public CreateVCF(ConvertedVcfActivity context, ArrayList<List<String>> csv_data, VcfMap vcf_mapping) {
            this.context = context;
            this.csv_data = csv_data;
            this.vcf_mapping = vcf_mapping;
            // Drops the first row so it is never converted. This changes the caller's list, and
            // the list must hold at least one row or remove throws.
            this.csv_data.remove(0);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_creating_vcf));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // The button cancels the task, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so loadContacts is never reached.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CreateVCF.this.cancel(true);
                        }
                    });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception from a row, such as a mapped index past the end of that row, ends the
            // whole conversion and marks it failed. An empty list still counts as success and
            // loads no cards.
            try {
                int total = csv_data.size();
                int i = 0;
                while (i < total) {
                    List<String> row = csv_data.get(i);
                    VCard card = createVCard(row, vcf_mapping);
                    v_cards.add(card);
                    i = i + 1;
                    // Same percentage scheme as SaveContacts: 4 rows give 25, 50, 75, 100.
                    int progress = (int) Math.floor((i * 100) / total);
                    progressDialog.setProgress(progress);
                }
                vcf_file_created = true;
            } catch (Exception e) {
                e.printStackTrace();
                vcf_file_created = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (vcf_file_created)
                context.loadContacts(v_cards);
            else
                DialogUtility.showDialog(context, context.getString(R.string.prompt_conversion_failed));
        }

        /**
         * Shows the saved path with two buttons: one opens the file through MenuOptionsUtility,
         * and the other only closes the dialog.
         */
        private void viewVCF(final String file_path) {
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage("VCF " + context.getText(R.string.prompt_pdf_saved) + "\n\n" + file_path)
                    .setNegativeButton(context.getString(R.string.view_file),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MenuOptionsUtility.viewFile(context, file_path);
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(context.getString(R.string.okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
        }

        /**
         * Returns only the free file name, not its path. If contacts.vcf exists, it tries
         * contacts(1).vcf, then contacts(2).vcf, and so on until one is absent.
         */
        public String getFileName(String saveFilePath, String myFileName, String extension) {
            boolean exists = true;
            String file_name = myFileName + extension;
            String filePath = saveFilePath + "/" + myFileName + extension;

            int count = 1;
            while (exists) {
                exists = new File(filePath).exists();
                if (exists) {
                    filePath = saveFilePath + "/" + myFileName + "(" + count + ")" + extension;
                    file_name = myFileName + "(" + count + ")" + extension;
                    count++;
                }
            }
            return file_name;
        }

        // Column indexes are 1-based; 0 means the field is not mapped
        private static String getValue(List<String> row, int index) {
            return index == 0 ? "" : row.get(index - 1);
        }

        /**
         * Each property is added whether or not its column is mapped, so unmapped fields become
         * empty strings rather than being left out. Both addresses are always added, typed HOME
         * and WORK. For example, name_first set to 2 reads row.get(1).
         */
        private static VCard createVCard(List<String> row, VcfMap mapping) throws IOException {
            VCard vcard = new VCard();

            StructuredName n = new StructuredName();
            n.setGiven(getValue(row, mapping.name_first));
            n.setFamily(getValue(row, mapping.name_last));
            n.getPrefixes().add(getValue(row, mapping.name_prefix));
            n.getSuffixes().add(getValue(row, mapping.name_suffix));
            vcard.setStructuredName(n);
            vcard.setNickname(getValue(row, mapping.nickname));
            vcard.addTitle(getValue(row, mapping.job_title));
            vcard.setOrganization(getValue(row, mapping.company));
            vcard.addTelephoneNumber(getValue(row, mapping.phone_home), TelephoneType.HOME);
            vcard.addTelephoneNumber(getValue(row, mapping.phone_work), TelephoneType.WORK);
            // Mobile numbers carry two types, HOME or WORK plus CELL, which keeps them apart from
            // the plain home and work numbers above.
            vcard.addTelephoneNumber(getValue(row, mapping.mobile_personal), TelephoneType.HOME, TelephoneType.CELL);
            vcard.addTelephoneNumber(getValue(row, mapping.mobile_work), TelephoneType.WORK, TelephoneType.CELL);
            vcard.addEmail(getValue(row, mapping.email_personal), EmailType.HOME);
            vcard.addEmail(getValue(row, mapping.email_work), EmailType.WORK);

            Address home_addr = new Address();
            home_addr.setStreetAddress(getValue(row, mapping.address_home));
            home_addr.setLocality(getValue(row, mapping.city_home));
            home_addr.setRegion(getValue(row, mapping.state_home));
            home_addr.setCountry(getValue(row, mapping.country_home));
            home_addr.setPostalCode(getValue(row, mapping.zip_home));
            home_addr.getTypes().add(AddressType.HOME);
            vcard.addAddress(home_addr);

            Address work_addr = new Address();
            work_addr.setStreetAddress(getValue(row, mapping.address_work));
            work_addr.setLocality(getValue(row, mapping.city_work));
            work_addr.setRegion(getValue(row, mapping.state_work));
            work_addr.setCountry(getValue(row, mapping.country_work));
            work_addr.setPostalCode(getValue(row, mapping.zip_work));
            work_addr.getTypes().add(AddressType.WORK);
            vcard.addAddress(work_addr);

            vcard.addTelephoneNumber(getValue(row, mapping.fax), TelephoneType.FAX);
            vcard.addUrl(getValue(row, mapping.website));
            vcard.addNote(getValue(row, mapping.note));
            return vcard;
        }
    }


    /**
     * isDestroyed exists only from API 17 on, so older versions fall back to isFinishing. Either
     * way, the dialog is left alone once the activity is going away.
     */
    private static void dismissDialog(Activity activity, ProgressDialog progressDialog) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed())
                return;
        } else {
            if (activity.isFinishing())
                return;
        }

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
