// Stand-in for the door controller that the app talks to over TCP; not the real device. A plain
// program: it listens on this machine, checks each 7-byte frame (0x7e, 5, gate, 0x21, command,
// check1, check2), keeps one status byte (bit 0 door open, bit 6 output on), changes it on the
// app's commands and answers each good frame with 7 bytes whose byte 6 is that status byte.
// Run: java stubs/DoorController.java PORT GATE [STATUS]   (port 0 takes a free port)
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DoorController {

    public static void main(String[] args) throws IOException {
        int gate = Integer.parseInt(args[1]);
        int status = args.length > 2 ? Integer.decode(args[2]) : 0;
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("door controller stand-in on port " + server.getLocalPort() + ", gate " + gate);
            while (true) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] f = new byte[7];
                    while (true) {
                        in.readFully(f);
                        StringBuilder line = new StringBuilder("got");
                        for (byte b : f)
                            line.append(String.format(" %02x", b));
                        int to = f[2] & 0xff;
                        boolean ok = f[0] == 0x7e && f[1] == 5 && (to == gate || to == 0xff)
                                && f[5] == (byte) (f[2] ^ 0xff ^ f[3] ^ f[4]) && f[6] == (byte) (f[2] + f[3] + f[4] + f[5]);
                        if (!ok) {
                            System.out.println(line + " rejected");
                            continue;
                        }
                        switch (f[4] & 0xff) {
                            case 0x82: status |= 1; break;
                            case 0x83: status &= ~1; break;
                            case 0x80: status |= 0x40; break;
                            case 0x81: status &= ~0x40; break;
                        }
                        System.out.println(line + String.format(" status %02x", status));
                        socket.getOutputStream().write(new byte[]{0x7e, 5, (byte) gate, 0x21, f[4], 0, (byte) status});
                    }
                } catch (IOException e) {
                    // the app closes its socket after each reply: wait for the next one
                }
            }
        }
    }
}
