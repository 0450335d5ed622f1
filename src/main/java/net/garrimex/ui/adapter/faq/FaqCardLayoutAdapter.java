/*
 * Shows a copy of the question list as plain TextView cards built in code, plus one footer card
 * after the last question when a footer string is set. The footer is always the final position, so
 * getItemCount and isFooterPosition agree, and GarriMexFaqCardLayout uses isFooterPosition to
 * stretch that card across the grid.
 */
package net.garrimex.ui.adapter.faq;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.utils.Styles;

/** FAQ question cards, with an optional footer row (such as "More") after them. */
public class FaqCardLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> questions = new ArrayList<>();
    private String footer;

    /**
     * questions must not be null, and a null footer removes the footer row. The whole list is
     * rebound after each call.
     */
    public void setData(List<String> questions, String footer) {
        this.questions.clear();
        this.questions.addAll(questions);
        this.footer = footer;
        notifyDataSetChanged();
    }

    public boolean isFooterPosition(int position) {
        // Example: three questions with a footer give four items, and position 3 is the footer.
        return footer != null && position == questions.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView card = new TextView(parent.getContext());
        int pad = Styles.dpToPx(parent.getContext(), 10);
        card.setPadding(pad, pad, pad, pad);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView card = (TextView) holder.itemView;
        boolean isFooter = isFooterPosition(position);
        // Gravity, background and colour are set for both kinds on every bind, because a recycled
        // holder may have shown the other kind.
        card.setGravity(isFooter ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        card.setBackground(isFooter ? null : Styles.getDrawable(
                Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.backgroundColor, GarriMexTheme.ColorPalette.backgroundAlpha),
                Styles.dpToPx(card.getContext(), 8)));
        Styles.reRenderTextView(card, isFooter ? footer : questions.get(position),
                Styles.getColor(isFooter ? GarriMexTheme.ColorPalette.highlightColor : GarriMexTheme.ColorPalette.textColor), true, 13);
    }

    @Override
    public int getItemCount() {
        return questions.size() + (footer != null ? 1 : 0);
    }
}
