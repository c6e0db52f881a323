/*
 * A folder browser tab whose ticks mirror the app's send list. showFolder rebuilds the file rows
 * and their names, sets a new adapter and then ticks rows through syncChecks; a tap either
 * descends into a folder or adds or removes the file in the application's ready list and refreshes
 * the device list. files and the adapter's names are built together, so one row position indexes
 * both.
 */
package com.android.flashmemory.activitys;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tab page of other files: browses the folders of the storage, from the last location when one is
 * saved. A tap opens a folder, or ticks or unticks a file for sending; ticked files carry the type
 * "other".
 */
public class OtherPage extends BasePage implements AdapterView.OnItemClickListener {

	FlashMemoryApp app;
	private ListView listView;
	private File folder;
	/**
	 * The rows: the parent folder first when there is one, then the folder's entries.
	 */
	private List files = new ArrayList();

	public static OtherPage newInstance() {
		return new OtherPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = FlashMemoryApp.getInstance();
		listView = new ListView(inflater.getContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		String last = app.getLastLocation();
		showFolder(last != null ? new File(last) : Environment.getExternalStorageDirectory());
		return listView;
	}

	private void showFolder(File dir) {
		folder = dir;
		files.clear();
		List names = new ArrayList();
		// At the root there is no parent and no ".." row, so row 0 is the first entry.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		File[] entries = dir.listFiles();
		if (entries != null) {
			// File order is by path text, case-sensitive: "B.txt" sorts before "a.txt", and
			// folders mix with files.
			Arrays.sort(entries);
			for (File file : entries) {
				files.add(file);
				names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		listView.setAdapter(new ArrayAdapter(listView.getContext(),
				android.R.layout.simple_list_item_multiple_choice, names));
		// Must follow setAdapter, since setting an adapter drops the earlier check states.
		syncChecks();
	}

	/**
	 * Ticks exactly the rows whose files are in the app's send list.
	 */
	private void syncChecks() {
		List selected = app.getReadySendList();
		for (int i = 0; i < files.size(); i++) {
			boolean checked = false;
			if (selected != null) {
				for (MediaFile media : (List<MediaFile>) selected) {
					checked |= media.path.equals(((File) files.get(i)).getPath());
				}
			}
			listView.setItemChecked(i, checked);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		File file = (File) files.get(position);
		if (file.isDirectory()) {
			showFolder(file);
			return;
		}
		// The list toggles the row before calling this listener, so the state read here is the new
		// one.
		if (listView.isItemChecked(position)) {
			MediaFile media = new MediaFile();
			media.displayName = file.getName();
			media.path = file.getPath();
			media.size = file.length();
			media.artist = "other";
			app.addReadyItem(media);
		} else {
			app.removeReadyItem(file.getPath());
		}
		app.getTabActivity().refreshDeviceList();
	}

	/**
	 * Clears the ticks after the selection was emptied.
	 */
	public void reloadFiles() {
		if (listView != null) {
			showFolder(folder);
			// syncChecks inside showFolder ticks rows from the send list; clearChoices then
			// removes every tick regardless.
			listView.clearChoices();
		}
	}

	@Override
	public void onItemDeselected(MediaFile target) {
		super.onItemDeselected(target);
		// File equality is by path, so this finds the row with the same path; -1 when the file is
		// not in this folder.
		int index = files.indexOf(new File(target.path));
		if (listView != null && index >= 0) {
			listView.setItemChecked(index, false);
		}
	}
}
