/*
 * Lists vcf files found on storage and opens a chosen one in ConvertedVcfActivity. On API 23 and
 * up, onCreate first checks storage and contacts permissions and scans only when all three are
 * granted, while older versions scan right away; a refusal in the permission prompt closes the
 * activity. scanStorage hands the list view, progress bar and empty label to FileUtility, then
 * sets an adapter over the cached files. The search box filters the shared FileList by file name
 * and swaps the results into the existing adapter, toggling the empty label. A floating button
 * opens a file chooser rooted at internal storage or the first SD card path, and only paths ending
 * in .vcf are passed on.
 */
package vcf.to.contacts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import vcf.to.contacts.Revenue.Revenue;
import vcf.to.contacts.adapter.FileListAdapter;
import vcf.to.contacts.cache.FileList;
import vcf.to.contacts.utility.DialogUtility;
import vcf.to.contacts.utility.FileUtility;
import vcf.to.contacts.utility.MenuOptionsUtility;
import vcf.to.contacts.utility.SdCardUtility;

public class VcfListActivity extends AppCompatActivity {

    /**
     * Passed to the storage scan; the file chooser below checks for ".vcf" on its own.
     */
    protected static final String FILE_EXTENTION = "vcf";

    /**
     * Request code that onRequestPermissionsResult matches to route results.
     */
    protected static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    String query = "";
    Revenue revenue = null;
    RecyclerView rv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vcf_file_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);

        FloatingActionButton picker = (FloatingActionButton) findViewById(R.id.file_picker);

        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Hides the tapped button, and 50 ms later shows it again and opens the picker.
                view.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);

                        pickFileDialog();

                    }
                }, 50);

            }
        });

        // Runtime permissions exist from API 23, so older devices scan right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions();

        } else {
            scanStorage();
        }

        revenue = new Revenue(this, (LinearLayout) findViewById(R.id.ad_layout));
        revenue.initialize();

    }

    public void scanStorage() {

        FileUtility.scanStorage(VcfListActivity.this, rv, (ProgressBar) findViewById(R.id.loading), (TextView) findViewById(R.id.no_media), FILE_EXTENTION);

        // The adapter is set over whatever FileUtility.getCachedFiles returns at this moment.
        rv.setAdapter(new FileListAdapter(VcfListActivity.this, FileUtility.getCachedFiles(VcfListActivity.this)));
    }

    public void pickFileDialog() {

        String sdcard = null;

        // Only the first SD card path is offered; with none, the chooser opens on external storage
        // without asking.
        ArrayList<String> media_roots = SdCardUtility.getSdCardPaths(this);

        if (media_roots.size() > 0) {

            sdcard = media_roots.get(0);
        }

        if (sdcard == null) {

            pickFile(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {

            final String sdCard = sdcard;
            AlertDialog.Builder builder = new AlertDialog.Builder(VcfListActivity.this);
            builder.setTitle(R.string.select_file_source);
            // Item 0 of R.array.storage is preselected; index 0 opens external storage, 1 the SD
            // card, any other index nothing, and a tap both picks and closes.
            builder.setSingleChoiceItems(R.array.storage, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selected) {

                    switch (selected) {
                        case 0:
                            pickFile(Environment.getExternalStorageDirectory().getAbsolutePath());
                            break;
                        case 1:
                            pickFile(sdCard);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
            // The positive button is labelled cancel and only closes the dialog.
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    public void pickFile(String start) {

        ChooserDialog chooserDialog = new ChooserDialog(VcfListActivity.this)
                .withFilter(false, false)
                .withStringResources(getString(R.string.pick_a_file), getString(R.string.okay), getString(R.string.cancel))
                .withStartFile(start)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {

                        // The extension check ignores case, so "Contacts.VCF" opens while
                        // "contacts.txt" shows the wrong-file prompt.
                        if (path.toLowerCase(Locale.getDefault()).endsWith(".vcf")) {

                            startActivity(new Intent(VcfListActivity.this, ConvertedVcfActivity.class).putExtra(ConvertedVcfActivity.VCF_FILE, path));

                        } else {

                            DialogUtility.showDialog(VcfListActivity.this, getString(R.string.prompt_wrong_file));
                        }
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.cancel();
                    }
                });
        chooserDialog.build().show();
    }

    /**
     * Matches on the part after the last slash only, case-insensitively: "/storage/x/Family.vcf"
     * matches "fam" but not "storage". An empty query keeps every file.
     */
    public static ArrayList<String> filterFilesByName(String query) {
        ArrayList<String> files = new ArrayList<>();
        for (int index = 0; index < FileList.instance().file_list.size(); index++) {
            String path = FileList.instance().file_list.get(index);

            String name = path.substring(path.lastIndexOf("/") + 1);

            if (name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
                files.add(path);
        }
        return files;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {

        // Starts as granted and turns to denied if any one of the three is missing.
        int all_permission_status = PackageManager.PERMISSION_GRANTED;

        int write_storage = ContextCompat.checkSelfPermission(VcfListActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int write_contacts = ContextCompat.checkSelfPermission(VcfListActivity.this,
                Manifest.permission.WRITE_CONTACTS);
        int read_contacts = ContextCompat.checkSelfPermission(VcfListActivity.this,
                Manifest.permission.READ_CONTACTS);

        if ((write_storage != PackageManager.PERMISSION_GRANTED)
                || (write_contacts != PackageManager.PERMISSION_GRANTED)
                || (read_contacts != PackageManager.PERMISSION_GRANTED)) {

            all_permission_status = PackageManager.PERMISSION_DENIED;
        }

        if (all_permission_status == PackageManager.PERMISSION_GRANTED) {

            scanStorage();

        } else {

            // All three are requested together even if some are already granted; the answer comes
            // back in onRequestPermissionsResult.
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS},
                    PERMISSIONS_REQUEST_ALL_PERMISSIONS);

        }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_home, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing clears the query and filters with "", so the full list returns.
                query = "";
                myActionMenuItem.collapseActionView();

                ArrayList<String> files = filterFilesByName(query);

                if (files.size() > 0) {

                    findViewById(R.id.no_media).setVisibility(View.GONE);
                } else {

                    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
                }

                // An existing adapter is reused and given the new list; one is created only if
                // none is set yet.
                if (rv.getAdapter() != null) {
                    FileListAdapter adapter = (FileListAdapter) rv.getAdapter();
                    adapter.setFiles(files);
                    adapter.notifyDataSetChanged();
                } else {
                    rv.setAdapter(new FileListAdapter(VcfListActivity.this, files));
                }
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

                ArrayList<String> files = filterFilesByName(q);

                if (files.size() > 0) {

                    findViewById(R.id.no_media).setVisibility(View.GONE);
                } else {

                    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
                }

                if (rv.getAdapter() != null) {
                    FileListAdapter adapter = (FileListAdapter) rv.getAdapter();
                    adapter.setFiles(files);
                    adapter.notifyDataSetChanged();
                } else {
                    rv.setAdapter(new FileListAdapter(VcfListActivity.this, files));
                }
                return false;
            }
        });

        // Revenue gets the inflated menu so it can adjust its items.
        if (revenue != null) {
            revenue.manageMenuList(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_refresh:

                // The list is emptied first so old rows don't show while the rescan runs.
                rv.setAdapter(new FileListAdapter(VcfListActivity.this, new ArrayList<String>()));
                scanStorage();
                return true;

            case R.id.remove_ads:

                if (revenue != null) {
                    revenue.removeAds();
                }
                return true;

            case R.id.action_share:

                MenuOptionsUtility.shareApp(this);
                return true;

            case R.id.action_rate_us:

                MenuOptionsUtility.rateUs(this);
                return true;


            case R.id.action_more_apps:

                MenuOptionsUtility.moreApps(this);
                return true;

            case R.id.action_privacy_policy:

                MenuOptionsUtility.showPrivacyPolicy(this);
                return true;

            case R.id.action_exit:

                // Closes only this activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ALL_PERMISSIONS: {

                handlePermissionResults(grantResults);

                return;
            }
        }
    }

    private void handlePermissionResults(int[] grantResults) {

        // Bitwise AND of 1 or 0 flags: [granted, denied, granted] gives 1&0&1 = 0 and closes the
        // activity. An empty results array leaves 1 and starts the scan.
        int available_permission = 1;

        for (int grantResult : grantResults) {

            available_permission = available_permission &
                    ((grantResult == PackageManager.PERMISSION_GRANTED) ? 1 : 0);
        }

        if (available_permission == 1) {

            scanStorage();

        } else {

            finish();
        }
    }

}
