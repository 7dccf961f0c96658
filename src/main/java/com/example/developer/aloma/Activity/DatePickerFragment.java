package com.example.developer.aloma.Activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.developer.aloma.R;
import com.example.developer.aloma.picker.TimePickerFragment;

import java.util.Calendar;

/**
 * First step of the arrival picker. It writes the date into editTextAnkunft, then opens
 * TimePickerFragment for the time.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DateTimeTheme, this, year, month, day);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        TextView text = getActivity().findViewById(R.id.editTextAnkunft);
        // Replaces the field text with the padded day. The month and year are appended after it,
        // giving "dd.MM.yyyy ".
        if(day < 10) {
            text.setText("0" + day + ".");
        }
        else {
            text.setText(day + ".");
        }

        // The month arrives counting from 0 and is written from 1 to 12, like onCreate's default.
        month++;
        if (month < 10) {
            text.append("0" + month + ".");
        }
        else {
            text.append(month + ".");
        }
        text.append(year + " ");

        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }
}
