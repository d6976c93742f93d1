/*
 * Main screen listing the stored devices. onCreate starts LoginActivity unless a login already
 * succeeded in this process, then loads every row of the "device" table into DeviceItem objects
 * shown through ListViewAdapter. Request code 0 is the login result; request code 1 covers both
 * adding through the add button and editing through the adapter's edit button, and a successful
 * add or edit reloads the list through show(). The options menu opens PrefActivity.
 */
package com.example.xun.myapplication2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private DBHelper dbHelper;

    private ListViewAdapter adapter;
    private DeviceItem deviceitem;
    private ListView listView;
    private List deviceList;
    /**
     * Static, so once a successful login sets it, it survives activity recreation and skips the
     * login screen until the process ends.
     */
    private static boolean isLogin;     //存活在記憶體
    private Button btnadd;
    private MenuItem action_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.soyal_logo_2_02);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnadd = findViewById(R.id.btnadd);
        btnadd.setOnClickListener(listner);

        // Login runs as a separate screen while this one keeps initializing, so the list is loaded
        // even before the login result arrives.
        if(!isLogin)
            startActivityForResult(new Intent(this,LoginActivity.class),0);


        listView = findViewById(R.id.list);
        deviceList = new ArrayList<DeviceItem>();
        dbHelper = new DBHelper(this);
        show();


    }
        View.OnClickListener listner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MainActivity.this,AddDeviceActivity.class),1);   //靠intent 開下一頁
            }
        };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 0:
                // Any result other than RESULT_OK, such as backing out of the login screen, closes
                // the main screen too.
                if(resultCode!=RESULT_OK)
                    finish();
                else if (resultCode==RESULT_OK) {
                    isLogin=true;
                }
                break;
            case 1:
                if(resultCode==RESULT_OK)
                   show();
                break;
        }
    }

    private Cursor getCursor(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();  //讀取
        // The column order here fixes the indices read in show(): 0 _id, 1 name, 2 address, 3
        // port, 4 gate.
        return db.query("device",new String[]{"_id","name","address","port","gate"},null,null,null,null,null);
    }
//透過cursor物件取出查詢回來的資料
    public void show(){
        // Clearing the adapter and the list first makes each call rebuild from the table instead
        // of appending duplicates.
        listView.setAdapter(null);              //清空ListView，否則資料一直新增就不對了!!
        deviceList.clear();
        Cursor cursor = getCursor();
        StringBuilder sb=new StringBuilder("Result:\n");
            while(cursor.moveToNext()) {
                deviceitem = new DeviceItem();
                deviceitem.setId(cursor.getInt(0));
                deviceitem.setName(cursor.getString(1));
                deviceitem.setAddress(cursor.getString(2));
                deviceitem.setPort(cursor.getInt(3));
                deviceitem.setGate(cursor.getInt(4));
                deviceList.add(deviceitem);
                // A new adapter over the same list is set for each row. With an empty table no
                // adapter is set, and the list shows nothing.
                adapter=new ListViewAdapter(this, deviceList);
                listView.setAdapter(adapter);
            }
            cursor.close();
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper owned by this activity; the adapter closes its own helper after each
        // delete.
        dbHelper.close();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        action_settings = menu.findItem(R.id.action_settings);
        return true;
    }

    //在開啟選單前都執行
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu displayable, and nothing is changed before it opens.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item opens PrefActivity; any other item falls through to the default
            // handling.
            startActivity(new Intent(this,PrefActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
