/*
 * Stand-in for the Bluetooth body-fat scale (a device), played through Robolectric's Bluetooth
 * shadows. It plays both kinds the app drives: a scale named "HM..." speaks F5 frames on the
 * 0783b03e characteristics (in 8-byte chunks), any other name the Aicare frames on service FFB0
 * (AicareBleConfig's javadoc) and advertises FFB0. It advertises to the app's LE scans, accepts the
 * GATT connection, offers its service, answers the user commands (keeping the height and clock
 * they set) and on measure(weight, bodyFat) sends a reading built from them; a body fat of 0 is a
 * reading without fat, which an HM scale reports as unfinished.
 * As the host it turns Bluetooth on and lets bindService reach the app's WBYService.
 */
package host;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solverex.ai.bodyfat.scale.WBYService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class ScaleStandIn {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    private static final String HM = "0783b03e-8535-b5a0-7140-a304d2495cb";

    public final BluetoothDevice device;
    /** Every command the app wrote to the scale, in order. */
    public final List<byte[]> received = new ArrayList<>();
    private final boolean hm;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int height = 170;
    private int userId = 1;
    private int record;
    private final byte[] clock = new byte[6];

    public ScaleStandIn(String name, String address) {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, WBYService.class),
                Robolectric.buildService(WBYService.class).create().get().onBind(new Intent()));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        hm = name.startsWith("HM");
        service = new BluetoothGattService(UUID.fromString(hm ? HM + "7" : "0000ffb0" + BASE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString(hm ? HM + "8" : "0000ffb2" + BASE),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902" + BASE),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(hm ? HM + "a" : "0000ffb1" + BASE),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** The scale wakes up: every running LE scan hears its advertisement. */
    public void advertise() {
        byte[] record = hm ? new byte[]{2, 1, 6} : new byte[]{2, 1, 6, 3, 3, (byte) 0xB0, (byte) 0xFF};
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, record);
        }
    }

    /** The link drops (the scale sleeps or goes out of range). */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The user steps on: the weight settles, then the body values follow. */
    public void measure(double weight, double bodyFat) {
        int w = (int) Math.round(weight * 10);
        int f = (int) Math.round(bodyFat * 10);
        if (hm) {
            for (int kind = 0; kind < 2; kind++) {
                hmFrame(3, w * 10 >> 8, w * 10, 0, 0, 0, 0, kind, 0);
            }
            hmFrame(3, w * 10 >> 8, w * 10, f >> 8, f, 500 >> 8, 500 & 0xFF, f > 0 ? 3 : 2, 0);
            return;
        }
        double lean = 1 - bodyFat / 100;
        int bmi = (int) Math.round(w * 10000.0 / (height * height));
        int bmr = (int) Math.round(370 + 2.16 * w * lean);
        int water = (int) Math.round(730 * lean);
        int muscle = (int) Math.round(550 * lean);
        int protein = (int) Math.round(180 * lean);
        aicare(1, 0, w - 5 >> 8, w - 5);
        aicare(1, 1, w >> 8, w);
        aicare(3, 4, 0x02, 0x1F, 0);
        aicare(4, 0, ++record >> 8, record, userId, w >> 8, w, bmi >> 8, bmi, f >> 8, f, f * 8 / 10 >> 8, f * 8 / 10,
                Math.max(1, f / 30), muscle >> 8, muscle, bmr >> 8, bmr);
        aicare(5, 0, (int) Math.round(w * 0.05 * lean), water >> 8, water, 30, protein >> 8, protein,
                clock[0], clock[1], clock[2], clock[3], clock[4], clock[5]);
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        gatt = g;
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
                byte[] command = ch.getValue().clone();
                received.add(command);
                app.onCharacteristicWrite(gatt, ch, status);
                answer(command);
            }
        });
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void answer(byte[] c) {
        if (hm) {
            if (c[1] == 1) {
                height = c[4] & 0xFF;
                hmFrame(0x81, 0);
            }
            return;
        }
        switch (c[1] & 0xFF) {
            case 0x01:
                aicare(3, 0, 1, 0, 3);
                break;
            case 0xFB:
                userId = c[2];
                height = c[5] & 0xFF;
                aicare(2, 10);
                break;
            case 0xFD:
                System.arraycopy(c, 2, clock, 0, 3);
                break;
            case 0xFC:
                System.arraycopy(c, 2, clock, 3, 3);
                aicare(2, 8);
                break;
            case 0xF9:
                aicare(2, 14);
                break;
            case 0x02:
                aicare(2, 12);
                break;
        }
    }

    /** An Aicare frame: AC, the values, then the sum of all after AC. */
    private void aicare(int... values) {
        byte[] frame = new byte[values.length + 2];
        frame[0] = (byte) 0xAC;
        for (int i = 0; i < values.length; i++) {
            frame[i + 1] = (byte) values[i];
            frame[frame.length - 1] += (byte) values[i];
        }
        send(frame);
    }

    /** A 16-byte HM frame (F5, type, values, zeros, checksum), sent as two 8-byte chunks. */
    private void hmFrame(int... values) {
        byte[] frame = new byte[16];
        frame[0] = (byte) 0xF5;
        int sum = frame[0];
        for (int i = 0; i < values.length; i++) {
            frame[i + 1] = (byte) values[i];
            sum += frame[i + 1];
        }
        frame[15] = (byte) (sum & 0x7F);
        send(Arrays.copyOf(frame, 8));
        send(Arrays.copyOfRange(frame, 8, 16));
    }

    /** An indication (notification) from the scale, delivered in turn on the main thread. */
    private void send(byte[] value) {
        handler.post(() -> {
            if (isConnected()) {
                notify.setValue(value);
                app.onCharacteristicChanged(gatt, notify);
            }
        });
    }
}
