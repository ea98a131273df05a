/*
 * Lists installed apps loaded from AppInfoDataSource and lets the user sort them by name, size or
 * date, tick some, and uninstall or back them up. onCreate loads and sorts the list, then starts
 * background threads that fill in icons and, through a reflected getPackageSizeInfo call, sizes;
 * size callbacks come back on the UI thread, and the footer total is redrawn once as many
 * callbacks have arrived as the list holds. Uninstalls of ticked apps run one package at a time:
 * each result in onActivityResult removes the entry and starts the next. A broadcast receiver
 * reloads the list when apps are added or removed and keeps the current ticks.
 */
package com.nordevio.controlcenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppManagerActivity extends Activity{

    /**
     * The rows shown by the adapter, sorted in place by compareAppsList and replaced as a whole by
     * the broadcast receiver; background threads and the icon task write icons and sizes into
     * these same AppInfo objects.
     */
    private List<AppInfo> appInfoList;
    private AppInfoDataSource appInfoDataSource;
    private BroadcastReceiver appInfoReceiver;



    private TextView appInfoTextview;
    private AppManagerAdapter appManagerAdapter;

    private TextView sortNameTextView;
    private TextView sortSizeTextView;
    private TextView sortDateTextView;

    private Button uninstallButton;
    private Button backupButton;

    private CheckBox allCheckbox;

    private ListView listViewAppManager;
    private PackageManager packageManager;

    /**
     * Packages ticked in the list, in the order they were ticked; the uninstall chain always works
     * on element 0 and removes it once its result arrives.
     */
    private List<String> selectedPackages;

    /**
     * The three request codes tell apart the flows that return to onActivityResult: batch
     * uninstall, the detail dialog, and an uninstall started from that dialog.
     */
    private int uninstallRequestCode = 100;
    private int appInfoRequestCode = 101;
    private int detailUninstallRequestCode = 102;

    /**
     * Holds the package picked in the detail dialog from the time its uninstall starts until its
     * result arrives, then is reset to empty.
     */
    private String uninstallingPackage = "";

    private int screenWidth = 0;

    private int animationPosition = -1;

    /**
     * Counts size callbacks since the last refreshAppSizes; the footer is redrawn when it reaches
     * the list length.
     */
    private int sizeRefreshNumber = 0;

    /**
     * Current sort key: 0 name, 1 size, 2 date, matching the branches in compareAppsList.
     */
    private int comparisonID = 0;

    AdView mAdView;

    LinearLayout adLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        // actionbar settings
        ActionBar actionBar = getActionBar();
        actionBar.setLogo(R.mipmap.ic_app_manager);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        packageManager = getPackageManager();
        appInfoDataSource = new AppInfoDataSource(this);
        appInfoDataSource.open();
        screenWidth = getScreenWidth(this);

        selectedPackages = new ArrayList<>();
        uninstallButton = (Button)findViewById(R.id.uninstall_button);
        backupButton = (Button)findViewById(R.id.backup_button);
        appInfoTextview = (TextView)findViewById(R.id.app_info_textview);
        allCheckbox = (CheckBox)findViewById(R.id.all_checkbox);

        sortNameTextView = (TextView)findViewById(R.id.sort_name_textView);
        sortNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorting reorders appInfoList in place, so the adapter only needs to be told to
                // redraw.
                comparisonID = 0; //name
                compareAppsList(comparisonID);
                appManagerAdapter.notifyDataSetChanged();
            }
        });
        sortSizeTextView = (TextView)findViewById(R.id.sort_size_textView);
        sortSizeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comparisonID = 1; // size
                compareAppsList(comparisonID);
                appManagerAdapter.notifyDataSetChanged();
            }
        });
        sortDateTextView = (TextView)findViewById(R.id.sort_date_textView);
        sortDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comparisonID = 2; // date
                compareAppsList(comparisonID);
                appManagerAdapter.notifyDataSetChanged();
            }
        });

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPackages.size() > 0){

                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    // Only the first ticked package is uninstalled here; onActivityResult starts
                    // the next one when this result comes back.
                    intent.setData(Uri.parse("package:" + selectedPackages.get(0)));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    startActivityForResult(intent, uninstallRequestCode);
                }
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.checkSDCardPermissions(AppManagerActivity.this)) {
                    if (selectedPackages.size() > 0) {
                        // Joins the ticked packages with a trailing semicolon after each, so
                        // ticking "a" and "b" sends "a;b;".
                        String appPackages = "";
                        for (String packName : selectedPackages) {
                            appPackages = appPackages + packName + ";";
                        }
                        Intent intent = new Intent(AppManagerActivity.this, DialogBackupInfo.class);
                        intent.putExtra("packages", appPackages);
                        startActivity(intent);
                    }
                }
            }
        });

        listViewAppManager = (ListView)findViewById(R.id.app_manager_listview);
        // The sort must run before the threads start, because they copy the list in its current
        // order, and before the adapter is attached so the first draw is already sorted.
        appInfoList = appInfoDataSource.getAppInfoList();
        compareAppsList(comparisonID);
        refreshAppIcons();
        refreshAppSizes();
        appManagerAdapter = new AppManagerAdapter();
        listViewAppManager.setAdapter(appManagerAdapter);
        registerAppsReceiver();
        // Called with 0 on a fresh start, which hides the clear checkbox and shows the plain
        // button labels.
        refreshUninstallButton(selectedPackages.size());

        listViewAppManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The row position indexes appInfoList directly because the adapter shows that
                // list in the same order.
                launchAppInfoDialog(appInfoList.get(position).getAppPackage());
            }
        });

        allCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is only visible, and shown checked, while something is ticked, so a
                // click on it clears every tick and empties the selection.
                for (int i = 0; i < appInfoList.size(); i++) {
                    appInfoList.get(i).setChecked(false);
                }
                appManagerAdapter.notifyDataSetChanged();
                selectedPackages = new ArrayList<>();
                refreshUninstallButton(0);
            }
        });

        addAdMob();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        // The receiver and the data source were opened in onCreate and are released here.
        unregisterReceiver(appInfoReceiver);
        appInfoDataSource.close();
    }

    /**
     * Loads missing icons off the UI thread; the loop skips entries with an empty package or an
     * icon already set, and a package that is no longer installed is only logged.
     */
    void refreshAppIcons(){
        // The thread walks a copy, so a sort or removal on the main thread cannot disturb it.
        final List<AppInfo> apps = new ArrayList<>(appInfoList);
        new Thread(){
            @Override
            public void run() {
                for (AppInfo appInfo: apps){
                    try {
                        if (!appInfo.getAppPackage().isEmpty() && appInfo.getAppIcon() == null){
                            Drawable icon = getPackageManager().getApplicationIcon(appInfo.getAppPackage());
                            appInfo.setAppIcon(icon);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Batch uninstall result: the head of selectedPackages is always the package that was just
        // offered.
        if (requestCode == uninstallRequestCode) {
            if (resultCode == RESULT_OK) {
                // On success the entry leaves both the data source and the in-memory list, so the
                // next reload does not bring it back.
                appInfoDataSource.deleteAppInfo(selectedPackages.get(0));
                for (int i = 0; i < appInfoList.size(); i++){
                    if (appInfoList.get(i).getAppPackage().equals(selectedPackages.get(0))){
                        appInfoList.remove(i);
                        break;
                    }
                }
            } else { //failed
                // On cancel or failure the app stays listed but is unticked, since it is also
                // dropped from the selection below.
                for (int i = 0; i < appInfoList.size(); i++){
                    if (appInfoList.get(i).getAppPackage().equals(selectedPackages.get(0))){
                        appInfoList.get(i).setChecked(false);
                        break;
                    }
                }

            }
            appManagerAdapter.notifyDataSetChanged();

            // For ticks [a, b]: a is removed here, b becomes the head and its uninstall starts at
            // once; when b returns the list is empty and the chain stops.
            selectedPackages.remove(selectedPackages.get(0));
            if (selectedPackages.size() > 0){
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + selectedPackages.get(0)));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, uninstallRequestCode);
            }
            refreshUninstallButton(selectedPackages.size());
        }
        //uninstall a app on detail dialog
        if (requestCode == detailUninstallRequestCode) {
            if (resultCode == RESULT_OK) {
                appInfoDataSource.deleteAppInfo(uninstallingPackage);
                for (int i = 0; i < appInfoList.size(); i++){
                    if (appInfoList.get(i).getAppPackage().equals(uninstallingPackage)){
                        appInfoList.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < selectedPackages.size(); i++){
                    if (selectedPackages.get(i).equals(uninstallingPackage)){
                        selectedPackages.remove(i);
                        break;
                    }
                }

                appManagerAdapter.notifyDataSetChanged();
            }
            // Reset whether or not the uninstall went through, so a later dialog result starts
            // from a clean value.
            uninstallingPackage = "";
            refreshUninstallButton(selectedPackages.size());
        }
        // get result from dialogAppInfo activity for uninstall a app
        if (requestCode == appInfoRequestCode) {
            if (resultCode == RESULT_OK) {
                uninstallingPackage = data.getStringExtra("uninstall");
                if (!uninstallingPackage.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + uninstallingPackage));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    startActivityForResult(intent, detailUninstallRequestCode);
                }

            }
        }
    }

    /**
     * Returns the width in pixels of the default display of the given activity.
     */
    public static int getScreenWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);
        return sizePoint.x;
    }

    private void registerAppsReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Utility.appInfoAddEvent);
        filter.addAction(Utility.appInfoRemoveEvent);

        // Reloads from the data source on either event and sorts by name, the same order as
        // comparisonID 0, without reading comparisonID.
        appInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                appInfoList = appInfoDataSource.getAppInfoList();
                Collections.sort(appInfoList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        return Collator.getInstance(java.util.Locale.CHINA).compare(lhs.getCompareString().toUpperCase(), rhs.getCompareString().toUpperCase());
                    }
                });
                // The fresh entries are unchecked; the selection marks them again.
                for (AppInfo appInfo : appInfoList) {
                    // Ticks are rebuilt from the package names in selectedPackages, because the
                    // reload returns new AppInfo objects.
                    appInfo.setChecked(selectedPackages.contains(appInfo.getAppPackage()));
                }
                appManagerAdapter.notifyDataSetChanged();
                // The new objects have no icons or sizes yet, so both background refreshes run
                // again; refreshAppSizes also resets the callback counter.
                refreshAppIcons();
                refreshAppSizes();
            }
        };

        // registering our receiver
        this.registerReceiver(appInfoReceiver, filter);
    }

    /**
     * Receives the result of each getPackageSizeInfo call made by getAppSize.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub{
        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
            // The callback comes on a binder thread; the list and the footer belong to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stored size is the sum of the three parts; for example a cache of 2 MB,
                    // data of 10 MB and code of 30 MB gives 42 MB.
                    long cachesize = pStats.cacheSize;
                    long datasize = pStats.dataSize;
                    long codesize = pStats.codeSize;
                    long totalsize = cachesize + datasize + codesize;
                    updateAppSize(pStats.packageName, totalsize);
                    Log.d("CC", "pStats.cacheSize = " + pStats.cacheSize);
                    Log.d("CC", pStats.packageName + " = " + totalsize);
                    // Each callback counts once; when the count equals the list length, for
                    // example 40 callbacks for 40 rows, the footer total is recomputed.
                    sizeRefreshNumber++;
                    Log.d("CC", "sizeRefreshNumber = " + sizeRefreshNumber);
                    if (sizeRefreshNumber == appInfoList.size()){
                        refreshTotalAppInfo();
                    }
                }
            });

        }
    }

    /**
     * Starts an asynchronous size query for one package; the result arrives later in a new
     * PkgSizeObserver, not as a return value.
     */
    private void getAppSize(PackageManager pm, String packname) {
        // query the package size through the hidden getPackageSizeInfo method
        int sysversion = Build.VERSION.SDK_INT;
        try {
            // Above Jelly Bean the three-argument form is used, which also takes the calling
            // user's id from UserHandle.myUserId; older versions have the two-argument form.
            if(sysversion > Build.VERSION_CODES.JELLY_BEAN){
                Method myUserId = UserHandle.class.getDeclaredMethod("myUserId");
                int userID=(Integer)myUserId.invoke(pm);
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo", new Class[] { String.class, int.class,IPackageStatsObserver.class });
                getPackageSizeInfo.invoke(pm, packname,userID,new PkgSizeObserver());
            }else{
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
                getPackageSizeInfo.invoke(pm, packname, new PkgSizeObserver());
            }

        } catch (Exception e) {
            // Any reflection or invocation failure is only logged, and then no callback arrives
            // for that package.
            Log.e("CC", "NoSuchMethodException");
            e.printStackTrace();
        }
    }





    /**
     * Finds the first entry with this package and stores the size; a package no longer in the list
     * is ignored.
     */
    private void updateAppSize(String packageName, long size){
        for (int i = 0; i < appInfoList.size(); i++){
            if (appInfoList.get(i).getAppPackage().equals(packageName)){
                appInfoList.get(i).setAppSize(size);
                break;
            }
        }
    }

    /**
     * Works on a copy of the list so the background thread is not disturbed by sorting or removal;
     * only entries whose size is still 0 are queried.
     */
    private void refreshAppSizes(){
        sizeRefreshNumber = 0;
        final List<AppInfo> apps = new ArrayList<>(appInfoList);
        new Thread(){

            @Override
            public void run() {
                for (int i = 0; i < apps.size(); i++){
                    if (apps.get(i).getAppSize() == 0){
                        getAppSize(packageManager, apps.get(i).getAppPackage());
                    }
                }
            }
        }.start();
    }

    /**
     * Looks up the entry by package and opens the detail dialog with its name, version, date and
     * size; its answer comes back with appInfoRequestCode, and nothing opens if the package is not
     * listed.
     */
    public void launchAppInfoDialog(String packageName){

        for (int i = 0; i < appInfoList.size(); i++){
            if(appInfoList.get(i).getAppPackage().equals(packageName)){
                Intent intentApp = new Intent(this, DialogAppInfo.class);
                intentApp.putExtra("name", appInfoList.get(i).getAppName());
                intentApp.putExtra("version", appInfoList.get(i).getAppVersion());
                intentApp.putExtra("date", appInfoList.get(i).getAppDate());
                intentApp.putExtra("size", appInfoList.get(i).getAppSize());
                intentApp.putExtra("package", packageName);
                startActivityForResult(intentApp, appInfoRequestCode);
                break;
            }
        }
    }

    /**
     * With 3 ticked apps both buttons read like "Uninstall (3)" and the clear checkbox shows
     * checked; with 0 the counts go and the checkbox is hidden.
     */
    private void refreshUninstallButton(int selectedNumber) {

        if (selectedNumber > 0) {
            uninstallButton.setText(getString(R.string.uninstall) + " (" + selectedNumber + ")");
            backupButton.setText(getString(R.string.backup) + " (" + selectedNumber + ")");
            allCheckbox.setChecked(true);
            allCheckbox.setVisibility(View.VISIBLE);
        } else {
            allCheckbox.setChecked(false);
            allCheckbox.setVisibility(View.GONE);
            uninstallButton.setText(getString(R.string.uninstall));
            backupButton.setText(getString(R.string.backup));
        }
        refreshTotalAppInfo();
    }

    /**
     * Sums the sizes of all rows, where rows not yet measured add 0, then fills the app_info
     * string with the row count and the formatted total with its spaces removed.
     */
    private void refreshTotalAppInfo(){
        long totalAppSize = 0;
        for (AppInfo appInfo: appInfoList){
            totalAppSize += appInfo.getAppSize();
        }
        String sizeUnit = Utility.formatSize(totalAppSize);
        sizeUnit = sizeUnit.replace(" ", "");
        Log.d("CC", "sizeUnit = " + sizeUnit);
        String info = String.format(getResources().getString(R.string.app_info), appInfoList.size(), sizeUnit + " ");
        appInfoTextview.setText(info);
    }

    /**
     * Arguments are swapped so larger sizes come first: sizes 9 and 5 give Long.compare(9, 5) > 0,
     * placing 9 before 5.
     */
    private Comparator<AppInfo> appSizeComparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return Long.compare(rhs.getAppSize(), lhs.getAppSize());
        }
    };

    /**
     * Newest first, by the same swap as the size comparator.
     */
    private Comparator<AppInfo> appDateComparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return Long.compare(rhs.getAppDate(), lhs.getAppDate());
        }
    };

    private void compareAppsList(int comparisonID){

        // Every header is reset to normal before the chosen one is set bold, so only one header
        // stands out after each sort.
        sortNameTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        sortNameTextView.setTextColor(getResources().getColor(R.color.darkGrayColor));
        sortSizeTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        sortSizeTextView.setTextColor(getResources().getColor(R.color.darkGrayColor));
        sortDateTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        sortDateTextView.setTextColor(getResources().getColor(R.color.darkGrayColor));

        if (comparisonID == 0){     // name
            // Names are compared upper-cased with a Chinese-locale Collator, so case does not
            // affect the order.
            final Collator chinaCollator = Collator.getInstance(Locale.CHINA);
            Collections.sort(appInfoList, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    return chinaCollator.compare(lhs.getCompareString().toUpperCase(), rhs.getCompareString().toUpperCase());
                }
            });
            sortNameTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            sortNameTextView.setTextColor(getResources().getColor(R.color.sortby));
        }
        if (comparisonID == 1){     // size
            Collections.sort(appInfoList, appSizeComparator);
            sortSizeTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            sortSizeTextView.setTextColor(getResources().getColor(R.color.sortby));
        }
        if (comparisonID == 2){     // date
            Collections.sort(appInfoList, appDateComparator);
            sortDateTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            sortDateTextView.setTextColor(getResources().getColor(R.color.sortby));
        }
    }


    /**
     * Caches the row views on the recycled row through setTag, so findViewById runs only when a
     * row is first inflated.
     */
    class ViewHolderAppManager {
        TextView appTitleTextView;
        TextView appDateTextView;
        TextView appSizeTextView;
        ImageView appIconImageView;
        CheckBox appCheckbox;
    }

    // Async Task for getting and updating apps icon
    public class AppManagerIconTask extends AsyncTask<Void, String, String> {

        private AppInfo appInfo;

        /**
         * The AppInfo is taken at construction, so a later reorder of the list does not change
         * which entry receives the icon.
         */
        public AppManagerIconTask( int position ) {
            this.appInfo = appInfoList.get(position);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Runs on a background thread and writes the icon into the shared AppInfo; a
                // missing package returns null.
                Drawable icon = getPackageManager().getApplicationIcon(appInfo.getAppPackage());
                appInfo.setAppIcon(icon);
                return appInfo.getAppPackage();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A package with no icon is not redrawn, since each redraw would start another task.
            if (result != null) {
                appManagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public class AppManagerAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return appInfoList.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return appInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderAppManager viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_apps_detail, parent, false);
                viewHolder = new ViewHolderAppManager();
                viewHolder.appTitleTextView = (TextView)convertView.findViewById(R.id.app_title_textview);
                viewHolder.appDateTextView = (TextView)convertView.findViewById(R.id.app_date_textview);
                viewHolder.appSizeTextView = (TextView)convertView.findViewById(R.id.app_size_textview);
                viewHolder.appIconImageView = (ImageView)convertView.findViewById(R.id.app_icon_imageView);
                viewHolder.appCheckbox = (CheckBox)convertView.findViewById(R.id.app_checkbox);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolderAppManager)convertView.getTag();
            }

            // Rows are bound by position into appInfoList, so the list and the adapter must stay
            // in the same order.
            final AppInfo appInfo = appInfoList.get(position);
            viewHolder.appTitleTextView.setText(appInfo.getAppName());
            viewHolder.appSizeTextView.setText(Utility.formatSize(appInfo.getAppSize()));
            viewHolder.appDateTextView.setText(Utility.formatDateExt(AppManagerActivity.this, appInfo.getAppDate()));

            if (appInfo.getAppIcon() != null){
                viewHolder.appIconImageView.setImageDrawable(appInfo.getAppIcon());
            }else{
                // using async task to get the app icon
                AppManagerIconTask appIconTask = new AppManagerIconTask(position);
                appIconTask.execute();
            }
            viewHolder.appCheckbox.setChecked(appInfo.isChecked());
            final ViewHolderAppManager finalViewHolder = viewHolder;
            // The listener is set again on each bind because a recycled row would otherwise still
            // update the AppInfo it showed before.
            finalViewHolder.appCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticks and unticks keep selectedPackages in step with the AppInfo flags, so
                    // the counts on the buttons match what is ticked.
                    appInfo.setChecked(finalViewHolder.appCheckbox.isChecked());
                    if (appInfo.isChecked()){
                        selectedPackages.add(appInfo.getAppPackage());
                    }else{
                        selectedPackages.remove(appInfo.getAppPackage());
                    }
                    refreshUninstallButton(selectedPackages.size());
                }
            });

            return convertView;
        }
    }

    private void addAdMob(){
        // The banner is added to admainLayout, and the listener shows that layout only after an ad
        // has loaded.
        mAdView = new AdView(this);

        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adLayout = (LinearLayout) findViewById(R.id.admainLayout);
        adLayout.addView(mAdView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }
        });

        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so the menu has no entries.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity directly.
        finish();
    }

    @Override
    protected void onResume() {
        // The ad view is paused and resumed together with the activity and destroyed in onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();

        // One second after resuming, the list is redrawn so icons set by the refreshAppIcons
        // thread, which does not notify the adapter, appear.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appManagerAdapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

}
