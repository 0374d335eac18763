/*
 * Shows the settings screen and also serves as the static store for the alert preferences kept in
 * the app's default SharedPreferences. onCreate sets up the action bar, inflates the layout,
 * starts a background load of the saved cities through DBUtils, then wires the row click listeners
 * and fonts. The loaded list is shared by the location context menu and the remove-city dialog.
 * DeleteAdapter edits that same list in place, toggling selection flags and dropping entries once
 * they are deleted from the database. The static getters and setters pair each preference key with
 * a default taken from Config.
 */
package mobi.rennovik.earthquakealert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import mobi.rennovik.earthquakealert.customview.SwitchNew;
import mobi.rennovik.earthquakealert.database.DBUtils;
import mobi.rennovik.earthquakealert.utils.Config;
import mobi.rennovik.earthquakealert.utils.G;
import mobi.rennovik.earthquakealert.utils.PushAppUtils;
import mobi.rennovik.earthquakealert.utils.TypefaceUtils;
import mobi.rennovik.earthquakealert.utils.Utils;

public class SettingActivity extends SherlockActivity {

	private LayoutInflater mLayoutInflater = null;
	private Context mContext;
	private SwitchNew mNotificationSwitcher;
	/**
	 * Cached copy of the alert_enable preference; the switch listener flips it and writes it back.
	 */
	private boolean mNotificationStat;

