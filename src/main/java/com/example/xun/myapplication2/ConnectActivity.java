/*
 * Polls a network device at the given address and port for its status and sends it command frames,
 * showing the state on screen. A background thread repeatedly opens a fresh socket. It writes
 * either the query frame get or, when a control has raised SEND_THREAD, the prepared send frame,
 * then reads whatever bytes arrive and closes the socket. The reply is gathered in response as
 * decimal text and parsed on the UI thread by showResponse into state. Entry 6 of state is split
 * into bits in statebit7, and stateui maps those bits to images and labels. The buttons, tb1 and
 * the slide controls all write into the shared send array, refresh its check bytes with
 * datachecksum and raise the flag; onPause and onResume gate the loop, and onDestroy interrupts
 * it.
 */
package com.example.xun.myapplication2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectActivity extends AppCompatActivity {

    private TextView txtresponse;
    private ProgressBar progressBar;
    private ImageView imagealarm,imagedoor;
    private Button btnopen,btnclose,btnwarn_on,btnwarn_off,btnopenall,btncloseall;
    private ToggleButton tb1,tb2;
    private TextView txt1,txt2,txt3;
    private SlideView sv1,sv2,sv3;
    private LinearLayout linearLayout;
    private Thread thread;
    /**
     * Cleared by onPause and onDestroy and set again by onResume; the polling loop only opens
     * connections while it is true.
     */
    private boolean RUN_THREAD=true;
    /**
     * Raised by a control after it has filled send, and lowered by the polling thread when it
     * writes send. Only one command can be pending, so a second control used before the next pass
     * overwrites the first frame.
     */
    private boolean SEND_THREAD=false;
    private Intent intent;
    /**
     * Filled by the polling thread and read by showResponse on the UI thread; it is reset to an
     * empty string after each exchange.
     */
    private String name,address,response;
    private int port,gate;
    /**
     * Parsed reply values, stored by token position; entry 6 is the one turned into bits.
     */
    private int[] state;

    private Handler mUI_Handler=new Handler();
    private Socket clientSocket=null;
    /**
     * Set true after the first successful connect and never cleared, so once the progress bar is
     * hidden it stays hidden.
     */
    private boolean isconnected=false;
    private BufferedReader br=null;
    private BufferedWriter bw=null;
    private BufferedOutputStream cw=null;
    /**
     * Indexes 2 to 4 are overwritten by whichever control queues a command, and indexes 5 and 6
     * are then recomputed by datachecksum.
     */
    byte[] send={0x7e,5,1,0x21,(byte)0x82,0x5d,1};
    /**
     * Written on every pass with no pending command; only index 2 changes, set once in onCreate.
     */
    byte[] get={0x7e,5,1,0x21,0x00,(byte)0xdf,1};
    /**
     * Every entry starts at 3, which fails each test for 1 in stateui, so before any reply every
     * else branch is shown.
     */
    int[] statebit7={3,3,3,3,3,3,3,3,3};


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_main);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.soyal_logo_2_02);
        actionBar.setDisplayShowTitleEnabled(false);
        //尋找元件
        findviewbyid();
        //設定監聽用的
        setlistener();

        intent=getIntent();
        //接收傳送過來的IP和Port，執行連線
        name=intent.getStringExtra("NAME");
        address=intent.getStringExtra("ADDRESS");
        port=intent.getIntExtra("PORT", 1621);
        gate=intent.getIntExtra("GATE", 1);
        txtresponse.append(address + "  " + port + " "+gate+"\n");

        //0x7e,0x05,0x01(gate),0x21(CMA1),0x82(CMA2),0x5d(check1),0x01(check2)
        send[2]=(byte)gate;
        // get must carry this gate and fresh check bytes before the thread starts below, since the
        // thread may write get on its first pass.
        get[2]=(byte)gate;
        datachecksum(get);


        Log.e("text", "send[2]=" + send[2]);


        thread=new Thread(RUN);
        thread.start();

        state=new int[20];

        // tb2 only mirrors a reply bit through stateui, so the user cannot toggle it.
        tb2.setClickable(false);

        //滑動解鎖
        sv1.addSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void onSlideSuccess() {
                Toast.makeText(getBaseContext(), R.string.text_execute, Toast.LENGTH_SHORT).show();
                send[2]=(byte)gate;
                send[3]=0x21;
                send[4]=(byte)0x84;
                datachecksum(send);

                // The polling thread clears the flag and sends this frame instead of the query on
                // its next cycle.
                SEND_THREAD=true;

                sv1.reset();
            }
        });
        sv2.addSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void onSlideSuccess() {
                Toast.makeText(getBaseContext(), R.string.text_execute, Toast.LENGTH_SHORT).show();

                send[2]=(byte)gate;
                send[3]=0x21;
                send[4]=(byte)0x82;
                datachecksum(send);

                SEND_THREAD=true;

                sv2.reset();
            }
        });
        sv3.addSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void onSlideSuccess() {
                Toast.makeText(getBaseContext(), R.string.text_execute, Toast.LENGTH_SHORT).show();
                send[2]=(byte)gate;
                send[3]=0x21;
                send[4]=(byte)0x83;
                datachecksum(send);

                SEND_THREAD=true;

                sv3.reset();
            }
        });
    }
    /**
     * Changes bb in place from its indexes 2 to 4, so callers set those first. Index 5 is the
     * inverted index 2, XORed with index 3 and then index 4. Index 6 is the sum of indexes 2 to 5
     * as signed bytes, wrapped to a byte. For get with gate 1: 0xff^0x01 is 0xfe, XOR 0x21 gives
     * 0xdf, XOR 0x00 stays 0xdf, and 1+33+0+(-33) is 1.
     */
    private void datachecksum(byte[] bb){
        byte[] data={0,0,0,0};
        data[0]=(byte)(bb[2]^0xff);
        data[1]=(byte)(data[0]^bb[3]);
        bb[5]=(byte)(data[1]^bb[4]);
        bb[6]=(byte)(bb[2]+bb[3]+bb[4]+bb[5]);
    }
    /**
     * Returns the lowest places bits of num, most significant first, so index places-1-i holds bit
     * i and higher bits are dropped. For num 5 and places 8, the result is 0,0,0,0,0,1,0,1.
     */
    private static int[] toBinary(int num, int places) {
        int[] b = new int[places];
        for (int i = 0; i < places; ++i)
            if ((1 << i & num) != 0)
                b[places - 1 - i] = 1;
            else b[places - 1 - i] = 0;
        return b;
    }

    /**
     * Runs on the UI thread through mUI_Handler. It shows the reply, parses tokens from index 1
     * onward into the same indexes of state and refreshes statebit7 from state[6]. It redraws
     * through stateui even when no reply has been parsed.
     */
    private Runnable showResponse=new Runnable() {
        @Override
        public void run() {

            if(response!=""&&response!=null){
                txtresponse.setText(response+" \n");
                String[] data=response.split(" ");
                for(int i=1;i<data.length;i++){
                    if(data[i]!="") {
                        state[i]=Integer.valueOf(data[i]);
                    }
                }
                statebit7=ConnectActivity.toBinary(state[6],8);
            }

            if(isconnected){
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }

            stateui();
        }
    };

    /**
     * Background loop. While RUN_THREAD is false it keeps spinning without connecting. It ends once
     * interrupted, which only onDestroy does.
     */
    private Runnable RUN=new Runnable() {
        @Override
        public void run() {

                    // Each pass opens a new connection, sends one frame, gathers the reply and
                    // closes, so no socket outlives a single exchange.
                    while (!Thread.currentThread().isInterrupted()) {
                        if (RUN_THREAD) {
                            try {
                                clientSocket = new Socket();
                                // Gives up after 500 ms if the device does not accept; the
                                // exception is logged below and the next pass retries at once.
                                clientSocket.connect(new InetSocketAddress(InetAddress.getByName(address), port),500);
                                bw=new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
                                cw=new BufferedOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
                                InputStream in=clientSocket.getInputStream();
                                br=new BufferedReader(new InputStreamReader(in));
                                isconnected=true;

                                // A command is written at most once: the flag is cleared first, so
                                // if the write fails, later passes send the query instead.
                                if(SEND_THREAD){
                                    SEND_THREAD=false;
                                    cw.write(send);
                                    Log.e("text","發送:"+send[0]+" "+send[1]+" "+send[2]+" "+send[3]+" "+send[4]+" "+send[5]+" "+send[6]);
                                }else{
                                    cw.write(get);
                                    Log.e("text","取得");
                                }
                                cw.flush();

                                mUI_Handler.post(showResponse);

                                // The socket is closed at the end of this body, so it runs once
                                // per connection. The sleeps give the device 100 ms to answer
                                // before reading and pause 200 ms before the next connection.
                                while(!clientSocket.isClosed()) {
                                    thread.sleep(100);

                                    // Each byte is stored as its decimal value followed by a
                                    // space, which is the format showResponse splits on.
                                    while(br.ready()){
                                        response+=in.read()+" ";
                                        mUI_Handler.post(showResponse);
                                    }
                                    Log.e("text",""+response);

                                    statebit7=ConnectActivity.toBinary(state[6],8);
                                    Log.e("text","bit[7]:"+statebit7[0]+" "+
                                                                statebit7[1]+" "+
                                                                statebit7[2]+" "+
                                                                statebit7[3]+" "+
                                                                statebit7[4]+" "+
                                                                statebit7[5]+" "+
                                                                statebit7[6]+" "+
                                                                statebit7[7]);

                                    thread.sleep(50);

                                    mUI_Handler.post(showResponse);

                                    response="";

                                    clientSocket.close();
                                    thread.sleep(200);
                                }

                            } catch (InterruptedException e) {
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closes the socket on every exit from the pass, normal or not.
                                try { clientSocket.close(); } catch (Exception e) { }
                            }
                        }
                    }

        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("text","onPause ");
        // Stops new connections while the screen is hidden; the thread keeps looping until
        // onResume sets the flag again.
        RUN_THREAD=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("text","onResume");
        RUN_THREAD=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("text","onDestroy");
        RUN_THREAD=false;
        SEND_THREAD=false;
        // The loop ends at its next sleep or at the interrupted check.
        thread.interrupt();
        thread=null;
    }
    /**
     * Uses four bits of state[6], following the toBinary order. statebit7[7] is bit 0 and picks
     * imagedoor's image, [3] is bit 4 and drives txt1, [2] is bit 5 and drives txt3, and [1] is
     * bit 6 and drives tb2 and imagealarm.
     */
    private void stateui(){
        if(statebit7[7]==1) {imagedoor.setImageResource(R.mipmap.open_door_icon3);}
        else {imagedoor.setImageResource(R.mipmap.close_door_icon3);}
        if(statebit7[3]==1){txt1.setText(R.string.text_OnArming);txt1.setTextColor(Color.GREEN);}
        else {txt1.setText(R.string.text_woArming);txt1.setTextColor(Color.RED);}
        if(statebit7[2]==1){txt3.setText(R.string.text_alarming);txt3.setBackgroundResource(R.color.red);}
        else {txt3.setText(R.string.text_alarmed);txt3.setBackgroundResource(R.color.blue);}

        if(statebit7[1]==1) {tb2.setChecked(true);imagealarm.setImageResource(R.mipmap.on);}
        else {imagealarm.setImageResource(R.mipmap.off);tb2.setChecked(false);}

    }

    /**
     * Must run before setlistener, which attaches listeners to the buttons and tb1 found here.
     */
    private void findviewbyid(){
        txt1=findViewById(R.id.txt1);
        txt2=findViewById(R.id.txt2);
        txt3=findViewById(R.id.txt3);

        sv1=findViewById(R.id.sv1);
        sv2=findViewById(R.id.sv2);
        sv3=findViewById(R.id.sv3);
        tb1=findViewById(R.id.tb1);
        tb2=findViewById(R.id.tb2);

        linearLayout=findViewById(R.id.linearLayout6);
        progressBar=findViewById(R.id.progressBar);
        imagedoor=findViewById(R.id.imagedoor);
        imagealarm=findViewById(R.id.imagealarm);
        txtresponse=findViewById(R.id.txtresponse);
        btnopen=findViewById(R.id.btnopen);
        btnclose=findViewById(R.id.btnclose);
        btnwarn_on=findViewById(R.id.btnwarn_on);
        btnwarn_off=findViewById(R.id.btnwarn_off);
        btnopenall=findViewById(R.id.btnopenall);
        btncloseall=findViewById(R.id.btncloseall);
    }
    private void setlistener(){
        btnopen.setOnClickListener(listener);
        btnclose.setOnClickListener(listener);
        btnwarn_on.setOnClickListener(listener);
        btnwarn_off.setOnClickListener(listener);
        btnopenall.setOnClickListener(listener);
        btncloseall.setOnClickListener(listener);

        tb1.setOnCheckedChangeListener(tblistener);
    }


    /**
     * Shared by all six buttons. Each click starts from this gate and 0x21 at index 3 and then
     * picks index 4. The btnopenall and btncloseall cases put 0xff at index 2 instead of the gate.
     * The frame goes out on the polling thread's next pass.
     */
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            send[2]=(byte)gate;
            send[3]=0x21;

            switch(v.getId()){
                case R.id.btnopen:
                    send[4]=(byte)0x82;
                    break;
                case R.id.btnclose:
                    send[4]=(byte)0x83;
                    break;
                case R.id.btnwarn_on:
                    send[4]=(byte)0x80;
                    break;
                case R.id.btnwarn_off:
                    send[4]=(byte)0x81;
                    break;
                case R.id.btnopenall:
                    send[2]=(byte)0xff;
                    send[4]=(byte)0x82;
                    break;
                case R.id.btncloseall:
                    send[2]=(byte)0xff;
                    send[4]=(byte)0x83;
                    break;
            }
            datachecksum(send);
            SEND_THREAD=true;
        }
    };
    /**
     * Toggling tb1 queues a frame for this gate whose index 4 follows tb1's new checked state.
     */
    private CompoundButton.OnCheckedChangeListener  tblistener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SEND_THREAD=true;
            send[2]=(byte)gate;
            send[3]=0x21;

            if(tb1.isChecked()==true){
                send[4]=(byte)0x80;
            }else{
                send[4]=(byte)0x81;
            }
            datachecksum(send);
            SEND_THREAD=true;
        }
    };

}
