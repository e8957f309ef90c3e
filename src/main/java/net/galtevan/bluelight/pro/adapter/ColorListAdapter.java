/*
 * Binds a list of ScheduleEntry colour modes to rows that show a swatch, an icon, a title, and
 * either a description or, for the checked row, a percentage seek bar. Tapping a row's radio
 * button or its content makes that row the only checked one, stores its position under
 * PREF_COLOR_MODE_CHECKED_INDEX and broadcasts a mode-checked action. refreshUI later rebuilds the
 * checked flags from that stored index. Moving the seek bar stores the row's percentage under an
 * alpha key ending in the position, sets the swatch's transparency, and broadcasts a value-changed
 * action when the filter preference is on.
 */
package net.galtevan.bluelight.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.classes.ScheduleEntry;
import net.galtevan.bluelight.pro.util.DebugLog;
import net.galtevan.bluelight.pro.util.ThemeResources;

/**
 * Shows one row per colour mode; the entry with checked 1 is the selected one.
 */
public class ColorListAdapter extends ArrayAdapter implements Filterable {

    /**
     * Caches a row's child views; getView stores it as the row tag so that recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        public ImageView colorView = null;
        public ImageView iconView = null;
        public RadioButton checkedButton = null;
        public LinearLayout contentsLayout = null;
        public TextView titleView = null;
        public TextView descriptionView = null;
        public TextView percentView = null;
        public AppCompatSeekBar seekBar = null;
    }
    
    private final String tag = "ListAdapterBlueLightColors";
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ScheduleEntry> colors;
    private SharedPreferences prefs;
    /**
     * Holds the holder of the row most recently bound by getView. Each seek bar listener copies it
     * when it is created, so every listener keeps its own row's holder.
     */
    private ViewHolder holder = null;
    
    public ColorListAdapter(Context context, ArrayList<ScheduleEntry> colors) {
        super(context, R.layout.list_item_color, colors);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
        init();
    }
    
