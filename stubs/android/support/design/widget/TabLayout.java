// Stand-in for the design library's TabLayout, which no registry here serves: one tab per pager
// page, titled from the pager adapter; a tap selects a tab and reports it to the listener.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lays out one equal-width text view per pager page and tracks which one is selected, recoloring
 * its text and setting its selected state instead of drawing the library's indicator.
 */
public class TabLayout extends FrameLayout {

    private final LinearLayout tabStrip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int selectedPosition = -1;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Child 0 is the strip that holds one view per tab.
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the library, this links nothing between tabs and pager: a tap does not change the
     * pager's page, and swiping the pager does not move the selected tab.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        tabStrip.removeAllViews();
        tabs.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Tab tab = new Tab(i);
            TextView tabView = new TextView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(tab);
                }
            });
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        selectedPosition = viewPager.getCurrentItem();
        updateTabViews();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        updateTabViews();
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    private void selectTab(Tab tab) {
        if (tab.position == selectedPosition) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        Tab previous = selectedPosition < 0 ? null : tabs.get(selectedPosition);
        selectedPosition = tab.position;
        updateTabViews();
        if (listener != null) {
            if (previous != null) listener.onTabUnselected(previous);
            listener.onTabSelected(tab);
        }
    }

    private void updateTabViews() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tabView = (TextView) tabStrip.getChildAt(i);
            tabView.setSelected(i == selectedPosition);
            tabView.setTextColor(i == selectedPosition ? selectedColor : normalColor);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);
        void onTabUnselected(Tab tab);
        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final int position;

        Tab(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
