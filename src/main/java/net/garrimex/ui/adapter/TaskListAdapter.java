/*
 * Shows a list of tasks or tickets in a RecyclerView, with null entries standing for a load-more
 * row. entrySource chooses the look: the history ticket source binds a conversation-style row that
 * opens ticket history. Every other source binds the default row, with status badge and unread
 * dot, which opens the task; four sources also get a tinted card instead of a white one. Clicks
 * post a PageHoppingEvent on the EventBus: code 1010 with the task code, or 1012 with the ticket
 * id plus any merged arguments. Callers append pages through updateStatusCount and add a
 * placeholder through onLoadMore.
 */
package net.garrimex.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskListAdapter extends RecyclerView.Adapter {
    /**
     * Public and mutable; a null element is a load-more placeholder, which getItemViewType maps to
     * the loading layout and populateItemRows skips.
     */
    public List<TaskEntity> mTaskList = new ArrayList<>();
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Compared against fixed source strings to pick the card background and row style; null
     * matches none and gives the default style.
     */
    private String entrySource;
    /**
     * Extra arguments copied into every ticket-history navigation Bundle.
     */
    private Bundle mergeArguments;

    public void setEntrySource(String entrySource) {
        this.entrySource = entrySource;
    }

    public void setMergeArguments(Bundle args) {
        if (args == null) {
            mergeArguments = null;
        } else {
            // Copied so that later changes to the caller's Bundle do not alter what is sent on
            // click.
            mergeArguments = new Bundle(args);
        }
    }

    /**
     * Skips when the layout has no card view; the corner radius is 10 dp either way, with the
     * theme background color and alpha for history-style lists and plain white otherwise.
     */
    private static void applyCardBackground(TaskViewHolder holder, boolean elevatedChrome) {
        if (holder.cardRoot == null) {
            return;
        }
        int r = Styles.dpToPx(holder.itemView.getContext(), 10f);
        if (elevatedChrome) {
            int bg = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.backgroundColor, GarriMexTheme.ColorPalette.backgroundAlpha);
            holder.cardRoot.setBackground(Styles.getDrawable(bg, r));
        } else {
            holder.cardRoot.setBackground(Styles.getDrawable(Color.WHITE, r));
        }
    }

    private static void applyStatusTag(TextView tvStatus, String label, int labelTextColor, int labelFillColor) {
        if (tvStatus == null) {
            return;
        }
        // An empty or null label hides the tag, so a recycled view does not keep showing a
        // previous row's badge.
        if (TextUtils.isEmpty(label)) {
            tvStatus.setVisibility(View.GONE);
            return;
        }
        tvStatus.setVisibility(View.VISIBLE);
        Styles.reRenderTextView(tvStatus, label, labelTextColor, true, 12);
        tvStatus.setIncludeFontPadding(false);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setBackground(Styles.getDrawable(labelFillColor, 999));
    }

    /**
     * True for four sources, but only the history ticket source also switches to the conversation
     * row; the other three keep the default row on a tinted card.
     */
    private boolean isHistoryListStyle() {
        return isHistoryTicketList() || isHistoryTaskList() || isOngoingTaskFromFaq() || isTaskCenterEntryList();
    }

    private boolean isOngoingTaskFromFaq() {
        return "faq_home_ongoing_task".equals(entrySource);
    }

    private boolean isHistoryTaskList() {
        return "faq_home_profile_history_task".equals(entrySource);
    }

    private boolean isHistoryTicketList() {
        return "faq_home_profile_history_ticket".equals(entrySource);
    }

    private boolean isTaskCenterEntryList() {
        return "task_center_entrance".equals(entrySource);
    }

    public TaskListAdapter() {
    }

    public List<TaskEntity> getTaskList() {
        return mTaskList;
    }

    @Override
    public int getItemViewType(int position) {
        // The list starts non-null, but the field is public and may be replaced, hence the null
        // check.
        if (mTaskList != null && mTaskList.get(position) == null) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than VIEW_TYPE_ITEM gets the loading layout; both layouts are looked up
        // by resource name.
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(ResResolver.getLayoutId("garrimex_ada_task_list"), parent, false);
            return new TaskViewHolder(itemView);
        } else {
            View loadView = LayoutInflater.from(parent.getContext())
                    .inflate(ResResolver.getLayoutId("garrimex_ada_loading_more"), parent, false);
            return new LoadingViewHolder(loadView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder) {
            populateItemRows((TaskViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Placeholders are counted too, so a pending load-more row adds one item.
        return mTaskList == null ? 0 : mTaskList.size();
    }

    /**
     * Sets the visibility of every view that the conversation row also toggles, so a recycled
     * holder from either style shows only this style's parts.
     */
    private void bindDefaultTaskRow(TaskViewHolder holder, TaskEntity taskEntity, String tkSubmitTimeText, int adapterPosition) {
        // The badge text uses the accent color, and its fill uses the same color at 0.3 alpha.
        int progressLabelColor = Styles.getColor(GarriMexTheme.ColorPalette.accentColor);
        int progressLabelFill = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.accentColor, 0.3);
        if (holder.llTicketTitleRow != null) {
            holder.llTicketTitleRow.setVisibility(View.VISIBLE);
        }
        if (holder.tvHistoryTime != null) {
            holder.tvHistoryTime.setVisibility(View.GONE);
        }
        if (holder.tvHistoryBody != null) {
            holder.tvHistoryBody.setVisibility(View.GONE);
        }
        if (holder.tvTimeTicket != null) {
            holder.tvTimeTicket.setVisibility(View.VISIBLE);
            Styles.reRenderTextView(holder.tvTimeTicket, tkSubmitTimeText, Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.55), true, 13);
        }
        if (holder.vUnreadStatus != null) {
            holder.vUnreadStatus.setBackground(Styles.getDrawable(Color.parseColor("#FF4747"), 999));
            // The dot follows isUnRead and disappears after the row is tapped.
            holder.vUnreadStatus.setVisibility(taskEntity.isUnRead() ? View.VISIBLE : View.GONE);
        }
        // A null title becomes empty text before it reaches reRenderTextView.
        String titleText = TextUtils.isEmpty(taskEntity.getTitle()) ? "" : taskEntity.getTitle();
        Styles.reRenderTextView(holder.tvName, titleText, Styles.getColor(GarriMexTheme.ColorPalette.textColor), true, 15);
        Styles.applyBoldTypeface(holder.tvName);
        // The badge text is derived from the entity's view mode, status and current status; an
        // empty result hides the tag.
        String statusLabel = TaskStatusViewModeHelper.resolveListBadgeText(
                taskEntity.getStatusListViewMode(),
                taskEntity.getStatus(),
                taskEntity.getCurrentStatus());
        applyStatusTag(holder.tvStatus, statusLabel, progressLabelColor, progressLabelFill);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("task_code", taskEntity.getTaskCode());
                EventBus.getDefault().post(new PageHoppingEvent(1010, bundle));
                // The entity is marked read locally, and the row at the position it was bound with
                // is redrawn, which hides the unread dot without reloading the list.
                taskEntity.setUnRead(false);
                notifyItemChanged(adapterPosition);
            }
        });
    }

    /**
     * Hides the badge, title row, unread dot and ticket time, and shows the history time and body
     * instead; this is the inverse of bindDefaultTaskRow.
     */
    private void bindHistoryConversationRow(TaskViewHolder holder, TaskEntity taskEntity, String tkSubmitTimeText) {
        if (holder.tvStatus != null) {
            holder.tvStatus.setVisibility(View.GONE);
        }
        if (holder.llTicketTitleRow != null) {
            holder.llTicketTitleRow.setVisibility(View.GONE);
        }
        if (holder.vUnreadStatus != null) {
            holder.vUnreadStatus.setVisibility(View.GONE);
        }
        if (holder.tvTimeTicket != null) {
            holder.tvTimeTicket.setVisibility(View.GONE);
        }
        if (holder.tvHistoryTime != null) {
            holder.tvHistoryTime.setVisibility(View.VISIBLE);
            Styles.reRenderTextView(holder.tvHistoryTime, tkSubmitTimeText, Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.55), true, 13);
        }
        if (holder.tvHistoryBody != null) {
            holder.tvHistoryBody.setVisibility(View.VISIBLE);
            // The player's content is preferred, then the title, then a dash, e.g. empty content
            // and the title "Refund" gives "Refund".
            String body = firstNonEmpty(taskEntity.getPlayerContent(), taskEntity.getTitle(), "—");
            Styles.reRenderTextView(holder.tvHistoryBody, body, Styles.getColor(GarriMexTheme.ColorPalette.textColor), true, 15);
            // Normal weight is set explicitly for the body, unlike the bold title of the default
            // row.
            holder.tvHistoryBody.setTypeface(null, Typeface.NORMAL);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a ticket id there is nothing to open, so the tap is ignored.
                if (TextUtils.isEmpty(taskEntity.getTicketId())) {
                    return;
                }
                Bundle merged;
                if (mergeArguments != null) {
                    // A fresh copy is made per click, so the ticket id never ends up in the stored
                    // mergeArguments.
                    merged = new Bundle(mergeArguments);
                } else {
                    merged = new Bundle();
                }
                merged.putString("history_detail_ticket_id", taskEntity.getTicketId());
                EventBus.getDefault().post(new PageHoppingEvent(1012, merged));
            }
        });
    }

    /**
     * Returns the first non-null, non-empty candidate, or an empty string when the array is null
     * or every candidate is empty.
     */
    private static String firstNonEmpty(String... candidates) {
        if (candidates == null) {
            return "";
        }
        for (String c : candidates) {
            if (!TextUtils.isEmpty(c)) {
                return c;
            }
        }
        return "";
    }

    private void populateItemRows(TaskViewHolder holder, int position) {
        TaskEntity taskEntity = mTaskList.get(position);
        // A null placeholder has nothing to bind.
        if (taskEntity == null) {
            return;
        }
        // Only the history ticket source uses the conversation row.
        boolean conversationStyle = isHistoryTicketList();
        String tkSubmitTimeText = DateFormatUtil.dateFormat(taskEntity.getCreateTime(), null);
        int chevronIconTeal = Styles.getColor(GarriMexTheme.ColorPalette.iconColor);

        // The card background and arrow are set for both row styles before branching.
        applyCardBackground(holder, isHistoryListStyle());

        if (holder.ivArrow != null) {
            Styles.reRenderImageView(holder.ivArrow, "garrimex_svg_ic_arrow_right", chevronIconTeal, true);
        }

        if (conversationStyle) {
            bindHistoryConversationRow(holder, taskEntity, tkSubmitTimeText);
            return;
        }
        bindDefaultTaskRow(holder, taskEntity, tkSubmitTimeText, position);
    }

    private void showLoadingView(LoadingViewHolder holder, int position) {
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateStatusCount(List<TaskEntity> mTaskList) {
        this.mTaskList.addAll(mTaskList);
        notifyDataSetChanged();
    }

    public void onLoadMore() {
        // Example: with 20 tasks the placeholder goes to index 20 and is shown as the loading row.
        mTaskList.add(null);
        notifyItemInserted(mTaskList.size() - 1);
    }

    /**
     * Views are looked up by resource name once, when the holder is created, so binding does no
     * lookups; the bind code null-checks most of them before use.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        /** Outer card; its background changes when a history-style list is shown. */
        View cardRoot;
        TextView tvName;
        TextView tvStatus;
        TextView tvTimeTicket;
        LinearLayout llTicketTitleRow;
        View vUnreadStatus;
        ImageView ivArrow;
        TextView tvHistoryTime;
        TextView tvHistoryBody;

        public TaskViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardRoot = itemView.findViewById(ResResolver.getViewId("garrimex_rl_task_card"));
            llTicketTitleRow = itemView.findViewById(ResResolver.getViewId("garrimex_ll_ticket_title_row"));
            vUnreadStatus = itemView.findViewById(ResResolver.getViewId("garrimex_v_unread_status"));
            tvName = itemView.findViewById(ResResolver.getViewId("garrimex_tv_name"));
            tvTimeTicket = itemView.findViewById(ResResolver.getViewId("garrimex_tv_time_ticket"));
            tvHistoryTime = itemView.findViewById(ResResolver.getViewId("garrimex_tv_history_time"));
            tvHistoryBody = itemView.findViewById(ResResolver.getViewId("garrimex_tv_history_body"));
            tvStatus = itemView.findViewById(ResResolver.getViewId("garrimex_tv_status"));
            ivArrow = itemView.findViewById(ResResolver.getViewId("garrimex_iv_task_arrow"));
        }
    }

    /**
     * Holds the progress bar of the load-more row.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(ResResolver.getViewId("garrimex_progress_bar"));
        }
    }
}
