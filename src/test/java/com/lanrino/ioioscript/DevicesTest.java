/*
 * Drives the script objects that talk to hardware, using Robolectric's shadows as the devices: the
 * sensor and location managers, the Bluetooth adapter and sockets, the USB manager and a watch
 * extension service. Each test starts a script with Apps.start and feeds input through a shadow.
 * It then reads either script variables through Apps.eval or the bytes the program wrote.
 * registered and field reach the Java connection behind a script object by reflection, and
 * waitForSocket waits until that connection has opened its socket. take and until poll while
 * running the looper, because reading and callbacks happen off the test thread.
 */
package com.lanrino.ioioscript;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sensors, location, Bluetooth serial, the NXT brick, USB serial and the smartwatch, driven through Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Robolectric gives each test a new application, so device state set on its shadows does not
	 * carry over between tests.
	 */
	final Application ctx = RuntimeEnvironment.getApplication();

	@Test
	public void sensorEventsReachTheScriptWithTheirValuesAtMostAtTheRateAsked() throws Exception {
		// The accelerometer has to be added to the shadow manager before the script starts, or the
		// script's sensor has nothing to register with.
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		Apps.start("Sensor", "var got = [];\nfunction OnStart() {\n sns = app.CreateSensor('Accelerometer', 'Fast');\n"
				+ " sns.SetMaxRate(200);\n sns.SetMinChange(0.1);\n sns.SetOnChange(function(x, y, z, t) { got.push([x, y, z, t].join()); });\n sns.Start();\n}\n");
		// Timestamps are in nanoseconds and reach the script as milliseconds: 600000000 becomes
		// the 600 at the end of the first expected entry.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{1, 2, 9.5f}).setTimestamp(600000000L).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{2, 2, 9.5f}).setTimestamp(700000000L).build());
		Thread.sleep(300);
		// At 1800 ms this reading is well past 200 ms after the first kept one, and x moved by 2,
		// so it is kept.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{3, 2, 9.5f}).setTimestamp(1800000000L).build());
		Thread.sleep(300);
		// Less than the 0.1 change asked for: dropped.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{3.05f, 2, 9.5f}).setTimestamp(2400000000L).build());
		Apps.idle(300);
		// The second event comes within the 200 ms asked for: dropped. Accelerometer x is negated.
		assertEquals("-1,2,9.5,600|-3,2,9.5,1800", Apps.eval("got.join('|')"));
	}

	@Test
	public void locationUpdatesReachTheScriptWithDistanceAndBearing() throws Exception {
		// The permission is granted and GPS enabled before the script starts its locator.
		shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Apps.start("Locator", "var got;\nfunction OnStart() {\n loc = app.CreateLocator('GPS', '');\n"
				+ " loc.SetOnChange(function(d) { got = [d.latitude, d.longitude, Math.round(loc.GetDistanceTo(51.5, 0.1)),"
				+ " Math.round(loc.GetBearingTo(51.5, 0.1))].join(); });\n loc.Start();\n}\n");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		// This delivers the location to the locator, and its callback computes distance and
		// bearing from it.
		shadowOf(lm).simulateLocation(here);
		Apps.idle(300);
		// The target is built from float literals, so its longitude is 0.1 at float precision. The
		// expected numbers come from Location.distanceTo and bearingTo rounded like the script's,
		// and they must match exactly.
		Location there = new Location("");
		there.setLatitude(51.5f);
		there.setLongitude(0.1f);
		assertEquals("51.5,-0.125," + Math.round(here.distanceTo(there)) + "," + Math.round(here.bearingTo(there)), Apps.eval("got"));
	}

	@Test
	public void bluetoothDiscoveryListsADeviceThePickerReturnsItAndTheConnectionCarriesBytes() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Robot");
		// A bonded device is what the picker shows in its paired list.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The script sets up discovery, a text serial link that splits on newline and writes
		// 'ping' once connected, and a device picker whose choice connects the link.
		ChromeActivity activity = Apps.start("Serial", "var found = '', got = [], lost = '';\nfunction OnStart() {\n"
				+ " app.DiscoverBtDevices('', function(name, address) { found += name + ' ' + address; });\n"
				+ " bt = app.CreateBluetoothSerial('text');\n bt.SetSplitMode('end', '\\n');\n"
				+ " bt.SetOnReceive(function(data) { got.push(data); });\n bt.SetOnDisconnect(function(address) { lost = address; });\n"
				+ " bt.SetOnConnect(function(ok, serial) { if (ok) serial.Write('ping'); });\n"
				+ " app.ShowBtDevices('', function(name, address) { bt.Connect(address); });\n}\n");
		// An ACTION_FOUND broadcast carrying the device runs the discovery callback with its name
		// and address.
		ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Apps.idle(300);
		assertEquals("Robot 00:11:22:33:44:55", Apps.eval("found"));

		// The picker lists the paired device; a tap on it answers the script.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// ShowBtDevices starts the picker for a result with request code 1.
		assertEquals(1, started.requestCode);
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
		ListView paired = StartTest.find(picker.getWindow().getDecorView(), ListView.class).get(0);
		// Tapping row 0 of the first list (the paired one) sets the picker's result. The test
		// hands that result to the activity itself, since Robolectric does not route it.
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// registered gives the Java object behind bt, and its connection field is the link whose
		// socket the connection thread opens.
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("bt"), "connection")));
		assertEquals("ping", new String(take(socket.getOutputStreamSink(), 4)));
		// "hello\nworld\n" splits at each newline into two messages, and the newlines are dropped.
		socket.getInputStreamFeeder().write("hello\nworld\n".getBytes());
		socket.getInputStreamFeeder().flush();
		until("got.length == 2");
		assertEquals("hello|world", Apps.eval("got.join('|')"));
		// A byte above 0x7F is the character of that code.
		socket.getInputStreamFeeder().write(new byte[]{'c', 'a', 'f', (byte) 0xE9, '\n'});
		until("got.length == 3");
		assertEquals("caf\u00e9", Apps.eval("got[2]"));
		// Closing the feeder ends the input stream, and OnDisconnect then receives the device's
		// address.
		socket.getInputStreamFeeder().close();
		until("lost != ''");
		assertEquals("00:11:22:33:44:55", Apps.eval("lost"));
	}

	@Test
	public void aPickedDevicesNameReachesTheScriptAsItIsQuotesAndAll() throws Exception {
		ChromeActivity activity = Apps.start("Picked", "var picked = '';\nfunction OnStart() {\n"
				+ " app.ShowBtDevices('', function(name, address) { picked = name + ' ' + address; });\n}\n");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The result goes straight to the activity with no picker, and the name, with its
		// apostrophe and quotes, must reach the script unchanged.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
				.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "Ann's \"Robot\"").putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
		Apps.idle(300);
		assertEquals("Ann's \"Robot\" 00:11:22:33:44:55", Apps.eval("picked"));
	}

	@Test
	public void discoveryAfterAPairingReportsTheDevicesFoundAndItsEnd() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
		shadowOf(device).setName("Robot");
		// The pairing call has a null callback, and the second discovery callback appends " done"
		// once ACTION_DISCOVERY_FINISHED arrives.
		Apps.start("Pair", "var found = '';\nfunction OnStart() {\n app.PairBtDevice('00:11:22:33:44:77', null);\n"
				+ " app.DiscoverBtDevices('', function(name, address) { found += name + ' ' + address; }, function() { found += ' done'; });\n}\n");
		ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Apps.idle(300);
		assertEquals("Robot 00:11:22:33:44:77 done", Apps.eval("found"));
	}

	@Test
	public void aTapOnThePickersNoneFoundRowLeavesThePickerOpen() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Built with no intent, the picker scans. A finished discovery with nothing found leaves
		// its one "No devices found" row in the second list (index 1).
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Apps.idle(100);
		ListView found = StartTest.find(picker.getWindow().getDecorView(), ListView.class).get(1);
		assertEquals("No devices found", found.getAdapter().getItem(0));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals(false, picker.isFinishing());
	}

	@Test
	public void bluetoothHexDataIsSplitIntoPacketsOfTheSizeAskedAndWrittenAsBytes() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// In hex mode Write('0A,FF') sends the bytes 10 and 255. With packets of size 2, the four
		// input bytes arrive as two packets, each as two-digit upper-case hex joined by commas.
		Apps.start("Hex", "var got = [];\nfunction OnStart() {\n bt = app.CreateBluetoothSerial('hex');\n bt.SetSplitMode('size', 2);\n"
				+ " bt.SetOnReceive(function(data) { got.push(data); });\n bt.SetOnConnect(function(ok) { bt.Write('0A,FF'); });\n"
				+ " bt.Connect('00:11:22:33:44:66');\n}\n");
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("bt"), "connection")));
		assertArrayEquals(new byte[]{10, (byte) 0xFF}, take(socket.getOutputStreamSink(), 2));
		socket.getInputStreamFeeder().write(new byte[]{1, (byte) 0xAB, 2, 3});
		socket.getInputStreamFeeder().flush();
		until("got.length == 2");
		assertEquals("01,AB|02,03", Apps.eval("got.join('|')"));
	}

	@Test
	public void bluetoothIntDataIsSplitIntoPacketsOfTheSizeAskedAfterAnEndMarkerWasSet() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The size mode set last wins: byte 10 in the input does not end a packet. The packets
		// come out in lower-case, unpadded 0x form, "0x5,0xab|0xa,0x3".
		Apps.start("Int", "var got = [];\nfunction OnStart() {\n bt = app.CreateBluetoothSerial('int');\n bt.SetSplitMode('end', 10);\n"
				+ " bt.SetSplitMode('size', 2);\n bt.SetOnReceive(function(data) { got.push(data); });\n bt.Connect('00:11:22:33:44:66');\n}\n");
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("bt"), "connection")));
		socket.getInputStreamFeeder().write(new byte[]{5, (byte) 0xAB, 10, 3});
		socket.getInputStreamFeeder().flush();
		until("got.length == 2");
		assertEquals("0x5,0xab|0xa,0x3", Apps.eval("got.join('|')"));
	}

	@Test
	public void anNxtMotorCommandWritesItsBytesAndASensorReplyIsParsed() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Apps.start("Robot", "function OnStart() {\n nxt = app.CreateNxt();\n"
				+ " nxt.SetOnConnect(function(ok) { if (ok) nxt.Drive('B', 75, 2, 'brake'); });\n nxt.Connect('00:16:53:00:00:01');\n}\n");
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("nxt"), "connection")));
		// SetOutputState, no reply: port B, power 75, on+brake, synced, running, tacho limit 720 (2 turns).
		assertArrayEquals(new byte[]{12, 0, (byte) 0x80, 4, 1, 75, 3, 2, 0, 0x20, (byte) 0xD0, 2, 0, 0}, take(socket.getOutputStreamSink(), 14));

		// GetInputValues reply for port 3: valid, light active, raw 800, normalized 600, scaled 57.
		socket.getInputStreamFeeder().write(new byte[]{16, 0, 2, 7, 0, 2, 1, 0, 5, (byte) 0x80, 0x20, 3, 0x58, 2, 57, 0, 0, 0});
		socket.getInputStreamFeeder().flush();
		assertEquals("57", Apps.eval("nxt.ReadLightSensor(3, 1)"));
		// SetInputMode (port 3, light active, raw) then GetInputValues (port 3).
		assertArrayEquals(new byte[]{5, 0, (byte) 0x80, 5, 2, 5, (byte) 0x80, 3, 0, 0, 7, 2}, take(socket.getOutputStreamSink(), 12));
		// PlaySoundFile, no reply: played once (loop flag 0), then the file name and its zero.
		Apps.eval("nxt.PlaySoundFile('a.rso', 3)");
		assertArrayEquals(new byte[]{9, 0, (byte) 0x80, 2, 0, 'a', '.', 'r', 's', 'o', 0}, take(socket.getOutputStreamSink(), 11));
	}

	@Test
	public void nxtMailboxesCarryNumbersAndText() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Apps.start("Mail", "function OnStart() {\n nxt = app.CreateNxt();\n nxt.Connect('00:16:53:00:00:01');\n}\n");
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("nxt"), "connection")));
		// Mailbox 1 in the script is inbox 0 in the message written below.
		Apps.eval("nxt.SendMail(1, 'number', '1.0')");
		// MessageWrite to inbox 0: size 5, the float 1.0 little-endian and a terminating zero.
		assertArrayEquals(new byte[]{9, 0, (byte) 0x80, 9, 0, 5, 0, 0, (byte) 0x80, 0x3F, 0}, take(socket.getOutputStreamSink(), 11));
		// MessageRead reply: status 0, local inbox 0, size 3 ("hi" and its zero), then padding.
		byte[] reply = new byte[2 + 63];
		System.arraycopy(new byte[]{63, 0, 2, 0x13, 0, 0, 3, 'h', 'i', 0}, 0, reply, 0, 10);
		socket.getInputStreamFeeder().write(reply);
		socket.getInputStreamFeeder().flush();
		assertEquals("hi", Apps.eval("nxt.ReadMail(1, 'text', true)"));
		// MessageRead: remote inbox 10, local inbox 0, remove.
		assertArrayEquals(new byte[]{5, 0, 0, 0x13, 10, 0, 1}, take(socket.getOutputStreamSink(), 7));
	}

	@Test
	public void nxtProgramNameAndMotorRotationsAreReadFromTheirReplies() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Apps.start("Program", "function OnStart() {\n nxt = app.CreateNxt();\n nxt.Connect('00:16:53:00:00:01');\n}\n");
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("nxt"), "connection")));
		// GetCurrentProgramName reply: status 0, then the name and its zero.
		byte[] reply = new byte[2 + 23];
		System.arraycopy(new byte[]{23, 0, 2, 0x11, 0, 'd', 'r', 'i', 'v', 'e', '.', 'r', 'x', 'e', 0}, 0, reply, 0, 15);
		socket.getInputStreamFeeder().write(reply);
		// GetOutputState with no reply: a packet whose reply byte is 0.
		socket.getInputStreamFeeder().write(new byte[]{3, 0, 0, 6, 0});
		socket.getInputStreamFeeder().flush();
		// Both replies are queued before the calls. Since the second one's reply byte is 0,
		// GetRotationCount gives 0.
		assertEquals("drive.rxe", Apps.eval("nxt.GetCurrentProgram()"));
		assertEquals("0", Apps.eval("String(nxt.GetRotationCount('A'))"));
	}

	@Test
	public void anNxtDistanceReadingEndsWhenTheSensorReportsAnError() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Apps.start("Distance", "function OnStart() {\n nxt = app.CreateNxt();\n nxt.Connect('00:16:53:00:00:01');\n}\n");
		ShadowBluetoothSocket socket = shadowOf(waitForSocket(field(registered("nxt"), "connection")));
		// LSGetStatus and LSRead replies while the sensor is set up, then LSGetStatus with the error status.
		socket.getInputStreamFeeder().write(new byte[]{4, 0, 2, 14, 0, 0});
		byte[] read = new byte[2 + 20];
		System.arraycopy(new byte[]{20, 0, 2, 0x10, 0, 0}, 0, read, 0, 6);
		socket.getInputStreamFeeder().write(read);
		socket.getInputStreamFeeder().write(new byte[]{4, 0, 2, 14, (byte) 0xE0, 0});
		socket.getInputStreamFeeder().close();
		// The feeder is closed after the error reply, so no further replies can come, and the
		// reading is 0.
		assertEquals("0", Apps.eval("String(nxt.ReadDistanceSensor(1))"));
		// SetInputMode, LSGetStatus, LSRead, the two LSWrites and one LSGetStatus: no more status requests.
		take(socket.getOutputStreamSink(), 7 + 5 + 5 + 10 + 9 + 5);
		assertEquals(0, socket.getOutputStreamSink().available());
	}

	@Test
	public void usbSerialBytesReachTheScriptAndWrittenBytesArrive() throws Exception {
		// In USB terms endpoint 0x81 is a bulk IN endpoint and 0x02 a bulk OUT endpoint, giving
		// the serial link one of each direction.
		UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
		data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 8, 0), new UsbEndpoint(0x02, 2, 8, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "serial", 0, 100);
		config.setInterfaces(new Parcelable[]{data});
		// Vendor 0x2341 and product 0x43 are the ids the script passes to CreateUSBSerial.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x43, 2, 0, 0, "maker", "board", "1",
				new UsbConfiguration[]{config}, "1234", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// The second argument grants USB permission for the device, so the script can open it
		// without asking.
		shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		Apps.start("Usb", "var got = [];\nfunction OnStart() {\n usb = app.CreateUSBSerial(0x2341, 0x43, 9600, 8, 0);\n"
				+ " usb.SetOnReceive(function(data) { got.push(data); });\n usb.Write('hello');\n}\n");
		ShadowUsbDeviceConnection connection = shadowOf((UsbDeviceConnection) field(registered("usb"), "connection"));
		assertEquals("hello", new String(take(connection.getOutgoingDataStream(), 5)));
		Thread.sleep(300);
		// Incoming bytes reach the script as one string through SetOnReceive.
		connection.writeIncomingData("usb data".getBytes());
		until("got.length == 1");
		assertEquals("usb data", Apps.eval("got[0]"));
	}

	@Test
	public void theWatchShowsTheScriptsLayoutAndItsTouchesReachTheScript() throws Exception {
		String host = "com.sonyericsson.extras.smartwatch";
		SampleExtensionService extension = startWatchHost(host);
		// Binding to SampleExtensionService now returns this extension's binder, so the script's
		// watch reaches the same instance the test drives.
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, SampleExtensionService.class), extension.onBind(null));
		Apps.start("Watch", "var touched;\nfunction OnStart() {\n lay = app.CreateLayout('linear', 'smartwatch');\n"
				+ " lay.AddChild(app.CreateText('Hello watch', -1, -1, 'Multiline'));\n watch = app.CreateSmartWatch('');\n"
				+ " watch.SetOnTouch(function(type, x, y) { touched = [type, x, y].join(); });\n}\n");
		Apps.idle(500);
		// More than 20 lit pixels on the watch display shows the text was drawn.
		assertTrue(lit(extension.listener.getDisplay()) > 20);
		// Touch action 0 reaches the script as "Down", and in this path x and y stay in pixels.
		extension.onStartCommand(new Intent("com.sonyericsson.extras.aef.control.TOUCH_EVENT").putExtra("aha_package_name", host)
				.putExtra("touch_action", 0).putExtra("x_pos", 64).putExtra("y_pos", 32), 0, 2);
		Apps.idle(300);
		assertEquals("Down,64,32", Apps.eval("touched"));
	}

	@Test
	public void theSonyWatchInThisProcessDrawsTheScriptsTextAndItsTouchesReachTheScript() throws Exception {
		String host = "com.sonyericsson.extras.smartwatch";
		SampleExtensionService extension = startWatchHost(host);
		Apps.start("Sony", "var touched;\nfunction OnStart() {\n watch = app.CreateSmartWatch('sony');\n"
				+ " lay = watch.CreateLayout('linear', '');\n lay.AddChild(watch.CreateText('Hello watch', -1, -1, ''));\n"
				+ " watch.AddLayout(lay);\n watch.SetOnTouch(function(type, x, y) { touched = [type, x, y].join(); });\n watch.Render();\n}\n");
		assertTrue(lit(extension.listener.getDisplay()) > 20);
		// Here action 2 is "Up", and the position arrives as fractions of the screen: 64 and 32
		// become 0.5 and 0.25, which fits a 128-pixel square display.
		extension.onStartCommand(new Intent("com.sonyericsson.extras.aef.control.TOUCH_EVENT").putExtra("aha_package_name", host)
				.putExtra("touch_action", 2).putExtra("x_pos", 64).putExtra("y_pos", 32), 0, 2);
		Apps.idle(300);
		assertEquals("Up,0.5,0.25", Apps.eval("touched"));
	}

	@Test
	public void aBroadcastToTheWatchWithoutExtrasStillReachesTheScript() throws Exception {
		SampleExtensionService extension = startWatchHost("com.sonyericsson.extras.smartwatch");
		Apps.start("SonyCast", "var got = [];\nfunction OnStart() {\n watch = app.CreateSmartWatch('sony');\n"
				+ " watch.SetOnBroadcast(function(type, msg) { got.push(type + ',' + msg); });\n}\n");
		// The watch listens on the app name plus "_SWA". The first broadcast has no extras, so the
		// script gets "null,null".
		String action = unnamed.AppUtils.getAppName(ctx) + "_SWA";
		ctx.sendBroadcast(new Intent(action));
		ctx.sendBroadcast(new Intent(action).putExtra("Type", "Ping").putExtra("Msg", "Hi"));
		ctx.sendBroadcast(new Intent(action).putExtra("Type", "Note").putExtra("Msg", "caf\u00e9"));
		Apps.idle(300);
		assertEquals("null,null|Ping,Hi|Note,caf\u00e9", Apps.eval("got.join('|')"));
	}

	@Test
	public void watchAccelerometerReadingsReachTheScriptWhereTheDecimalSeparatorIsAComma() throws Exception {
		String host = "com.sonymobile.smartconnect.smartwatch2";
		SampleExtensionService extension = startWatchHost(host);
		java.util.Locale locale = java.util.Locale.getDefault();
		// Under the German locale the decimal separator is a comma. The script must still get
		// -1.5, and the finally block restores the old locale even if a step throws.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			Apps.start("SonyAcc", "var got = [];\nfunction OnStart() {\n watch = app.CreateSmartWatch('sony');\n"
					+ " sns = watch.CreateSensor('Accelerometer', '');\n sns.SetOnChange(function(d) { got.push([d.x, d.y, d.z].join()); });\n sns.Start();\n}\n");
			new unnamed.WatchSensorManager(ctx, host).getSensor("Accelerometer").post(new float[]{1.5f, 2, 9.5f});
			Apps.idle(300);
		} finally {
			java.util.Locale.setDefault(locale);
		}
		// x is negated and y flipped, as the watch reports them.
		assertEquals("-1.5,-2,9.5", Apps.eval("got.join('|')"));
	}

	@Test
	public void theWatchOrientationSensorReportsTheCompassBearing() throws Exception {
		String host = "com.sonymobile.smartconnect.smartwatch2";
		SampleExtensionService extension = startWatchHost(host);
		// A saved compass calibration: each axis from -50 to 50.
		ctx.getSharedPreferences("spr_sw_compass", Context.MODE_PRIVATE).edit().putFloat("MagnetMaxX", 50).putFloat("MagnetMinX", -50)
				.putFloat("MagnetMaxY", 50).putFloat("MagnetMinY", -50).putFloat("MagnetMaxZ", 50).putFloat("MagnetMinZ", -50).commit();
		Apps.start("SonyCompass", "var got = [];\nfunction OnStart() {\n watch = app.CreateSmartWatch('sony');\n"
				+ " sns = watch.CreateSensor('Orientation', '');\n sns.SetOnChange(function(d) { got.push(d.bearing); });\n sns.Start();\n}\n");
		unnamed.WatchSensorManager sensors = new unnamed.WatchSensorManager(ctx, host);
		// Lying flat; the field points north-west and down.
		sensors.getSensor("Accelerometer").post(new float[]{0, 0, 9.78f});
		Thread.sleep(5);
		// Five magnetic readings are posted. The 5 ms pause keeps them after the accelerometer
		// reading.
		for (int i = 0; i < 5; i++) sensors.getSensor("MagneticField").post(new float[]{-20, 10, -40});
		Apps.idle(300);
		// The accelerometer's reading carries no bearing; the compass gives 360 - atan2(0.4, 0.2) degrees.
		assertEquals("0,296.6", Apps.eval("got.join()"));
	}

	@Test
	public void aWatchLayoutPassedToShowImageIsDrawn() throws Exception {
		SampleExtensionService extension = startWatchHost("com.sonyericsson.extras.smartwatch");
		Apps.start("SonyImage", "function OnStart() {\n watch = app.CreateSmartWatch('sony');\n lay = watch.CreateLayout('linear', '');\n"
				+ " lay.AddChild(watch.CreateText('Hello watch', -1, -1, ''));\n watch.ShowImage(lay, 0, 0);\n}\n");
		assertTrue(lit(extension.listener.getDisplay()) > 20);
		// The layout fills the screen, so its text is centred.
		assertTrue("left " + leftmostLit(extension.listener.getDisplay()), leftmostLit(extension.listener.getDisplay()) > 10);
	}

	// Pixels that are not black.
	// The watch host starts the extension service with its control START.
	static SampleExtensionService startWatchHost(String host) {
		// Robolectric only creates the service; the START command, with the host's package and
		// start id 1, is sent by hand. The 100 ms idle lets posted work run.
		SampleExtensionService extension = Robolectric.buildService(SampleExtensionService.class).create().get();
		extension.onStartCommand(new Intent("com.sonyericsson.extras.aef.control.START").putExtra("aha_package_name", host), 0, 1);
		Apps.idle(100);
		return extension;
	}

	/**
	 * Masking with 0xffffff ignores alpha, so a transparent black pixel also counts as not lit.
	 */
	static int lit(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) if ((b.getPixel(x, y) & 0xffffff) != 0) n++;
		return n;
	}

	// The first column with a pixel that is not black.
	static int leftmostLit(Bitmap b) {
		// The scan goes column by column, so the first hit is the leftmost column with any lit
		// pixel; it returns -1 for an all-black bitmap.
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++) if ((b.getPixel(x, y) & 0xffffff) != 0) return x;
		return -1;
	}

	// The Java object behind a script variable.
	static Object registered(String var) {
		// The script's own id for the variable is the key into ChromeClient.objectRegistry, and
		// the entry's object field is the Java object behind it.
		return ((android.support.v4.view.LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(Apps.eval(var + ".id"))).object;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException; setAccessible lets private fields be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// The next n bytes the program writes, waiting at most 2 s while the looper runs.
	static byte[] take(java.io.InputStream in, int n) throws Exception {
		// Each pass runs the looper for 10 ms and then sleeps 10 ms, at most 100 times. On timeout
		// it returns only the bytes available, so a short array makes the caller's comparison
		// fail.
		for (int i = 0; i < 100 && in.available() < n; i++) {
			Apps.idle(10);
			Thread.sleep(10);
		}
		// read may fill fewer bytes than the array holds; the loop above waits until n are
		// available so one read is normally enough.
		byte[] b = new byte[Math.min(n, in.available())];
		in.read(b);
		return b;
	}

	// Runs the looper until the script condition holds, at most 2 s.
	static void until(String js) throws Exception {
		// It does not fail on timeout; the caller's next assertion reports the unmet condition.
		for (int i = 0; i < 100 && !"true".equals(Apps.eval(js)); i++) {
			Apps.idle(10);
			Thread.sleep(10);
		}
	}

	// The link's socket once the connection thread has opened it.
	static BluetoothSocket waitForSocket(Object link) throws Exception {
		// Up to 50 passes of 20 ms looper time plus 20 ms sleep. If the socket is still unset,
		// null is returned.
		for (int i = 0; i < 50 && field(link, "socket") == null; i++) {
			Apps.idle(20);
			Thread.sleep(20);
		}
		return (BluetoothSocket) field(link, "socket");
	}
}
