/*
 * Builds a Bluetooth device picker screen entirely in code: one list of bonded devices filtered by
 * address prefix, one list filled by discovery, and a scan button. onCreate fills the bonded list
 * and registers a single receiver for both found-device and discovery-finished broadcasts. The
 * click, scan and receiver objects are all given this activity and work through its public fields
 * adapter, newDevices, addresses and filterPrefix. onDestroy stops discovery and unregisters the
 * receiver that onCreate registered.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrino.androidscriptfree.R;

import unnamed.DeviceClickListener;
import unnamed.DeviceDiscoveryReceiver;
import unnamed.ScanButtonListener;

/**
 * Bluetooth device picker: lists paired devices and, after Scan, the devices discovery finds.
 * A tap returns the device's name and address (IOIOScript.onActivityResult, request 1).
 * An optional address prefix (EXTRA_ADDRESS_FILTER) limits the devices listed.
 */
public class DeviceListActivity extends Activity
{
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";
	public static String EXTRA_ADDRESS_FILTER = "address_filter";

	public BluetoothAdapter adapter;
	public ArrayAdapter<String> newDevices;
	public String addresses = "";
	/**
	 * With the default empty prefix every address matches, because startsWith("") is true.
	 */
	public String filterPrefix = "";
	private DeviceDiscoveryReceiver receiver;

	public static void startScan(DeviceListActivity a)
	{
		a.setProgressBarIndeterminateVisibility(true);
		a.setTitle("Scanning...");
		// A discovery already running is cancelled first, so the scan restarts from the beginning.
		if (a.adapter.isDiscovering()) a.adapter.cancelDiscovery();
		a.adapter.startDiscovery();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, and it is what lets startScan show the
		// title-bar spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Leaving the screen without a tap returns RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		setTitle(R.string.select_device);
		String filter = getIntent().getStringExtra(EXTRA_ADDRESS_FILTER);
		if (filter != null) filterPrefix = filter;
		adapter = BluetoothAdapter.getDefaultAdapter();

		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		newDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView pairedList = new ListView(this);
		pairedList.setAdapter(paired);
		pairedList.setOnItemClickListener(new DeviceClickListener(this));
		ListView newList = new ListView(this);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(new DeviceClickListener(this));
		Button scan = new Button(this);
		scan.setText("Scan for devices");
		scan.setOnClickListener(new ScanButtonListener(this));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 on both lists splits the free height equally, and the button
		// below keeps its own height.
		layout.addView(pairedList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(newList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(scan, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		receiver = new DeviceDiscoveryReceiver(this);
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		// The same receiver is registered for two actions, and the single unregisterReceiver in
		// onDestroy removes both.
		registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		for (BluetoothDevice device : adapter.getBondedDevices())
		{
			if (device.getAddress().startsWith(filterPrefix))
				paired.add(device.getName() + "\n" + device.getAddress());
		}
		// A placeholder row appears when no bonded device passes the filter, for example when the
		// prefix matches none of them.
		if (paired.getCount() == 0)
			paired.add(getResources().getText(R.string.none_paired).toString());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adapter != null) adapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
