/*
 * Lets the user pick a message theme from a grid, stores the choice through ShareController, then
 * returns RESULT_OK and finishes. onCreate builds the list in readTheme: the bundled default, the
 * folders under the app's external .theme directory, and, when the network is up, server themes
 * not yet downloaded. Tapping an owned theme applies it at once. A paid one goes through the
 * IabHelper purchase flow and then a download, and a free one goes straight to a download. After a
 * download the list is rebuilt, posTheme is set to the new theme, and the confirm dialog applies
 * it.
 */
package com.selvevik.ott;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.dowloadcomple.DownloadManager;
import com.github.ppamorim.dragger.DraggerView;
import com.selvevik.ott.adapter.AdapterGridTheme;
import com.selvevik.ott.custom.DialogDelMessage;
import com.selvevik.ott.item.ItemTheme;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.theme.theme.online.GetThemeOnline;
import com.selvevik.ott.until.OtherUntil;
import com.selvevik.ott.until.UntilInternet;
import com.selvevik.ott.util.IabHelper;
import com.selvevik.ott.util.IabResult;
import com.selvevik.ott.util.Purchase;

import java.io.File;
import java.util.ArrayList;

public class ActivityTheme extends ActivityBase implements AdapterView.OnItemClickListener {
    private DraggerView draggerView;
    private ShareController shareController;
    private GridView gvTheme;
    private AdapterGridTheme adapterGridTheme;
    private ArrayList<ItemTheme> arrTheme;
    /**
     * Index in arrTheme of the freshly downloaded theme. The confirm dialog reads it when the user
     * accepts, so it must be set before dialogDelMessage is shown.
     */
    private int posTheme;
    private DialogDelMessage dialogDelMessage;
    public IabHelper iabHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // shareController must exist before initView and readTheme, which read the blur setting
        // and the saved theme name from it.
        shareController = ShareController.init(this);
        initView();
        readTheme();
        // The dialog is created once here and reused after each download. Its callback reads
        // posTheme only when the user confirms.
        initDialog();

