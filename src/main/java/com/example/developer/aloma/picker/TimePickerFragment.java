package com.example.developer.aloma.picker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.developer.aloma.R;

import java.util.Calendar;

/**
 * Second step of the arrival picker, opened by DatePickerFragment. It appends the time to the
 * date already in editTextAnkunft, giving "dd.MM.yyyy HH:mm".
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default time in the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog in 24-hour format and return it
        return new TimePickerDialog(getActivity(), R.style.DateTimeTheme, this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {

        TextView text = getActivity().findViewById(R.id.editTextAnkunft);
        if (hour < 10) {
            text.append("0" + hour + ":");
        }
        else {
            text.append(hour + ":");
        }

        if (minute < 10) {
            text.append("0" + minute);
        }
        else {
            text.append("" + minute);
        }
    }
}
