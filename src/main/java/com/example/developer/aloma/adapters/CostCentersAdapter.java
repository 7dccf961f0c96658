/*
 * Supplies CostCenter rows to an adapter-backed widget and shows only each item's description.
 * getView and getDropDownView follow the same steps. When no recycled view is given, they inflate
 * the shared layout and store a ViewHolder holding the description TextView as the view's tag. On
 * reuse they read that holder back instead of searching the layout again.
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

import com.example.developer.aloma.R;
import com.example.developer.aloma.constructors.CostCenter;

import java.util.List;

public class CostCentersAdapter extends ArrayAdapter<CostCenter> {
    /**
     * Kept so both view methods can obtain a LayoutInflater; the superclass also receives it.
     */
    private Context context;

    public CostCentersAdapter(Context context, List<CostCenter> costCenters){
        super(context, R.layout.adapter_cost_centers, costCenters);
        this.context = context;
    }

    /**
     * Holds the looked-up TextView for one row; the cast from getTag relies on every recycled view
     * having been inflated and tagged by this adapter.
     */
    public class ViewHolder{
        TextView description;
    }

    @Override
    @SuppressLint("InflateParams")
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent){
        ViewHolder mViewHolder;
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent skips the parent's layout parameters for the root view,
            // which is what the suppressed lint warning refers to.
            convertView = inflater.inflate(R.layout.adapter_cost_centers, null);
            mViewHolder = new ViewHolder();
            mViewHolder.description = convertView.findViewById(R.id.costCenterDescription);
            convertView.setTag(mViewHolder);
        }
        else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        CostCenter item = getItem(position);
        mViewHolder.description.setText(item.getDescription());

        return convertView;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getDropDownView(int position, View convertView,
                                @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_cost_centers, null);
            mViewHolder = new ViewHolder();
            mViewHolder.description = convertView.findViewById(R.id.costCenterDescription);
            convertView.setTag(mViewHolder);
        }
        else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        CostCenter item = getItem(position);
        // Unlike getView, the description passes through String.valueOf before it is displayed.
        mViewHolder.description.setText(String.valueOf(item.getDescription()));

        return convertView;
    }
}
