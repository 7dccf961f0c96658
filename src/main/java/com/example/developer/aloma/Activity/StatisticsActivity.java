/*
 * Lists the stored material statistics of one cost center and returns to ConstructionSiteActivity
 * with that same cost center. onCreate takes the cost center id from the launching intent and
 * fills the list from Database through StatisticsAdapter. Between onResume and onPause a
 * NetworkStateReceiver is registered, and a regained connection starts CheckServerConnection.
 */
package com.example.developer.aloma.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.Net.CheckServerConnection;
import com.example.developer.aloma.Net.NetworkStateReceiver;
import com.example.developer.aloma.R;
import com.example.developer.aloma.adapters.StatisticsAdapter;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.database.Database;

import java.util.List;

public class StatisticsActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener  {

    /**
     * Stays "" when the intent carries no id; then the list stays empty and "" is passed back.
     */
    private String costCenterId;
    private NetworkStateReceiver networkStateReceiver;

    View.OnClickListener backToConstructionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activityTransition();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);

        costCenterId = "";
        Intent intent = getIntent();

        if (intent.getStringExtra("costCenterId") != null) {
            costCenterId = intent.getStringExtra("costCenterId");
            setStatisticsItems(costCenterId);
        }

        findViewById(R.id.backToConstructionButton).setOnClickListener(backToConstructionOnClickListener);
    }

    /**
     * Passes the cost center back so ConstructionSiteActivity can show the same one; finish
     * removes this screen from the stack.
     */
    public void activityTransition() {
        Intent intent = new Intent(StatisticsActivity.this, ConstructionSiteActivity.class);
        intent.putExtra("costCenterId", costCenterId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        activityTransition();
    }

    /**
     * Opens a new Database and loads only the statistics of the given cost center.
     */
    private void setStatisticsItems(String costCenterId) {
        ListView listView = findViewById(R.id.statisticsListView);
        Database database = new Database(this);
        List<MaterialStat> materialStats = database.getAllMaterialStats(costCenterId);

        StatisticsAdapter statisticsAdapter = new StatisticsAdapter(this, materialStats);
        listView.setAdapter(statisticsAdapter);
    }

    @Override
    public void networkAvailable() {
        // A regained connection triggers a server reachability check.
        new CheckServerConnection(StatisticsActivity.this).execute();
    }

    @Override
    public void networkUnavailable() {

    }

    @Override
    public void onPause() {
        if (networkStateReceiver != null){
            try {
                unregisterReceiver(networkStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // A new receiver is registered on every resume, paired with the unregister in onPause; a
        // failed registration is only logged.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        try {
            this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Utilities.setLanguage(base));
    }
}