	/**
	 * Filled on a background thread by loadList(); until then the context menu and the remove
	 * dialog open nothing.
	 */
	private List<GoogleCityDataHandler> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because it calls setTheme, which only affects views inflated
		// after the call.
		initActionBar();
		setContentView(R.layout.activity_settings);
		mLayoutInflater = getLayoutInflater();
		mContext = this;
		// The load is asynchronous, so the listeners wired next can fire while list is still null;
		// both users of list check for that.
		loadList();
		initViews();
		setTypeface();
	}

	/**
	 * Queries the saved cities on a worker thread and retries once on null. If both attempts
	 * return null, it posts a toast and finish() to the UI thread, since both must run there. An
	 * empty but non-null list is kept and later yields the no-city toast.
	 */
	private void loadList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// one retry before giving up
				list = DBUtils.query(mContext);
				if (list == null) {
					list = DBUtils.query(mContext);
				}
				if (list == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.toast_fetch_date_failed, Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}).start();
	}

	private void initViews() {
		findViewById(R.id.remove_city_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.notification_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.location_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.magtitude_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.depth_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.distance_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.about_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.ezweather_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.datasource_layout).setOnClickListener(mOnClickListener);
		// Needed so that openContextMenu on this row, called from the click listener, shows the
		// menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.location_layout));

		mNotificationSwitcher = (SwitchNew) findViewById(R.id.notification_switcher);
		mNotificationStat = getNofityStat(mContext);
		// Set before the listener is attached, so restoring the stored state does not count as a
		// user change.
		mNotificationSwitcher.setChecked(mNotificationStat);
		mNotificationSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the cached flag on each change event instead of reading isChecked, then
				// persists it.
				mNotificationStat = !mNotificationStat;
				setNofityStat(mContext, mNotificationStat);
				if (mNotificationStat) {
					// Turning alerts on stamps the current time as the last notify time.
					setLastNofityTime(mContext, System.currentTimeMillis());
				}

			}
		});
	}

	private void setTypeface() {
		// Each array groups view ids that get one font; TypefaceUtils applies the font to every id
		// in the group.
		int[] roboto_regular = { R.id.preference_title_ezweather };
		int[] jp_medium = { R.id.category_title_notification, R.id.catefory_title_others };
		int[] jp_light = { R.id.preference_summary_about, R.id.preference_summary_depth,
				R.id.preference_summary_distance, R.id.preference_summary_ezweather, R.id.preference_summary_location,
				R.id.preference_summary_magitude, R.id.preference_summary_notification,
				R.id.preference_summary_remove_city, R.id.preference_summary_datasource, R.id.preference_title_about,
				R.id.preference_title_depth, R.id.preference_title_distance, R.id.preference_title_datasource,
				R.id.preference_title_location, R.id.preference_title_magitude, R.id.preference_title_notification,
				R.id.preference_summary_remove_city };
		TypefaceUtils tu = new TypefaceUtils(mContext);
		tu.setTypeface(this, jp_light, TypefaceUtils.TF_JP_LIGHT);
		tu.setTypeface(this, jp_medium, TypefaceUtils.TF_JP_MEDIUM);
		tu.setTypeface(this, roboto_regular, TypefaceUtils.TF_ROBOTO_REGULAR);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (list == null) {
			return; // still loading
		}
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// The item id is the index i into list, so a selection maps straight back to
				// list.get(id).
				menu.add(0, i, 0, list.get(i).getSubLocality());
			}
			menu.setHeaderTitle(R.string.added_city);
		} else {
			showToastNoCityAdded(mContext);
		}
	}

	/**
	 * Routes each settings row by view id; the magnitude, depth, distance and data source rows all
	 * open Utils.showFilterDialog and differ only in the array resource passed.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.remove_city_layout:
				showRemoveCityDialog(mContext, mLayoutInflater);
				break;
			case R.id.location_layout:
				openContextMenu(v);
				break;
			case R.id.magtitude_layout:
				Utils.showFilterDialog(mContext, R.array.magnitude_array);
				break;
			case R.id.depth_layout:
				Utils.showFilterDialog(mContext, R.array.depth_array);
				break;
			case R.id.distance_layout:
				Utils.showFilterDialog(mContext, R.array.distance_array);
				break;
			case R.id.about_layout:
				startActivity(new Intent(mContext, AboutActivity.class));
				break;
			case R.id.ezweather_layout:
				PushAppUtils.pushWeather(mContext);
				break;
			case R.id.datasource_layout:
				Utils.showFilterDialog(mContext, R.array.datasource_array);
				break;
			default:
				break;
			}
		}
	};

	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);

		bar.setTitle(R.string.settings);
		setTheme(R.style.PluginTheme);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The action bar's up arrow just closes this screen.
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private static int getOpenCount(Context context) {
		return getPreferences(context).getInt("open_count", 0);
	}

	private static void setOpencount(Context context, int value) {
		// commit writes synchronously; its boolean result is not checked here.
		getPreferences(context).edit().putInt("open_count", value).commit();
	}

	/**
	 * Returns the stored count and saves count + 1, so the first call returns 0 and leaves 1
	 * stored.
	 */
	public static int getAndSetOpenCount(Context context) {
		int value = getOpenCount(context);
		setOpencount(context, value + 1);
		return value;
	}

	public static void setDataSource(Context context, int value) {
		getPreferences(context).edit().putInt("datasource", value).commit();
	}

	public static int getDataSource(Context context) {
		return getPreferences(context).getInt("datasource", Config.DEFALUT_VALUE_DATASOURCE);
	}

	public static void setMagnitude(Context context, int value) {
		getPreferences(context).edit().putInt("magnitude", value).commit();
	}

	public static int getMagnitude(Context context) {
		return getPreferences(context).getInt("magnitude", Config.DEFALUT_VALUE_MAGNITUDE);
	}

	public static void setDepth(Context context, int value) {
		getPreferences(context).edit().putInt("depth", value).commit();
	}

	public static int getDepth(Context context) {
		return getPreferences(context).getInt("depth", Config.DEFALUT_VALUE_DEPTH);
	}

	public static void setDistance(Context context, int value) {
		getPreferences(context).edit().putInt("distance", value).commit();
	}

	public static int getDistance(Context context) {
		return getPreferences(context).getInt("distance", Config.DEFALUT_VALUE_DISTANCE);
	}

	/**
	 * Stored in milliseconds as produced by System.currentTimeMillis.
	 */
	public static void setLastNofityTime(Context context, long value) {
		getPreferences(context).edit().putLong("notify_time", value).commit();
	}

	public static long getLastNofityTime(Context context) {
		return getPreferences(context).getLong("notify_time", 0);
	}

	public static void setNofityStat(Context context, boolean value) {
		getPreferences(context).edit().putBoolean("alert_enable", value).commit();
	}

	public static boolean getNofityStat(Context context) {
		return getPreferences(context).getBoolean("alert_enable", Config.DEFALUT_VALUE_ALERT_STAT);
	}

	/**
	 * Every preference here lives in the app-wide default SharedPreferences, so other components
	 * calling these statics see the same values.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Does nothing while the list is loading, shows a toast when it is empty, and otherwise shows
	 * a dialog of checkable cities with OK and Cancel buttons.
	 */
	private void showRemoveCityDialog(final Context context, final LayoutInflater li) {
		if (list == null) {
			return; // still loading
		}
		if (list.size() == 0) {
			showToastNoCityAdded(context);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View v = li.inflate(R.layout.activity_select_dialog, null);
			ListView listview = (ListView) v.findViewById(R.id.listview);
			Button btnSure = (Button) v.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
			// The adapter holds the same list object as the activity, so removals also disappear
			// from the location context menu.
			final DeleteAdapter adapter = new DeleteAdapter(context, list, li);
			listview.setAdapter(adapter);
			builder.setView(v);
			// show() returns the dialog so the button listeners can dismiss it.
			final AlertDialog dialog = builder.show();

			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK only removes and closes when at least one row is selected; otherwise the
					// dialog stays open and a toast explains why.
					if (adapter.hasItemSeleted()) {
						adapter.removeCity();
						dialog.dismiss();
					} else {
						Toast.makeText(context, R.string.toast_no_item_selected, Toast.LENGTH_LONG).show();
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	private void showToastNoCityAdded(Context context) {
		// Uses mContext rather than the context argument.
		Toast.makeText(mContext, R.string.no_city_added, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lists the cities with check boxes, keeping selection in each GoogleCityDataHandler rather
	 * than in the views.
	 */
	private class DeleteAdapter extends BaseAdapter {
		private List<GoogleCityDataHandler> list;
		private LayoutInflater li;
		private Context context;

		public DeleteAdapter(Context context, List<GoogleCityDataHandler> list, LayoutInflater li) {
			this.list = list;
			this.li = li;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GoogleCityDataHandler handler = list.get(position);

			ViewHolder holder = null;
			// Inflates and caches child views only for fresh rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_select, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.city);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.select_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(handler.getSubLocality());
			// The check box mirrors the handler's flag, and a tap on the row toggles the flag and
			// redraws the list.
			holder.checkbox.setChecked(handler.isSelected());
			if(holder.layout == null){
				G.l("holder layout is null");
			}
			// The listener is replaced on every bind, so a recycled row always toggles the handler
			// now at its position.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.setSelected(!handler.isSelected());
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public boolean hasItemSeleted() {
			boolean isSelected = false;
			for (GoogleCityDataHandler h : list) {
				if (h.isSelected()) {
					isSelected = true;
					break;
				}
			}
			return isSelected;
		}

		/**
		 * Deletes every selected city from the database and the list, broadcasting each removed
		 * index. Example with three cities where 0 and 2 are selected: i=2 is deleted and
		 * broadcast as 2, i=1 is skipped, and i=0 is deleted and broadcast as 0. If a delete
		 * fails, it shows a toast and stops before removing that entry, so it and any
		 * lower-indexed entries remain, and the method returns false.
		 */
		public boolean removeCity() {
			boolean isRemoved = true;
			int N = list.size();
			GoogleCityDataHandler h;
			// walk backwards so removals don't shift the remaining indices
			for (int i = N - 1; i >= 0; i--) {
				h = list.get(i);
				if (h.isSelected()) {
					boolean isDeleted = DBUtils.delete(context, h);
					if (!isDeleted) {
						isRemoved = false;
						Toast.makeText(context, R.string.toast_delete_fail, Toast.LENGTH_LONG).show();
						break;
					} else {
						// The extra carries the entry's current list index. Walking backwards
						// leaves lower indices unchanged, so each index still matches its
						// position.
						sendBroadcast(new Intent(Constants.ACTION_REMOVE_CITY).putExtra(Constants.EXTRA_REMOVE_CITY_ID, i));
					}
					list.remove(i);
				}
			}
			return isRemoved;
		}

		private class ViewHolder {
			TextView tv;
			CheckBox checkbox;
			LinearLayout layout;
		}
	}
}
