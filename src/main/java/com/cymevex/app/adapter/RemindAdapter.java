/*
 * Shows reminders from the base class's mList, each row with a time or date, the content, a repeat
 * note and an on/off checkbox. A click on the box flips the bean's enable value (0 means on), and
 * remindEditTast posts the whole reminder as clock_json behind a progress dialog. Code 0
 * broadcasts the bean under com.remind.data.edit; any other code except 100, or a network error,
 * goes through turnBack first. Reminders whose getFutureRemind is "4" show a date instead of a
 * time, and only the first of each consecutive run gets a heading.
 */
package com.cymevex.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.data.RemindBean;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.zhibao.zhibaocare.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//孩子提醒列表

public class RemindAdapter extends ArrayListAdapter<RemindBean> {

    private Activity mContext;
    private LayoutInflater inflater;
    private ProcessBusyReturn100 mProcessBusy;

    public RemindAdapter(Activity context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(context);
        mProcessBusy = new ProcessBusyReturn100(mContext);
    }

    public int flag = 0;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_remind_list, null);
            holder = new ViewHolder();
            holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            holder.contentTV = (TextView) convertView.findViewById(R.id.remind_content_tv);
            holder.countTV = (TextView) convertView.findViewById(R.id.remind_count_tv);
            holder.enableCB = (CheckBox) convertView.findViewById(R.id.remind_enable_cb);
            holder.titleName = (TextView)convertView.findViewById(R.id.titleName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RemindBean bean = mList.get(position);
        // The pattern follows the phone's 24-hour setting; getTime holds epoch milliseconds as a
        // string, and Long.parseLong throws on anything else.
        if (DateUtil.get24HourMode(mContext)) {
            holder.timeTV.setText(DateUtil.longToDate("H:mm", Long.parseLong(bean.getTime())));
        } else {
            holder.timeTV.setText(DateUtil.longToDate("HH:mm", Long.parseLong(bean.getTime())));
        }
        holder.contentTV.setText(bean.getRemindContent());
        // Type 4 rows get no repeat text here; repeat type 1 reads as once, and any other value
        // reads as every day.
        if (Integer.parseInt(bean.getRemindType()) != 4) {
            if (bean.getRepeatType() == 1) {
                holder.countTV.setText(R.string.once_remind);
            } else {
                holder.countTV.setText(R.string.every_day_remind);
            }
        }
        // enable runs opposite to the checkbox: 0 checks it and draws the time in black, while any
        // other value unchecks it and grays the time.
        if (bean.getEnable() == 0) {
            holder.enableCB.setChecked(true);
            holder.timeTV.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            holder.enableCB.setChecked(false);
            holder.timeTV.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        final ViewHolder finalHolder = holder;
        // A click listener, unlike a checked-change listener, is not fired by the setChecked calls
        // above, so binding never sends a request. By the time onClick runs, the click has already
        // toggled the box, so a checked box stores 0.
        holder.enableCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rb is the same object held in mList, so the new enable value, and any later
                // turnBack flip, change the list's data in place.
                RemindBean rb = mList.get(position);
                rb.setEnable(finalHolder.enableCB.isChecked() ? 0 : 1);
                remindEditTast(rb);
            }
        });

        // Future reminders replace the time with a yyyy/MM/dd date and hide the repeat text. This
        // branch runs after the enable coloring, so it can only turn the time gray.
        if(bean.getFutureRemind().equals("4")){
            // The title shows only on the first row of a run: position 0, or a row whose previous
            // item is not "4". For futureRemind values "1", "4", "4" in list order, only the
            // second row gets it.
            if(position == 0 || !"4".equals(mList.get(position - 1).getFutureRemind())){
                holder.timeTV.setText(DateUtil.longToDate("yyyy/MM/dd",Long.parseLong(bean.getTime())));
                holder.countTV.setVisibility(View.GONE);
                holder.titleName.setVisibility(View.VISIBLE);
                //比较当前时间与所设日期
                //获取手机时间
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = df.format(curDate);
                try {
                    String data = df.format(new Date(Long.parseLong(bean.getTime())));
                    Date d1 = df.parse(str);
                    Date d2 = df.parse(data);
                    // Both dates go through yyyy-MM-dd and back, so the time of day drops out and
                    // diff is a truncated day count. For example, a reminder three days back gives
                    // about 3 and turns gray, while today or later keeps the color set above. A
                    // parse failure is swallowed and keeps that color too.
                    long diff = (d1.getTime() - d2.getTime()) / (1000*60*60*24);
                    //所有小于当前时间的，都变为灰色
                    if(diff > 0){
                        holder.timeTV.setTextColor(mContext.getResources().getColor(R.color.gray));
                    }
                }catch (Exception e){

                }
            }else{
                //其他未来提醒，不显示“未来提醒”title，显示时间即可
                holder.titleName.setVisibility(View.GONE);
                holder.timeTV.setText(DateUtil.longToDate("yyyy/MM/dd", Long.parseLong(bean.getTime())));
                holder.countTV.setVisibility(View.GONE);
                //比较当前时间与所设日期
                //获取手机时间
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = df.format(curDate);
                try {
                    String data = df.format(new Date(Long.parseLong(bean.getTime())));
                    Date d1 = df.parse(str);
                    Date d2 = df.parse(data);
                    long diff = (d1.getTime() - d2.getTime()) / (1000*60*60*24);
                    //所有小于当前时间的，都变为灰色
                    if(diff > 0){
                        holder.timeTV.setTextColor(mContext.getResources().getColor(R.color.gray));
                    }
                }catch (Exception e){

                }
            }
        }else{
            // Rows are recycled, so a view last used for a future reminder must get its repeat
            // text back and lose the title.
            holder.titleName.setVisibility(View.GONE);
            holder.countTV.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView timeTV;
        private TextView contentTV;
        private TextView countTV;
        private CheckBox enableCB;
        private TextView titleName;
    }

    /**
     * Stamps the bean with a new create timestamp, then posts parent_id, a timestamp and a
     * hand-built clock_json. Its keys are unquoted, the title is escaped and quoted by
     * JSONObject.quote, and every other value is wrapped in plain quotes, e.g. usable:"0" for an
     * enabled reminder.
     */
    private void remindEditTast(final RemindBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("parent_id", PreferenceUtil.getParentID(mContext));
        map.put("timestamp", System.currentTimeMillis() + "");
        bean.setCreateTimestamp(System.currentTimeMillis() + "");
        StringBuffer sb = new StringBuffer();
        sb.append("{title:").append(JSONObject.quote(bean.getRemindContent())).append(",");
        sb.append("type:").append("\"" + bean.getRemindType() + "\"").append(",");
        sb.append("id:").append("\"" + bean.getId() + "\"").append(",");
        sb.append("time:").append("\"" + bean.getTime() + "\"").append(",");
        sb.append("repeat:").append("\"" + bean.getRepeatType() + "\"").append(",");
        sb.append("advance:").append("\"" + bean.getAdvance() + "\"").append(",");
        sb.append("usable:").append("\"" + bean.getEnable() + "\"").append("}");
        map.put("clock_json", sb.toString());
        // The dialog opens before the request, and both callbacks close it first.
        showProgress(mContext.getResources().getString(R.string.change_remind_state));
        HttpClientUtil.addVolComm(mContext, map);
        HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/clock/update.do", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                closeProgress();
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String retCode = obj.getString("ret_code");
                        // Only "0" counts as saved; the broadcast carries the updated bean as
                        // RemindData, and setPackage keeps it inside this app.
                        if (retCode.equals("0")) {
                            Toast.makeText(mContext, R.string.change_success_state, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("RemindData", bean);
                            intent.setAction("com.remind.data.edit");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        } else if ("100".equals(retCode)) {
                            // Code 100 goes to ProcessBusyReturn100 and leaves enable as the click
                            // set it.
                            mProcessBusy.processReturn100(retCode);
                        } else {
                            // refused by the server: the switch turns back, as when the request fails
                            turnBack(bean);
                        }
                    } catch (JSONException e) {
                        // If the body is not JSON or has no ret_code, control lands here, and the
                        // toggled value is neither confirmed nor turned back; a null result
                        // likewise changes nothing.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                turnBack(bean);
            }
        }, null);
    }

    /** The change was not saved: the switch turns back, and the list hears of it. */
    private void turnBack(RemindBean bean) {
        Toast.makeText(mContext, R.string.change_fail_state, Toast.LENGTH_SHORT).show();
        // onClick already flipped enable between 0 and 1, so flipping once more restores the value
        // held before the click.
        if (bean.getEnable() == 0) {
            bean.setEnable(1);
        } else {
            bean.setEnable(0);
        }
        // Uses the same action and extra as a success, so the restored bean reaches whatever
        // listens for the edit.
        Intent intent = new Intent();
        intent.putExtra("RemindData", bean);
        intent.setAction("com.remind.data.edit");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }



    //加圈
    private ProgressDialogView progress = null;

    /**
     * Each call makes a new dialog and keeps only that one, so closeProgress dismisses the latest.
     */
    public void showProgress(String msg) {
        progress = new ProgressDialogView(mContext, msg);
        progress.show();
    }

    public void closeProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
