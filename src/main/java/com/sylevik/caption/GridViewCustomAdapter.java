/*
 * Backs a GridView with one image cell per entry of imageArray, which holds drawable resource ids:
 * getCount is the array length, getItem boxes the id at a position and getItemId returns the
 * position itself.
 */
package com.sylevik.caption;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid adapter of CaptionsPicsActivity: one cell per drawable id, in the order of the array.
 */
public class GridViewCustomAdapter extends BaseAdapter {

    private Context mContext;
    int[] imageArray;

    public GridViewCustomAdapter(Context context, int[] imageArray) {
        mContext = context;
        this.imageArray = imageArray;
    }

    @Override
    public int getCount() {
        return imageArray.length;
    }

    @Override
    public Object getItem(int position) {
        return imageArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh ImageView on every call and never reuses convertView; each cell is full
        // width and 120 dp tall, so at density 2.0 the height is 240 pixels, and the picture is
        // centre-cropped to fill it.
        ImageView imageView = new ImageView(mContext);
        int size = (int) (120 * mContext.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(imageArray[position]);
        return imageView;
    }
}
