/*
 * Binds NoticeBean messages to rows built in code, with no layout resource. Each bind reads the
 * message content as JSON when it looks like an object. It shows the JSON's content field and uses
 * its app_id to decide whether the row opens AppDetailActivity. Deletion goes back through the
 * activity's removeMessage with the index the message has when the user confirms. The list is read
 * on every bind and count, so it must hold the current rows.
 */
package com.prirarix.whistle.common.widget;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;
import com.prirarix.whistle.module.notice.view.SystemMessagesActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the system message screen: title, text and time. A message about an app (its content
 * JSON names an app_id) opens that app's comments; a long press offers to delete the message.
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.Holder> {
    final SystemMessagesActivity activity;
    final List<NoticeBean> messages;

    public SystemMessageAdapter(SystemMessagesActivity activity, List<NoticeBean> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView contentView;
        final TextView timeView;

        Holder(View itemView, TextView titleView, TextView contentView, TextView timeView) {
            super(itemView);
            this.titleView = titleView;
            this.contentView = contentView;
            this.timeView = timeView;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Pixels per dp, rounded to a whole number: density 2.75 gives 3, so the 16 dp padding
        // becomes 48 px.
        int dp = (int) (activity.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView head = new ImageView(activity);
        head.setImageResource(R.drawable.system_message_head);
        row.addView(head, new LinearLayout.LayoutParams(40 * dp, 40 * dp));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take the space left after the 40 dp head.
        LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsLp.leftMargin = 12 * dp;
        row.addView(texts, textsLp);

        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(0xFF333333);
        title.setSingleLine(true);
        // The title takes the rest of the top line, while the time keeps its natural width at the
        // end.
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView time = new TextView(activity);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setTextColor(0xFF999999);
        time.setGravity(Gravity.END);
        top.addView(time);
        texts.addView(top);

        TextView content = new TextView(activity);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setTextColor(0xFF666666);
        content.setPadding(0, 4 * dp, 0, 0);
        texts.addView(content);
        return new Holder(row, title, content, time);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final NoticeBean message = messages.get(position);
        JSONObject json = parse(message.getMsg_content());
        // Plain text, or JSON without a content field, is shown as it is.
        String text = json == null ? message.getMsg_content() : json.optString("content", message.getMsg_content());
        holder.titleView.setText(TextUtils.isEmpty(message.getTitle()) ? "系统消息" : message.getTitle());
        holder.contentView.setText(text);
        // Receive time is preferred; create time is the fallback when it is not positive.
        long time = message.getRecv_time() > 0 ? message.getRecv_time() : message.getCreate_time();
        // Times before 2001 in milliseconds are taken as seconds.
        if (time > 0 && time < 1000000000000L) {
            // For example, 1500000000 becomes 1500000000000.
            time *= 1000;
        }
        // A time of 0 or less leaves the field blank.
        holder.timeView.setText(time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)) : "");
        // optString with a null fallback yields null when app_id is missing.
        final String appId = json == null ? null : json.optString("app_id", null);
        // The listener is set on every bind, to null when there is no app, so a recycled row never
        // keeps a previous message's click.
        holder.itemView.setOnClickListener(TextUtils.isEmpty(appId) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppDetailActivity.class);
                intent.putExtra("app_id", appId);
                intent.putExtra("KEY_FROM_SYS_MSG", true);
                activity.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WhistleUtils.showCenterDialog(activity, activity.getString(R.string.tips), "确定删除这条消息吗？",
                        activity.getString(R.string.cancel), activity.getString(R.string.confirm), true, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The index is looked up at confirm time because rows may have
                                // moved since this bind. A message already removed gives -1, and
                                // nothing happens.
                                int index = messages.indexOf(message);
                                if (index >= 0) {
                                    activity.removeMessage(index, message.getMsg_id());
                                }
                            }
                        });
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private static JSONObject parse(String content) {
        // Only text that starts with a brace after trimming is tried as JSON; text that fails to
        // parse also yields null.
        if (content == null || !content.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
