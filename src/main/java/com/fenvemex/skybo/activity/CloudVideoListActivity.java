/*
 * Shows a horizontal strip of the last seven dates and, below it, one video list fragment for the
 * selected date in the R.id.content container. Fragments are created on first selection, cached by
 * strip position and swapped in with a replace transaction. Cloud storage query results come in
 * through the callback this class returns from getCallback, are parsed with Gson into a
 * CloudVideoList, and go to the fragment at currentPage. The activity registers with EventBus and
 * TastManager in onCreate and unregisters from both in onDestroy.
 */
package com.fenvemex.skybo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.ui.widget.HorizontalListView;
import com.android.common.lib.util.EasyDateUtils;
import com.google.gson.Gson;
import com.fenvemex.skybo.adapter.DataSelectAdapter;
import com.fenvemex.skybo.data.CloudVideoList;
import com.fenvemex.skybo.fragment.VideoListFragment;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.service.BaseCallback;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CloudVideoListActivity extends BaseFragmentActivity {

	/**
	 * Overwritten in onCreate by the "ipc_id" extra, so this default is lost and the field becomes
	 * null when that extra is absent.
	 */
	private String ipcId = "1";
	private FragmentManager fm;
	private String deviceName;
	private HorizontalListView listview;
	private DataSelectAdapter adapter;
	/**
	 * Keyed by strip position; entries are never removed, so revisiting a date reuses the same
	 * fragment and the arguments it was first created with.
	 */
	private SparseArray<VideoListFragment> pages;
	private int cid ;
	private GuideBar guide_bar;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		setContentView(R.layout.activity_cloud_video_home);
		EventBus.getDefault().register(this);
		TastManager.getInstance().addTask(CloudVideoListActivity.class);
		ipcId = getIntent().getStringExtra("ipc_id");
		deviceName = getIntent().getStringExtra("deviceName");
		cid = getIntent().getIntExtra("cid", 1);
		fm = getSupportFragmentManager();
		guide_bar = (GuideBar) findViewById(R.id.guide_bar);
		listview = (HorizontalListView) findViewById(R.id.listview);
		guide_bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guide_bar.setRightViewVisible(false);
		guide_bar.setCenterText("视频记录");
		// Same yyyy-MM-dd form as the entries from getData, so this string equals the item at
		// position 0.
		String stime = EasyDateUtils.formatDate(new Date(),"yyyy-MM-dd");
		adapter = new DataSelectAdapter(this, getData(),stime);
		pages = new SparseArray<VideoListFragment>();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) {
				adapter.setSelect(position);
				selectPage(position, adapter.getItem(position));
			}
		});
		// Shows today's page on start; the adapter's selection is only changed through setSelect
		// in the click handler.
		selectPage(0, stime);
	}

	/**
	 * Position of the page last shown; queryResultforCloud uses it to route results, so results
	 * that arrive after a switch go to the newly selected page.
	 */
	int currentPage = 0;

	private void selectPage(int position, String stime) {
		currentPage = position;
		VideoListFragment page = pages.get(position);
		if (page == null) {
			page = new VideoListFragment();
			Bundle b = new Bundle();
			b.putString("ipcid", ipcId);
			b.putString("stime", stime);
			b.putString("deviceName", deviceName);
			b.putInt("cid", cid);
			page.setArguments(b);
			pages.put(position, page);
		}
		//显示当前页
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, page);
		ft.commit();
	}

	/**
	 * Newest first: index 0 is today, index 1 is yesterday, and index 6 is six days back.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>(7);
		Date today = new Date();
		for (int i = 0; i < 7; i++) {
			String stime = EasyDateUtils.formatDate(
					EasyDateUtils.addDayOfYear(today, 0 - i), "yyyy-MM-dd");
			data.add(stime);
		}
		return data;
	}

	/**
	 * Only a String event equal to this class's simple name shows the conflict prompt; null, empty
	 * and other names are ignored.
	 */
	public void onEventMainThread(String simpleName) {
		if (!TextUtils.isEmpty(simpleName)) {
			if (simpleName.equals(CloudVideoListActivity.class.getSimpleName())) {
				TastManager.getInstance().showConflict(this, simpleName);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		TastManager.getInstance().remveTask(CloudVideoListActivity.class);
	}

	@Override
	BaseCallback getCallback() {
		return serviceMsgCallback;
	}

	/**
	 * Both handlers post to the UI thread with runOnUiThread, because the error display and the
	 * fragment update touch views.
	 */
	private MainCallbackImp serviceMsgCallback = new MainCallbackImp(){
		@Override
		public void onError(final int errcode) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToolUtils.getErrorInfo(CloudVideoListActivity.this, errcode);
				}
			});
			
		}

		@Override
		public void onCloudStorageQuery(final JSONObject data) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					queryResultforCloud(data);
				}
			});
		}
	};
	
	/**
	 * A null or empty fileList shows a toast and leaves the current fragment unchanged. If no
	 * fragment is cached at currentPage, a non-empty result is dropped.
	 */
	private void queryResultforCloud(JSONObject data){
		CloudVideoList cloudData = gson.fromJson(data.toString(), CloudVideoList.class);
		if(cloudData.fileList!=null&&cloudData.fileList.size()!=0){
			VideoListFragment page = pages.get(currentPage);
			if(page!=null){
				page.notifyAdapter(cloudData);
			}
		}else{
			Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
		}
	}
	
}
