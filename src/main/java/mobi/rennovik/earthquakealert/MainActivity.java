/*
 * Shows a list of recent earthquakes and lets the user narrow it to places saved in the action-bar
 * navigation spinner. Data comes from a background download in loadAndParseEarthquakeData, which
 * parses it into listItem and caches it in a file. Each redraw in setView parses it again and
 * filters it by distance from the chosen city. A city search runs on GetCityListThread and posts
 * its result through mHandler to the UI thread. A broadcast receiver rebuilds the spinner when a
 * saved city is deleted or the data source changes. State is shared through static fields
 * (context, nowPosition, gcdhList, spinnerItems, earthquakeData) and Preferences.
 */
package mobi.rennovik.earthquakealert;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.rennovik.earthquakealert.database.DBUtils;
import mobi.rennovik.earthquakealert.utils.FeedbackUtils;
import mobi.rennovik.earthquakealert.utils.G;
import mobi.rennovik.earthquakealert.utils.Preferences;
import mobi.rennovik.earthquakealert.utils.PushAppUtils;
import mobi.rennovik.earthquakealert.utils.TypefaceUtils;
import mobi.rennovik.earthquakealert.utils.Utils;

public class MainActivity extends SherlockActivity implements ActionBar.OnNavigationListener {
	public static final int MSG_UPDATE_LIST = 18;
	public static final int MSG_LOAD_DATA = 19;
	static Context context;
	ListView mainListView;
	ListView searchListview;
	SearchView searchView;
	EarthquakeAdapter earthquakeAdapter = null;
	LinearLayout searchListviewLayout;
	LinearLayout mainListViewLayout;
	LinearLayout needUpdateLayout;
	TextView nodata_txt;
	RelativeLayout retry_update_layout;
	ProgressBar screenLoadingBar;
	/**
	 * The events shown by EarthquakeAdapter; setView and the download thread replace this
	 * reference with a freshly parsed list rather than editing the old one.
	 */
	private ArrayList<EarthquakeDataInfo> listItem = new ArrayList<EarthquakeDataInfo>();
	private ArrayList<EarthquakeDataInfo> listItemCopy = new ArrayList<EarthquakeDataInfo>();
	
	ProgressDialog mProgressDialog;
	Typeface aovelSansType;
	Typeface robotoType;
	Typeface regularType;
	Typeface lightType;
	SubMenu mSubMenu;
	Menu mMenu;
	String searchCityName;
	long nowId;
	SimpleAdapter adapter = null;
	boolean REFRESH_TASK_IS_RUNNING = false;
	/**
	 * Result of the most recent city search, set by fillDataToList; the search list's click
	 * handler reads its coordinates, so it must be filled before that list can be tapped.
	 */
	static GoogleCityDataHandler gcdh = null;
	/**
	 * Spinner index: 0 is the whole-region entry and i > 0 is saved city gcdhList.get(i - 1); it
	 * is persisted through Preferences.setLastChoosen.
	 */
	static int nowPosition = 0;
	final static int JMA = 0;
	static int dataSourceType = JMA;
	public static boolean isDataSourceChanged = false;
	/**
	 * One map per spinner row, keyed by "item_name"; static so initialAddressData can rebuild it
	 * in place.
	 */
	static ArrayList<HashMap<String, Object>> spinnerItems = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter spinnerAdapter;
	static List<GoogleCityDataHandler> gcdhList = null;
	DeleteCityReceiver deleteCityReceiver;
	IntentFilter intentFilter;
	/**
	 * Name of the cache file that the last good download is written to and read back from;
	 * onCreate picks it by data source.
	 */
	public static String cacheFileName = "jma_earthquake.json";
	EarthquakeDataInfo info;
	/**
	 * Constants.NOTSET is the sentinel that NetworkManager.excute is compared against, so while it holds
	 * here setView falls back to the cache file.
	 */
	static String earthquakeData = Constants.NOTSET; // the string format of downloaded data
	
