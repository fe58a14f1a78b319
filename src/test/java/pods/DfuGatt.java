package pods;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.obdadex.roxs2.service.DfuService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test helper: Android's GATT under the served Nordic DFU library is Robolectric's BluetoothGatt shadow; this joins
 * the GATT connection the library opens to a pod of the pods stand-in in its firmware-update mode (its Secure DFU
 * service: control point writes answered by notifications, packet writes taken), and runs the DfuService the app
 * started as Android would (its worker thread), letting the main looper deliver the progress broadcasts.
 */
public final class DfuGatt {
    static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private DfuGatt() {
    }

    /** A GATT connection to the pod's address reaches the pod: connected, its DFU service discovered. */
    public static void serve(Hub pod) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(pod.mac)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            control.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(control);
            service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(control);
            shadow.setGattCallback(new PodSide(pod, shadow.getGattCallback()));
            gatt.connect();
        });
    }

    /**
     * Runs the DfuService the app started until done holds (at most SignedInApp.PATIENCE_MS), in the working directory Android gives an
     * app's process ("/"): the library's zip reader names each entry by its canonical path taken from there.
     */
    public static void run(Intent started, BooleanSupplier done) throws Exception {
        String jvmDir = workingDirectory("/");
        try {
            Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
            for (long end = System.currentTimeMillis() + com.obdadex.roxs2.activity.SignedInApp.PATIENCE_MS; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } finally {
            workingDirectory(jvmDir);
        }
    }

    /** Sets the directory relative paths resolve against (the JVM keeps it from its start); returns the previous one. */
    private static String workingDirectory(String dir) throws ReflectiveOperationException {
        Field fs = File.class.getDeclaredField("fs");
        fs.setAccessible(true);
        Object fileSystem = fs.get(null);
        Field userDir = fileSystem.getClass().getDeclaredField("userDir");
        userDir.setAccessible(true);
        String previous = (String) userDir.get(fileSystem);
        userDir.set(fileSystem, dir);
        return previous;
    }

    /**
     * The pod's side of the link: what the library writes goes to the pod, its answers come back as notifications.
     * As on a phone, callbacks come on another thread (the shadow would call them inside the write, before the library
     * waits for them): each waits until the calling thread waits, then runs, one after the other.
     */
    private static final class PodSide extends BluetoothGattCallback {
        private final Hub pod;
        private final BluetoothGattCallback app;
        private final Thread[] binder = new Thread[1];
        private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
            binder[0] = new Thread(r, "gatt-callbacks");
            binder[0].setDaemon(true);
            return binder[0];
        });

        PodSide(Hub pod, BluetoothGattCallback app) {
            this.pod = pod;
            this.app = app;
        }

        private void deliver(Runnable callback) {
            deliver(callback, 0);
        }

        /** As deliver, after the given time: the caller has then taken the callbacks before and waits again. */
        private void deliver(Runnable callback, long afterMs) {
            Thread caller = Thread.currentThread();
            callbacks.execute(() -> {
                try {
                    Thread.sleep(afterMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (long end = System.currentTimeMillis() + 2000; caller != binder[0] && System.currentTimeMillis() < end
                        && caller.getState() != Thread.State.WAITING && caller.getState() != Thread.State.TIMED_WAITING; ) {
                    Thread.onSpinWait();
                }
                callback.run();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (PACKET.equals(c.getUuid())) {
                pod.dfuPacket(c.getValue());
                deliver(() -> app.onCharacteristicWrite(gatt, c, status));
                return;
            }
            byte[] answer = pod.dfuControl(c.getValue());
            boolean reset = pod.dfuImageDone;
            deliver(() -> {
                app.onCharacteristicWrite(gatt, c, status);
                c.setValue(answer);
                app.onCharacteristicChanged(gatt, c);
            });
            if (reset) {
                // the bootloader resets with the new image once its answer is taken: the link drops (a drop before the
                // library has read the answer fails the update)
                deliver(gatt::disconnect, 100);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            deliver(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            deliver(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            deliver(() -> app.onDescriptorWrite(gatt, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            deliver(() -> app.onMtuChanged(gatt, mtu, status));
        }
    }
}
