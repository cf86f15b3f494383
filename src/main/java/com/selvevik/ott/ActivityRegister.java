/*
 * Runs the registration screen that ties a phone number to this device in Firebase. config reads
 * the application's shared user list, the country code from OtherUntil.zipCode and the device ID.
 * With no code, only the no-SIM notice shows. Otherwise the registered keys are fetched from
 * Firebase into arrUser and preferences, and a valid entry opens a dialog whose answer runs
 * register. Registering and skipping both end in startActivityHome.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selvevik.ott.application.MyApplication;
import com.selvevik.ott.custom.DialogDelMessage;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.firebase.FireBaseController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.until.OtherUntil;
import com.selvevik.ott.until.UntilTextEdittex;

import java.util.ArrayList;

public class ActivityRegister extends Activity {
    private FireBaseController fireBaseController;
    private ShareController shareController;
    private MyApplication myApplication;
    private DialogDelMessage dialogDelMessage;

    private EditText edtNumber;
    private Button btnRegister;
    private String zipCode, driverId;
    private TextView tvZipCode, tvNotSim;
    private ProgressDialog progressDialog;
    private LinearLayout llRegisterFireBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // config must run first, since checkSim reads zipCode and initView wires handlers that use
        // shareController.
        config();
        initView();
        checkSim();

        dialogDelMessage = new DialogDelMessage(this, R.style.Theme_Dialog, new DialogDelMessage.ClickDialog() {
            @Override
            public void dialogClick(boolean condication) {
                // Registration goes ahead only when the dialog reports false, and the login flag
                // is cleared first.
                if (!condication) {
                    shareController.putFlagLogin(false);
                    register();
                }
            }
        });
    }

    private void checkSim() {
        // An empty code leaves the register form hidden and loads nothing from Firebase.
        if (zipCode.isEmpty()) {
            tvNotSim.setVisibility(View.VISIBLE);
        } else {
            tvNotSim.setVisibility(View.GONE);
            registerFireBase();
        }
    }

    private void registerFireBase() {
        // setup for progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        llRegisterFireBase.setVisibility(View.VISIBLE);
        tvZipCode.setText(zipCode);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown only when checkTextEntry returns false for the number field.
                if (!UntilTextEdittex.checkTextEntry(edtNumber, "error")) {
                    dialogDelMessage.show();
                }
            }
        });

        // set up firebase
        fireBaseController.getFistData(null, null, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Appends the key of every top-level child to the shared arrUser, then saves the
                // whole list as one string in preferences.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    myApplication.arrUser.add(postSnapshot.getKey());
                }
                shareController.putArrUserFireBase(OtherUntil.arrToString(myApplication.arrUser));
                progressDialog.cancel();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    private void initView() {
        tvNotSim = findViewById(R.id.tv_not_sim);
        llRegisterFireBase = findViewById(R.id.ll_register_firebase);
        tvZipCode = findViewById(R.id.tv_zip_code);
        edtNumber = findViewById(R.id.edt_num_register);
        btnRegister = findViewById(R.id.btn_register);

        // button skip
        Button btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareController.putFlagLogin(false);
                startActivityHome();
            }
        });
    }

    private void config() {
        myApplication = (MyApplication) getApplication();
        // The list lives on the application object, so it is created only when it is not there
        // yet.
        if (myApplication.arrUser == null)
            myApplication.arrUser = new ArrayList<>();
        shareController = ShareController.init(this);
        fireBaseController = FireBaseController.getFBController();

        // get some data
        zipCode = OtherUntil.zipCode(this);
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        driverId = mngr.getDeviceId();
    }

    private void register() {
        // Drops one leading "0" and puts the country code in front. With code 44, the entry
        // "07700" becomes "447700". This full number is the Firebase key.
        String phone = edtNumber.getText().toString().trim();
        if (phone.substring(0, 1).equals("0"))
            phone = phone.substring(1, phone.length());
        phone = zipCode + phone;

        // check exists
        boolean existsPhone = false;
        for (int i = 0; i < myApplication.arrUser.size(); i++) {
            if (myApplication.arrUser.get(i).equals(phone)) {
                existsPhone = true;
                break;
            }
        }

        final String finalPhone = phone;
        if (!existsPhone) {
            // A number not in arrUser is uploaded with this device's ID. It is saved as the user
            // only when the upload succeeds; a failure shows a toast and stays on the screen.
            fireBaseController.upLoadData(phone, "pass", driverId, false, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(ActivityRegister.this, "Register fail", Toast.LENGTH_SHORT).show();
                    } else {
                        shareController.putUserFireBase(finalPhone);
                        startActivityHome();
                    }
                }
            });
        } else {
            // For a number that is already known, the stored "pass" child must equal this device's
            // ID. On a match the number is saved and home opens; any other ID shows the
            // already-exists toast.
            fireBaseController.listenDataResult(phone, null, new FireBaseController.ITFFireBaseResult() {
                @Override
                public void fireBaseResult(DataSnapshot dataSnapshot, int event) {
                    if (event == FireBaseController.ADD && dataSnapshot.getKey().equals("pass")) {
                        if (driverId.equals(dataSnapshot.getValue().toString())) {
                            shareController.putUserFireBase(finalPhone);
                            startActivityHome();
                        } else {
                            Toast.makeText(ActivityRegister.this, "This account already exists in other phones", Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    private void startActivityHome() {
        // The service gets the "intent_add_firebase" extra before home opens, and finish keeps
        // Back from returning here.
        Intent intent = new Intent(this, ServiceMessage.class);
        intent.putExtra("intent_add_firebase", true);
        startService(intent);
        startActivity(new Intent(this, ActivityHome.class));
        finish();
    }
}
