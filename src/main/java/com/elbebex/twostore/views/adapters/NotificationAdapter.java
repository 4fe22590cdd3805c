/*
 * Lists notifications in a RecyclerView, each row showing the notification's loc key as its title,
 * an arrow whose visibility follows getCda, and a relative date label. The label comes from
 * parsing the stored date string and counting days to now with DateUtils.getDaysBetween. replace
 * installs a new list and redraws every row.
 */
package com.elbebex.twostore.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbebex.twostore.BO.Notification;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.DateUtils;
import com.elbebex.twostore.views.viewHolder.NotificationViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    /**
     * The screen that shows this list.
     */
    Context context;
    /**
     * Package-private, starts empty and is swapped wholesale by replace.
     */
    List<Notification> notis;
    public NotificationAdapter(Context context) {
        this.context = context;
        this.notis = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        NotificationViewHolder vh = new NotificationViewHolder(v);
        return vh;
    }


    public void replace(ArrayList<Notification> notis){
        this.notis = notis;
        notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Notification notification = notis.get(position);
        holder.setTitle(notification.getLoc_key());
        // Both dates are taken at bind time, so the label reflects when the row is bound, not when
        // the list arrived.
        Date today = new Date();
        String strDate = notification.getDate();
        // HH is the 24-hour field the dates are written in, e.g. "13:05:00".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Defaults to now, so a date string that fails to parse leaves oldDate equal to today and
        // the row reads HOY.
        Date oldDate = new Date();
        try {
            oldDate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long days = DateUtils.getDaysBetween(oldDate,today);
        // Any count below 1 keeps HOY, exactly 1 gives AYER, and more fills the count into the
        // template; e.g. 4 days becomes "4 días".
        String dateRelative = "HOY";
        if(days == 1){
            dateRelative = "AYER";
        }else if(days > 1 ){
            dateRelative = "@@days días";
            dateRelative = dateRelative.replace("@@days",String.valueOf(days));
        }

        // The arrow and date are set on every bind, so a recycled row takes this notification's
        // values.
        holder.showhideArrow(notification.getCda());
        holder.setTxtDateNoti(dateRelative);

    }

    @Override
    public int getItemCount() {
        try {
            // A null list gives 0 rather than an exception.
            return notis.size();
        }catch (Exception e){
            return 0;
        }
    }


}