        String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        iabHelper = new IabHelper(ActivityTheme.this, key);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

            }
        });

    }

    private void initDialog() {
        dialogDelMessage = new DialogDelMessage(this, R.style.Theme_Dialog, getResources().getString(R.string.confirm_theme), getResources().getString(R.string.confirm_theme_content), new DialogDelMessage.ClickDialog() {
            @Override
            public void dialogClick(boolean isCancel) {
                if (isCancel) {

                } else {
                    // On confirm, the stored wallpaper URI is cleared along with saving the theme
                    // name. Cancelling leaves the settings unchanged and keeps this screen open.
                    shareController.putNameTheme(arrTheme.get(posTheme).name);
                    shareController.putUriWallpaper("");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void initView() {
        draggerView = findViewById(R.id.dragger_view);
        // With sliding off, the DraggerView is closed by code, as onBackPressed does, not by
        // dragging.
        draggerView.setSlideEnabled(false);
        // Bar colours, background, tab and title styling all come from the theme currently loaded
        // in ThemeController.
        OtherUntil.setColorNotiBar(this, ThemeController.themeMessage, findViewById(R.id.viewTop), findViewById(R.id.viewBottom));
        OtherUntil.setBackgroundMessage(this, findViewById(R.id.imBackground), shareController.getBlur());
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.homeScreen.titleHome.color_bg_header);
        TextView tvTitle = findViewById(R.id.tv_tab_title);
        tvTitle.setText("THEME".trim());
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.titleHome.color_tv_title));
        tvTitle.setTypeface(ThemeController.typeBold);

        gvTheme = findViewById(R.id.gvTheme);
        gvTheme.setOnItemClickListener(this);
    }


    /**
     * Rebuilds arrTheme in place, the same list object any adapter holds, in a fixed order:
     * default theme first, then downloaded folders, then server results appended later by
     * loadThemeFromServer. Because local entries come first, an index found right after this call,
     * such as posTheme, stays valid when the server list arrives.
     */
    private void readTheme() {
        if (arrTheme == null) {
            arrTheme = new ArrayList<>();
        } else {
            arrTheme.clear();
        }

        ItemTheme themeData = new ItemTheme();
        themeData.name = "theme_default";
        themeData.idImageDefault = R.drawable.theme_default;
        // The bundled default counts as owned, so tapping it never starts a purchase or download.
        themeData.hasPay = true;
        arrTheme.add(themeData);
        getThemeHasDownload();

        // Offline, the grid is filled here. Online, the adapter is set in the server callback
        // instead, so the grid keeps what it showed until the result comes.
        if (UntilInternet.isNetworkAvailable(this)) {
            loadThemeFromServer();

        } else {
            if (adapterGridTheme == null) {
                adapterGridTheme = new AdapterGridTheme(this, R.layout.item_gv_theme, arrTheme);
                gvTheme.setAdapter(adapterGridTheme);
            } else {
                adapterGridTheme.notifyDataSetChanged();
            }
        }


    }

    /**
     * Fetches the server theme list. On success it appends the entries not yet downloaded and
     * rebinds the grid. A null result opens a retry dialog: retrying calls this method again, and
     * cancelling shows only the local themes.
     */
    private void loadThemeFromServer() {
        final GetThemeOnline apiGet = new GetThemeOnline(this, new GetThemeOnline.ResultApi() {
            @Override
            public void resultApi(ArrayList<ItemTheme> arr) {
                if (arr != null) {
                    arrTheme.addAll(checkThemeHasDownload(arr));

                    // A new adapter is built because on the online path readTheme neither creates
                    // nor refreshes one.
                    adapterGridTheme = new AdapterGridTheme(ActivityTheme.this, R.layout.item_gv_theme, arrTheme);
                    gvTheme.setAdapter(adapterGridTheme);

                } else {
                    DialogDelMessage dialogTimeOut = new DialogDelMessage(ActivityTheme.this, R.style.Theme_Dialog, "Time Out", "Transmission line problem occurred. Do you want to reload it?", new DialogDelMessage.ClickDialog() {
                        @Override
                        public void dialogClick(boolean isCancel) {
                            if (isCancel) {
                                adapterGridTheme = new AdapterGridTheme(ActivityTheme.this, R.layout.item_gv_theme, arrTheme);
                                gvTheme.setAdapter(adapterGridTheme);
                            } else {
                                loadThemeFromServer();
                            }
                        }
                    });
                    dialogTimeOut.show();
                }

            }
        });
        apiGet.execute();
        // Abort the request if it has not finished within 15 seconds
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                apiGet.cancel(true);
            }
        };
        handler.postDelayed(runnable, 15000);
    }

    /**
     * Adds one owned entry per name in the .theme folder except theme_default, which is already in
     * the list with its bundled image. It then flags the first entry whose name equals the saved
     * theme name, so the grid shows the tick there.
     */
    private void getThemeHasDownload() {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/.theme/";
        File f = new File(path);
        // null while the themes folder is missing
        String[] getArrFile = f.list();
        for (String p : getArrFile == null ? new String[0] : getArrFile) {
            if (!p.equals("theme_default")) {
                ItemTheme themeData = new ItemTheme();
                themeData.name = p;
                // Downloaded themes use thumb.png inside their own folder as the grid thumbnail,
                // which AdapterGridTheme loads through Glide.
                themeData.imageThumbTheme = path + p + "/thumb.png";
                themeData.hasPay = true;
                arrTheme.add(themeData);
            }
        }
        for (int i = 0; i < arrTheme.size(); i++) {
            if (shareController.getNameTheme().equals(arrTheme.get(i).name)) {
                arrTheme.get(i).choose = true;
                break;
            }
        }

    }

    /**
     * Removes from the server list each theme whose local folder holds more than 11 entries, since
     * getThemeHasDownload already listed it as owned. Server entries with no folder, or with 11 or
     * fewer entries, are kept. The list passed in is changed and returned.
     */
    private ArrayList<ItemTheme> checkThemeHasDownload(ArrayList<ItemTheme> arr) {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/.theme/";
        File f = new File(path);
        String[] getArrFile = f.list();
        for (String p : getArrFile == null ? new String[0] : getArrFile) {
            for (int j = 0; j < arr.size(); j++) {
                if (p.equals(arr.get(j).name)) {
                    File folderTheme = new File(path + p);
                    // null for a file of that name: not a downloaded theme
                    String[] arrFileTheme = folderTheme.list();
                    if (arrFileTheme != null && arrFileTheme.length > 11) {
                        // Breaking right after the remove avoids reading the shifted index j, so
                        // one folder name removes at most one server entry.
                        arr.remove(j);
                        break;
                    }
                }
            }
        }
        return arr;
    }

    @Override
    public void onBackPressed() {
        // Back closes through the DraggerView instead of the default back handling.
        draggerView.closeActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // An owned theme is applied only when it differs from the saved one, so tapping the
        // current theme does nothing. Otherwise isBuy "1" means the theme is bought before its
        // file is downloaded, and any other value means it is downloaded directly.
        if (arrTheme.get(position).hasPay) {
            if (!shareController.getNameTheme().equals(arrTheme.get(position).name)) {
                shareController.putUriWallpaper("");
                shareController.putNameTheme(arrTheme.get(position).name);
                setResult(RESULT_OK);
                finish();
            }
        } else {
            if (arrTheme.get(position).isBuy.equals("1")) {
                try {
                    // Request code 10001 belongs to this purchase flow, whose result arrives in
                    // onActivityResult and is passed to iabHelper. The download starts only if the
                    // purchased SKU equals this theme's keyInApp.
                    iabHelper.launchPurchaseFlow(this, arrTheme.get(position).keyInApp, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isFailure()) {
                                Toast.makeText(ActivityTheme.this, "Error Purchasing", Toast.LENGTH_SHORT).show();
                            } else if (info.getSku().equals(arrTheme.get(position).keyInApp)) {
                                DownloadManager downloadManager = new DownloadManager(ActivityTheme.this, arrTheme.get(position).name, new DownloadManager.CheckDataDownload() {
                                    @Override
                                    public void checkData(String path) {
                                        if (path != null) {
                                            // The name is read before readTheme rebuilds arrTheme,
                                            // since position may then point at a different entry.
                                            // The loop finds the new index by name.
                                            String nameTheme = arrTheme.get(position).name;
                                            readTheme();

                                            for (int i = 0; i < arrTheme.size(); i++) {
                                                if (arrTheme.get(i).name.equals(nameTheme)) {
                                                    posTheme = i;
                                                    break;
                                                }
                                            }
                                            dialogDelMessage.show();
                                        }
                                    }
                                });
                                downloadManager.downloadFileid(arrTheme.get(position).linkFileData, "theme");
                            }
                        }
                    }, arrTheme.get(position).keyInApp);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // If another purchase flow is already running, this tap only prints the stack
                    // trace and does nothing else.
                    e.printStackTrace();
                }
            } else {
                DownloadManager downloadManager = new DownloadManager(ActivityTheme.this, arrTheme.get(position).name, new DownloadManager.CheckDataDownload() {
                    @Override
                    public void checkData(String path) {
                        if (path != null) {
                            // As in the purchase path, the name is taken before the rebuild so the
                            // new index can be found by name.
                            String nameTheme = arrTheme.get(position).name;
                            readTheme();

                            for (int i = 0; i < arrTheme.size(); i++) {
                                if (arrTheme.get(i).name.equals(nameTheme)) {
                                    posTheme = i;
                                    break;
                                }
                            }

                            dialogDelMessage.show();
                        }
                    }
                });
                downloadManager.downloadFileid(arrTheme.get(position).linkFileData, "theme");
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper takes the result of the purchase flow it started, and anything it does not
        // handle goes to the default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose is skipped when the field is already null, and the field is cleared only if
        // dispose does not throw.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
                iabHelper = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }
}
