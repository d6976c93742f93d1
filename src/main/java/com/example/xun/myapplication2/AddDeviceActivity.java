/*
 * Form for creating or editing one row of the device table. The launching intent supplies an ID
 * and the four field values. An ID of 0, or no ID, means a new row; any other ID is the _id of the
 * row to update. btnnew saves through add or edit, and both close the form with RESULT_OK only
 * once all four fields hold text. btnback closes the form without saving.
 */
package com.example.xun.myapplication2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AddDeviceActivity extends AppCompatActivity {

    private EditText edtName,edtAddress,edtPort,edtGate;
    private Button btnnew,btnback;
    private Intent intent;
    /**
     * 0 when creating a device. Any other value is the _id that edit matches, and it also switches
     * the save button's label to the edit text.
     */
    private int id;
    private DBHelper dbHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddevice_main);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.soyal_logo_2_02);
        actionBar.setDisplayShowTitleEnabled(false);

        findviewbyid();

        dbHelper=new DBHelper(this);

        intent=getIntent();
        id=intent.getIntExtra("ID",0);
        // An absent extra leaves its field empty, which is how a new device starts.
        edtName.setText(intent.getStringExtra("NAME"));
        edtAddress.setText(intent.getStringExtra("ADDRESS"));
        edtPort.setText(intent.getStringExtra("PORT"));
        edtGate.setText(intent.getStringExtra("GATE"));

        if(id!=0)
            btnnew.setText(R.string.text_edit);
    }
    private void add(){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        // If any field is empty, nothing is written and the form stays open with no message.
        if(!edtName.getText().toString().equals("")&&!edtAddress.getText().toString().equals("")&&!edtPort.getText().toString().equals("")&&!edtGate.getText().toString().equals("")){
            values.put(DbConstants.NAME, edtName.getText().toString());
            values.put(DbConstants.ADDRESS,edtAddress.getText().toString());
            // Port and gate are stored as the typed text; nothing here checks that they are
            // numbers.
            values.put(DbConstants.PORT,edtPort.getText().toString());
            values.put(DbConstants.GATE,edtGate.getText().toString());
            db.insert(DbConstants.TABLE_DEVICE,null,values);
            setResult(RESULT_OK);
            finish();
        }
    }
    private void edit(){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        if(!edtName.getText().toString().equals("")&&!edtAddress.getText().toString().equals("")&&!edtPort.getText().toString().equals("")&&!edtGate.getText().toString().equals("")){
            values.put(DbConstants.NAME, edtName.getText().toString());
            values.put(DbConstants.ADDRESS,edtAddress.getText().toString());
            values.put(DbConstants.PORT,edtPort.getText().toString());
            values.put(DbConstants.GATE,edtGate.getText().toString());
            // If no row has this _id, nothing changes, yet the form still closes with RESULT_OK.
            db.update(DbConstants.TABLE_DEVICE,values,"_id=?", new String[]{String.valueOf(id)});
            setResult(RESULT_OK);
            finish();
        }
    }
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnnew:
                    if(id!=0){
                        edit();
                    }else{
                        add();
                    }
                    break;
                case R.id.btnback:
                    // Finishing without setResult gives the caller RESULT_CANCELED.
                    finish();
                    break;
            }
        }
    };

    private void findviewbyid(){
        edtName=findViewById(R.id.edtName);
        edtAddress=findViewById(R.id.edtAddress);
        edtPort=findViewById(R.id.edtPort);
        edtGate=findViewById(R.id.edtGate);
        btnnew=findViewById(R.id.btnnew);
        btnback=findViewById(R.id.btnback);

        btnnew.setOnClickListener(listener);
        btnback.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in onCreate once the activity goes away.
        dbHelper.close();
    }
}
