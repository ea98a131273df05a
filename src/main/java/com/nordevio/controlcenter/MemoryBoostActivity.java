/*
 * Lists running apps with their memory use, lets the user tick the ones to stop, and on a tap of
 * the boost button kills the ticked processes while a fan spins, the freed amount counts down and
 * the background color fades. onCreate wires the views, picks a background color from the current
 * memory usage and starts TaskListLoadTask, which fills taskInfoList off the main thread and then
 * enables the button, attaches TaskManagerAdapter and starts icon loading. Checkbox clicks in the
 * adapter set each TaskInfo's checked flag, which refreshBoostButton and the boost click both
 * read. After the countdown the screen shows the usage drop, a native ad may slide in, and the
 * activity closes itself 30 seconds later.
 */
package com.nordevio.controlcenter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;

public class MemoryBoostActivity extends Activity {
    private Context context;
    private PackageManager packageManager;
    private ActivityManager activityManager;
    private Button boostButton;
    private ListView listViewTasks;
    private TaskManagerAdapter taskManagerAdapter;
    private List<TaskInfo> taskInfoList;
    private TextView taskInfoTextview;
    private TextView percentTextview;
    private TextView memoryTextview;
    private TextView memorySizeUnit;
    private ImageView boostFanImageView;
    private ImageView boostedOKImageView;
    private TextView boostedTextview;
    private TextView freeableTextview;
    private LinearLayout memoryLayout;
    private LinearLayout bottomLayout;
    private LinearLayout infoLayout;
    private RelativeLayout boostedRelativelayout;
    /**
     * Usage percentage read once in onCreate; after the boost it is compared with a fresh reading
     * to get the percentage freed.
     */
    private double memoryUsagePercent = 0;
    /**
     * Set on each boost click to seven tenths of infoLayout's height, measured before the layout
     * is stretched to full screen.
     */
    private int infoLayoutHeightOriginal = 0;
    /**
     * Start color of the fade in updateMemorySize, chosen from the usage band in onCreate; it
     * stays 0 if no band matches.
     */
    private int infoLayoutBackgroundColor = 0;
    private LinearLayout boostedLayout;
    /**
     * isBoosted and adLoaded are set by two independent events, the post-boost delay and the ad
     * load callback, and each event checks the other's flag, so the ad is revealed by whichever of
     * the two happens last.
     */
    private boolean isBoosted = false;
    private boolean adLoaded = false;
    private LinearLayout llAd;
    private LinearLayout llAdBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_boost);

        ActionBar mActionBar = getActionBar();
        mActionBar.setLogo(R.mipmap.ic_memory_boost);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);

        context = this;
        packageManager = getPackageManager();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boostButton = (Button) findViewById(R.id.boost_button);
        taskInfoTextview = (TextView) findViewById(R.id.task_info_textview);
        percentTextview = (TextView) findViewById(R.id.percent_textview);
        memoryTextview = (TextView) findViewById(R.id.memory_textview);
        boostedTextview = (TextView) findViewById(R.id.boosted_textview);
        memorySizeUnit = (TextView) findViewById(R.id.memory_size_unit_textview);
        freeableTextview = (TextView) findViewById(R.id.freeable_textview);
        memoryLayout = (LinearLayout) findViewById(R.id.memory_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        llAd = (LinearLayout) findViewById(R.id.ll_ad);
        boostedLayout = (LinearLayout) findViewById(R.id.boosted_layout);
        boostedRelativelayout = (RelativeLayout) findViewById(R.id.boosted_relativelayout);
        boostFanImageView = (ImageView) findViewById(R.id.boost_fan_imageview);
        boostedOKImageView = (ImageView) findViewById(R.id.boosted_ok_imageview);

        // Shows the usage summary text until the boost click hides it.
        taskInfoTextview.setText(Utility.getMemoryUsageAmount(this));

        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewTasks.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // Multiplies before dividing so integer math keeps precision, e.g. a height of
                // 1000 gives 700 and a height of 15 gives 105/10 = 10.
                infoLayoutHeightOriginal = infoLayout.getHeight()*7/10;
                // Stretching infoLayout to the screen height, with the list and bottom bar gone,
                // lets the boost animation fill the whole screen.
                infoLayout.getLayoutParams().height = Utility.getScreenHeight((Activity) context);
                infoLayout.requestLayout();

                boostedLayout.setVisibility(View.VISIBLE);
                taskInfoTextview.setVisibility(View.GONE);

                // 3600 degrees is ten full turns around the view's center over the 4000 ms below,
                // at constant speed because of the linear interpolator; this matches the 4000 ms
                // countdown and color fade in updateMemorySize.
                RotateAnimation rotateAnimation = new RotateAnimation(
                        0,
                        3600,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                );

                rotateAnimation.setDuration(4000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                boostFanImageView.startAnimation(rotateAnimation);

                // Starts one kill task per checked row and passes its index. updateMemorySize
                // still sees the rows as checked, because each task clears its flag in
                // onPostExecute, which runs on the main thread only after this handler returns.
                for (int i = 0; i < taskInfoList.size(); i++) {
                    if (taskInfoList.get(i).isChecked()) {
                        KillProcessTask killTask = new KillProcessTask(i);
                        killTask.execute();
                    }
                }
                updateMemorySize();


                // A new ad view is made on each click, sized to the screen width in dp minus 40 by
                // 320 dp, e.g. 280 by 320 on a 320 dp wide screen.
                AdRequest adRequest = new AdRequest.Builder().build();

                NativeExpressAdView mNativeExpressAdView = new NativeExpressAdView(context);
                llAdBody = (LinearLayout) findViewById(R.id.ll_native_ad);

                mNativeExpressAdView.setAdSize(new AdSize(Utility.getScreenWidthInDP(context) - 40, 320));
                mNativeExpressAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                mNativeExpressAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adLoaded = true;
                        if (isBoosted) {
                            llAdBody.setVisibility(View.VISIBLE);
                        }
                    }
                });

                if (mNativeExpressAdView != null) {
                    // The ad goes into the ll_native_ad container but is shown only when both the
                    // load callback and the post-boost delay have happened.
                    llAdBody.addView(mNativeExpressAdView);
                    mNativeExpressAdView.loadAd(adRequest);
                    Log.d("CC", "mNativeExpressAdView.loadAd");
                }

            }
        });
        listViewTasks = (ListView) findViewById(R.id.app_manager_listview);
        taskManagerAdapter = new TaskManagerAdapter();

        // The percentage is cut to an int before banding, e.g. 78.6 becomes 78, which fails the 85
        // and 80 tests and matches 75, so it gets color index 3; a negative value matches no
        // branch and leaves the color at 0.
        percentTextview.setText(Utility.getMemoryUsagePercent(this));
        memoryUsagePercent = Utility.getMemoryPercent(this);
        if ((int) memoryUsagePercent >= 85) {
            infoLayoutBackgroundColor = Utility.BACKGROUND_COLORS[5];
        } else if ((int) memoryUsagePercent >= 80) {
            infoLayoutBackgroundColor = Utility.BACKGROUND_COLORS[4];
        } else if ((int) memoryUsagePercent >= 75) {
            infoLayoutBackgroundColor = Utility.BACKGROUND_COLORS[3];
        } else if ((int) memoryUsagePercent >= 70) {
            infoLayoutBackgroundColor = Utility.BACKGROUND_COLORS[2];
        } else if ((int) memoryUsagePercent >= 65) {
            infoLayoutBackgroundColor = Utility.BACKGROUND_COLORS[1];
        } else if ((int) memoryUsagePercent >= 0) {
            infoLayoutBackgroundColor = Utility.BACKGROUND_COLORS[0];
        }

        //if optimized in 5 seconds
        long lastOptimizedTime = Utility.getDataLong((Activity) context, Utility.OPTIMIZED_TIME);
        if ((int) memoryUsagePercent <= 60
                || System.currentTimeMillis() - lastOptimizedTime <= 5000) {
            Toast.makeText(this, getResources().getString(R.string.device_optimized), Toast.LENGTH_LONG).show();
        }

        infoLayout.setBackgroundColor(infoLayoutBackgroundColor);
        // The button stays disabled until TaskListLoadTask has filled taskInfoList. Both the
        // click handler and the adapter read that list.
        boostButton.setEnabled(false);
        TaskListLoadTask task = new TaskListLoadTask();
        task.execute();
    }

    /**
     * On a plain background thread, fills in the icon and app name for each row that has a
     * non-empty package name and no icon yet; a package that can't be found is logged and left
     * without an icon. The adapter isn't notified here, so a row shows the new icon only when it
     * is next bound.
     */
    void refreshAppIcons() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (TaskInfo taskInfo : taskInfoList) {
                    try {
                        if (!taskInfo.getPackageName().isEmpty() && taskInfo.getAppIcon() == null) {
                            Drawable drawable = packageManager.getApplicationIcon(taskInfo.getPackageName());
                            taskInfo.setAppIcon(drawable);
                            String appName = Utility.getAppName(context, taskInfo.getPackageName());
                            taskInfo.setAppName(appName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Sums getMemorySize over the checked rows and shows the total in the button label only when
     * it is above zero; the same total is split into the big number and unit views.
     */
    private void refreshBoostButton() {
        long checkedMemorySize = 0;
        for (int i = 0; i < taskInfoList.size(); i++) {
            if (taskInfoList.get(i).isChecked()) {
                checkedMemorySize += taskInfoList.get(i).getMemorySize();
            }
        }
        if (checkedMemorySize > 0) {
            boostButton.setText(getString(R.string.boost_capital)
                    + " (" + Utility.formatKBSize(checkedMemorySize) + ")");
        } else {
            boostButton.setText(getString(R.string.boost_capital));
        }

        // Relies on formatKBSize output ending in a space and a two-character unit: the last two
        // characters become the unit, and everything before the last three becomes the number,
        // e.g. "12.5 MB" gives "MB" and "12.5".
        memorySizeUnit.setText(Utility.formatKBSize(checkedMemorySize)
                .substring(Utility.formatKBSize(checkedMemorySize).length()-2
                        , Utility.formatKBSize(checkedMemorySize).length()));
        memoryTextview.setText(Utility.formatKBSize(checkedMemorySize)
                .substring(0, Utility.formatKBSize(checkedMemorySize).length()-3));
    }

    /**
     * Counts the checked total down to zero over 4000 ms, in step with the fan and the color fade,
     * then runs the staged result display from the end listener.
     */
    private void updateMemorySize() {
        long checkedMemorySize = 0;
        for (int i = 0; i < taskInfoList.size(); i++) {
            if (taskInfoList.get(i).isChecked()) {
                checkedMemorySize += taskInfoList.get(i).getMemorySize();
            }
        }
        final long totalMemorySize = checkedMemorySize;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        int duration = 4000;
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                // The remaining size falls linearly with the animated fraction, e.g. a total of
                // 200000 at v = 0.25 gives 150000.
                float leftMemorySize = totalMemorySize * (1 - v);
                String sizeUnit = Utility.formatKBSize((long)leftMemorySize)
                        .substring(Utility.formatKBSize((long) leftMemorySize).length() - 2,
                                Utility.formatKBSize((long) leftMemorySize).length());
                String sizeMemory = Utility.formatKBSize((long)leftMemorySize)
                        .substring(0, Utility.formatKBSize((long)leftMemorySize).length()-3);

                // Makes sure the number always shows one decimal place, e.g. "12." becomes "12.0"
                // and "12" becomes "12.0".
                if (sizeMemory.endsWith(".")) {
                    sizeMemory = sizeMemory + "0";
                }
                if (!sizeMemory.contains(".")) {
                    sizeMemory = sizeMemory + ".0";
                }

                memorySizeUnit.setText(sizeUnit);
                memoryTextview.setText(sizeMemory);

                boostButton.setText(getString(R.string.boost_capital) + " ("
                        + Utility.formatKBSize((long) leftMemorySize)+ ")");
                // On the final frame v is exactly 1, so the product is exactly 0 and this branch
                // replaces the texts with fixed zero labels.
                if (leftMemorySize == 0) {
                    memoryTextview.setText("0");
                    boostButton.setText(getString(R.string.boost_capital) + "( 0 KB)");
                }

            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                boostFanImageView.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        double nowMemoryUsagePercent = Utility.getMemoryPercent(context);
                        // A positive drop is shown with one decimal, e.g. 78.6 - 71.2 gives "7.4";
                        // no drop shows the optimized text instead and records the time that
                        // onCreate's toast check reads.
                        double boostedPercent = memoryUsagePercent - nowMemoryUsagePercent;
                        memoryTextview.setVisibility(View.GONE);
                        memorySizeUnit.setText("%");
                        boostedOKImageView.setVisibility(View.VISIBLE);
                        freeableTextview.setText(getResources().getString(R.string.boosted));
                        boostedTextview.setVisibility(View.VISIBLE);
                        if (boostedPercent > 0) {
                            boostedTextview.setText(new DecimalFormat("##0.0").format(boostedPercent));
                        } else {
                            boostedTextview.setText(context.getResources().getString(R.string.optimized));
                            freeableTextview.setVisibility(View.GONE);
                            memorySizeUnit.setVisibility(View.GONE);
                            Utility.saveDataLong((Activity) context, Utility.OPTIMIZED_TIME, System.currentTimeMillis());
                        }
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_half);
                        memoryLayout.startAnimation(animation);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Setting isBoosted here lets an ad that loads later show itself
                                // from onAdLoaded; if the ad is already loaded it slides in now.
                                isBoosted = true;
                                if (adLoaded) {
                                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
                                    llAdBody.startAnimation(animation);
                                    llAdBody.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 500);


                    }
                }, 250);
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 30000);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
        // Fades infoLayout's background from its usage-band color to the boosted blue over the
        // same 4000 ms; ArgbEvaluator blends each color channel separately, so the steps in
        // between are real mixes of the two colors.
        ObjectAnimator colorFade = ObjectAnimator.ofObject(infoLayout, "backgroundColor", new ArgbEvaluator(),
                infoLayoutBackgroundColor
                , getResources().getColor(R.color.boostedBlueColor));
        colorFade.setDuration(4000);
        colorFade.start();
    }

    @Override
    public void onBackPressed() {
        // Back just closes the activity, with no confirmation even during a boost.
        finish();
    }

    /**
     * Returns -1 whenever lhs is at least as large as rhs, so bigger memory users sort first.
     */
    private Comparator<TaskInfo> taskSizeComparator = new Comparator<TaskInfo>() {
        @Override
        public int compare(TaskInfo lhs, TaskInfo rhs) {
            return lhs.getMemorySize() >= rhs.getMemorySize() ? -1 : 1;

        }
    };


    /**
     * Kills, in the background, every process name of one row and then its package name, using the
     * row index given at creation. The checked flag is cleared only afterwards, on the main
     * thread.
     */
    public class KillProcessTask extends AsyncTask<Void, String, String> {
        int position;

        public KillProcessTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> processNames = taskInfoList.get(position).getProcessNames();
            for (String process : processNames) {
                activityManager.killBackgroundProcesses(process);
            }
            activityManager.killBackgroundProcesses(taskInfoList.get(position).getPackageName());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            taskInfoList.get(position).setChecked(false);
        }
    }

    /**
     * Loads the icon for a single row in the background, then notifies the adapter so the row is
     * bound again and this time finds the icon. getView starts it for any row that has no icon
     * yet.
     */
    public class TaskIconTask extends AsyncTask<Void, String, String> {
        private int position;

        public TaskIconTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Drawable drawable = packageManager.getApplicationIcon(taskInfoList.get(position).getPackageName());
                taskInfoList.get(position).setAppIcon(drawable);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            taskManagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds taskInfoList off the main thread, choosing the process reader by API level:
     * LOLLIPOP_MR1 (API 22) and later use getRunningProcess23.
     */
    public class TaskListLoadTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            List<TaskInfo> list;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                list = Utility.getRunningProcess23(context);
            } else {
                list = Utility.getRunningProcess(context);
            }
            taskInfoList = Utility.getTaskInfoList(list);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Enabling the button here, on the main thread after the list is assigned, means the
            // boost click never sees a null list. The adapter is attached only now because
            // getCount reads the list.
            boostButton.setEnabled(true);
            LinearLayout spinners = (LinearLayout) findViewById(R.id.spinner_layout);
            spinners.setVisibility(View.GONE);
            listViewTasks.setAdapter(taskManagerAdapter);
            refreshBoostButton();
            refreshAppIcons();
            // Flips the percentage text out and the memory layout in; a missing animator resource
            // is logged and the flip is skipped.
            try {
                AnimatorSet set1 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                        R.animator.flip_right_out);
                AnimatorSet set2 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                        R.animator.flip_left_in);
                set1.setTarget(percentTextview);
                set2.setTarget(memoryLayout);
                set1.start();
                set2.start();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById calls.
     */
    class ViewHolderTask {
        TextView appTitleTextView;
        TextView appProcessTextView;
        TextView appSizeTextView;
        ImageView appIconImageView;
        CheckBox appCheckbox;
    }

    /**
     * Reads taskInfoList directly, so positions match the indices used by the kill and icon tasks;
     * every item id is 0.
     */
    public class TaskManagerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return taskInfoList.size();
        }

        @Override
        public TaskInfo getItem(int position) {
            return taskInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderTask holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_boost, parent, false);
                holder = new ViewHolderTask();
                holder.appTitleTextView = (TextView) convertView.findViewById(R.id.app_title_textview);
                holder.appProcessTextView = (TextView) convertView.findViewById(R.id.app_process_textview);
                holder.appSizeTextView = (TextView) convertView.findViewById(R.id.app_size_textview);
                holder.appIconImageView = (ImageView) convertView.findViewById(R.id.app_icon_imageView);
                holder.appCheckbox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderTask) convertView.getTag();
            }

            final TaskInfo taskInfo = taskInfoList.get(position);
            holder.appTitleTextView.setText(taskInfo.getAppName());
            // Uses the singular string only for a count of 1 or 0, e.g. "0 process" or "1
            // process", and the plural for larger counts; ignored rows get the advice text
            // appended.
            String processStr = taskInfoList.get(position).getProcessNames().size() + " " + getResources().getString(R.string.process);
            if (taskInfoList.get(position).getProcessNames().size() > 1) {
                processStr = taskInfoList.get(position).getProcessNames().size() + " " + getResources().getString(R.string.processes);
            }
            if (taskInfo.isIgnored()) {
                processStr += getResources().getString(R.string.advice);
            }
            holder.appProcessTextView.setText(processStr);
            holder.appSizeTextView.setText(Utility.formatKBSize(taskInfo.getMemorySize()));

            Log.d("CC", "process = " + taskInfo.getPackageName() + " "
                    + taskInfo.getAppName() + " " + Utility.formatKBSize(taskInfo.getMemorySize()));

            // Once an icon is set on the TaskInfo, later bindings use it directly instead of
            // starting another TaskIconTask.
            if (taskInfo.getAppIcon() != null) {
                holder.appIconImageView.setImageDrawable(taskInfo.getAppIcon());
            } else {
                TaskIconTask task = new TaskIconTask(position);
                task.execute();
            }
            // Setting the checked state here doesn't trigger the click listener below, because an
            // OnClickListener fires only on user clicks, not on setChecked.
            holder.appCheckbox.setChecked(taskInfo.isChecked());

            holder.appCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the box's new state into the model, updates the button total, and for
                    // ignored rows switches the text color: dark gray when checked, processGray
                    // when not.
                    taskInfo.setChecked(holder.appCheckbox.isChecked());
                    refreshBoostButton();
                    if (taskInfo.isIgnored()) {
                        if (taskInfo.isChecked()) {
                            holder.appTitleTextView.setTextColor(getResources()
                                    .getColor(R.color.darkGrayColor));
                            holder.appSizeTextView.setTextColor(getResources()
                                    .getColor(R.color.darkGrayColor));
                        } else {
                            holder.appTitleTextView.setTextColor(getResources()
                                    .getColor(R.color.processGray));
                            holder.appSizeTextView.setTextColor(getResources()
                                    .getColor(R.color.processGray));
                        }
                    }
                }
            });

            // The colors are set again on every binding because a recycled row still has the
            // colors of the row it showed before.
            if (taskInfo.isIgnored()) {
                if (taskInfo.isChecked()) {
                    holder.appTitleTextView.setTextColor(getResources()
                            .getColor(R.color.darkGrayColor));
                    holder.appSizeTextView.setTextColor(getResources()
                            .getColor(R.color.darkGrayColor));
                } else {
                    holder.appTitleTextView.setTextColor(getResources()
                            .getColor(R.color.processGray));
                    holder.appSizeTextView.setTextColor(getResources()
                            .getColor(R.color.processGray));
                }
            } else {
                holder.appTitleTextView.setTextColor(getResources()
                        .getColor(R.color.darkGrayColor));
                holder.appSizeTextView.setTextColor(getResources()
                        .getColor(R.color.darkGrayColor));
            }
            return convertView;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read but unused; every selection is reported as handled.
        item.getItemId();

        return true;
    }
}
