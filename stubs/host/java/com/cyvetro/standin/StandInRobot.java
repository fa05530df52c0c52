// Stand-in for what every robot shares (advertising, GATT connection, commands), on Robolectric's Bluetooth shadows.
package com.cyvetro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for what every robot of the game shares (REV car, REV2 car, ramp, REV Air drone):
 * its advertisement and signal strength, the GATT connection that the app's robot library opens,
 * the command channel (ffe5: write ffe9, notify ffe4), the LED service (fe00), the battery
 * (180f), the Bluetooth module's device information (180a) and parameters (name, reboot into DFU
 * mode; ffa0), and link loss. It sits below the library on Robolectric's Bluetooth shadows; the
 * device logic runs on the robot's own thread, never on the main looper.
 */
public abstract class StandInRobot {

	public enum Kind { REV, REV2, RAMP, REVAIR }

	public static final int RSSI_FAR = -80;
	public static final int RSSI_CLOSE = -40;

	static final UUID CCCD = uuid(BluetoothRobotConstants.kClientCharacteristicConfigurationUUID);
	static final UUID SEND_DATA_SERVICE = uuid(BluetoothRobotConstants.kSendDataServiceUUID);
	static final UUID SEND_DATA = uuid(BluetoothRobotConstants.kSendDataCharacteristicUUID);
	static final UUID RECEIVE_DATA = uuid(BluetoothRobotConstants.kReceiveDataCharacteristicUUID);
	static final UUID BATTERY_SERVICE = uuid(BluetoothRobotConstants.kBatteryServiceUUID);
	static final UUID BATTERY_LEVEL = uuid(BluetoothRobotConstants.kBatteryLevelCharacteristicUUID);
	static final UUID DEVICE_INFO_SERVICE = uuid(BluetoothRobotConstants.kDeviceInformationServiceUUID);
	static final UUID MODULE_SOFTWARE = uuid(BluetoothRobotConstants.kModuleSoftwareVersionCharacteristicUUID);
	static final UUID MODULE_SYSTEM_ID = uuid(BluetoothRobotConstants.kModuleSystemIDCharacteristicUUID);
	static final UUID MODULE_SERVICE = uuid(BluetoothRobotConstants.kModuleParametersServiceUUID);
	static final UUID MODULE_NAME = uuid(BluetoothRobotConstants.kModuleParametersDeviceNameCharacteristicUUID);
	static final UUID MODULE_REBOOT = uuid(BluetoothRobotConstants.kModuleParametersRebootToModeCharacteristicUUID);
	static final UUID LED_SERVICE = uuid("0000fe00-0000-1000-8000-00805f9b34fb");
	static final UUID LED_RGB = uuid("0000fe01-0000-1000-8000-00805f9b34fb");
	static final UUID LED_BEAM = uuid("0000fe03-0000-1000-8000-00805f9b34fb");

	static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
	static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
	static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

	static UUID uuid(String s) {
		return UUID.fromString(s);
	}

	protected final StandInArena arena;
	protected final Kind kind;
	protected final String address;
	protected final BluetoothDevice device;
	protected final ExecutorService worker;

	protected volatile String name;
	protected volatile int rssi = RSSI_FAR;
	protected volatile boolean poweredOn = true;
	protected volatile boolean dfuMode;
	protected volatile int batteryLevel = 80;
	protected volatile String bleModuleVersion = "V0.11";
	private volatile byte[] inGame;

	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback appCallback;
	private final Map<UUID, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<UUID, BluetoothGattCharacteristic>();
	private final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
	private final List<byte[]> commands = new CopyOnWriteArrayList<byte[]>();
	private volatile byte[] lastLED;

