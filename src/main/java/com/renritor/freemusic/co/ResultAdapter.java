/*
 * Turns each Track in ResultActivity's tracks list into a list row. It reads the list live in
 * getCount and getView, so new rows appear only after the activity calls notifyDataSetChanged.
 * Rows are recycled through a ViewHolder kept as the view's tag. Each bind formats duration and
 * size, writes the text fields and starts an artwork load with Picasso. The stream URL is written
 * into a row view so that ResultActivity's click listener can read it back.
 */
package com.renritor.freemusic.co;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * Adapter Target List
 */
class ResultAdapter extends BaseAdapter {

    private ResultActivity resultActivity;

    ResultAdapter(ResultActivity resultActivity) {
        this.resultActivity = resultActivity;
    }

    @Override
    public int getCount() {
        return this.resultActivity.tracks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the Track.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates the row and looks up its views only when there is no row to reuse; a recycled
        // row brings back its holder through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) resultActivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.likeView = (TextView) convertView.findViewById(R.id.like);
            holder.durationView = (TextView) convertView.findViewById(R.id.i1);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.i2);
            holder.playCountView = (TextView) convertView.findViewById(R.id.i3);
            holder.sizeView = (TextView) convertView.findViewById(R.id.i4);

            holder.artworkUrlView = (TextView)convertView.findViewById(R.id.imgs);
            holder.streamUrlView = (TextView) convertView.findViewById(R.id.code);
            holder.artworkView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Duration is in milliseconds and shown as whole minutes and seconds, in any time zone:
        // 215000 gives 03:35 and 3725000 gives 62:05. Non-numeric text throws
        // NumberFormatException.
        long duration = Long.parseLong(resultActivity.tracks.get(position).duration);
        String time = String.format("%02d:%02d", duration / 60000, duration / 1000 % 60);

        // Converts bytes to megabytes by dividing by 1048576, then shows at most two decimals
        // using the default locale's separator. For example, 3456789 bytes is 3.2966 MB and shows
        // as 3.3, while 5242880 bytes shows as 5.
        double sizeBytes = Double.parseDouble(resultActivity.tracks.get(position).contentSize);
        double sizeMegabytes = sizeBytes / 1048576;
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        String sizeText =decimalFormat.format(sizeMegabytes);

        holder.nameView.setText(resultActivity.tracks.get(position).title);
        holder.artworkUrlView.setText(resultActivity.tracks.get(position).artworkUrl);
        holder.streamUrlView.setText(resultActivity.tracks.get(position).streamUrl);
        holder.durationView.setText("Duration: " + time);
        holder.likeCountView.setText("Like : " + resultActivity.tracks.get(position).likesCount);
        holder.playCountView.setText("Play : " + resultActivity.tracks.get(position).playbackCount);
        holder.sizeView.setText("Size : " + sizeText +" MB");

        // Picasso loads the image in the background. For a recycled ImageView the new request
        // replaces the earlier one, so a reused row does not end up showing another track's
        // artwork.
        Picasso.get().load(resultActivity.tracks.get(position).artworkUrl)
                .transform(new ImageTransformation())
                .into(holder.artworkView);
        return convertView;

    }

    /**
     * Caches the views found at inflate time, so rebinding a recycled row needs no findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView artworkUrlView;
        TextView streamUrlView;
        TextView likeView;
        TextView durationView;
        TextView likeCountView;
        TextView playCountView;
        TextView sizeView;
        ImageView artworkView;
    }
}
