/*
 * Shows the recordings for one camera and start time, which it reads from its arguments. When its
 * view is created it builds an empty list and starts a request through TGVideoHttper. It then
 * waits for notifyAdapter to fill the list. Tapping a row opens DemandActivity with that recording
 * and the camera's name, ipcid and cid.
 */
package com.fenvemex.skybo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvemex.skybo.TGVideoHttper;
import com.fenvemex.skybo.activity.DemandActivity;
import com.fenvemex.skybo.adapter.VideoListAdapter;
import com.fenvemex.skybo.data.CloudVideoList;

/**
 * One day's cloud recordings of a camera. It asks for them when shown; CloudVideoListActivity hands
 * the result on through notifyAdapter. A row plays its recording in DemandActivity.
 */
public class VideoListFragment extends Fragment {
	private String ipcid, stime, deviceName;
	private int cid;
	private VideoListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		ipcid = b.getString("ipcid");
		stime = b.getString("stime");
		deviceName = b.getString("deviceName");
		// cid defaults to 1 when the arguments do not include it.
		cid = b.getInt("cid", 1);
		ListView listview = new ListView(getActivity());
		// The list starts with no data; rows appear once notifyAdapter supplies fileList.
		adapter = new VideoListAdapter(getActivity(), null);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DemandActivity.class);
				intent.putExtra("cloudvideo", adapter.getItem(position));
				intent.putExtra("deviceName", deviceName);
				intent.putExtra("ipcId", ipcid);
				intent.putExtra("cid", cid);
				startActivity(intent);
			}
		});
		// No callback is passed here, so the result has to reach this fragment through
		// notifyAdapter.
		TGVideoHttper.getInstance().getVideo(getActivity(), ipcid, stime, null);
		return listview;
	}

	public void notifyAdapter(CloudVideoList data) {
		// A call made before onCreateView has built the adapter is ignored.
		if (adapter != null) {
			adapter.setData(data.fileList);
		}
	}
}
