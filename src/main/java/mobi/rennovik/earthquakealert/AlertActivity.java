/*
 * Shows one earthquake alert as a panel that slides up from the bottom, filled from the extras of
 * the starting intent. Both buttons start the hide animation, and its end listener finishes the
 * activity. The detail button also opens MainActivity, and a third area hands off to
 * PushAppUtils.pushWeather.
 */
package mobi.rennovik.earthquakealert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import mobi.rennovik.earthquakealert.utils.Config;
import mobi.rennovik.earthquakealert.utils.PushAppUtils;
import mobi.rennovik.earthquakealert.utils.SEUtils;
import mobi.rennovik.earthquakealert.utils.TypefaceUtils;

public class AlertActivity extends Activity {

	private Context context;
	private LinearLayout mLayout;
	private String cityStr;
	private String regionStr;
	private String magnitudeStr;
	private String depthStr;
	private long timeMillis;

	private long ANIMATION_DURATION = Config.NOTIFICATION_ANIMATION_DURATION;
	private Animation showAnimation;
	private Animation hideAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No-title must be requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert);

		context = this;
		mLayout = (LinearLayout) findViewById(R.id.slide_view);

		// The animations are built before showSlideView because its click handlers and the next
		// line use them. initData must run before showSlideView because showSlideView reads the
		// fields that initData sets.
		loadAnimation();
		initData();
		showSlideView(this);
		mLayout.startAnimation(showAnimation);
	}

	private void initData() {

		Intent intent = getIntent();
		cityStr = intent.getStringExtra(NotificationHelper.EXTRA_CITY);
		regionStr = intent.getStringExtra(NotificationHelper.EXTRA_REGION);
		magnitudeStr = intent.getStringExtra(NotificationHelper.EXTRA_MAGTITUDE);
		depthStr = intent.getStringExtra(NotificationHelper.EXTRA_DEPTH);
		// With no time extra the time is 0, so the panel shows the epoch instant in the device
		// time zone.
		timeMillis = intent.getLongExtra(NotificationHelper.EXTRA_TIME_MILLIS, 0);
	}

	private void showSlideView(Context context) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);

		// Calendar.MONTH counts from zero, hence the +1. For 14:07 on March 5, formatValue gets 3
		// and 5 for the date and 14 and 7 for the 24-hour time.
		String dateStr = NotificationHelper.formatValue(c
				.get(Calendar.MONTH) + 1)
				+ "/" + NotificationHelper.formatValue(c.get(Calendar.DATE));
		String timeStr = NotificationHelper.formatValue(c
				.get(Calendar.HOUR_OF_DAY))
				+ ":" + NotificationHelper.formatValue(c.get(Calendar.MINUTE));

		TextView city = (TextView) findViewById(R.id.city);
		TextView date = (TextView) findViewById(R.id.date);
		TextView time = (TextView) findViewById(R.id.time);
		TextView region = (TextView) findViewById(R.id.region);
		TextView magnitude = (TextView) findViewById(R.id.magnitude);
		TextView depth = (TextView) findViewById(R.id.depth);
		TextView title = (TextView) findViewById(R.id.ezweather_title);
		TextView summary = (TextView) findViewById(R.id.ezweather_summary);

		TextView sure = (TextView) findViewById(R.id.sure);
		TextView detail = (TextView) findViewById(R.id.detail);

		new TypefaceUtils(context)
				.setTypeface(city, TypefaceUtils.TF_JP_MEDIUM)
				.setTypeface(date, TypefaceUtils.TF_ROBOTO_REGULAR)
				.setTypeface(time, TypefaceUtils.TF_ROBOTO_REGULAR)
				.setTypeface(region, TypefaceUtils.TF_JP_REGULAR)
				.setTypeface(magnitude, TypefaceUtils.TF_AOVEL_SANS)
				.setTypeface(depth, TypefaceUtils.TF_AOVEL_SANS)
				.setTypeface(title, TypefaceUtils.TF_ROBOTO_REGULAR)
				.setTypeface(summary, TypefaceUtils.TF_JP_LIGHT)
				.setTypeface(sure, TypefaceUtils.TF_JP_REGULAR);

		city.setText(cityStr);
		date.setText(dateStr);
		time.setText(timeStr);
		region.setText(regionStr);
		magnitude.setText(magnitudeStr);
		// The depth text comes from a format resource with depthStr as its argument.
		depth.setText(context.getString(R.string.earthquake_depth, depthStr));

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayout.startAnimation(hideAnimation);
			}
		});

		detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// MainActivity starts at once; this activity finishes only when the hide animation
				// ends.
				mLayout.startAnimation(hideAnimation);
				Intent intent = new Intent(AlertActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.push_weather_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						PushAppUtils.pushWeather(context);
					}
				});

		// The sound plays once the views are filled, before onCreate starts the slide-in.
		SEUtils.playAlertSound(context);
	}

	// 装载slideview动画
	private void loadAnimation() {

		// Moves the panel from one full height of itself below its place up into its place;
		// fill-after keeps it at the end position.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		showAnimation.setDuration(ANIMATION_DURATION);
		showAnimation.setFillAfter(true);

		// The reverse slide, down by the panel's own height; fill-after keeps the panel hidden
		// until finish takes effect.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		hideAnimation.setDuration(ANIMATION_DURATION);
		hideAnimation.setFillAfter(true);
		hideAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Finishing here, and not in the click handlers, lets the slide-out play out
				// before the screen closes.
				AlertActivity.this.finish();
			}
		});
	}
}
