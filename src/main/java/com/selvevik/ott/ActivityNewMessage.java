/*
 * Runs the new-message screen, where recipients are typed into one field as comma-separated phone
 * numbers or contact names. While the field has focus, a contact list filtered on the entry after
 * the last comma is shown. When focus leaves, getNumber turns every entry into numbers and hands
 * them to BoxSentController. If exactly one number results, that number's stored messages are
 * shown live through a Realm change listener. arrMessage, listener and flagAddListener must change
 * together, so any switch of results goes through initDataMessage.
 */
package com.selvevik.ott;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerView;
import com.selvevik.ott.adapter.AdapterContact;
import com.selvevik.ott.adapter.AdapterMessage;
import com.selvevik.ott.asynctask.AsyncTackLoadReadContact;
import com.selvevik.ott.item.ItemContact;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.BoxSentController;
import com.selvevik.ott.until.OtherUntil;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ActivityNewMessage extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvContact, lvMessage;
    private EditText edtContact;
    private AdapterContact adapterContact;
    private DraggerView draggerView;

    private RealmResults<ItemMessage> arrMessage;
    private AdapterMessage adapterMessage;
    private ArrayList<ItemMessage> arrItemMessage;

    private BoxSentController boxSentController;
    private RealmChangeListener<RealmResults<ItemMessage>> listener;
    /**
     * True only while listener is registered on arrMessage; every removal checks it first.
     */
    private boolean flagAddListener;

    private RealmController realmController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        OtherUntil.setColorNotiBar(this, ThemeController.themeMessage, findViewById(R.id.viewTop),
                findViewById(R.id.viewBottom));

        // Realm is opened here and closed in onDestroy, so queries and listeners live no longer
        // than the screen.
        realmController = new RealmController();
        initView();
    }

    private void initView() {
        draggerView = findViewById(R.id.dragger_view_content);
        // Sliding is off, so the screen closes only through closeActivity in onBackPressed.
        draggerView.setSlideEnabled(false);

        // set background
        OtherUntil.setBackgroundMessage(this, findViewById(R.id.imBackground), ShareController
                .init(this).getBlur());
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.homeScreen
                .titleHome.color_bg_header);

        // tv title new message
        TextView tvTitle = findViewById(R.id.tv_new_title);
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_tv_title));
        tvTitle.setTypeface(ThemeController.typeBold);

        // tv button cancel
        TextView tvCancel = findViewById(R.id.tvTabNewCancel);
        tvCancel.setTextColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_tv_cancel));
        tvCancel.setTypeface(ThemeController.typeNomal);
        tvCancel.setOnClickListener(this);

        // view line
        View viewLine = findViewById(R.id.view_line_tab_new);
        viewLine.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_line));

        // tv to
        TextView tvTo = findViewById(R.id.tv_new_to);
        tvTo.setTextColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_tv_to));
        tvTo.setTypeface(ThemeController.typeNomal);

        // edit text search number
        edtContact = findViewById(R.id.edtTabNewContact);
        edtContact.setTextColor(Color.parseColor(ThemeController.themeMessage.newMessageScreen.color_text_input));
        edtContact.setTypeface(ThemeController.typeNomal);
        edtContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit brings the contact list back over the message list.
                lvContact.setVisibility(View.VISIBLE);
                lvMessage.setVisibility(View.GONE);
                // The leading comma means lastIndexOf always finds a comma, so an entry with none
                // yet filters on the whole text. For example, "Anna,Bo" becomes ",anna,bo" and
                // filters on "bo".
                String value = "," + s.toString().toLowerCase().trim();
                // filter contacts by the text after the last comma
                if (adapterContact != null)
                    adapterContact.filterContact(value.substring(value.lastIndexOf(",") + 1));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (adapterContact != null)
                        adapterContact.filterContact("");
                    lvContact.setVisibility(View.VISIBLE);
                    lvMessage.setVisibility(View.GONE);
                } else {
                    String text = edtContact.getText().toString();
                    // A comma is added unless the text already ends with one. This makes the last
                    // entry end in a comma like the rest, which getNumber relies on: "0123"
                    // becomes "0123,". Empty text gives -1 on both sides and is left alone.
                    if (text.lastIndexOf(",") != text.length() - 1)
                        edtContact.setText((text + ",").trim());
                    lvContact.setVisibility(View.GONE);
                    lvMessage.setVisibility(View.VISIBLE);
                    getNumber();
                }
            }
        });

        // image button add contact
        ImageView imAddContact = findViewById(R.id.imTabNewContact);
        imAddContact.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.newMessageScreen
                .img_add_contact));
        imAddContact.setOnClickListener(this);

        // listview menu contact
        lvContact = findViewById(R.id.listViewContact);
        lvContact.setOnItemClickListener(this);
        (new AsyncTackLoadReadContact(this) {
            @Override
            protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
                super.onPostExecute(itemContacts);
                if (adapterContact == null) {
                    adapterContact = new AdapterContact(ActivityNewMessage.this, R.layout.item_contact, itemContacts);
                    lvContact.setAdapter(adapterContact);
                }
            }
        }).execute();

        // ListView messager
        lvMessage = findViewById(R.id.listViewMessage);
        lvMessage.setDividerHeight(0);
        arrItemMessage = new ArrayList<>();
        // Each change copies the live results into a plain list, rearranges it and shows it. The
        // first change builds the adapter and scrolls to the last message; later ones only refresh
        // it.
        listener = new RealmChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(RealmResults<ItemMessage> element) {
                arrItemMessage.clear();
                arrItemMessage.addAll(element);
                OtherUntil.arrangementArrayListMessage(arrItemMessage);
                if (adapterMessage == null) {
                    adapterMessage = new AdapterMessage(ActivityNewMessage.this, android.R.layout
                            .simple_list_item_1, arrItemMessage);
                    lvMessage.setAdapter(adapterMessage);
                    lvMessage.setSelection(arrMessage.size() - 1);
                } else {
                    adapterMessage.notifyDataSetChanged();
                }
                // Clears the notification of the thread the shown messages belong to, taken from
                // the first result.
                if (!element.isEmpty())
                    OtherUntil.cancelNotification(ActivityNewMessage.this, element.get(0).realmGet$threadId());
            }
        };

        boxSentController = new BoxSentController(new BoxSentController.ITFStartSentMessage() {
            @Override
            public void startSentMessage() {
                // Sending closes the screen only when no single-recipient conversation is shown.
                if (arrMessage == null)
                    onBackPressed();
            }
        }, this);
        boxSentController.threadId = ActivityBigPaint.NO_PERSEN;
    }

    /**
     * Cuts the text at each comma, front to back, and looks at no more than 100 entries. Numbers,
     * optionally with a leading "+", are kept as typed. Any other entry is matched exactly against
     * the names in the contact adapter's filtered list, and every matching contact's number is
     * added. For example, "0123,Anna," gives "0123", then the rest "Anna,". It looks up Anna and
     * stops, because the first and last comma are now the same.
     */
    private void getNumber() {
        ArrayList<String> arrNumber = new ArrayList<>();
        String text = edtContact.getText().toString();
        if (!text.isEmpty()) {
            for (int i = 0; i < 100; i++) {
                String number = text.substring(0, text.indexOf(","));
                if (number.isEmpty()) {
                    // an empty entry (a lone or doubled comma) names no recipient
                } else if ((number.substring(0, 1).equals("+"))
                        ? TextUtils.isDigitsOnly(number.substring(1)) : TextUtils.isDigitsOnly(number)) {
                    arrNumber.add(number);
                } else if (adapterContact != null) {
                    // before the contacts have loaded a name finds no number
                    for (ItemContact contact : adapterContact.getArrFilter()) {
                        if (number.equals(contact.getName()))
                            arrNumber.add(contact.getNumber());
                    }
                }
                if (text.lastIndexOf(",") == text.indexOf(","))
                    break;
                text = text.substring(text.indexOf(",") + 1);
            }
        }
        // Sends the list even when it is empty, so the box always holds the current recipients.
        boxSentController.setArrNumber(arrNumber);
        // Only a single recipient maps to one stored conversation; the number itself is passed as
        // the lookup key.
        if (arrNumber.size() == 1) {
            initDataMessage(realmController.getAllMessageWithThreadId(arrNumber.get(0)));
        } else initDataMessage(null);
    }

    private void initDataMessage(RealmResults<ItemMessage> results) {
        // Null means there is no single conversation: the listener is dropped, the results and
        // adapter are cleared, and the list goes blank.
        if (results == null) {
            if (flagAddListener)
                arrMessage.removeChangeListener(listener);
            if (arrMessage != null)
                arrMessage = null;
            if (adapterMessage != null) {
                adapterMessage = null;
                lvMessage.setAdapter(null);
            }
            flagAddListener = false;
        } else {
            // The old results stop notifying before new ones take the listener, so only one query
            // feeds arrItemMessage.
            if (flagAddListener)
                arrMessage.removeChangeListener(listener);
            arrMessage = results;
            arrMessage.addChangeListener(listener);
            flagAddListener = true;
        }
    }

    @Override
    public void onBackPressed() {
        draggerView.closeActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabNewCancel:
                onBackPressed();
                break;
            case R.id.imTabNewContact:
                edtContact.requestFocus();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = edtContact.getText().toString();
        if (name.lastIndexOf(",") > 0) {
            name = name.substring(0, name.lastIndexOf(",")) + "," + adapterContact.getItem(position).getName() + ",";
            edtContact.setText(name);
            edtContact.setSelection(edtContact.length());
        } else {
            edtContact.setText((adapterContact.getItem(position).getName() + ",").trim());
            edtContact.setSelection(edtContact.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before Realm is closed, since it is still attached to that
        // Realm's results.
        if (flagAddListener) {
            arrMessage.removeChangeListener(listener);
        }
        realmController.closeRealm();
    }
}
