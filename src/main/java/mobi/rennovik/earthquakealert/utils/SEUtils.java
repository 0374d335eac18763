/*
 * Gates alert sound playback on Config.IS_PLAY_SE; while that flag is false, playAlertSound
 * returns right away.
 */
package mobi.rennovik.earthquakealert.utils;

import android.content.Context;

public class SEUtils {
    
    public static void playAlertSound(Context context) {
        G.r();
        if (!Config.IS_PLAY_SE) {
            return;
        }
    }
}
