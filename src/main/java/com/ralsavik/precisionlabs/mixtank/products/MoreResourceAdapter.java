/*
 * Feeds the resource RecyclerView from two parallel lists: pdfList holds the entries sent on a
 * tap, and fileNames holds the labels shown. Each row is inflated from more_resource_cell_layout
 * and labelled with the name at its position. A tap passes that position's pdfList entry to the
 * activity's openPdfScreen. refreshData swaps both lists together and redraws.
 */
package com.ralsavik.precisionlabs.mixtank.products;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.precisionlabs.mixtank.R;

import java.util.List;

/**
 * Rows display names from fileNames, while taps send the entry at the same position in
 * pdfList.
 */
class MoreResourceAdapter extends RecyclerView.Adapter<MoreResourceAdapter.MyViewHolder> {

    /**
     * pdfList and fileNames must keep the same length and order, because onBindViewHolder reads
     * fileNames at the positions that getItemCount counts from pdfList.
     */
    private List<String> pdfList;
    /**
     * Must be a MoreResourceActivity, since the row click casts it to that type.
     */
    private Activity activity;
    private List<String> fileNames;
    private LayoutInflater layoutInflater;

    MoreResourceAdapter(List<String> list,
                        Activity activity, List<String> fileNames) {
        this.pdfList = list;
        this.activity = activity;
        this.fileNames = fileNames;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = layoutInflater.inflate(R.layout.more_resource_cell_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.pdfTextView.setText(fileNames.get(position));
    }

    void refreshData(List<String> pdfNames, List<String> fileNames) {
        this.pdfList = pdfNames;
        this.fileNames = fileNames;
        // Redraws every row; no finer-grained change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows pdfList, not fileNames.
        if(pdfList == null) {
            return 0;
        }
        return pdfList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pdfName_textView)
        TextView pdfTextView;
        @BindView(R.id.pdf_imageView)
        ImageView pdfImageView;
        @BindView(R.id.pdfArrow_imageView)
        ImageView pdfArrowImageView;
        @BindView(R.id.cell_relativeLayout)
        RelativeLayout cellRelativeLayout;


        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition returns NO_POSITION while the row is being laid out or
                    // removed, and such taps are ignored.
                    int position = getLayoutPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ((MoreResourceActivity) activity).openPdfScreen(pdfList.get(position));
                    }
                }
            });
        }
    }

}
