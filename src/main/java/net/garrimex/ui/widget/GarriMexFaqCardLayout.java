package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;

/** The FAQ cards of a home module, as a list or a grid with the FAQ gaps between them. */
public class GarriMexFaqCardLayout extends RecyclerView {
    private final FaqCardLayoutAdapter cardAdapter = new FaqCardLayoutAdapter();

    public GarriMexFaqCardLayout(Context context) {
        this(context, null);
    }

    public GarriMexFaqCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(cardAdapter);
        setNestedScrollingEnabled(false);
    }

    /** Shows the questions (and footer, if any) in one column when asList, else in spanCount columns. */
    public void show(List<String> questions, String footer, boolean asList, int spanCount) {
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
        if (asList) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            GridLayoutManager grid = new GridLayoutManager(getContext(), spanCount);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return cardAdapter.isFooterPosition(position) ? spanCount : 1;
                }
            });
            setLayoutManager(grid);
        }
        addItemDecoration(FaqItemGapDecoration.create(getContext(), asList));
        cardAdapter.setData(questions, footer);
    }
}
