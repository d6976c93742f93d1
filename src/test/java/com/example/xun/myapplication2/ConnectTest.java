/*
 * Runs the door controller program from stubs/ as a separate Java process with gate 3, on a free
 * loopback port, and saves a device row that points at it. It then opens the device screen through
 * the list's connect button. A daemon thread copies each line the process prints into frames.
 * Tests can then wait for a frame by its hex dump and for the status byte that frame produced.
 * Each test drives the screen's buttons, toggles or sliders and waits for the screen to show the
 * new status. close() tears the screen down and requires its poll thread to end.
 */
package com.example.xun.myapplication2;

import static com.example.xun.myapplication2.TestApp.addDevice;
import static com.example.xun.myapplication2.TestApp.row;
import static com.example.xun.myapplication2.TestApp.startMain;
import static com.example.xun.myapplication2.TestApp.text;
import static com.example.xun.myapplication2.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The device screen against the stand-in controller of stubs/, gate 3. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private Process device;
    /**
     * The reader thread appends to this list while the test thread streams over it, so the list
     * must tolerate concurrent reads and writes.
     */
    private final List<String> frames = new CopyOnWriteArrayList<String>();
    private ActivityController<ConnectActivity> screen;
    private ConnectActivity connect;

    /** Starts the stand-in with the given status byte and opens the device screen from its row. */
    private void connect(int status) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The arguments are port 0, which lets the process pick a free port, gate 3 and the
        // starting status byte. The process runs on the same java binary as the tests.
        device = new ProcessBuilder(java, "stubs/DoorController.java", "0", "3", String.valueOf(status)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
        // The banner is read before the reader thread starts, so frames holds only the per-frame
        // lines.
        String first = out.readLine();
        // For example, a banner ending "on port 40123, gate 3" yields 40123.
        int port = Integer.parseInt(first.replaceAll(".* port (\\d+),.*", "$1"));
        Thread reader = new Thread(() -> out.lines().forEach(frames::add));
        // A daemon thread cannot keep the test JVM alive after the run.
        reader.setDaemon(true);
        reader.start();

        // Gate 3 matches the process's gate, so it accepts the frames sent to this device.
        addDevice("front", "127.0.0.1", port, 3);
        MainActivity main = startMain(true);
        row(main, 0).findViewById(R.id.btnConnect).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(ConnectActivity.class, intent).setup();
        connect = screen.get();
        // The status panel becoming visible marks the first status reply. The progress bar must be
        // gone by then.
        waitFor("the status panel", () -> connect.findViewById(R.id.linearLayout6).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, connect.findViewById(R.id.progressBar).getVisibility());
    }

    @After
    public void close() throws Exception {
        try {
            // The screen's poll thread sits in a private field named "thread" and is read by
            // reflection before the screen is destroyed.
            Field field = ConnectActivity.class.getDeclaredField("thread");
            field.setAccessible(true);
            Thread poll = (Thread) field.get(connect);
            screen.pause().stop().destroy();
            // Waiting up to 5 seconds gives the thread time to notice the screen is gone before
            // the test asserts it has ended.
            poll.join(5000);
            assertFalse("the poll thread ends with the screen", poll.isAlive());
        } finally {
            // The process is killed in finally, so a failed assertion still leaves no listener
            // running.
            device.destroy();
        }
    }

    private void sent(String frame) throws InterruptedException {
        // The process prints "got <frame> status ..." only for frames that pass its checks, and
        // prints it after applying the command. Matching that prefix therefore proves the frame
        // was both sent and accepted.
        waitFor("frame " + frame, () -> frames.stream().anyMatch(line -> line.startsWith("got " + frame + " status")));
    }

    private boolean doorOpen() {
        // The door counts as open only when the door image was created from the open-door icon.
        return shadowOf(((ImageView) connect.findViewById(R.id.imagedoor)).getDrawable()).getCreatedFromResId() == R.mipmap.open_door_icon3;
    }

    private boolean outputOn() {
        return ((ToggleButton) connect.findViewById(R.id.tb2)).isChecked()
                && shadowOf(((ImageView) connect.findViewById(R.id.imagealarm)).getDrawable()).getCreatedFromResId() == R.mipmap.on;
    }

    private void slide(int id, float fraction) {
        View slider = connect.findViewById(id);
        // The touch point sits at the given fraction of the slider's width, at half its height.
        float x = slider.getWidth() * fraction, y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture is a down at the left edge, a move to x and an up at x, with times 10 ms
        // apart.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void statusPanelShowsTheDeviceStatus() throws Exception {
        // Status 0x71 has bit 0 (door open) and bit 6 (output on) set, and the test expects the
        // arming and alarm texts for it.
        connect(0x71);
        waitFor("the open door", this::doorOpen);
        assertTrue(outputOn());
        assertEquals(connect.getString(R.string.text_OnArming), text(connect, R.id.txt1));
        assertEquals(connect.getString(R.string.text_alarming), text(connect, R.id.txt3));
        assertEquals(connect.getColor(R.color.red), ((ColorDrawable) connect.findViewById(R.id.txt3).getBackground()).getColor());
    }

    @Test
    public void commandButtonsSendTheirFrames() throws Exception {
        connect(0);
        waitFor("the disarmed text", () -> text(connect, R.id.txt1).equals(connect.getString(R.string.text_woArming)));
        assertFalse(doorOpen());
        connect.findViewById(R.id.btnopen).performClick();
        // Command 0x82 opens the door. check1 is 03^ff^21^82 = 5f, and check2 is the low byte of
        // 03+21+82+5f = 0x105, which is 05.
        sent("7e 05 03 21 82 5f 05");
        waitFor("the open door", this::doorOpen);
        connect.findViewById(R.id.btncloseall).performClick();
        // Gate ff is accepted by any controller. check1 is ff^ff^21^83 = a2, and check2 is the low
        // byte of ff+21+83+a2 = 0x245, which is 45.
        sent("7e 05 ff 21 83 a2 45");
        waitFor("the closed door", () -> !doorOpen());
    }

    @Test
    public void tb1SwitchesTheOutput() throws Exception {
        connect(0);
        connect.findViewById(R.id.tb1).performClick();
        // Command 0x80 sets status bit 6. check1 is 03^ff^21^80 = 5d, and 03+21+80+5d = 0x101
        // gives 01.
        sent("7e 05 03 21 80 5d 01");
        waitFor("the output on", this::outputOn);
        connect.findViewById(R.id.tb1).performClick();
        // Command 0x81 clears bit 6. check1 is 5c, and 03+21+81+5c = 0x101 gives 01.
        sent("7e 05 03 21 81 5c 01");
        waitFor("the output off", () -> !outputOn());
    }

    @Test
    public void fullSlidesSendTheirCommandsAndShortOnesNothing() throws Exception {
        connect(0);
        // A slide that stops halfway is short of the maximum, so SlideView springs back to 0 and
        // calls no listener.
        slide(R.id.sv2, 0.5f);
        assertEquals(0, ((SlideView) connect.findViewById(R.id.sv2)).getProgress());
        slide(R.id.sv2, 1);
        // A full slide shows the execute toast and leaves the slider back at 0.
        assertEquals(connect.getString(R.string.text_execute), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((SlideView) connect.findViewById(R.id.sv2)).getProgress());
        sent("7e 05 03 21 82 5f 05");
        waitFor("the open door", this::doorOpen);
        slide(R.id.sv3, 1);
        // Command 0x83 closes the door: check1 is 5e, and 03+21+83+5e = 0x105 gives 05.
        sent("7e 05 03 21 83 5e 05");
        slide(R.id.sv1, 1);
        // Command 0x84 does not change the status byte, so the test checks only that the frame
        // arrived.
        sent("7e 05 03 21 84 59 01");
        // Poll frames carry command 00, so filtering them out leaves the three slide commands. The
        // earlier short slide therefore sent nothing.
        assertEquals(3, frames.stream().filter(line -> !line.startsWith("got 7e 05 03 21 00")).count());
    }
}
