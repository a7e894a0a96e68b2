// Stand-in for the command station that the app drives over TCP: written from the frames the app
// sends and parses (shared PROTOCOL.md), not from any station's firmware. It listens on 127.0.0.1
// only and keeps the state that the frames change: track power, each loco's speed, direction, step
// mode and F0-F28, the accessory outputs, and the decoder CVs on the programming track.
// Run it alone with: java -cp target/classes station.CommandStation [port]   (default 5550)
package station;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class CommandStation implements Runnable {

    private final ServerSocket server;
    private boolean powerOn = true;
    private boolean emergencyStop = false;
    /** Per loco address: speed byte (bit 7 direction), step mode id (2 = 28, 4 = 128), groups. */
    private final Map<Integer, int[]> locos = new HashMap<>();
    /** Per accessory address: 1 when Out1 was switched last, 2 for Out2. */
    private final Map<Integer, Integer> outputs = new HashMap<>();
    private final Map<Integer, Integer> cvs = new HashMap<>();
    private int readCv = -1;

    /** Listens on 127.0.0.1 and the given port, 0 for a free one. */
    public CommandStation(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        cvs.put(1, 0x03);
        cvs.put(17, 0xC0);
        cvs.put(18, 0x03);
        cvs.put(29, 0x06);
    }

    public static void main(String[] args) throws IOException {
        CommandStation station = new CommandStation(args.length > 0 ? Integer.parseInt(args[0]) : 5550);
        System.out.println("Command station stand-in listening on 127.0.0.1:" + station.getPort());
        station.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public CommandStation start() {
        Thread thread = new Thread(this, "command-station");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    /** Accepts clients until closed, each served on its own thread. */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread thread = new Thread(() -> serve(client), "command-station-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Splits the stream into FF FE frames by the length rule (first byte's low nibble + 2 bytes
     * after the header), checks the XOR byte and writes each reply in one write.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                pending.write(chunk, 0, n);
                byte[] data = pending.toByteArray();
                int pos = 0;
                while (true) {
                    while (pos + 1 < data.length && !((data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xFF) == 0xFE)) {
                        pos++;
                    }
                    if (pos + 2 >= data.length) {
                        break;
                    }
                    int length = (data[pos + 2] & 0x0F) + 2;
                    if (pos + 2 + length > data.length) {
                        break;
                    }
                    int[] frame = new int[length];
                    int xor = 0;
                    for (int i = 0; i < length; i++) {
                        frame[i] = data[pos + 2 + i] & 0xFF;
                        xor = i < length - 1 ? xor ^ frame[i] : xor;
                    }
                    pos += 2 + length;
                    byte[] reply = xor == frame[length - 1] ? answer(frame) : frame(0x01, 0x02);
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                }
                pending.reset();
                pending.write(data, pos, data.length - pos);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The reply to one checked frame (payload without its XOR byte), or null for none. */
    synchronized byte[] answer(int[] f) {
        switch (f[0]) {
            case 0x21:
                if (f[1] == 0x24) {
                    return frame(0x62, 0x22, (powerOn ? 0 : 1) | (emergencyStop ? 2 : 0));
                }
                if (f[1] == 0x80) {
                    powerOn = false;
                    return frame(0x61, 0x00);
                }
                if (f[1] == 0x81) {
                    powerOn = true;
                    emergencyStop = false;
                    readCv = -1;
                    return frame(0x61, 0x01);
                }
                if (f[1] == 0x10) {
                    return readCv < 0 ? frame(0x61, 0x13) : frame(0x63, 0x14, readCv & 0xFF, cv(readCv));
                }
                return null;
            case 0x80:
                emergencyStop = true;
                for (int[] loco : locos.values()) {
                    loco[0] &= 0x80;
                }
                return frame(0x81, 0x00);
            case 0xE3: {
                int[] loco = loco(f[2], f[3]);
                if (f[1] == 0x00) {
                    return frame(0xE4, loco[1], loco[0], loco[2] & 0x1F, (loco[3] & 0x0F) | (loco[4] & 0x0F) << 4);
                }
                if (f[1] == 0x09) {
                    return frame(0xE3, 0x52, loco[5], loco[6]);
                }
                return null;
            }
            case 0xE4: {
                int[] loco = loco(f[2], f[3]);
                if (f[1] == 0x12 || f[1] == 0x13) {
                    loco[0] = f[4];
                    loco[1] = f[1] == 0x12 ? 2 : 4;
                } else {
                    int group = f[1] == 0x20 ? 2 : f[1] == 0x21 ? 3 : f[1] == 0x22 ? 4 : f[1] == 0x23 ? 5 : 6;
                    loco[group] = f[4];
                }
                return frame(0x01, 0x04);
            }
            case 0x52:
                if ((f[2] & 0x08) != 0) {
                    outputs.put(4 * f[1] + ((f[2] >> 1) & 3) + 1, (f[2] & 1) + 1);
                }
                return frame(0x01, 0x04);
            case 0x42: {
                int half = f[2] & 1;
                int first = 4 * f[1] + 2 * half + 1;
                return frame(0x42, f[1], half << 4 | output(first) | output(first + 1) << 2);
            }
            case 0x22:
                readCv = cvNumber(f[1], f[2]);
                return frame(0x61, 0x02);
            case 0x23:
                cvs.put(cvNumber(f[1], f[2]), f[3]);
                return frame(0x61, 0x02);
            default:
                return null;
        }
    }

    /** Programming-track CV from its block byte and low byte; block 0 with 0 is CV 1024. */
    private static int cvNumber(int block, int low) {
        int cv = (block & 3) * 256 + low;
        return cv == 0 ? 1024 : cv;
    }

    private int[] loco(int high, int low) {
        int address = (high & 0x3F) << 8 | low;
        return locos.computeIfAbsent(address, a -> new int[]{0, 2, 0, 0, 0, 0, 0});
    }

    /** FF FE, the payload, and its XOR byte. */
    public static byte[] frame(int... payload) {
        byte[] bytes = new byte[payload.length + 3];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xFE;
        int xor = 0;
        for (int i = 0; i < payload.length; i++) {
            bytes[i + 2] = (byte) payload[i];
            xor ^= payload[i];
        }
        bytes[payload.length + 2] = (byte) xor;
        return bytes;
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    /** The loco's speed byte: bit 7 the direction, bits 0-6 the speed code of its step mode. */
    public synchronized int speedByte(int address) {
        return loco(address >> 8, address & 0xFF)[0];
    }

    public synchronized boolean function(int address, int number) {
        int[] loco = loco(address >> 8, address & 0xFF);
        if (number == 0) {
            return (loco[2] & 0x10) != 0;
        }
        int[] groupOf = {0, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};
        int group = number <= 12 ? groupOf[number] : number <= 20 ? 5 : 6;
        int bit = number <= 12 ? (number - 1) % 4 : number <= 20 ? number - 13 : number - 21;
        return (loco[group] >> bit & 1) != 0;
    }

    /** 1 when the accessory's Out1 was switched last, 2 for Out2, 0 when never switched. */
    public synchronized int output(int address) {
        return outputs.getOrDefault(address, 0);
    }

    public synchronized int cv(int number) {
        return cvs.getOrDefault(number, 0);
    }
}
