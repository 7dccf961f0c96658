/*
 * Fills one statistics row per MaterialStat with the material name, three quantities and a sum
 * column. Each quantity is divided by 1000 and then formatted by Utilities.roundDecimal. Row views
 * are inflated once, their five TextViews are cached in a ViewHolder stored as the view's tag, and
 * recycled rows reuse that holder.
 */
package com.example.developer.aloma.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.R;
import com.example.developer.aloma.constructors.MaterialStat;

import java.util.List;

public class StatisticsAdapter extends ArrayAdapter<MaterialStat> {
    private Context context;
    public StatisticsAdapter(Context context, List<MaterialStat> materialStats){
        super(context, R.layout.adapter_statistics, materialStats);
        this.context = context;
    }

    /**
     * One field per value column; all five are looked up when the row is first inflated.
     */
    public class ViewHolder{
        TextView material;
        TextView installed;
        TextView rejected;
        TextView inflow;
        TextView sum;
    }

    @Override
    @SuppressLint("InflateParams")
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent){
        ViewHolder mViewHolder;
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_statistics, null);
            mViewHolder = new ViewHolder();
            mViewHolder.material = convertView.findViewById(R.id.materialVal);
            mViewHolder.installed = convertView.findViewById(R.id.installedVal);
            mViewHolder.rejected = convertView.findViewById(R.id.rejectedVal);
            mViewHolder.inflow = convertView.findViewById(R.id.inflowVal);
            mViewHolder.sum = convertView.findViewById(R.id.sumVal);
            convertView.setTag(mViewHolder);
        }
        else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        MaterialStat materialStat = getItem(position);
        // A null item leaves the row's TextViews as they were.
        if(materialStat != null){
            mViewHolder.material.setText(materialStat.getMaterial());
            // MaterialStat notes its inflow and rejected values in kg, so dividing by 1000 scales
            // them down; for example, an inflow of 2500 is passed on as 2.5 before rounding.
            mViewHolder.installed.setText(Utilities.roundDecimal(materialStat.getInstalled() / 1000));
            mViewHolder.rejected.setText(Utilities.roundDecimal(materialStat.getRejected() / 1000));
            mViewHolder.inflow.setText(Utilities.roundDecimal(materialStat.getInflow() / 1000));
            // The sum adds installed and inflow only, leaving rejected out: installed 1500 and
            // inflow 2500 give 1.5 + 2.5 = 4.0.
            mViewHolder.sum.setText(Utilities.roundDecimal(materialStat.getInstalled() / 1000
                    + materialStat.getInflow() / 1000));
        }
        return convertView;
    }
}
