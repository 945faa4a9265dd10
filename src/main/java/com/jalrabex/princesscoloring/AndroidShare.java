/*
 * Implements the game's Share interface on Android. It turns calls from the libGDX game thread
 * into Android work: showing ads, saving and sharing PNG images, opening store pages, the
 * newsletter unlock dialog and analytics screen hits. Interstitial and rewarded ads are loaded in
 * the constructor and held in AtomicReferences, which are null while no ad is ready. After each
 * dismissal or failed show, the ad is reloaded. The single callback field is shared: showAd,
 * saveFile and shareOther overwrite it, and runCallback and onSDPermissionResult call whichever
 * callback was stored last. Results meant for the game are posted back with Gdx.app.postRunnable.
 */
package com.jalrabex.princesscoloring;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import com.jalrabex.princesscoloring.game.Callback;
import com.jalrabex.princesscoloring.game.MyPixmap;
import com.jalrabex.princesscoloring.game.Share;
import com.jalrabex.princesscoloring.game.utils.RewardedAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;

public class AndroidShare implements Share {
    private static final String PREFS_NAME = "PRINCESS_PREFS";
    /**
     * Launcher activity, used as the Context, to start activities, to reach the UI thread and to
     * reach its adView banner.
     */
    AndroidLauncher ac;
    Tracker tracker;
    ConnectivityManager connectivityManager;
    /**
     * Shared result target, replaced by each showAd, saveFile or shareOther call; a newer request
     * overwrites a pending one.
     */
    Callback callback;
    /**
     * Holds the loaded interstitial, or null while a load is in flight or has failed.
     */
    AtomicReference<InterstitialAd> interstitialAd;

    /**
     * Set by showRewardedAd and null until then; load failures and closes are reported to the
     * listener stored at that moment.
     */
    private RewardedAdListener rewardedAdListener;

    /**
     * Created by the no-argument constructor, so it runs on the looper of the thread that builds
     * AndroidShare. arg1 carries the command: 2 loads the banner, 3 shows an interstitial and 4
     * makes the banner visible; any other value is ignored.
     */
    private final Handler handler = new Handler() {

        @Override
        public synchronized void handleMessage(Message msg) {
            if (msg.arg1 == 2) {
                ac.adView.loadAd(new AdRequest.Builder().build());
            }
            // If no interstitial is ready, a load is started and the caller is released at once
            // through runCallback, so the game never waits on a missing ad.
            if (msg.arg1 == 3) {
                InterstitialAd mInterstitialAd=interstitialAd.get();
                if(mInterstitialAd!=null){
                    mInterstitialAd.show(ac);
                }else {
                    requestNewInterstitial();
                    runCallback();
                }
            }else if(msg.arg1==4){
                ac.adView.setVisibility(View.VISIBLE);
            }
        }

    };
    /**
     * System.nanoTime of the last interstitial attempt, starting at 0; showAd compares against it
     * to space out ads.
     */
    private long adsTime = 0;

    /**
     * Both ad loads start here so that an ad may already be ready when it is first requested.
     */
    AndroidShare(AndroidLauncher ac) {

        this.ac = ac;
        interstitialAd = new AtomicReference<>();
        requestNewInterstitial();

        rewardedAd = new AtomicReference<>();
        requestNewRewardAd();

        connectivityManager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
        tracker = ac.getDefaultTracker();
    }

    private final AtomicReference<RewardedAd> rewardedAd;
    /**
     * Set when a rewarded ad is asked for before one has loaded; the next successful load shows it
     * at once and clears the flag.
     */
    private boolean showOnLoadedRewardedAd;

    /**
     * Default rewarded load: the ad is stored when it arrives, and a dismissal or failed show
     * clears it and starts the next load, so a fresh ad is kept coming.
     */
    private void requestNewRewardAd() {
        requestNewRewardAd(rewardedAd::set, () -> {
            rewardedAd.set(null);
            requestNewRewardAd();
        });
    }