    // Restores the context and preferences if they are not set.
    private void init() {
        // Falls back to the application context when none is set. This is checked again on every
        // getView and refreshUI because release clears the context.
        if (context == null) {
            context = BlueLightApplication.getAppContext();
        }
        
        if (prefs == null) {
            prefs = context.getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Context.MODE_PRIVATE);
        }
    }
    
    /**
     * Called from finalize; it clears these references but leaves prefs set.
     */
    private void release() {
        inflater = null;
        colors = null;
        holder = null;
        context = null;
    }
    
    public ScheduleEntry getColor(int index) {
        return colors.get(index);
    }

    public void refreshUI() {
        DebugLog.print(tag, "refreshUI");
        
        init();
        
        // Exactly one entry ends up checked; a stored index beyond the list leaves every
        // row unchecked.
        int index = prefs.getInt("PREF_COLOR_MODE_CHECKED_INDEX", 0);
        DebugLog.print(tag, "refreshUI index : " + index);
        for(int i = 0; i < getCount(); i++) {
            if (i == index) {
                getColor(index).setChecked(1);
            } else {
                getColor(i).setChecked(0);
            }
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Sets the bar, the label and the swatch together. Alpha is the percentage scaled to 0..1, so
     * 34 gives 0.34. View alpha needs API level 11, so older devices only get the bar and the
     * label.
     */
    public void applyPercent(ViewHolder holder, int percent) {
        holder.seekBar.setProgress(percent);
        holder.percentView.setText(String.format("%s%%", String.valueOf(percent)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            holder.colorView.setAlpha(percent * 0.01f);
        }
    }    
    
    /**
     * Broadcasts only while PREF_ENABLE_BLUE_LIGHT_FILTER is true; with the filter off the row
     * still updates but nothing is sent.
     */
    public void notifyPercentChanged(ViewHolder holder, int percent) {
        DebugLog.print(tag, "setPercent percent : " + percent);
        applyPercent(holder, percent);
        if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false)) {
            Intent mIntent = new Intent();
            mIntent.setAction("bluelight.pro.intent.action.ACTION_CHANGE_VALUE_BLUE_LIGHT_SCROLLED");
            context.sendBroadcast(mIntent);
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
    
    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int index) {
        return getColor(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        init();
        
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_color, parent, false);
            holder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.checkedButton = (RadioButton) convertView.findViewById(R.id.rb_checked);
            holder.contentsLayout = (LinearLayout) convertView.findViewById(R.id.ll_contents);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            holder.percentView = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.seekBar = (AppCompatSeekBar) convertView.findViewById(R.id.sb_percent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.colorView.setBackgroundColor(ThemeResources.getModeColor(context, position));
        // Relies on the icon drawables having consecutive resource ids in position order, so
        // position 2 takes the third icon.
        holder.iconView.setBackgroundResource(R.drawable.color_list_item_icon_1 + position);
        holder.titleView.setText(getColor(position).getTitle());
        holder.descriptionView.setText(getColor(position).getDescription());
        
        // The checked row swaps its description for the seek bar, and every other row shows the
        // description.
        if (getColor(position).getChecked() == 1) {
            holder.checkedButton.setChecked(true);
            holder.descriptionView.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.VISIBLE);
        } else {
            holder.checkedButton.setChecked(false);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.seekBar.setVisibility(View.GONE);
        }
        
        // Marks only this position as checked and persists it with apply, which writes
        // asynchronously. It then broadcasts so that receivers pick up the new mode, and
        // notifyDataSetChanged redraws every radio state.
        holder.checkedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.print(tag, "viewHolder.rb_checked position : " + position);
                
                for(int i = 0; i < getCount(); i++) {
                    if (i == position) {
                        getColor(position).setChecked(1);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt("PREF_COLOR_MODE_CHECKED_INDEX", position);
                        ed.apply();
                        
                        Intent mIntent = new Intent();
                        mIntent.setAction("bluelight.pro.intent.action.ACTION_CHANGE_VALUE_BLUE_LIGHT_MODE_CHECKED");
                        context.sendBroadcast(mIntent);
                        
                    } else {
                        getColor(i).setChecked(0);
                    }
                }
                
                notifyDataSetChanged();
            }
        });
        
        // Uses the same selection logic as the radio button, so tapping anywhere in the row's
        // content selects that row.
        holder.contentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.print(tag, "viewHolder.ll_contents position : " + position);
                
                for(int i = 0; i < getCount(); i++) {
                    if (i == position) {
                        getColor(position).setChecked(1);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt("PREF_COLOR_MODE_CHECKED_INDEX", position);
                        ed.apply();
                        
                        Intent mIntent = new Intent();
                        mIntent.setAction("bluelight.pro.intent.action.ACTION_CHANGE_VALUE_BLUE_LIGHT_MODE_CHECKED");
                        context.sendBroadcast(mIntent);
                        
                    } else {
                        getColor(i).setChecked(0);
                    }
                }   
                
                notifyDataSetChanged();
            }
        });
        
        // A recycled view still carries the listener of its earlier position, so it is removed
        // before the setProgress call here.
        holder.seekBar.setOnSeekBarChangeListener(null);
        applyPercent(holder, getColor(position).getPercent());
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            ViewHolder holder = ColorListAdapter.this.holder;
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                DebugLog.print(tag, "onProgressChanged position :" + position);
                // Clamps to a minimum of 5, so dragging to 2 stores 5 and applyPercent moves the
                // bar back to 5. This runs whether or not the user made the change.
                int progress = (value > 5 ? value : 5);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("PREF_COLOR_MODE_ALPHA_VALUE" + position, progress);
                ed.apply();
                // Updates the entry as well, so a later getView for this position shows the new
                // value.
                getColor(position).setPercent(progress);
                
                notifyPercentChanged(holder, progress);
            }
        });
        
        return  convertView;
    }
    
}
