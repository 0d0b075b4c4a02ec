/*
 * Stand-in for the handheld railway-signal meter, a device that is not rebuilt. It is a Bluetooth
 * device from Robolectric's shadows (named "CD...", bonded or found by a scan) and writes
 * measurement packets, in the byte format BluetoothService.ReceiveThread.AnalysisData parses,
 * into the Bluetooth socket Robolectric hands the app:
 *   0x55 0x55 0xAA, length, mode/item byte (mode in bit 7), little-endian floats;
 *   every 0x55 after the header is followed by one filler byte; the length counts the bytes
 *   after it that are not 0x55.
 */
package meter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class MeterStandIn {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int FILLER = 0x00;

    private final BluetoothDevice mDevice;

    public MeterStandIn(String address, String name, boolean bonded) {
        mDevice = ShadowBluetoothDevice.newInstance(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        shadowOf(mDevice).setCreatedBond(bonded);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        if (bonded) {
            Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
            devices.add(mDevice);
            shadowOf(adapter).setBondedDevices(devices);
            // Robolectric hands out one socket whatever the device; a real socket knows its peer.
            ReflectionHelpers.setField(socket(), "mDevice", mDevice);
        }
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** Makes itself seen by a scan, as the system's name broadcast does for a found device. */
    public void announce(Context context) {
        Intent intent = new Intent(BluetoothDevice.ACTION_NAME_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        context.sendBroadcast(intent);
    }

    /** Encodes one measurement record. */
    public static byte[] encode(int itemCode, int mode, float... values) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] bytes = new int[1 + 4 * values.length];
        bytes[0] = (mode << 7) | itemCode;
        for (int i = 0; i < values.length; i++) {
            int bits = Float.floatToIntBits(values[i]);
            for (int b = 0; b < 4; b++) {
                bytes[1 + 4 * i + b] = (bits >> (8 * b)) & 0xFF;
            }
        }
        for (int b : bytes) {
            body.write(b);
            if (b == 0x55) {
                body.write(FILLER);
            }
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(0x55);
        packet.write(0x55);
        packet.write(0xAA);
        packet.write(bytes.length);   // a 0x55 is not counted, its filler is
        byte[] b = body.toByteArray();
        packet.write(b, 0, b.length);
        return packet.toByteArray();
    }

    private BluetoothSocket socket() {
        try {
            return mDevice.createRfcommSocketToServiceRecord(SERIAL_PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes raw bytes into the socket the app reads from. */
    public void write(byte[] bytes) throws IOException {
        shadowOf(socket()).getInputStreamFeeder().write(bytes);
        shadowOf(socket()).getInputStreamFeeder().flush();
    }

    /** Sends one measurement record. */
    public void send(int itemCode, int mode, float... values) throws IOException {
        write(encode(itemCode, mode, values));
    }
}