    /**
     * onAdLoaded receives the new ad; onAdCloseOrFailToStart runs once that ad is dismissed or
     * cannot be shown.
     */
    private void requestNewRewardAd(Consumer<RewardedAd> onAdLoaded, Runnable onAdCloseOrFailToStart) {
        // Cleared first so that showRewardedAd sees null during the load and waits for it, instead
        // of showing an ad that was already used.
        rewardedAd.set(null);

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(ac.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load is only reported and not retried here; the next attempt comes from
                // a later showRewardedAd.
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdFailedToLoad(loadAdError.getCode());
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd mRewardedAd) {
                super.onAdLoaded(mRewardedAd);
                onAdLoaded.accept(mRewardedAd);
                // Attached before any show, so every dismissal or failed show leads to a reload.
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The reload starts before the listener hears of the close.
                        onAdCloseOrFailToStart.run();
                        if (rewardedAdListener != null)
                            rewardedAdListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        onAdCloseOrFailToStart.run();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
                // Serves a request that showRewardedAd made while no ad was loaded; the reward is
                // posted to the game thread.
                if (showOnLoadedRewardedAd) {
                    mRewardedAd.show(ac, rewardItem -> Gdx.app.postRunnable(rewardedAdListener::onRewarded));
                    showOnLoadedRewardedAd = false;
                }
            }

        });
    }

    /**
     * On dismissal or a failed show, the used interstitial is dropped, a new one is loaded and the
     * stored callback is posted, so the game resumes whatever the ad's outcome.
     */
    private void requestNewInterstitial() {
        requestNewInterstitial(interstitialAd::set, () -> {
            interstitialAd.set(null);
            requestNewInterstitial();
            runCallback();
        });
    }

    private void requestNewInterstitial(Consumer<InterstitialAd> onAdLoaded, Runnable onAdCloseOrFailToStart) {
        // Cleared so that handler case 3 cannot show an ad that was already shown.
        interstitialAd.set(null);

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(ac.getApplicationContext(), "ca-app-pub-0000000000000000/1111111111", adRequest, new InterstitialAdLoadCallback() {
            // Load failures are ignored; interstitialAd stays null, so the next showAd goes
            // through the reload-and-runCallback branch of the handler.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                onAdLoaded.accept(ad);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        onAdCloseOrFailToStart.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        onAdCloseOrFailToStart.run();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
            }
        });
    }

    /**
     * Returns true only if write permission is already granted. Otherwise it starts the system
     * request with request code 0 and returns false, and the caller resumes later through
     * onSDPermissionResult and the stored callback.
     */
    private boolean requestExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(ac, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(ac, permissions, 0);
        }

        return false;
    }

    /**
     * Writes the pixmap as a PNG into a tmp folder under public Pictures, replacing any file of
     * the same name, then opens an ACTION_SEND chooser with a file Uri. The callback gets true
     * once the chooser starts, and false on any exception, including missing storage.
     */
    private void shareOtherHelper(MyPixmap myPixmap, String saveFileName, String text, Callback callback) {
        try {
            if (Gdx.files.isExternalStorageAvailable()) {

                File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "tmp");
                if (!folder.exists()) {
                    if (!folder.mkdirs())
                        throw new Exception("storeage unavailable");
                }

                // For example, a saveFileName of "drawing" gives Pictures/tmp/drawing.png.
                File file = new File(folder.getPath() + File.separator + saveFileName + ".png");


                PixmapIO.writePNG(Gdx.files.absolute(file.getAbsolutePath()), myPixmap.getPixmap());

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("image/png");
                ac.startActivity(Intent.createChooser(intent, text));

                sendScreenInfo("Image shared (other)");

                // True means the chooser was launched, not that the user finished sharing.
                callback.call(true);
            } else
                throw new Exception("storeage unavailable");
        } catch (Exception e) {
            callback.call(false);
        }
    }

    @Override
    public void shareOther(MyPixmap myPixmap, String saveFileName, String text, Callback callback) {
        // The stored callback waits for the permission result: a denial reports false at once, and
        // a grant retries the share, both on the game thread. It reads objects[0], so it must be
        // called with an argument, as onSDPermissionResult does.
        this.callback = new Callback() {
            @Override
            public void call(final Object... objects) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (objects[0].equals(false))
                            callback.call(false);
                        else
                            shareOtherHelper(myPixmap, saveFileName, text, callback);
                    }
                });

            }
        };

        // When permission is already held, the share runs now on the calling thread; otherwise
        // nothing happens until the permission result arrives.
        if (requestExternalStoragePermission())
            shareOtherHelper(myPixmap, saveFileName, text, callback);
    }

    /**
     * Saves under Pictures/saveDirectoryName using the first free numbered name, so earlier saves
     * are not overwritten. Success is reported before the media scan runs.
     */
    private void saveFileHelper(MyPixmap myPixmap, Callback callback, String saveDirectoryName, String saveFileName) {
        try {
            if (!Gdx.files.isExternalStorageAvailable())
                throw new Exception("No external storage");

            File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), saveDirectoryName);
            FileHandle folderHandle = Gdx.files.absolute(folder.getPath());

            if (!folder.exists()) {
                if (!folder.mkdirs())
                    throw new Exception("dir dont exist");
            }

            ArrayList<String> existingNames = new ArrayList<>();
            FileHandle existingFiles[] = folderHandle.list();
            for (FileHandle file : existingFiles) {
                existingNames.add(file.name());
            }

            // For example, with drawing1.png and drawing2.png present, the loop stops at i = 3 and
            // writes drawing3.png. Gaps are reused: if only drawing2.png exists, drawing1.png is
            // chosen.
            int i = 1;
            while (existingNames.contains(saveFileName + i + ".png"))
                i++;

            File file = new File(folder.getPath() + File.separator + saveFileName + i + ".png");

            PixmapIO.writePNG(Gdx.files.absolute(file.getAbsolutePath()), myPixmap.getPixmap());

            callback.call(true);

            // Media scan so that gallery apps list the new image; its result is not checked.
            MediaScannerConnection.scanFile(ac.getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            callback.call(false);
        }
    }

    @Override
    public void saveFile(MyPixmap myPixmap, Callback callback, String saveDirectoryName, String saveFileName) {
        // Same permission-waiting pattern as shareOther, ending in saveFileHelper on a grant.
        this.callback = new Callback() {
            @Override
            public void call(final Object... objects) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (objects[0].equals(false))
                            callback.call(false);
                        else
                            saveFileHelper(myPixmap, callback, saveDirectoryName, saveFileName);
                    }
                });

            }
        };

        if (requestExternalStoragePermission())
            saveFileHelper(myPixmap, callback, saveDirectoryName, saveFileName);
    }

    @Override
    public void buyNoAds() {
    }

    @Override
    public void showAd(Callback callback) {

        this.callback = callback;
        // seconds_between_ads is turned into nanoseconds, so 60 gives 60,000,000,000. The long
        // literal makes the product long; an int product would overflow above about 2 seconds.
        long adIntervalNS = ac.getResources().getInteger(R.integer.seconds_between_ads) * 1000000000L;
        long time = System.nanoTime();
        // Inside the interval no ad is shown and the callback is posted at once. Otherwise the
        // timestamp is updated and handler case 3 either shows the ad, calling back after it
        // closes, or calls back immediately.
        if (time - adsTime < adIntervalNS) {
            runCallback();
        } else {
            adsTime = time;
            Message q = handler.obtainMessage();
            q.arg1 = 3;
            handler.sendMessage(q);
        }
    }

    /**
     * Runs on the UI thread. With no ad loaded, it tells the listener that loading started, starts
     * a fresh load and flags it to be shown on arrival. With an ad loaded, it shows it now.
     */
    @Override
    public void showRewardedAd(RewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
        ac.runOnUiThread(() -> {
            RewardedAd mRewardedAd = rewardedAd.get();
            if (mRewardedAd == null) {
                if (rewardedAdListener != null)
                    rewardedAdListener.onAdStartedLoading();
                requestNewRewardAd();
                showOnLoadedRewardedAd = true;
            } else {
                mRewardedAd.show(ac, rewardItem -> {
                    // The reward changes scenes, so it is handed to the game thread.
                    if (rewardedAdListener != null)
                        Gdx.app.postRunnable(rewardedAdListener::onRewarded);
                });
            }
        });
    }

    /**
     * Handler case 4 makes the banner visible on the handler's thread.
     */
    @Override
    public void showBanner() {
        Message q = handler.obtainMessage();
        q.arg1 = 4;
        handler.sendMessage(q);
    }

    /**
     * False when there is no active network or it is not connected.
     */
    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts the stored callback with no arguments to the game thread, so a callback must have been
     * stored first, as showAd does.
     */
    public void runCallback() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.call();
            }
        });
    }

    /**
     * Sends an analytics screen-view hit named by the argument.
     */
    @Override
    public void sendScreenInfo(String name) {
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * sendToTarget delivers to the handler, whose case 2 loads a new banner request.
     */
    @Override
    public void loadAd() {
        Message q = handler.obtainMessage();
        q.arg1 = 2;
        q.sendToTarget();
    }

    /**
     * Opens this app's store page through the market scheme, built from the package name; if no
     * activity handles that scheme, it falls back to the web store page.
     */
    @Override
    public void rateGame() {
        Uri uri = Uri.parse("market://details?id=" + ac.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            ac.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + ac.getPackageName())));
        }
    }

    @Override
    public void gameAdLink() {
        gameAdLink("https://play.google.com/store/apps/details?id=com.jalrabex.pizza");
    }

    @Override
    public void gameAdLink(String adLink) {
        Uri uri = Uri.parse(adLink.replace("https://play.google.com/store/apps/", "market://"));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            ac.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Fallback opens the unchanged link, for example in a browser.
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
        }
    }

    /**
     * Builds a dialog with a text field on the UI thread. OK checks the entered code and posts the
     * boolean result to the game thread. Cancel does nothing, so the callback is never called in
     * that case.
     */
    @Override
    public void showUnlockNewsletterDialog(final Callback callback) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText txtUrl = new EditText(ac);
                txtUrl.setHint(ac.getString(R.string.newsletter_dialog_hint));
                new AlertDialog.Builder(ac, R.style.AppCompatAlertDialogStyle)
                        .setTitle(ac.getString(R.string.newsletter_dialog_title))
                        .setView(txtUrl)
                        .setPositiveButton(ac.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = txtUrl.getText().toString();
                                // Runs on the UI thread and reads config.json there.
                                boolean unlocked = unlockNewsletter(value);
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.call(unlocked);
                                    }
                                });

                            }
                        })
                        .setNegativeButton(ac.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        });
    }

    /**
     * Compares the input with unlock_code from the bundled config.json and, on a match, saves the
     * unlocked flag. Any exception, such as a missing file or key, returns false.
     */
    private boolean unlockNewsletter(String value) {
        try {
            String code = new JSONObject(Gdx.files.internal("config.json").readString()).getString("unlock_code");
            // Only leading and trailing spaces are removed, so "  abc " becomes "abc"; tabs and
            // newlines stay, and the comparison is case-sensitive.
            value = value.replaceAll("^ +", "");
            value = value.replaceAll(" +$", "");
            if (value.equals(code)) {
                Preferences prefs = Gdx.app.getPreferences("princess-preferences");
                prefs.putBoolean("unlockedNewsletter", true);
                prefs.flush();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the flag that unlockNewsletter saves, defaulting to false.
     */
    @Override
    public boolean unlockedNewsletter() {
        Preferences prefs = Gdx.app.getPreferences("princess-preferences");
        return prefs.getBoolean("unlockedNewsletter", false);
    }

    @Override
    public void showNewsletterPage() {
        Intent intent = new Intent(ac, WebViewActivity.class);
        ac.startActivity(intent);
    }

    @Override
    public void showPrivacyPolicies(String language) {
        // The language extra selects which bundled policy page PrivacyPolicyActivity loads.
        Intent intent = new Intent(ac, PrivacyPolicyActivity.class);
        intent.putExtra("language", language);
        ac.startActivity(intent);
    }

    @Override
    public void shareLink(String link) {
        // Text share whose body is the given link followed by this app's store page.
        ShareCompat.IntentBuilder.from(ac)
                .setType("text/plain")
                .setChooserTitle("Share Princess Coloring Game")
                .setText(link + " https://play.google.com/store/apps/details?id=com.jalrabex.princesscoloring")
                .startChooser();
    }

    /**
     * Passes on whether the grant result is PERMISSION_GRANTED; the stored callback must already
     * be set.
     */
    public void onSDPermissionResult(int grantResult) {
        callback.call(grantResult == PackageManager.PERMISSION_GRANTED);
    }
}
