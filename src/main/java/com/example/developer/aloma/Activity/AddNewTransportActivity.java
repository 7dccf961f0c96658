/*
 * Lets the user record a new truck delivery for one cost center and store it. onCreate reads the
 * cost center id from the launching intent, pre-fills the arrival field with the current time as
 * "dd.MM.yyyy HH:mm" and attaches the three click listeners. Tapping the arrival field opens
 * DatePickerFragment, which rewrites the date and then opens a time picker. Saving validates the
 * fields, stores a ConstructionTruck with one initial TicketStatus, adds the weight to the cost
 * center's MaterialStat and returns to ConstructionSiteActivity. Cancel and back return there
 * without saving.
 */
package com.example.developer.aloma.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.R;
import com.example.developer.aloma.STATUS;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddNewTransportActivity extends Activity {

    /**
     * Stays the empty string when the intent carries no id. It keys the MaterialStat lookup, is
     * stored on the truck and is passed back to ConstructionSiteActivity on every exit.
     */
    private String costCenterId;
    Button saveBtn;

    View.OnClickListener editTextAnkunft_OnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // DatePickerFragment overwrites this field with the chosen day, month and year, then
            // opens a time picker; the parsing in the save listener expects that layout.
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getFragmentManager(), "datePicker");
        }
    };

    View.OnClickListener saveBtn_OnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // One toast is created empty and reused; each failing check sets its own message
            // before showing it.
            Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

            EditText editTextLsNr = findViewById(R.id.editTextLsNr);
            EditText editTextKenzeichen = findViewById(R.id.editTextKenzeichen);
            EditText editTextMaterial = findViewById(R.id.editTextMaterial);
            EditText editTextGewicht = findViewById(R.id.editTextGewicht);
            EditText editTextAnkunft = findViewById(R.id.editTextAnkunft);

            // isEmpty only rejects zero-length text, so a field holding just spaces passes here
            // and is judged by the checks below.
            if (!TextUtils.isEmpty(editTextLsNr.getText()) &&
                    !TextUtils.isEmpty(editTextKenzeichen.getText()) &&
                    !TextUtils.isEmpty(editTextMaterial.getText()) &&
                    !TextUtils.isEmpty(editTextGewicht.getText()) &&
                    !TextUtils.isEmpty(editTextAnkunft.getText()))
            {

                String lsNr = editTextLsNr.getText().toString();
                String kenzeichen = editTextKenzeichen.getText().toString();
                String material = editTextMaterial.getText().toString();
                String gewichtString = editTextGewicht.getText().toString();
                String ankunft = editTextAnkunft.getText().toString();

                // If parsing fails the weight stays 0.0, so input such as "12,5" or "abc" lands in
                // the wrongNumFormat branch instead of throwing.
                Double gewicht = 0.0;

                try {
                    gewicht = Double.parseDouble(gewichtString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Check the number
                if(gewicht > 9999) {
                    toast.setText(getString(R.string.maxMassVal));
                    toast.show();
                }
                else if (gewicht == 0) {
                    toast.setText(getString(R.string.wrongNumFormat));
                    toast.show();
                }
                else if (lsNr.length() >= 15) {
                    toast.setText("Input for 'LsNr' is too long.");
                    toast.show();
                }
                else if (kenzeichen.length() >= 12) {
                    toast.setText("Input for 'Kenzeichen' is too long.");
                    toast.show();
                }
                else if (material.length() >= 50) {
                    toast.setText("Input for 'Material' is too long.");
                    toast.show();
                }
                else {

                    // Requires the "dd.MM.yyyy HH:mm" layout written by onCreate and the pickers:
                    // "05.03.<year> 09:07" splits into day 5, month 3, hour 9, minute 7.
                    String[] ankunftList = ankunft.split(" ");
                    String[] datum = ankunftList[0].split("\\.");
                    String[] zeit = ankunftList[1].split(":");

                    int tag = Integer.parseInt(datum[0]);
                    int monat = Integer.parseInt(datum[1]) - 1; // getUnixTime counts from 0
                    int jahr = Integer.parseInt(datum[2]);

                    int stunde = Integer.parseInt(zeit[0]);
                    int minute = Integer.parseInt(zeit[1]);

                    long unixdate = Utilities.getUnixTime(jahr, monat, tag, stunde, minute);

                    // The truck starts with a single status, atConstructionPl, stamped with the
                    // entered arrival time; the third argument is left null.
                    TicketStatus newTicketStatus = new TicketStatus(STATUS.atConstructionPl,
                            unixdate, null);
                    List<TicketStatus> ticketStatusList = new ArrayList<TicketStatus>();
                    ticketStatusList.add(newTicketStatus);

                    // The entered weight is multiplied by 1000 before storing, so 12.5 becomes
                    // 12500.0 on the truck and in the material inflow alike.
                    ConstructionTruck newConstructionTruck = new ConstructionTruck(kenzeichen,
                            material,gewicht * 1000, lsNr, costCenterId, ticketStatusList);

                    // saveConstructionTruck already starts ConstructionSiteActivity and calls
                    // finish(), but finish() does not end this handler, so the material stat below
                    // is still built and saved.
                    saveConstructionTruck(newConstructionTruck);

                    // save the MaterialStat
                    MaterialStat newMaterialStat = getInflowMaterialStat(material, gewicht*1000);
                    saveMaterialStat(newMaterialStat);

                }
            }
            else {
                // Every empty field is highlighted, not just the first, before the single
                // missingData message.
                if(TextUtils.isEmpty(editTextLsNr.getText())) {
                    editTextLsNr.setBackgroundResource(R.drawable.backtext);
                }
                if(TextUtils.isEmpty(editTextKenzeichen.getText())) {
                    editTextKenzeichen.setBackgroundResource(R.drawable.backtext);
                }
                if(TextUtils.isEmpty(editTextMaterial.getText())) {
                    editTextMaterial.setBackgroundResource(R.drawable.backtext);
                }
                if(TextUtils.isEmpty(editTextGewicht.getText())) {
                    editTextGewicht.setBackgroundResource(R.drawable.backtext);
                }
                if(TextUtils.isEmpty(editTextAnkunft.getText())) {
                    editTextAnkunft.setBackgroundResource(R.drawable.backtext);
                }
                toast.setText(getString(R.string.missingData));
                toast.show();
            }
        }
    };

    View.OnClickListener cancelBtn_OnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            activityTransition();
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_transport);

        /* ------------------------- Settings for the SOFTKEYBOARD -------------------------------*/
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Forces the soft keyboard open when the form is created; skipped when the system
            // returns no input service.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // Keeping the empty string when no extra is sent means later code never sees a null id.
        costCenterId = "";
        Intent intent = getIntent();
        if(intent.getStringExtra("costCenterId") != null){
            costCenterId = intent.getStringExtra("costCenterId");
        }

        saveBtn = findViewById(R.id.saveBtn);

        findViewById(R.id.editTextAnkunft).setOnClickListener(editTextAnkunft_OnClickListener);
        findViewById(R.id.saveBtn).setOnClickListener(saveBtn_OnClickListener);
        findViewById(R.id.cancelBtn).setOnClickListener(cancelBtn_OnClickListener);

        // Pre-fills the arrival field with the current local time, padding each part to two
        // digits: day 5, Calendar.MONTH 2 and 9:07 give "05.03.<year> 09:07".
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0; the field shows the month from 1 to 12, as
        // DatePickerFragment writes it.
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        String stringHour;
        String stringMinute;
        String stringDay;
        String stringMonth;

        if (hour < 10) {
            stringHour = "0" + hour;
        }
        else {
            stringHour = "" + hour;
        }

        if (minute < 10) {
            stringMinute = "0" + minute;
        }
        else {
            stringMinute = "" + minute;
        }

        if (day < 10) {
            stringDay = "0" + day;
        }
        else {
            stringDay = "" + day;
        }

        if (month < 10) {
            stringMonth = "0" + month;
        }
        else {
            stringMonth = "" + month;
        }

        EditText text = findViewById(R.id.editTextAnkunft);
        text.setText(stringDay + "." + stringMonth + "." + year + " " + stringHour + ":" + stringMinute);
    }

    /**
     * Persists the truck under the account from Utilities.getAccount, then replaces this screen
     * with ConstructionSiteActivity for the same cost center. overridePendingTransition(0, 0)
     * suppresses the switch animation.
     */
    public void saveConstructionTruck(ConstructionTruck newConstructionTruck) {

            Database database = new Database(this);
            database.saveNewConstructionTruck(newConstructionTruck,
                    Utilities.getAccount(getApplicationContext()));
            //close the AddNewTransportActivity and reopen the ConstructionSiteActivity
            Intent intent = new Intent(AddNewTransportActivity.this, ConstructionSiteActivity.class);
            intent.putExtra("costCenterId",costCenterId);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }

    /**
     * Shared by the cancel button and the back key. It returns to ConstructionSiteActivity for the
     * same cost center without saving anything, and with no overridePendingTransition call the
     * framework's own transition animation plays.
     */
    public void activityTransition()
    {
        //close the AddNewTransportActivity and reopen the ConstructionSiteActivity
        Intent intent = new Intent(AddNewTransportActivity.this, ConstructionSiteActivity.class);
        intent.putExtra("costCenterId",costCenterId);
        startActivity(intent);

        finish();
    }

    /**
     * Builds but does not save the MaterialStat for this cost center and material. An existing
     * inflow of 3000 plus 12500 gives 15500. Without a record a fresh one is built from the
     * weight, with zeros in its other numeric arguments.
     */
    private MaterialStat getInflowMaterialStat(String material, double gewicht) {

        Database database = new Database(getApplicationContext());
        MaterialStat tempMaterialStat = database.getMaterialStat(costCenterId, material);
        if (tempMaterialStat == null) {
            // There doesn't exist a MaterialStat for this cost center and this material yet. Therefore a new one has to be created.
            tempMaterialStat = new MaterialStat(material, 0, gewicht, 0, costCenterId);
        }
        else {
            // There exists a MaterialStat for this cost center and this material. Therefore it has to be updated.
            tempMaterialStat.setInflow(tempMaterialStat.getInflow() + gewicht);
        }
        return tempMaterialStat;
    }

    /**
     * Both freshly built and updated stats from getInflowMaterialStat go through this same
     * saveNewMaterialStat call.
     */
    private void saveMaterialStat(MaterialStat newMaterialStat) {
        Database database = new Database(getApplicationContext());
        database.saveNewMaterialStat(newMaterialStat);
    }

    @Override
    public void onBackPressed() {
        activityTransition();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the context returned by Utilities.setLanguage to the framework instead of
        // newBase, so later getString calls, such as those for the toast messages, resolve through
        // it.
        super.attachBaseContext(Utilities.setLanguage(newBase));
    }
}