	@Override
	protected void onStart(){
	 super.onStart();
	  try{
	  // Paired with unregisterReceiver in onDestroy; a failed registration is only printed, so the
	  // activity runs on without delete or source-change updates.
	  context.registerReceiver(deleteCityReceiver, intentFilter);
	  }catch(Exception e){
	  e.printStackTrace();
	  }
	  G.l("ON START");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Throws if the receiver was never registered; the exception is only printed.
			context.unregisterReceiver(deleteCityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		G.l("ON DESTROY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		G.l("ON stop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		G.l("ON RESTART");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.PluginTheme);

		// On the very first open the stored distance index is shifted down by one, with index 0
		// wrapping to 6 and 6 left alone. For example 2 becomes (2 + 6) % 7 = 1 and 0 becomes 6.
		int count = SettingActivity.getAndSetOpenCount(this);
		if (count == 0) {// first open
			int id = SettingActivity.getDistance(this);
			if(id != 6){
				id = (id + 6) % 7;	
			}
			SettingActivity.setDistance(this, id);
		}
		context = this;
		
		G.l("ON CREAT");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// List navigation mode makes the spinner built from spinnerItems drive
		// onNavigationItemSelected.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		setContentView(R.layout.activity_main);
		// These three values must be read before loadAndParseEarthquakeData and setMainView,
		// because both depend on the saved position, the city list and the source type.
		nowPosition = Preferences.getLastChoosen(context);
		gcdhList = DBUtils.query(context);
		dataSourceType = SettingActivity.getDataSource(context);
		
		mainListView = (ListView) findViewById(R.id.listview);
		searchListview = (ListView) findViewById(R.id.search_listview);
		searchListviewLayout = (LinearLayout) findViewById(R.id.search_listview_layout);
		mainListViewLayout = (LinearLayout) findViewById(R.id.main_listview_layout);
		needUpdateLayout = (LinearLayout) findViewById(R.id.need_update_layout);
		nodata_txt = (TextView) findViewById(R.id.nodata_txt);
		retry_update_layout = (RelativeLayout) findViewById(R.id.retry_update_layout);
		retry_update_layout.setOnClickListener(buttonListener);
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.loading));
		
		earthquakeAdapter = new EarthquakeAdapter(context);
		mainListView.setAdapter(earthquakeAdapter);
		
		aovelSansType = Typeface.createFromAsset(getAssets(), TypefaceUtils.TF_AOVEL_SANS);
		robotoType = Typeface.createFromAsset(getAssets(), TypefaceUtils.TF_ROBOTO_LIGHT);
		regularType = Typeface.createFromAsset(getAssets(), TypefaceUtils.TF_JP_REGULAR);
		lightType = Typeface.createFromAsset(getAssets(), TypefaceUtils.TF_JP_LIGHT);
		
		// The file name has to be fixed before the first load, since both the load and its offline
		// fallback use cacheFileName.
		if (dataSourceType == JMA) {
			cacheFileName = "jma_earthquake.json";
		} else {
			cacheFileName = "usgs_earthquake.json";
		}

		// The download runs on its own thread, so setMainView runs straight away with whatever
		// listItem holds at this point.
		loadAndParseEarthquakeData(context);
		setMainView();
		
		Utils.startMainService(context);
	
