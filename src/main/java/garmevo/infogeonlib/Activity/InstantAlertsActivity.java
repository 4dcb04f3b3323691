/*
 * Shows the instant alerts stored in the local database as a list, and reloads that list from the
 * database when the activity is created and on every resume. Pull to refresh starts a worker
 * thread that calls the instant-alerts web service and parses the JSON array into InstantAlertBean
 * objects. It then posts to the main-looper Handler, which inserts the alerts and reloads the
 * list; a second post stops the refresh spinner. The inner adapter queries the database for each
 * row's response count and unread badge. Its view holder either opens InstantAlertDetailsActivity
 * or toggles the mute state, both in the row's bean and in the database.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstantAlertsActivity extends AppCompatActivity {
    RecyclerViewEmptySupport home_list_view;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyView;
    InstantAlertsAdapter adapter;
    List<InstantAlertBean> onDemandList;
    RecyclerView onDemandListView;
    ImageView im_search,im_back;
    AppBarLayout appBar;
    CardView cardSearchTop;
    EditText inputSearch;
    SwipeRefreshLayout swipe_refresh_layout;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Static, so these are shared by every instance of the activity; onCreate sets them from
     * InfogeonUtil.getCookieToken, and the background fetch passes them to the web service.
     */
    private static String cookie, token;
    Tracker tracker;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Bound to the main looper so the worker thread in getAllAlertForms can hand database and view
     * work back to the UI thread instead of touching views itself.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alerts);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Instant Alerts");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        im_search = findViewById(R.id.search_button);
        inputSearch = findViewById(R.id.ed_account_search);
        appBar = findViewById(R.id.appbar);
        cardSearchTop = findViewById(R.id.account_top_view);
        im_back = findViewById(R.id.im_back_button);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(InstantAlertsActivity.this);
        onDemandListView = findViewById(R.id.lvExp);
        emptyRelative = findViewById(R.id.empty_view);
        emptyView = findViewById(android.R.id.empty);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        // Vertical and not reversed, so the first alert from the database is at the top.
        onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(InstantAlertsActivity.this, LinearLayoutManager.VERTICAL, false));

        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // First load from the database; Android also calls onResume right after onCreate, so a
        // fresh launch reads the alerts twice.
        onDemandToDoListData();

        /**
         * Fetch instant alerts from the server on pull to refresh
         */
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The web service call runs on a plain thread because Android rejects network
                // calls on the main thread; getAllAlertForms posts its results back through
                // refresh.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getAllAlertForms();
                    }
                });
                t.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        onDemandToDoListData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the list from the database. It creates a new adapter on every call rather than
     * updating the old one, so changes written by other screens show up after a resume. An empty
     * result hides the RecyclerView and shows the empty container with a message. Any exception is
     * logged and sent to the analytics tracker as a non-fatal exception, so the screen stays open.
     */
    public void onDemandToDoListData() {
        try {
            // Made visible up front; the empty branch below hides it again.
            onDemandListView.setVisibility(View.VISIBLE);
            onDemandList = infogeonDatabaseHandler.getAllInstantAlerts("");
            if (onDemandList.size() == 0) {
                emptyView.setText("You are yet to receive alerts.");
                emptyView.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                adapter = new InstantAlertsAdapter(InstantAlertsActivity.this, R.layout.form_instant_alert_view, onDemandList);
                onDemandListView.setAdapter(adapter);
                onDemandListView.setVisibility(View.VISIBLE);

                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Runs on the worker thread started by pull to refresh. It reads
     * WebServiceUtil.responseMessageCode right after the call, because the status code comes back
     * through that field and not through the return value. Only a "200" code leads to parsing; any
     * other code posts nothing but the spinner stop. Database insertion and list reload are
     * deferred to the main thread through refresh.
     */
    private void getAllAlertForms() {
        try {
            String response = WebServiceUtil.callWebServiceInstantAlerts(cookie, token);
            String responseMessageCode = WebServiceUtil.responseMessageCode;
            // Final so the posted Runnable can capture it; it is filled completely before the
            // post, so the main thread never sees a half-built list.
            final ArrayList<InstantAlertBean> modelArrayList = new ArrayList<>();
            InstantAlertBean instantAlertBean;
            if(responseMessageCode.equals("200")){
                JSONArray instantArray = new JSONArray(response);
                for (int i=0; i<instantArray.length(); i++){
                    JSONObject formObject = (JSONObject) instantArray.get(i);
                    // get throws if a key is missing, and the cast throws if a value is not a
                    // String. Either exception jumps to the catch before the post below, so none
                    // of the alerts from that response are stored.
                    String alertId = (String) formObject.get("alertid");
                    String aid = (String) formObject.get("aid");
                    String nid = (String) formObject.get("nid");
                    String discussion_token = (String) formObject.get("discussion_token");
                    String status = (String) formObject.get("status");
                    String title = (String) formObject.get("title");
                    String exception_time = (String) formObject.get("exception_time");

                    instantAlertBean = new InstantAlertBean();
                    instantAlertBean.setAlertId(alertId);
                    instantAlertBean.setAid(aid);
                    instantAlertBean.setNid(nid);
                    instantAlertBean.setDiscussion_token(discussion_token);
                    instantAlertBean.setException_time(exception_time);
                    instantAlertBean.setStatus(status);
                    instantAlertBean.setTitle(title);

                    modelArrayList.add(instantAlertBean);
                }
                /**
                 * Store the fetched alerts and reload the list on the main thread
                 */
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        long aLong = 0;
                        if(modelArrayList.size()>0) {
                            aLong = infogeonDatabaseHandler.insertAllInstantAlerts(modelArrayList);
                            // insertAllInstantAlerts returns a long; the toast appears only when
                            // it is above 0.
                            if (aLong>0){
                                Toast.makeText(InstantAlertsActivity.this, "Updated", Toast.LENGTH_SHORT).show();
                            }
                        }
                        onDemandToDoListData();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block posts the spinner stop on every path: after a 200 response, after
            // a non-200 code, and after an exception. Posting keeps the view call on the main
            // thread.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh_layout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the superclass never sees any menu selection; only the
        // home button acts.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Adapter over the list that onDemandToDoListData passes in. It keeps a reference to that
     * list, so the mute toggle below writes straight into the beans the adapter binds.
     */
    public class InstantAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<InstantAlertBean> items;
        Context context;
        int resourceId;

        public InstantAlertsAdapter(Context context, int resource, List<InstantAlertBean> objects) {
            this.items = objects;
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.form_instant_alert_view, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ListHeaderViewHolder holderView = (ListHeaderViewHolder) viewHolder;
            holderView.name.setText(items.get(i).getTitle());
            String discussion_token = items.get(i).getDiscussion_token();
            // The database is queried once for the response count and once for the unread count on
            // every bind, both keyed by the alert's discussion token.
            int responseCount = infogeonDatabaseHandler.getResponseCount(discussion_token);
            // For example, a count of 0 shows "no submissions for today", 1 shows "1 response for
            // today", and 3 shows "3 responses for today".
            if (responseCount == 0){
                holderView.responseCount.setText("no submissions for today");
            }else if (responseCount == 1){
                holderView.responseCount.setText(responseCount +" response for today");
            }else {
                holderView.responseCount.setText(responseCount +" responses for today");
            }

            // Only the exact value "1" shows the mute icon; any other value shows the normal
            // notification icon.
            if (items.get(i).getMuteStatus().equals("1")){
                holderView.ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
            }else {
                holderView.ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
            }
            int countAlert = infogeonDatabaseHandler.getUnreadAlertCount(discussion_token);
            // The badge is shown only for a positive count; zero hides it with GONE, so it takes
            // no space in the row.
            if (countAlert >0){
                holderView.notifCount.setText(String.valueOf(countAlert));
                holderView.notifCount.setVisibility(View.VISIBLE);
            }else {
                holderView.notifCount.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Handles clicks on the row container and the bell icon; onClick tells them apart by view
         * id.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name, responseCount;
            TextView notifCount;
            ImageView ivNotification;
            LinearLayout llParent;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                responseCount = itemView.findViewById(R.id.responseCount);
                notifCount = itemView.findViewById(R.id.notifCount);
                ivNotification = itemView.findViewById(R.id.ivNotification);
                llParent = itemView.findViewById(R.id.llParent);

                ivNotification.setOnClickListener(this);
                llParent.setOnClickListener(this);
                ivNotification.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getPosition is read at click time, so the bean matches the row's current
                // position.
                InstantAlertBean alerts = items.get(getPosition());
                if (v.getId() == R.id.llParent) {
                    Intent i = new Intent(InstantAlertsActivity.this, InstantAlertDetailsActivity.class);
                    i.putExtra("alertid", alerts.getAlertId());
                    i.putExtra("aid", alerts.getAid());
                    i.putExtra("nid", alerts.getNid());
                    i.putExtra("discussion_token", alerts.getDiscussion_token());
                    i.putExtra("status", alerts.getStatus());
                    i.putExtra("title", alerts.getTitle());
                    i.putExtra("mutestatus", alerts.getMuteStatus());
                    i.putExtra("exception_time", alerts.getException_time());
                    startActivity(i);
                }else if (v.getId() == R.id.ivNotification){
                    // Toggles "1" to "0" and "0" to "1". It updates the bean so later rebinds show
                    // the same icon, and swaps the icon at once without notifying the adapter. Any
                    // other value falls through both branches unchanged.
                    String muteStatus = alerts.getMuteStatus();
                    if (muteStatus.equals("1")){
                        muteStatus = "0";
                        items.get(getPosition()).setMuteStatus("0");
                        ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
                    }else if (muteStatus.equals("0")){
                        muteStatus = "1";
                        ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                        items.get(getPosition()).setMuteStatus("1");
                    }
                    String alertId = alerts.getAlertId();
                    // Writes the new value to the database so the next reload from
                    // onDemandToDoListData keeps it. When neither branch above matched, the
                    // unchanged value is written back.
                    infogeonDatabaseHandler.toggleMuteStatus(alertId, muteStatus);
                }

            }
        }
    }

}
