/*
 * Shows the deliveries of one cost center as a list of trucks and moves each delivery through its
 * ticket statuses when the user confirms a dialog. onCreate picks the cost center and fills the
 * list and the spinner. The row callbacks from AllItemsAdapter then open yes/no dialogs.
 * Confirming a dialog saves or undoes TicketStatus records in Database, may adjust the
 * MaterialStat totals for that cost center and material, and then rebuilds the list with
 * setAllItems. The spinner selection is shared state that the handlers read to know which cost
 * center they act on, and a NetworkStateReceiver is registered only while the activity is resumed.
 */
package com.example.developer.aloma.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.Net.CheckServerConnection;
import com.example.developer.aloma.Net.NetworkStateReceiver;
import com.example.developer.aloma.R;
import com.example.developer.aloma.STATUS;
import com.example.developer.aloma.adapters.AllItemsAdapter;
import com.example.developer.aloma.adapters.CostCentersAdapter;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import java.util.List;

/**
 * Acts as the click listener for every row of AllItemsAdapter and as the listener of
 * NetworkStateReceiver, so the row buttons and connectivity changes call back into the methods
 * below.
 */
public class ConstructionSiteActivity extends Activity implements AllItemsAdapter.onImageClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Assigned in setCostCentersSpinner, which onCreate calls last. The dialog handlers, the
     * statistics and transport launchers and the MaterialStat helpers read its selected item, so
     * they depend on onCreate having finished.
     */
    private Spinner costCentersSpinner;
    /**
     * Replaced with a new receiver on every onResume and unregistered in onPause, so at most one
     * registration is live at a time.
     */
    private NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction_site);

        // Both buttons start visible and are hidden again below only when the database has no cost
        // centers at all.
        findViewById(R.id.addNewTransportButton).setVisibility(View.VISIBLE);
        findViewById(R.id.statisticsTableButton).setVisibility(View.VISIBLE);

        Database database = new Database(this);
        // The listener is a field initializer, so it already exists here even though it is
        // declared further down.
        findViewById(R.id.statisticsTableButton).setOnClickListener(statistics_BtnOnClickListener);
        List <CostCenter> costCenterList = database.getAllCostCenters();
        String selectedCostCenter = null;

        // Chooses the cost center to show in this order: the "costCenterId" intent extra, then
        // Utilities.getCostCenterId, then the first entry of the list. For example, with no extra
        // and no stored id, the first cost center is shown.
        if (costCenterList.size() > 0) {
            selectedCostCenter = getIntent().getStringExtra("costCenterId");
            if (selectedCostCenter != null){
                // setAllItems runs before the spinner is built, which works because setAllItems
                // itself never reads costCentersSpinner.
                setAllItems(database.getCostCenter(selectedCostCenter));
            } else {
                selectedCostCenter = Utilities.getCostCenterId(getApplicationContext());
                if (selectedCostCenter != null) {
                    setAllItems(database.getCostCenter(selectedCostCenter));
                } else {
                    setAllItems(costCenterList.get(0));
                }
            }
        } else {
            // With no cost centers, the list area shows only the no-data panel. A placeholder
            // entry with a null id and the noData text is added so the spinner still has something
            // to display, and both action buttons are hidden because they would need a real id.
            hideItems();
            costCenterList.add(new CostCenter(null, getResources().getString(R.string.noData)));
            findViewById(R.id.addNewTransportButton).setVisibility(View.GONE);
            findViewById(R.id.statisticsTableButton).setVisibility(View.GONE);
        }

        // selectedCostCenter stays null on the empty path, so the spinner falls back to position
        // 0, the placeholder.
        setCostCentersSpinner(costCenterList, selectedCostCenter);
    }

    @Override
    public void networkAvailable() {
        CheckServerConnection checkServerConnection = new CheckServerConnection(this);
        checkServerConnection.execute();

    }

    @Override
    public void networkUnavailable() {
    }

    /**
     * Hands the selected cost center id to StatisticsActivity, turns off the transition animation
     * with 0, 0 and finishes this activity so it does not stay underneath.
     */
    public void startStatisticsActivity(){
        Intent intent = new Intent(ConstructionSiteActivity.this, StatisticsActivity.class);
        intent.putExtra("costCenterId", ((CostCenter) costCentersSpinner.getSelectedItem()).getCostCenterId());
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //in order to show list view with items
    public void showItems(boolean isAny) {
        LinearLayout topItemsLinearLayout = findViewById(R.id.topItemsLinearLayout);
        LinearLayout allItemsLinearLayout = findViewById(R.id.allItemsLinearLayout);
        LinearLayout noDataLinearLayout = findViewById(R.id.noDataLinearLayout);
        topItemsLinearLayout.setVisibility(View.VISIBLE);
        if (isAny) {
            allItemsLinearLayout.setVisibility(View.VISIBLE);
            noDataLinearLayout.setVisibility(View.GONE);
        } else {
            allItemsLinearLayout.setVisibility(View.GONE);
            noDataLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    //in order to hide listview if empty
    public void hideItems() {
        LinearLayout topItemsLinearLayout = findViewById(R.id.topItemsLinearLayout);
        LinearLayout allItemsLinearLayout = findViewById(R.id.allItemsLinearLayout);
        LinearLayout noDataLinearLayout = findViewById(R.id.noDataLinearLayout);
        topItemsLinearLayout.setVisibility(View.GONE);
        allItemsLinearLayout.setVisibility(View.GONE);
        noDataLinearLayout.setVisibility(View.VISIBLE);
    }

    public void setCostCentersSpinner(List <CostCenter> costCenterList, String selectedCostCenter) {
        // The spinner reference is stored here for the rest of the activity.
        costCentersSpinner = findViewById(R.id.costCentersSpinner);
        CostCentersAdapter costCentersAdapter = new CostCentersAdapter(this, costCenterList);
        costCentersSpinner.setAdapter(costCentersAdapter);

        // The matching CostCenter is taken from the same list the adapter holds, so the adapter's
        // position lookup finds that very instance. An unknown or null id leaves the selection at
        // position 0.
        CostCenter ccObj = getCostCenter(costCenterList, selectedCostCenter);
        int spinnerPosition = 0;
        if (ccObj != null) {
            spinnerPosition = ((CostCentersAdapter) costCentersSpinner.getAdapter()).getPosition(ccObj);
        }
        costCentersSpinner.setSelection(spinnerPosition);

        // The listener is attached only after setSelection. From then on, any selection the
        // spinner reports saves its id and reloads the list.
        costCentersSpinner.setOnItemSelectedListener(costCentersSelectedListener);
    }

    /**
     * Returns the first entry whose id equals costCenterId, or null when the id or the list is
     * null or nothing matches.
     */
    private CostCenter getCostCenter (List <CostCenter> ccList, String costCenterId) {
        if (costCenterId != null && ccList != null) {
            for (CostCenter cc : ccList) {
                if (cc.getCostCenterId().equals(costCenterId)) {
                    return cc;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the list for one cost center and the current account. The first visible row and its
     * pixel offset are read before the new adapter is set and restored afterwards, so the view
     * does not jump. For example, row 3 at top -20 is back at row 3, top -20 after a status
     * change.
     */
    public void setAllItems (CostCenter costCenter) {
        ListView listView = findViewById(R.id.allItems);

        int mScrollPosition = listView.getFirstVisiblePosition();
        View itemView = listView.getChildAt(0);
        // If the list has no children yet, which is the case on the first call, the offset falls
        // back to 0.
        int itemTop = itemView == null ? 0 : itemView.getTop();

        Database database = new Database(this);
        List <ConstructionTruck> constructionTrucks = database.getAllConstructionTrucks(costCenter, Utilities.getAccount(getApplicationContext()));
        // The list is shown only if at least one truck was found; otherwise the no-data panel is
        // shown.
        boolean isAny = false;
        if (constructionTrucks.size() > 0){
            isAny = true;
        }
        showItems(isAny);

        AllItemsAdapter adapter = new AllItemsAdapter(this, constructionTrucks);
        // The adapter sends its row clicks back to this activity, which is how the
        // on...ClickListener methods below are reached.
        adapter.setOnImageClickListener(this);

        listView.setAdapter(adapter);
        listView.setSelectionFromTop(mScrollPosition, itemTop);
    }

    View.OnClickListener statistics_BtnOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startStatisticsActivity();
        }
    };

    /**
     * Takes a View so it can serve as a click handler. Like startStatisticsActivity, it passes the
     * selected cost center id and finishes this activity.
     */
    public void addNewTransport(View view) {
        Intent intent = new Intent(ConstructionSiteActivity.this, AddNewTransportActivity.class);
        intent.putExtra("costCenterId", ((CostCenter) costCentersSpinner.getSelectedItem()).getCostCenterId());
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onIconClickListener(final ConstructionTruck constructionTruck) {
        TicketStatus currentStatus = constructionTruck.getTicketStatuses().get(0);

        //сообщение в зависимости от статуса
        if (currentStatus.getStatus() == STATUS.atConstructionPl){
            final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
            final Database database = new Database(ConstructionSiteActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertlayout);
            TextView titleBarAlert = dialog.findViewById(R.id.textView);
            titleBarAlert.setText(getString(R.string.discard));

            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
            Button buttonYes = dialog.findViewById(R.id.buttonYes);
            Button buttonNo = dialog.findViewById(R.id.buttonNo);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change status => 200
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.unloading);
                    //change view every time
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change status => 0
                    if (constructionTruck.getTicketStatuses().get(0).getStatus() == STATUS.atConstructionPl) {
                        saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toConstructionPl);
                        setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    }
                    database.undoTicketStatus(constructionTruck.getTicketStatuses().get(0).getTicketId());
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });

            // This branch alone reloads the list before the dialog is shown, as well as after each
            // button.
            setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
            dialog.show();

        } else if (currentStatus.getStatus() == STATUS.toConstructionPl){ // на строительном объекте
            final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.zero_status_dialog);
            TextView titleViewZero = dialog.findViewById(R.id.textViewZero);
            titleViewZero.setText(getString(R.string.vehicleOnConstSite));
            Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
            Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
            buttonYesZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.atConstructionPl);
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });
            buttonNoZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (currentStatus.getStatus() == STATUS.unloadEnd) { // борт покинул строительный объект
            final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
            final Database database = new Database(ConstructionSiteActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertlayout);
            TextView titleBarAlert = dialog.findViewById(R.id.titleBarAlert);
            titleBarAlert.setText(getString(R.string.vehicleLeftConstructionSiteTitle));
            TextView textViewAlert = dialog.findViewById(R.id.textView);
            textViewAlert.setText(getString(R.string.vehicleLeftConstructionSite));
            Button buttonYes = dialog.findViewById(R.id.buttonYes);
            Button buttonNo = dialog.findViewById(R.id.buttonNo);
            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toScalePl);
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change status => 0
                    if (constructionTruck.getTicketStatuses().get(0).getStatus() == STATUS.atConstructionPl) {
                        saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toConstructionPl);
                        setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    }
                    // This loop undoes the newest statuses while they are above 201 and stops at
                    // the first one at or below 201, or when none are left. For a history of 201,
                    // 202, it removes 202.
                    while (database.getLastTicketStatus(constructionTruck.getDeliveryId()) != null
                            && database.getLastTicketStatus(constructionTruck.getDeliveryId()).getStatus() > STATUS.unloadStart) {
                        database.undoTicketStatus(database.getLastTicketStatus(constructionTruck.getDeliveryId()).getTicketId());
                    }
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (currentStatus.getStatus() == STATUS.toScalePl) { // на NRM
            final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
            final Database database = new Database(ConstructionSiteActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertlayout);
            TextView titleBarAlert = dialog.findViewById(R.id.titleBarAlert);
            titleBarAlert.setText(getString(R.string.mixingPlantArriveTitle));
            TextView textViewAlert = dialog.findViewById(R.id.textView);
            textViewAlert.setText(getString(R.string.mixingPlantArrive));
            Button buttonYes = dialog.findViewById(R.id.buttonYes);
            Button buttonNo = dialog.findViewById(R.id.buttonNo);
            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.atScalePl);
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change status => 0
                    if (constructionTruck.getTicketStatuses().get(0).getStatus() == STATUS.atConstructionPl) {
                        saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toConstructionPl);
                        setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    }
                    //log if there is board leaves Bau
                    saveMaterialStat(getInflowMaterialStat(constructionTruck));
                    while (database.getLastTicketStatus(constructionTruck.getDeliveryId()) != null
                            && database.getLastTicketStatus(constructionTruck.getDeliveryId()).getStatus() > STATUS.unloadStart) {
                        database.undoTicketStatus(database.getLastTicketStatus(constructionTruck.getDeliveryId()).getTicketId());
                    }
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (currentStatus.getStatus() == STATUS.atScalePl) { // NRM
            final Database database = new Database(ConstructionSiteActivity.this);
            final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.zero_status_dialog);
            TextView titleBarAtMixingPlant = dialog.findViewById(R.id.titleBar);
            titleBarAtMixingPlant.setText(getString(R.string.mixingPlantArriveTitle));
            TextView textViewAtMixingPlant = dialog.findViewById(R.id.textViewZero);
            textViewAtMixingPlant.setText(getString(R.string.undoAtMixingPlant));
            Button buttonYesAtMixingPlant = dialog.findViewById(R.id.buttonYesZero);
            Button buttonNoAtMixingPlant = dialog.findViewById(R.id.buttonNoZero);
            buttonYesAtMixingPlant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ticketId = database.getLastTicketStatus(constructionTruck.getDeliveryId()).getTicketId();
                    database.undoTicketStatus(ticketId);
                    setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                    dialog.dismiss();
                }
            });
            buttonNoAtMixingPlant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBeginEntClickListener(final ConstructionTruck constructionTruck) {
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zero_status_dialog);
        TextView titleBarZeroView = dialog.findViewById(R.id.titleBar);
        TextView textViewZeroView = dialog.findViewById(R.id.textViewZero);
        titleBarZeroView.setText(getString(R.string.unloaded));
        textViewZeroView.setText(getString(R.string.beingUnload));
        Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
        Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
        buttonYesZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database database = new Database(getApplicationContext());
                TicketStatus someTicketStatus = database.getLastTicketStatusWithComment(constructionTruck.getDeliveryId());
                // A comment counts only if it is non-null, non-empty and not the literal text
                // null. Otherwise the new status is saved without a comment.
                if (someTicketStatus.getComment() != null && !someTicketStatus.getComment().isEmpty() && !someTicketStatus.getComment().equals("null")) {
                    saveTicketStatusWithComment(constructionTruck.getDeliveryId(), STATUS.unloadStart, someTicketStatus.getComment());
                } else {
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.unloadStart);
                }
                // The old record is removed only after the replacement has been saved, so the
                // delivery always has a status in between.
                database.undoTicketStatus(someTicketStatus.getTicketId());
                setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                dialog.dismiss();
            }
        });
        buttonNoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBeendeEntClickListener(final ConstructionTruck constructionTruck) {
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zero_status_dialog);
        TextView titleBarZeroView = dialog.findViewById(R.id.titleBar);
        TextView textViewZeroView = dialog.findViewById(R.id.textViewZero);
        titleBarZeroView.setText(getString(R.string.unloaded));
        textViewZeroView.setText(getString(R.string.completeUnload));
        Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
        Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
        buttonYesZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.unloadEnd);
                // Without GPS, the trip back to the scale is recorded at once. With GPS, only
                // unloadEnd is saved here.
                if (!constructionTruck.hasGps()) { // if there is no Gps-sensor
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toScalePl);
                }
                // For example, inflow 30, installed 10 and a mass of 12 are saved as inflow 18 and
                // installed 22.
                saveMaterialStat(getInstalledMaterialStat(constructionTruck.getMaterial(), constructionTruck.getMass()));
                setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                dialog.dismiss();
            }
        });
        buttonNoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBaustClickListener(final ConstructionTruck constructionTruck) {
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zero_status_dialog);
        TextView titleBarZeroView = dialog.findViewById(R.id.titleBar);
        TextView textViewZeroView = dialog.findViewById(R.id.textViewZero);
        titleBarZeroView.setText(getString(R.string.unloaded));
        textViewZeroView.setText(getString(R.string.buildEnd));
        Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
        Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
        buttonYesZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.unloadEnd);
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toScalePl);
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.finish);
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.constructionZoneEnd);
                // Counts the load as installed, in the same way as the end-of-unloading handler.
                saveMaterialStat(getInstalledMaterialStat(constructionTruck.getMaterial(), constructionTruck.getMass()));
                setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                dialog.dismiss();
            }
        });
        buttonNoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onWartenClickListener(final ConstructionTruck constructionTruck) {
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zero_status_dialog);
        TextView titleBarZeroView = dialog.findViewById(R.id.titleBar);
        TextView textViewZeroView = dialog.findViewById(R.id.textViewZero);
        titleBarZeroView.setText(getString(R.string.unloaded));
        textViewZeroView.setText(getString(R.string.wait));
        Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
        Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
        buttonYesZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.unloadWaiting);
                setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                dialog.dismiss();
            }
        });
        buttonNoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Whitespace-only text counts as empty because of the trim, so "   " gives true.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    @Override
    public void onKommentarClickListener(final ConstructionTruck constructionTruck) {
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        final Database database = new Database(ConstructionSiteActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comment_dialog);
        TextView titleBar = dialog.findViewById(R.id.titleBar);
        final EditText textView = dialog.findViewById(R.id.textViewZero);
        titleBar.setText(getString(R.string.comment));

        if (textView.getText() != null) { // if there is comment in database upload it
            String someComment = database.getComment(constructionTruck, true);
            if (someComment != null) {
                textView.setText(someComment);
                textView.setSelection(textView.getText().length());
            }
        }

        Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
        Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
        buttonNoZero.setText(getString(R.string.conclude));
        // The comment layout's Yes/No buttons are relabelled to save and conclude. Conclude closes
        // the dialog without saving.
        buttonYesZero.setText(getString(R.string.save));

        buttonYesZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the text as typed, even when it is empty, onto the ticket id of the status
                // captured in the truck's list. The list is not reloaded afterwards.
                database.updateTicketStatus(textView.getText().toString(), constructionTruck.getTicketStatuses().get(0).getTicketId());
                dialog.dismiss();
            }
        });
        buttonNoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAblechnenClickListener(final ConstructionTruck constructionTruck) {
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zero_status_dialog);
        TextView titleBarZeroView = dialog.findViewById(R.id.titleBar);
        TextView textViewZeroView = dialog.findViewById(R.id.textViewZero);
        titleBarZeroView.setText(getString(R.string.reject));
        textViewZeroView.setText(getString(R.string.materialNotUsable));
        Button buttonYesZero = dialog.findViewById(R.id.buttonYesZero);
        Button buttonNoZero = dialog.findViewById(R.id.buttonNoZero);
        buttonYesZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.unloadEnd);
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.reject);
                saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toScalePl);
                // For example, inflow 30, rejected 0 and a mass of 12 are saved as inflow 18 and
                // rejected 12. A later undo from the scale finds the reject status and takes the
                // mass back from rejected.
                saveMaterialStat(getRejectedMaterialStat(constructionTruck.getMaterial(), constructionTruck.getMass()));
                setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                dialog.dismiss();
            }
        });
        buttonNoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRuchClickListener(final ConstructionTruck constructionTruck) {
        //undo last status
        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        final Database database = new Database(ConstructionSiteActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zero_status_dialog);
        TextView titleBarZeroView = dialog.findViewById(R.id.titleBar);
        TextView textViewZeroView = dialog.findViewById(R.id.textViewZero);
        titleBarZeroView.setText(getString(R.string.undo));
        textViewZeroView.setText(getString(R.string.undoDialog));
        Button yesButton = dialog.findViewById(R.id.buttonYesZero);
        Button noButton = dialog.findViewById(R.id.buttonNoZero);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same undo rule as the Cancel button for atConstructionPl. A truck at the site
                // first gets toConstructionPl written, and then the captured current record is
                // removed.
                if (constructionTruck.getTicketStatuses().get(0).getStatus() == STATUS.atConstructionPl) {
                    saveTicketStatus(constructionTruck.getDeliveryId(), STATUS.toConstructionPl);
                }
                database.undoTicketStatus(constructionTruck.getTicketStatuses().get(0).getTicketId());
                setAllItems((CostCenter) costCentersSpinner.getSelectedItem());
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onCommentClickListener(ConstructionTruck constructionTruck) {
        final Database database = new Database(ConstructionSiteActivity.this);
        String comment = database.getComment(constructionTruck, false);

        final Dialog dialog = new Dialog(ConstructionSiteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comment_view_dialog);
        TextView titleBarView = dialog.findViewById(R.id.titleBar);
        TextView textViewShow = dialog.findViewById(R.id.textViewShow);
        Button commentCloseButton = dialog.findViewById(R.id.commentCloseButton);
        titleBarView.setText(getString(R.string.comment));
        textViewShow.setText(comment);
        commentCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private AdapterView.OnItemSelectedListener costCentersSelectedListener = new AdapterView.OnItemSelectedListener() {
        //get the selected dropdown list value
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The item is read from the spinner instead of from position, which gives the same
            // entry once the selection has changed.
            CostCenter costCenter = (CostCenter) costCentersSpinner.getSelectedItem();

            //save in preferences cost center
            // get the reference of mPreferences and mEditor
            SharedPreferences mPreferences = getApplicationContext().getSharedPreferences("com.example.developer.aloma", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            // Stores the chosen id under "costCenterId"; apply writes it asynchronously. On the
            // empty-database path this is the placeholder's null id.
            mEditor.putString("costCenterId", costCenter.getCostCenterId());
            mEditor.apply();

            // Changing the cost center reloads the list at once, so what is shown always matches
            // the spinner.
            setAllItems(costCenter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            //Another interface callback
        }
    };

    /**
     * Each status gets the current Unix time and no comment.
     */
    public void saveTicketStatus(int deliveryId, int tStatus) {
        TicketStatus ticketStatus = new TicketStatus(tStatus, Utilities.getUnixTime(), null);
        Database database = new Database(getApplicationContext());
        database.saveTicketStatus(ticketStatus, deliveryId);
    }

    //save ticket with notice
    public void saveTicketStatusWithComment(int deliveryId, int tStatus, String tNotice) {
        TicketStatus ticketStatus = new TicketStatus(tStatus, Utilities.getUnixTime(), tNotice);
        Database database = new Database(getApplicationContext());
        database.saveTicketStatus(ticketStatus, deliveryId);
    }

    /**
     * Reverses an earlier completion for this truck's material in the selected cost center. The
     * mass goes back to inflow and is taken off rejected if any stored status is reject, otherwise
     * off installed.
     */
    private MaterialStat getInflowMaterialStat(ConstructionTruck ct) {
        Database db = new Database(ConstructionSiteActivity.this);
        String truckMaterial = ct.getMaterial();
        double truckMass = ct.getMass();

        //if delivery has missed status, take the mass back from rejected instead of installed
        boolean isMissed = false;
        List <TicketStatus> ticketStatuses = db.getAllTicketStatus(ct);
        for (TicketStatus ticketStatus: ticketStatuses) {
            if (ticketStatus.getStatus() == STATUS.reject) {
                isMissed = true;
            }
        }

        // The stat row is chosen by the spinner's cost center, not by anything stored on the
        // truck.
        MaterialStat materialStat = db.getMaterialStat(((CostCenter) costCentersSpinner.getSelectedItem()).getCostCenterId(),
                truckMaterial);
        // For example, a mass of 12 turns inflow 18 and installed 22 back into inflow 30 and
        // installed 10.
        materialStat.setInflow(materialStat.getInflow() + truckMass);
        if (isMissed) {
            materialStat.setRejected(materialStat.getRejected() - truckMass);
        } else {
            materialStat.setInstalled(materialStat.getInstalled() - truckMass);
        }
        return materialStat;
    }

    /**
     * Moves the mass from inflow to installed for the selected cost center and material. The
     * caller saves the returned object.
     */
    private MaterialStat getInstalledMaterialStat(String material, double mass) {
        CostCenter costCenter = (CostCenter) costCentersSpinner.getSelectedItem();
        Database db = new Database(getApplicationContext());
        MaterialStat materialStat = db.getMaterialStat(costCenter.getCostCenterId(), material);
        materialStat.setInflow(materialStat.getInflow() - mass);
        materialStat.setInstalled(materialStat.getInstalled() + mass);
        return materialStat;
    }

    /**
     * Moves the mass from inflow to rejected, mirroring getInstalledMaterialStat.
     */
    private MaterialStat getRejectedMaterialStat(String material, double mass) {
        CostCenter costCenter = (CostCenter) costCentersSpinner.getSelectedItem();
        Database db = new Database(getApplicationContext());
        MaterialStat materialStat = db.getMaterialStat(costCenter.getCostCenterId(), material);
        materialStat.setInflow(materialStat.getInflow() - mass);
        materialStat.setRejected(materialStat.getRejected() + mass);
        return materialStat;
    }

    /**
     * Writes the adjusted totals through saveNewMaterialStat. The three builders only change
     * values in memory, so nothing is stored until this is called.
     */
    private void saveMaterialStat(MaterialStat materialStat) {
        Database db = new Database(getApplicationContext());
        db.saveNewMaterialStat(materialStat);
    }

    @Override
    public void onPause() {
        // unregister network receiver listener
        if (networkStateReceiver != null) {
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
        // A fresh receiver with this activity as its listener is made on each resume and is
        // listened to only until the next pause.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        try {
            // Listens for the connectivity broadcast. A failed registration is printed and the
            // activity continues without network callbacks.
            registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // The base context is passed through Utilities.setLanguage before the activity attaches
        // it, so every later resource lookup, such as the dialog strings, goes through the context
        // it returns.
        super.attachBaseContext(Utilities.setLanguage(newBase));
    }
}