		// Created here so that onStart, which runs after onCreate, has a receiver and filter to
		// register.
		deleteCityReceiver = new DeleteCityReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_REMOVE_CITY);
		intentFilter.addAction(Constants.ACTION_CHANGE_DATASOURCE);
		
		searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped search result as a saved city, then selects it. The new city
				// is the last one in the list, so its spinner index equals the city count: with
				// three saved cities afterwards, nowPosition is 3, which is gcdhList.get(2).
				Utils.loadDataFromXmlToDatabase(context, position, gcdh);
				
				List<GoogleCityDataHandler> cityList = DBUtils.query(context);
				// set the default item as the add item
				nowPosition = cityList.size();
				Preferences.setLastChoosen(context, nowPosition);
				Preferences.setLastChoosenCityLat(context, gcdh.getLat());
				Preferences.setLastChoosenCityLon(context, gcdh.getLon());

				initialAddressData();
				initialNavigationList(nowPosition);
				searchListviewLayout.setVisibility(View.GONE);
				
				setView(nowPosition);
				collapseSearchView();
			}
			
			private void collapseSearchView() {
				try {
					// MENUID_SEARCH is the id given to the search menu item in onCreateOptionsMenu; collapsing
					// it also fires the collapse listener set up there.
					MenuItem menuItem = mMenu.findItem(Constants.MENUID_SEARCH);
					if (menuItem.isActionViewExpanded()) {
						menuItem.collapseActionView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// initial the views
	public void setMainView() {
		NotificationHelper.notifyUser(context, listItem);
		initialAddressData();
		initialNavigationList(nowPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// The MENUID_* ids and 22 added below are the ids that onOptionsItemSelected
		// switches on.
		mSubMenu = menu.addSubMenu(0,1, 20, "Menu");
		mSubMenu.add(0, Constants.MENUID_SETTING, 5, R.string.settings);
		mSubMenu.add(0, Constants.MENUID_REFRESH, 6, R.string.refresh);
		mSubMenu.add(0, Constants.MENUID_FEEDBACK, 7, R.string.feedback);
		mSubMenu.add(0, Constants.MENUID_WEATHER, 8, R.string.settings_title_ezweather);

		if (G.isDebug()) {
			mSubMenu.add(0, 22, 22, "Test");
		}

		MenuItem menuItem = mSubMenu.getItem();
		menuItem.setIcon(R.drawable.ab_ic_menu);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		searchView = new SearchView(getSupportActionBar().getThemedContext());
		// The hint is wrapped in a font tag to show it in white on the action bar.
		searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>"+ getResources().getString(R.string.search_hint) + "</font>"));
		searchView.setMaxWidth(1200);

		searchView.setIconified(true);
		// The search box lives as the collapsible action view of item MENUID_SEARCH, so it expands when the
		// icon is tapped.
		menu.add(0, Constants.MENUID_SEARCH, 3, R.string.search).setActionView(searchView).setIcon(R.drawable.plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchCityName = query;
				// An empty query only shows a toast; any non-empty text starts a search thread.
				if (query.length() < 1) {
					Utils.showLongToast(context, "Not a valid name.");
				} else {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					// With no network the dialog is dismissed at once, but the thread still
					// starts, and if it fails its GET_CITY_DATA_FAILURE message shows a toast.
					if (!Utils.isNetWorkAvailable(context)) {
						mProgressDialog.cancel();
					}
					new GetCityListThread().start();
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		MenuItem searchMenuItem = mMenu.findItem(Constants.MENUID_SEARCH);
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Leaving search hides the results and redraws the earthquake list for the current
				// spinner position.
				searchListviewLayout.setVisibility(View.GONE);
				setView(nowPosition);
				return true;
			}
		});
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		G.l("ON RESUME");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constants.MENUID_REFRESH: {// refresh
			// Refresh only when no load is already showing the dialog, which keeps a second
			// download thread from starting.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
				loadAndParseEarthquakeData(context); // refresh data in the listView
			}
			
			searchListviewLayout.setVisibility(View.GONE);
			break;
		}
		case Constants.MENUID_SETTING: { // setting
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
		case Constants.MENUID_FEEDBACK:{ // feedback
			FeedbackUtils.sendFeedbackByEmail(context);
			break;
		}
		case Constants.MENUID_WEATHER: { // weather android
			PushAppUtils.pushWeather(context);
			break;
		}
		case 22: { // test for debug
			if(G.isDebug()){
				// Resetting the last notify time to 0 in debug builds lets the next check send a
				// notification again.
				SettingActivity.setLastNofityTime(context, 0L);
			}
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	// fill in the list
	public void fillDataToList() {
		Message msg;
		String fileAddr = Utils.getCityDataFileName(context);
		// Runs on GetCityListThread after the response has been written to the city data file. It
		// reads that file back, builds a two-line adapter of names and details, and leaves it in
		// adapter for the UI thread to attach.
		gcdh = new GoogleCityDataHandler(context, fileAddr);
		boolean isSucceed = gcdh.prepareDataForSearchCityList(); // check the data
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < gcdh.getNameList().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("CITY_NAME", gcdh.getNameList().get(i));
			map.put("CITY_DETAIL", gcdh.getNameDetailList().get(i));
			contents.add(map);
		}
		adapter = new SimpleAdapter(context, contents, R.layout.listrow, new String[] { "CITY_NAME","CITY_DETAIL" }, new int[] { R.id.text1, R.id.text2 });
		msg = new Message();
		// prepareDataForSearchCityList decides which message is sent: GET_CITY_DATA_DONE_ID shows the result list
		// and GET_CITY_DATA_FAILURE shows a failure toast.
		if (isSucceed) {
			msg = mHandler.obtainMessage(Constants.GET_CITY_DATA_DONE_ID);
		} else {
			msg = mHandler.obtainMessage(Constants.GET_CITY_DATA_FAILURE);
		}
		msg.sendToTarget();
	}
	
	// spinner item selected
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		gcdhList = DBUtils.query(context);
		nowPosition = itemPosition;
		Preferences.setLastChoosen(context, nowPosition);
		// Position 0 is the region entry with no city behind it; for any other index,
		// gcdhList.get(itemPosition - 1) gives the coordinates stored for the distance filter.
		if (itemPosition != 0) {
			Preferences.setLastChoosenCityLat(context, gcdhList.get(itemPosition-1).getLat());
			Preferences.setLastChoosenCityLon(context, gcdhList.get(itemPosition-1).getLon());
		}
		setView(itemPosition);
		return true;
	}
	
	// refresh the UI
	public void setView(int position) {
		gcdhList = DBUtils.query(context);
		dataSourceType = SettingActivity.getDataSource(context);
		int relativeDistance = 100000;
		// Every call parses the data again, so the distance filter always starts from the full
		// list and never from one that was already cut down.
		EarthquakeDataParse earthquakeDataParse = new EarthquakeDataParse(dataSourceType);
		
		// The in-memory download is used when one exists; otherwise the cached file is read, and
		// if that read fails, listItem keeps its previous contents.
		if (!earthquakeData.equals(Constants.NOTSET)) {
			listItem = earthquakeDataParse.getEarthquakeDataHandler(earthquakeData);
		} else {
			try {
				InputStream in = context.openFileInput(cacheFileName);
				
				byte[] data = Utils.readStream(in); // get data input stream
				String json = new String(data); // convert input stream to string
				
				listItem = earthquakeDataParse.getEarthquakeDataHandler(json);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The region entry shows every parsed event without filtering.
		if (position == 0) {
			mainListViewLayout.setVisibility(View.VISIBLE);
			nodata_txt.setVisibility(View.GONE);
			earthquakeAdapter.notifyDataSetChanged();
		} else {
			mainListViewLayout.setVisibility(View.VISIBLE);
			nodata_txt.setVisibility(View.GONE); // shown again below if the filter leaves nothing
			String choosenCityLat = Preferences.getLastChoosenCityLat(context);
			String choosenCityLon = Preferences.getLastChoosenCityLon(context);
			G.l(choosenCityLat+":"+choosenCityLon);
			// The loop walks a copy so that removing items from listItem does not change the
			// indices being visited.
			List<EarthquakeDataInfo> listCopy = new ArrayList<EarthquakeDataInfo>();
			listCopy.addAll(listItem);
			// Filtering is skipped only when the stored coordinates equal these exact strings and
			// the source is JMA; any other city, or the other source, is filtered.
			if (!choosenCityLat.equals("36.2048240") || !choosenCityLon.equals("138.2529240")|| dataSourceType != JMA) {
				// keep only the earthquakes near the chosen city
				for (int i = 0; i < listCopy.size(); i++) {
					EarthquakeDataInfo info = listCopy.get(i);
					Double distance = Utils.gps2m(info.getLat(), info.getLon(), choosenCityLat, choosenCityLon);
					// Events at a gps2m distance of 100000 or more are dropped; a NaN distance
					// also fails the less-than test and is dropped.
					if (!(distance<relativeDistance)) {
						listItem.remove(info);
						earthquakeAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// japan as a whole with JMA data: no distance filtering
				nodata_txt.setVisibility(View.GONE);
				earthquakeAdapter.notifyDataSetChanged();
			}

			// When filtering leaves nothing, the list is replaced by the no-earthquake message.
			if (listItem.size() == 0) {// no earthquake data
				mainListViewLayout.setVisibility(View.GONE);
				nodata_txt.setVisibility(View.VISIBLE);
				nodata_txt.setText(getString(R.string.no_earthquake));
			}
		}
	}
	
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	public class ViewHolder {
		public TextView magnitude;
		public TextView depthicon;
		public TextView depth;
		public TextView time;
		public TextView clock;
		public TextView region;
		public ImageView triangleImage;
		public TextView expandInfoText;
	}

	/**
	 * Reads the outer listItem field on every call, so a new list assigned to that field appears
	 * after notifyDataSetChanged.
	 */
	class EarthquakeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EarthquakeAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in; otherwise its holder
			// is fetched from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item, null);
				holder = new ViewHolder();
				holder.magnitude = (TextView) convertView.findViewById(R.id.magnitude);
				holder.depthicon = (TextView) convertView.findViewById(R.id.depthicon);
				holder.depth = (TextView) convertView.findViewById(R.id.depth);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.clock = (TextView) convertView.findViewById(R.id.clock);
				holder.region = (TextView) convertView.findViewById(R.id.region);
				holder.triangleImage = (ImageView) convertView.findViewById(R.id.triangle_img);
				holder.expandInfoText = (TextView) convertView.findViewById(R.id.cities_more_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.magnitude.setTypeface(aovelSansType);
			holder.clock.setTypeface(aovelSansType);
			holder.depth.setTypeface(aovelSansType);
			holder.time.setTypeface(robotoType);
			holder.region.setTypeface(regularType);
			holder.depthicon.setTypeface(lightType);
			holder.expandInfoText.setTypeface(robotoType);
			
			holder.magnitude.setText(listItem.get(position).getMagnitude());
			holder.depth.setText(String.valueOf(listItem.get(position).getDepth()) + context.getString(R.string.depth_unit));
			holder.time.setText(Utils.formatCanlendar(listItem.get(position).getDateTime()));
			holder.clock.setText(Utils.format24Date(listItem.get(position).getDateTime()));
			holder.region.setText(listItem.get(position).getRegion());
			holder.depthicon.setText(context.getString(R.string.depth_icon));
			holder.expandInfoText.setText(listItem.get(position).getRegion());
			
			// Open or closed state is kept on the data item rather than the view, so a recycled
			// row shows the state of the event it now displays.
			final EarthquakeDataInfo info = listItem.get(position);
			setExpandView(holder, info);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads listItem again at click time, using the position captured when the row
					// was bound.
					EarthquakeDataInfo info = listItem.get(position);
					info.setExpand(!info.isExpand());
					setExpandView(holder, info);
				}
			});
			return convertView;
		}

		private void setExpandView(final ViewHolder holder, final EarthquakeDataInfo info) {
			
			String region = info.getRegion();
			// Only regions longer than 10 characters get the arrow and the expandable second line;
			// shorter ones always hide both.
			if (region.length() > 10) {
				// very long 
				holder.region.setTypeface(robotoType);
				holder.triangleImage.setVisibility(View.VISIBLE);
				
				if (info.isExpand()) {
					holder.triangleImage.setBackgroundResource(R.drawable.ic_up);
					holder.expandInfoText.setVisibility(View.VISIBLE);
				} else {
					holder.triangleImage.setBackgroundResource(R.drawable.ic_expansion);
					holder.expandInfoText.setVisibility(View.GONE);
				}
			} else {
				if(holder == null){
					G.l("holder is null");
				}else{
					if(holder.expandInfoText == null){
						G.l("holder image is null");
					}else{
						G.l("holder image is not");
					}
				}
				holder.triangleImage.setVisibility(View.GONE);
				holder.expandInfoText.setVisibility(View.GONE);
				
				
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views for the worker
	 * threads that post to it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_LIST : {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				// Data was already parsed on the worker thread; setView parses again and applies
				// the current spinner filter. A retry that succeeds hides the need-update panel.
				needUpdateLayout.setVisibility(View.GONE);
				setView(nowPosition);
				earthquakeAdapter.notifyDataSetChanged();
				break;
			}
			
			case Constants.GET_CITY_DATA_DONE_ID: {	// searched city list is ready
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				mainListViewLayout.setVisibility(View.GONE);
				needUpdateLayout.setVisibility(View.GONE);
				searchListviewLayout.setVisibility(View.VISIBLE);
				nodata_txt.setVisibility(View.GONE);
				// The adapter was built by fillDataToList on the search thread and is only
				// attached here, on the UI thread.
				searchListview.setAdapter(adapter);
				
				break;
			}
			
			case Constants.FAILURE_ID: { // loading earthquake data failed
				Log.i("ggggggggg", "here1");
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				
				mainListViewLayout.setVisibility(View.GONE);
				needUpdateLayout.setVisibility(View.VISIBLE);
				Utils.showShortToast(context,context.getString(R.string.toast_data_failure));
				
				break;
			}
			
			case Constants.GET_CITY_DATA_FAILURE: { // city search failed
				Utils.showShortToast(context,context.getString(R.string.toast_data_failure));
				break;
			}
			}
		}
	};
	
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int buttonid = v.getId();
			switch (buttonid) {
			case R.id.retry_update_layout: {
				// Retry uses the same path as a refresh, so success or failure ends in
				// MSG_UPDATE_LIST or FAILURE_ID.
				loadAndParseEarthquakeData(context);
				break;
			}
			default:
				break;
			}
		}
	};

	// to initialise the spinner items
	static void initialAddressData() {
		gcdhList = DBUtils.query(context);
		// Cleared and rebuilt from the database each time, so the spinner always matches the saved
		// cities: a region entry first, then one entry per city in query order.
		spinnerItems.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		// The label of entry 0 follows the data source, Japan for JMA (0) and global otherwise.
		if (dataSourceType == JMA) {
			map.put("item_name", context.getString(R.string.japan));
		} else {
			map.put("item_name", context.getString(R.string.global));
		}
		spinnerItems.add(map);
		
		for (int i = 0; i < gcdhList.size(); i++) {
			map = new HashMap<String, Object>();
	
			map.put("item_name", gcdhList.get(i).getSubLocality());
			spinnerItems.add(map);
		}
	}

	public void initialNavigationList(int selectedPosition) {
		// A new adapter over spinnerItems is set each time, after which the given index is
		// selected.
		spinnerAdapter = new SimpleAdapter(this, spinnerItems, R.layout.spinner_row, new String[] { "item_name" }, new int[] { R.id.name });
		
		final View v = LayoutInflater.from(context).inflate(R.layout.spinner_row, null);
		TextView itemName = (TextView) v.findViewById(R.id.name);
		itemName.setTypeface(regularType);
		getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, this);
		getSupportActionBar().setSelectedNavigationItem(selectedPosition);
	}

	// request web

	public class GetCityListThread extends Thread {
		public GetCityListThread() {
		}
		@Override
		public void run() {
			Message msg = new Message();
			// The query is URL-encoded and the locale is sent as the language parameter.
			String url = Utils.getCityListUrl() + URLEncoder.encode(searchCityName) + "&sensor=true&language=" + Locale.getDefault().toString();
			NetworkManager networkManager = new NetworkManager(context, url);
			String response = networkManager.excute();
			// A second service is tried when the first returns the sentinel or a body without
			// "GeocodeResponse".
			if (Constants.NOTSET.equals(response) || !response.contains("GeocodeResponse")) {// fall back to the second service
				url = Utils.getBaseRequestUrl() + "geo_translation.php?address=" + URLEncoder.encode(searchCityName) + "&language=" + Locale.getDefault().toString();
				response = new NetworkManager(context, url).excute();
			}
			// Only a successful response is written to the file that fillDataToList reads back.
			if (!Constants.NOTSET.equals(response)) {
				String fileAddr = Utils.getCityDataFileName(context);
				Utils.writeInputStringToFile(context, response, fileAddr);// 写入文件
				fillDataToList();
			} else {
				msg.what = Constants.GET_CITY_DATA_FAILURE;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	// handles deleted cities and data source changes
	public class DeleteCityReceiver extends BroadcastReceiver {
		int deletePosition;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.ACTION_REMOVE_CITY)) {
				initialAddressData();// delete the spinner data
				// The "_id" extra is treated as a city index and moved up by one to match the
				// spinner, so a missing extra (-1) gives 0.
				deletePosition = intent.getIntExtra(Constants.EXTRA_REMOVE_CITY_ID, -1) + 1;
				G.l("item=" + intent.getIntExtra(Constants.EXTRA_REMOVE_CITY_ID, -1));

				// The current index is adjusted to allow for the removed row. For example,
				// nowPosition 3 with _id 1 gives deletePosition 2, so nowPosition drops to 2;
				// deleting the selected city goes back to the region entry.
				if (nowPosition == deletePosition) {
					nowPosition = 0;// location is deleted
				} else if (nowPosition > deletePosition) {
					nowPosition--;
				}
				initialNavigationList(nowPosition);
				setView(nowPosition);// delete the spinner, then update the UI
			}
			
			if (intent.getAction().equals(Constants.ACTION_CHANGE_DATASOURCE)) {
				// The new source changes both the spinner's first label and the data to fetch; the
				// reload is skipped while a load is already showing the dialog.
				dataSourceType = SettingActivity.getDataSource(context);
				cacheFileName = dataSourceType == JMA ? "jma_earthquake.json" : "usgs_earthquake.json"; // as in onCreate
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
					initialAddressData();
					initialNavigationList(nowPosition);
					loadAndParseEarthquakeData(context);
				}
				
			}
		}
	}
	
	// load and parse data. Earthquake data interface
	public void loadAndParseEarthquakeData(Context context) {
		// The download, its parsing and the cache write all run off the UI thread; the result goes
		// back to the UI thread through mHandler.
		final Context myContext = context;
		final String url = getUrlLink(context);
				
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			Message msg = new Message();
			// parsed here; listItem, which the list view reads, is replaced only by setView on the UI thread
			ArrayList<EarthquakeDataInfo> parsed = listItem;
			@Override
			public void run() {
				NetworkManager networkManager = new NetworkManager(myContext, url);
				earthquakeData = networkManager.excute();
				
				// On success the raw text is kept in earthquakeData for setView, cached to
				// cacheFileName, and the update time is recorded.
				if ((Constants.NOTSET != earthquakeData)) {
					EarthquakeDataParse earthquakeDataParse = new EarthquakeDataParse(dataSourceType); 
					parsed = earthquakeDataParse.getEarthquakeDataHandler(earthquakeData);
					msg.what = MSG_UPDATE_LIST;
					

					Utils.writeInputStringToFile(myContext, earthquakeData, cacheFileName);
					Preferences.setUpdateTimeById(myContext, System.currentTimeMillis());

					// if any initiation failed, then call main service to restart them
					Utils.startMainService(myContext);
				} else { // network problem or source website problem
					// With no usable download the last cached file is parsed instead, and only
					// when that also fails does the UI get FAILURE_ID.
					try {
						InputStream in = myContext.openFileInput(cacheFileName);
						byte[] data = Utils.readStream(in);
						String json = new String(data);
						
						EarthquakeDataParse earthquakeDataParse = new EarthquakeDataParse(dataSourceType);
						parsed = earthquakeDataParse.getEarthquakeDataHandler(json);
						msg.what = MSG_UPDATE_LIST;
						
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = Constants.FAILURE_ID;
					}
				}
				
				// Notifications are posted on the UI thread with the list just parsed, before the
				// handler message is sent.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						NotificationHelper.notifyUser(myContext, parsed);
					}
					
				});
				
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	public static String getUrlLink(Context context) {
		// get the date source style. JMA or USGS
				int dataSourceType = SettingActivity.getDataSource(context);
				String url = null;
				// Source 0 is JMA; both queries ask for the newest 30 events in descending time
				// order, and the other source adds one more filter parameter.
				if(dataSourceType == JMA) {
					url = "http://eqdata.example/api/eqAndsAll.action?type=JMA&page.orderBy=dateTime&page.order=desc&page.pageSize=30&page.pageNo=1";
				} else {
					url = "http://eqdata.example/api/eqAndsAll.action?type=USGS&page.orderBy=dateTime&page.order=desc&filter_GEN_mg=3&page.pageSize=30&page.pageNo=1";
				}
				return url;
	}
}