	protected StandInRobot(StandInArena arena, Kind kind, String address, String name) {
		this.arena = arena;
		this.kind = kind;
		this.address = address;
		this.name = name;
		this.worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "standin-" + address);
			t.setDaemon(true);
			return t;
		});
		this.device = arena.adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
	}

	////////////////////////////////////////////////////////////////////////////////
	//  What a test does with the robot
	////////////////////////////////////////////////////////////////////////////////

	public Kind kind() {
		return kind;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * The name as last written by the app (NUL padding removed).
	 */
	public String getName() {
		return name;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * The player holds the phone close to the robot.
	 */
	public void holdClose() {
		rssi = RSSI_CLOSE;
	}

	public void moveAway() {
		rssi = RSSI_FAR;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getRssi() {
		return rssi;
	}

	public void setBatteryLevel(int percent) {
		batteryLevel = percent;
		setValue(BATTERY_LEVEL, new byte[] {(byte) percent});
	}

	public boolean isPoweredOn() {
		return poweredOn;
	}

	public boolean isConnected() {
		return gatt != null;
	}

	public boolean isDfuMode() {
		return dfuMode;
	}

	/**
	 * Advertises the "connected broadcast" data of a robot that another player drives in the game.
	 */
	public void setInGame(int healthPercent, int specialId, int avatarId) {
		inGame = new byte[] {(byte) healthPercent, (byte) specialId, (byte) avatarId};
	}

	public void leaveGame() {
		inGame = null;
	}

	/**
	 * Every frame that the app wrote to the command channel, [opcode][data...].
	 */
	public List<byte[]> commandsReceived() {
		return Collections.unmodifiableList(commands);
	}

	/**
	 * The data (without the opcode) of the last command with that opcode, or null.
	 */
	public byte[] lastCommand(byte opcode) {
		for (int i = commands.size() - 1; i >= 0; i--) {
			byte[] frame = commands.get(i);
			if (frame.length > 0 && frame[0] == opcode) {
				return Arrays.copyOfRange(frame, 1, frame.length);
			}
		}
		return null;
	}

	/**
	 * The last 6 bytes written to the LED (fe01): red, green, blue, fade-in, fade-out, flash mode.
	 */
	public byte[] lastLED() {
		return lastLED;
	}

	/**
	 * An infrared shot hits this robot's sensor; the robot reports it to the app.
	 */
	public abstract void receiveShot(byte gunShotId);

	/**
	 * Stops advertising; an open connection drops as if the robot were switched off.
	 */
	public void powerOff() {
		poweredOn = false;
		loseLink();
	}

	public void powerOn() {
		poweredOn = true;
	}

	/**
	 * The connection drops (the robot goes out of range for a moment); it keeps advertising.
	 * Returns once the app's library has handled the link loss.
	 */
	public void loseLink() {
		final BluetoothGatt g = gatt;
		if (g == null) {
			return;
		}
		runOnWorker(() -> {
			ShadowBluetoothGatt sg = shadowOf(g);
			if (sg.isConnected()) {
				sg.notifyDisconnection(address);
			}
			connectionDropped(g);
		});
	}

	/**
	 * Disconnects and advertises the firmware-update (DFU) product id from now on.
	 */
	public void enterDfuMode() {
		bootedAt = System.currentTimeMillis() + BOOTLOADER_START_MS;
		dfuMode = true;
		loseLink();
	}

	public void leaveDfuMode() {
		dfuMode = false;
		loseLink();
	}

	public boolean awaitConnected(long timeoutMs) {
		return StandInArena.waitFor(this::isConnected, timeoutMs);
	}

	public boolean awaitDisconnected(long timeoutMs) {
		return StandInArena.waitFor(() -> !isConnected(), timeoutMs);
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Advertisement
	////////////////////////////////////////////////////////////////////////////////

	protected abstract int productId();

	// A rebooted robot is silent while its bootloader starts.
	private static final long BOOTLOADER_START_MS = 500;
	private volatile long bootedAt;

	boolean isAdvertising() {
		return poweredOn && gatt == null && System.currentTimeMillis() >= bootedAt;
	}

	/**
	 * Flags, complete local name, and manufacturer data [company id][product id] plus the game
	 * data while in a game.
	 */
	byte[] advertisement() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		out.write(0x01);
		out.write(0x06);
		String advName = name == null ? "" : name.replace("\0", "");
		byte[] nameBytes = advName.getBytes(StandardCharsets.UTF_8);
		if (nameBytes.length > 0) {
			out.write(nameBytes.length + 1);
			out.write(0x09);
			out.write(nameBytes, 0, nameBytes.length);
		}
		byte[] game = inGame;
		int length = 1 + 3 + (game != null ? game.length : 0);
		out.write(length);
		out.write(0xFF);
		out.write(REVCommandValues.kAdvCompanyId & 0xFF);
		out.write((REVCommandValues.kAdvCompanyId >> 8) & 0xFF);
		out.write(productId());
		if (game != null) {
			out.write(game, 0, game.length);
		}
		return out.toByteArray();
	}

	////////////////////////////////////////////////////////////////////////////////
	//  GATT
	////////////////////////////////////////////////////////////////////////////////

	protected BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		if (value != null) {
			c.setValue(value);
		}
		service.addCharacteristic(c);
		return c;
	}

	protected static BluetoothGattService service(UUID uuid) {
		return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	/**
	 * The GATT table of one connection.
	 */
	protected List<BluetoothGattService> buildServices() {
		List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
		BluetoothGattService send = service(SEND_DATA_SERVICE);
		characteristic(send, SEND_DATA, WRITE, null);
		characteristic(send, RECEIVE_DATA, NOTIFY, null);
		services.add(send);
		BluetoothGattService battery = service(BATTERY_SERVICE);
		characteristic(battery, BATTERY_LEVEL, READ | NOTIFY, new byte[] {(byte) batteryLevel});
		services.add(battery);
		BluetoothGattService info = service(DEVICE_INFO_SERVICE);
		characteristic(info, MODULE_SOFTWARE, READ, bleModuleVersion.getBytes(StandardCharsets.UTF_8));
		characteristic(info, MODULE_SYSTEM_ID, READ, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		services.add(info);
		BluetoothGattService module = service(MODULE_SERVICE);
		characteristic(module, MODULE_NAME, READ | WRITE, name.getBytes(StandardCharsets.UTF_8));
		characteristic(module, MODULE_REBOOT, WRITE, null);
		services.add(module);
		BluetoothGattService led = service(LED_SERVICE);
		characteristic(led, LED_RGB, WRITE, null);
		characteristic(led, LED_BEAM, WRITE, null);
		services.add(led);
		return services;
	}

	private void onNewGattConnection(final BluetoothGatt g) {
		if (!poweredOn || dfuMode) {
			return;
		}
		ShadowBluetoothGatt sg = shadowOf(g);
		BluetoothGattCallback app = sg.getGattCallback();
		characteristics.clear();
		subscribed.clear();
		for (BluetoothGattService s : buildServices()) {
			sg.addDiscoverableService(s);
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				characteristics.put(c.getUuid(), c);
				if ((c.getProperties() & NOTIFY) != 0) {
					sg.allowCharacteristicNotification(c);
				}
			}
		}
		sg.setGattCallback(new Link(g, app));
		gatt = g;
		appCallback = app;
		worker.execute(() -> {
			if (gatt == g && poweredOn) {
				sg.notifyConnection(address);
			}
		});
	}

	private void connectionDropped(BluetoothGatt g) {
		if (gatt == g) {
			gatt = null;
			appCallback = null;
			onDisconnected();
		}
	}

	protected void onDisconnected() {
	}

	/**
	 * Keeps the value that a read returns current.
	 */
	protected void setValue(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = characteristics.get(uuid);
		if (c != null) {
			c.setValue(value);
		}
	}

	/**
	 * Notifies the app, if it subscribed to the characteristic.
	 */
	protected void notify(UUID uuid, byte[] value) {
		BluetoothGatt g = gatt;
		BluetoothGattCallback app = appCallback;
		BluetoothGattCharacteristic c = characteristics.get(uuid);
		if (g == null || app == null || c == null || !subscribed.contains(uuid)) {
			return;
		}
		c.setValue(value);
		app.onCharacteristicChanged(g, c, value);
	}

	/**
	 * A reply or notice on the command channel.
	 */
	protected void reply(byte... frame) {
		notify(RECEIVE_DATA, frame);
	}

	protected void runOnWorker(Runnable r) {
		try {
			worker.submit(r).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The app wrote a characteristic; runs on the robot's thread.
	 */
	protected void onWrite(UUID uuid, byte[] value) {
		if (uuid.equals(SEND_DATA)) {
			commands.add(value);
			if (value.length > 0) {
				onCommand(value[0], Arrays.copyOfRange(value, 1, value.length));
			}
		} else if (uuid.equals(LED_RGB)) {
			lastLED = value;
		} else if (uuid.equals(MODULE_NAME)) {
			name = new String(value, StandardCharsets.UTF_8).replace("\0", "");
			shadowOf(device).setName(name);
			setValue(MODULE_NAME, value);
		} else if (uuid.equals(MODULE_REBOOT)) {
			if (value.length > 0 && value[0] == BluetoothRobotConstants.kDFURebootMode.kDeviceDFUMode.getValue()) {
				bootedAt = System.currentTimeMillis() + BOOTLOADER_START_MS;
				dfuMode = true;
				final BluetoothGatt g = gatt;
				if (g != null) {
					shadowOf(g).notifyDisconnection(address);
					connectionDropped(g);
				}
			}
		}
	}

	protected abstract void onCommand(byte opcode, byte[] data);

	void shutdown() {
		powerOff();
		worker.shutdownNow();
	}

	/**
	 * Hands every callback to the app and lets the robot see the writes and disconnects.
	 */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGatt g;
		private final BluetoothGattCallback app;

		Link(BluetoothGatt g, BluetoothGattCallback app) {
			this.g = g;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connectionDropped(g);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(gatt, c, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
			app.onCharacteristicRead(gatt, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(gatt, c, status);
			final UUID uuid = c.getUuid();
			final byte[] value = c.getValue() != null ? c.getValue().clone() : new byte[0];
			worker.execute(() -> onWrite(uuid, value));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
			byte[] value = d.getValue();
			UUID uuid = d.getCharacteristic().getUuid();
			if (value != null && Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
				subscribed.remove(uuid);
			} else {
				subscribed.add(uuid);
			}
			app.onDescriptorWrite(gatt, d, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			app.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			app.onMtuChanged(gatt, mtu, status);
		}
	}
}
