/*
 * Binds promotion messages into recycler rows that show a title, a date and a thumbnail. Tapping a
 * row records the promotion's identifier in a list kept by RegisPreferences, then passes its
 * details URL to the fragment's interaction listener. setMessageList swaps in a new backing list
 * and redraws every row.
 */
package com.ixlerex.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlerex.R;
import com.ixlerex.data.Promotion;
import com.ixlerex.ui.messagecenter.RegisMessageCenterFragment;
import com.ixlerex.util.DateUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    private ArrayList<Promotion> messageList;
    private RegisMessageCenterFragment fragment;
    private Activity activity;

    /**
     * This source pattern matches the text of Date.toString, which is what the bind step passes
     * in; the result is shown as month/day/year.
     */
    private String oldDateFormat = "EE MMM dd HH:mm:ss z yyyy";
    private String newDateFormat = "MM/dd/yyyy";

    public MessageListAdapter(ArrayList<Promotion> messages, RegisMessageCenterFragment fragment,  Activity activity){
        this.messageList = messages;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_row_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        holder.messageTitle.setText(messageList.get(position).getMessageTitle());

        // A missing calendar or time leaves the date label empty, so a recycled row shows no
        // leftover date.
        Calendar date = messageList.get(position).getDateOfAPICall();
        String dateString = "";
        if(date!=null && date.getTime()!=null){
            dateString = DateUtils.convertOneFormatToAnotherString(oldDateFormat, newDateFormat, date.getTime().toString());
        }

        holder.messageDate.setText(dateString);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The promotion is read from the title's tag at click time, so it is whichever
                // item the holder is bound to when tapped, not when the listener was created.
                Promotion promotion = (Promotion) holder.messageTitle.getTag();

                ArrayList<String> messageIdentifiers = new ArrayList<String>();
                messageIdentifiers = RegisPreferences.getMessagesIdentifiers();
                
                // Each identifier is stored once: an existing list gains it only if absent, and
                // when nothing is stored yet a new one-item list is saved.
                if(messageIdentifiers != null) {
                    if (!messageIdentifiers.contains(promotion.getIdentifier())) {
                        messageIdentifiers.add(promotion.getIdentifier());
                        RegisPreferences.setMessagesIdentifiers(messageIdentifiers);
                    }
                }else if(messageIdentifiers == null){
                    ArrayList<String> idList = new ArrayList<String>();
                    idList.add(promotion.getIdentifier());
                    RegisPreferences.setMessagesIdentifiers(idList);
                }
                // Runs after the identifier step, whether or not the identifier was new.
                fragment.interactionListener.onMessageSelected(promotion.getMessageDetailsUrl());
            }
        });

        // Tag the row with its promotion for the click handler
        holder.messageTitle.setTag(messageList.get(position));

        //Set message thumbnail image
        String imgurl = messageList.get(position).getMessageThumbnailImage();

        // Loads through the fragment's context; DiskCacheStrategy.ALL keeps both the fetched and
        // the resized image on disk.
        Glide.with(fragment.getContext()).load(imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.messageThumbnail);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Holds the three row views, found once per inflated row so later binds skip the layout
     * search.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder{
        ImageView messageThumbnail;
        TextView messageTitle;
        TextView messageDate;

        public MessageViewHolder(View rowView) {
            super(rowView);
            messageThumbnail = (ImageView)rowView.findViewById(R.id.message_thumbnail);
            messageTitle = (TextView)rowView.findViewById(R.id.message_title);
            messageDate = (TextView)rowView.findViewById(R.id.message_date);
        }
    }

    public void setMessageList(ArrayList<Promotion> messages){
        this.messageList = messages;
        this.notifyDataSetChanged();
    }
}
