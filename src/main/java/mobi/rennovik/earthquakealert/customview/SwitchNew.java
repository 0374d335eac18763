package mobi.rennovik.earthquakealert.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The settings' on/off switch for alerts.
 */
public class SwitchNew extends Switch {

	public SwitchNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
