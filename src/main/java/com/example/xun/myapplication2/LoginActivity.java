/*
 * Gates the app behind an account and password stored in the default SharedPreferences. On the
 * first run, whatever is typed becomes the stored credentials; later runs compare the input with
 * them. A success returns RESULT_OK to the caller and finishes, while a failure clears the
 * password field and shows a toast. Two checkboxes separately decide whether the typed account and
 * password are saved, and onCreate reads those flags back to pre-fill the fields.
 */
package com.example.xun.myapplication2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity {
    private TextView textlogin;
    private EditText edtaccount,edtpassword;
    private CheckBox chkaccount,chkpassword;
    private Button btnlogin;
    private SharedPreferences sharedPreferences;
    private Boolean isfrist,rememberAccount,rememberPassword;

    private View.OnClickListener loginlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String account = edtaccount.getText().toString();
            String password = edtpassword.getText().toString();
            // Saving happens on every click before the credentials are checked, so even a failed
            // attempt updates the remembered values. Unchecking only clears the flag, and the
            // earlier tmp value stays stored.
            if(chkaccount.isChecked()){
                sharedPreferences.edit().putString("tmpaccount",account).apply();
                sharedPreferences.edit().putBoolean("chkaccount", true).apply();
            }
            else {
                sharedPreferences.edit().putBoolean("chkaccount", false).apply();
            }
            if(chkpassword.isChecked()){
                sharedPreferences.edit().putString("tmppassword",password).apply();
                sharedPreferences.edit().putBoolean("chkpassword", true).apply();
            }
            else {
                sharedPreferences.edit().putBoolean("chkpassword", false).apply();
            }
            // isfrist is read once in onCreate. It stays true until the first click writes false.
            if(isfrist){
                sharedPreferences.edit().putString("account",account).apply();
                sharedPreferences.edit().putString("password",password).apply();
                sharedPreferences.edit().putBoolean("isfrist", false).apply();
                setResult(RESULT_OK);
                finish();
            }
            else{
                // Each lookup uses the typed value as its default, so a missing stored key counts
                // as a match.
                if(account.equals(sharedPreferences.getString("account",account))&&
                        password.equals(sharedPreferences.getString("password",password))){
                    setResult(RESULT_OK);
                    finish();
                }
                else{
                    edtpassword.setText("");
                    Toast.makeText(getApplicationContext(),R.string.text_APincorrect,Toast.LENGTH_SHORT).show();

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.soyal_logo_2_02);
        textlogin = findViewById(R.id.textlogin);
        edtaccount = findViewById(R.id.edtaccount);
        edtpassword = findViewById(R.id.edtpassword);
        chkaccount = findViewById(R.id.chkaccount);
        chkpassword = findViewById(R.id.chkpassword);
        btnlogin = findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(loginlistener);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults: isfrist true on a fresh install, both remember flags false.
        isfrist = sharedPreferences.getBoolean("isfrist", true);
        rememberAccount = sharedPreferences.getBoolean("chkaccount", false);
        rememberPassword = sharedPreferences.getBoolean("chkpassword", false);
        if(!isfrist) {
            textlogin.setText(R.string.text_nofrist);
        }
        if(rememberAccount) {
            chkaccount.setChecked(true);
            // Falls back to "admin" when the flag is set but no value was stored. setSelection
            // puts the cursor after the last character.
            edtaccount.setText(sharedPreferences.getString("tmpaccount", "admin"));
            edtaccount.setSelection(sharedPreferences.getString("tmpaccount", "admin").length());
        }
        if(rememberPassword){
            chkpassword.setChecked(true);
            edtpassword.setText( sharedPreferences.getString("tmppassword","admin"));
            edtpassword.setSelection( sharedPreferences.getString("tmppassword","admin").length());
        }
    }


}
