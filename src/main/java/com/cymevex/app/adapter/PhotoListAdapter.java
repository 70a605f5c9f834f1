/*
 * Binds a list of PhotoBean entries to rows that show a month and day, a name, a head image loaded
 * through BitmapHelper, and a nested MyGridView of the entry's photos. Each bind gives the row's
 * grid its own NoScrollGridAdapter, which is sized by itemWH and handed the upload listener from
 * the constructor. Taps in that grid reach PhotoClickListener as the row position plus the cell
 * position.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.customview.MyGridView;
import com.cymevex.app.data.PhotoBean;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.utils.BitmapHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter {

    private int itemWH;
    private Context mContext;
    /**
     * Shared by all rows: the default head drawable shows while a head image loads and also when
     * it fails to load.
     */
    BitmapDisplayConfig headConfig;
    private ArrayList<PhotoBean> photoList;
    private PhotoClickListener photoClickListener;

    public interface PhotoClickListener {
        void onClick(int index, int position);
    }

    public interface OnUploadFinishListener {
        void onStart();

        void onFinish(String filepath);
    }

    /**
     * Only passed on to each NoScrollGridAdapter that getView creates.
     */
    private OnUploadFinishListener onUploadFinishListener = null;

    public PhotoListAdapter(Context ctx, ArrayList<PhotoBean> items, OnUploadFinishListener onUploadFinishListener) {
        mContext = ctx;
        photoList = items;
        int w = ScreenMgr.getScreenSize(ctx)[1];
        int p = ScreenMgr.dip2px(ctx, 25.0F);
        // Takes the value at index 1 of ScreenMgr.getScreenSize, subtracts two 25 dp margins and
        // splits the rest three ways; with 1080 there and a 75 px margin, (1080 - 150) / 3 = 310.
        itemWH = (w - 2 * p) / 3;
        headConfig = new BitmapDisplayConfig();
        headConfig.setLoadFailedDrawable(ctx.getResources().getDrawable(R.drawable.photo_head_default));
        headConfig.setLoadingDrawable(ctx.getResources().getDrawable(R.drawable.photo_head_default));
        this.onUploadFinishListener = onUploadFinishListener;
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.photo_list_listview_item, null);
            holder.dayTV = (TextView) convertView.findViewById(R.id.day_tv);
            holder.monthTV = (TextView) convertView.findViewById(R.id.month_tv);
            holder.headIV = (ImageView) convertView.findViewById(R.id.head_iv);
            holder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            holder.gridview = (MyGridView) convertView.findViewById((R.id.gridview));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoBean bean = photoList.get(position);
        // getTime needs the month at characters 5–6 and the day at 8–9, as in a yyyy-MM-dd prefix;
        // a shorter string throws StringIndexOutOfBoundsException.
        String month = bean.getTime().substring(5, 7);
        String day = bean.getTime().substring(8, 10);
        // Drops a leading zero, so "07" becomes "7"; only values starting with "0" reach replace,
        // so "10" keeps its zero.
        if (month.startsWith("0")) {
            month = month.replace("0", "");
        }
        if (day.startsWith("0")) {
            day = day.replace("0", "");
        }
        holder.monthTV.setText(month + "月");
        holder.dayTV.setText(day);
        holder.nameTV.setText(bean.getName());
        BitmapHelper.getBitmapUtils(mContext).display(holder.headIV, bean.getHeadURL(), headConfig);
        // A new grid adapter on every bind keeps a recycled row from showing the photos of its
        // previous position.
        holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, bean.getPhotos(), itemWH, onUploadFinishListener));
        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The listener is read at tap time, so one set after binding still gets the click.
                if (photoClickListener != null) {
                    photoClickListener.onClick(position, pos);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        MyGridView gridview;
        TextView dayTV;
        TextView monthTV;
        ImageView headIV;
        TextView nameTV;
    }

}
