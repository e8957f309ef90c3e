// Stand-in for the appcompat library's AppCompatSeekBar, which no registry here serves: a plain SeekBar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AppCompatSeekBar extends SeekBar {
    /**
     * Only the XML constructor, and no AppCompat tinting.
     */
    public AppCompatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
