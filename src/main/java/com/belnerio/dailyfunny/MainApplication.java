/*
 * Holds app-wide state and logic for a funny-post app. It keeps settings, counters and a client
 * GUID in the default SharedPreferences, turns push messages and SMS text into WallPost items, and
 * shows a single status-bar notification. Posts go from parsePushNotification or parseSms through
 * addNewPost into the "incoming" repository. pushIncomingToInbox then moves them to "inbox", while
 * addHistory and recordRating keep a capped "history" list. getItemFromJson also fills an
 * in-memory queue of raw JSON items and sets the current bonus and server alert as side effects,
 * so getBonus and getServerAlert are meant to be read after it runs.
 */
package com.belnerio.dailyfunny;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belnerio.dailyfunny.bonus.Bonus;
import com.belnerio.dailyfunny.bonus.BonusType;
import com.belnerio.dfshared.framework.ContactLib;
import com.belnerio.dfshared.framework.Installation;
import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.framework.ServerAlert;
import com.belnerio.dfshared.framework.trac;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostFrom;
import com.belnerio.dfshared.wall.WallPostRating;
import com.belnerio.dfshared.wall.WallPostRepository;
import com.belnerio.dfshared.wall.WallPostType;
import com.crittercism.app.Crittercism;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainApplication extends Application {
    /**
     * The three named stores stay null until lazyLoadRepository creates them, so every method that
     * touches a repository calls that first.
     */
    private WallPostRepository inboxRepository;
    private WallPostRepository incomingRepository;
    private WallPostRepository historyRepository;
    /**
     * Holds at most one bitmap. Because the reference is soft, the garbage collector may clear it
     * under memory pressure, and getCache can then return null even while hasBitmapCache is true.
     */
    private SoftReference<Bitmap> bitmapCache;
    /**
     * Key of the single cached bitmap; a new setCache call replaces both this key and the bitmap.
     */
    private String bitmapCacheId;
    private RegistrationLib registrationLib;

    /**
     * Older share-link format: group 1 is the 8-character alphanumeric code after the share path,
     * and parseSms uses it directly as the post id.
     */
    private Pattern SMS_PATTERN = Pattern.compile("http://www\\.sharelink\\.example/share/([a-zA-Z0-9]{8})");
    /**
     * Newer format: 8 alphanumerics between a case-insensitive "df" prefix and an "e" suffix. For
     * example, "DFab12CD34e" yields group 1 "ab12CD34", which parseSms stores as smsId.
     */
    private Pattern SMS_PATTERN_2 = Pattern.compile("[dD][fF]([a-zA-Z0-9]{8})[eE]");

    /**
     * Current bonus for the item last parsed by getItemFromJson; null means there is none to show.
     */
    private Bonus bonus = null;

    private ServerAlert alert = null;

    /**
     * FIFO queue of raw JSON strings, one per funny, filled from a server response that carries a
     * "List" array; getNextFunnyJsonFromCache takes items from the front.
     */
    private List<String> cachedGetNextFunnyJson = new ArrayList<String>();

    /**
     * Starts true and is only read here, through isSkipEnabled.
     */
    private boolean skipEnabled = true;

    /**
     * Ads flag cached as the text "true" or "false". Null means preferences have not been read
     * yet, so isAdsEnabled reads storage once, and setAdsEnabled later overwrites the cache.
     */
    private String adsEnabled = null;

    /**
     * Synchronized, and asks the GoogleAnalytics singleton for a tracker on every call. The track
     * methods below set fields on the tracker they get and reset them after sending.
     */
    synchronized Tracker getTracker() {
        Tracker t = GoogleAnalytics.getInstance(this).newTracker("YOUR_ANALYTICS_TRACKING_ID");
        return t;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public boolean showSkipDisclaimer() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Stays true until disableSkipDisclaimer writes false.
        return preferences.getBoolean("showSkipDisclaimer", true);
    }

    public void disableSkipDisclaimer() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("showSkipDisclaimer", false);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public boolean isAdsEnabled() {
        // Only the first call, or the first after the process starts, reads preferences; later
        // calls reuse the cached text.
        if (null == adsEnabled) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            adsEnabled = preferences.getBoolean("adsEnabled", true) ? "true" : "false";
        }

        return Boolean.parseBoolean(adsEnabled);
    }

    public void setAdsEnabled(boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("adsEnabled", b);
        editor.commit();

        // Updates the cache together with storage so isAdsEnabled does not return the old value
        // cached before this call.
        adsEnabled = b ? "true" : "false";
    }

    public boolean airpushEnabled() {
        return true;
    }

    public boolean iconAdsEnabled() {
        return true;
    }

    public boolean notificationAdsEnabled() {
        return true;
    }

    public long getAppBucksAppId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Falls back to a built-in id when no value is stored under "appBucksAppId".
        return preferences.getLong("appBucksAppId", 1968800409L);
    }

    public String getAppBucksApiKey() {
        return "YOUR_APPBUCKS_API_KEY";
    }

    private void parseAppBucksJson(String json) {
        // Only logs the payload; no field or preference changes.
        trac.e("parseAppBucksJson json: " + json);
    }

    private void parseAdsJson(String json) {
        trac.e("parseAdsJson json: " + json);

        try {
            JSONObject obj = new JSONObject(json);
            // getBoolean throws if "Enabled" is missing or not a boolean. The catch below then
            // runs, and the stored ads flag stays as it was.
            boolean enabled = obj.getBoolean("Enabled");

            if (enabled) {
                trac.e("enabling ads");
                setAdsEnabled(true);
            }
            else {
                trac.e("disabling ads");
                setAdsEnabled(false);
            }
        }
        catch (Exception ex) {
            trac.e("parseAdsJson json failed " + ex.getMessage());
            ex.printStackTrace();
            // Reported to Crittercism as a handled exception instead of crashing the push
            // handling.
            Crittercism.logHandledException(ex);
        }
    }

    private void setShowOptIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("showOptIn", true);
        editor.commit();
    }

    public boolean showOptIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // False unless something has stored true under "showOptIn".
        return preferences.getBoolean("showOptIn", false);
    }

    public boolean hasSeenOptIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        return preferences.getBoolean("seenOptIn", false);
    }

    public boolean wasOptInAccepted() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        return preferences.getBoolean("optInAccepted", false);
    }

    /**
     * Records in one commit that the opt-in was seen: it stops it from showing again and stores
     * whether it was accepted.
     */
    public void setSeenOptIn(boolean accepted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("seenOptIn", true);
        editor.putBoolean("showOptIn", false);
        editor.putBoolean("optInAccepted", accepted);
        editor.commit();
    }

    public void clearGetNextFunnyJsonCache() {
        // Replaces the list instead of clearing it; any queued JSON items are dropped.
        cachedGetNextFunnyJson = new ArrayList<String>();
    }

    public String getNextFunnyJsonFromCache() {
        // Returns null when the queue is empty instead of throwing.
        if (cachedGetNextFunnyJson.size() < 1) {
            return null;
        }

        // remove(0) takes the oldest item, so items come out in the order the server listed them.
        String json = cachedGetNextFunnyJson.remove(0);
        trac.e("cache items remaining: " + cachedGetNextFunnyJson.size());
        return json;
    }

    public void trackEvent(String category, String action, String label, long value){
        Tracker t = getTracker();
        // Sends a single event hit built from the four values on a tracker from getTracker.
        t.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
    }

    public void trackPageView(String page) {
        Tracker t = getTracker();
        // The page is set only for this hit and set back to null afterwards, so later hits on the
        // same tracker don't carry it.
        t.setPage(page);
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setPage(null);
    }

    public void trackScreenView(String screen) {
        Tracker t = getTracker();
        // Same pattern as trackPageView, using the screen name.
        t.setScreenName(screen);
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);
    }

    public int getVersion() {
        // Stays 0 if the package lookup fails, so callers get 0 instead of an exception.
        int version = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public ServerAlert getServerAlert() {
        return alert;
    }

    public boolean hasServerAlert() {
        return alert != null;
    }

    public void clearServerAlert() {
        alert = null;
    }

    public void setServerAlert(ServerAlert alert) {
        this.alert = alert;
    }

    public Bonus getBonus() {
        return bonus;
    }

    /**
     * Maps the server's bonus name to a BonusType, with bonusId, seconds and position passed
     * through unchanged. Every branch assigns bonus, so each call replaces the previous bonus. Two
     * distinct interstitial names (video and image) map to the same type.
     */
    private void setBonusFromString(String bonusString, String bonusId, Long bonusSeconds, String bonusPosition) {
        trac.e("parsing bonus string: " + bonusString + " id: " + bonusId + " seconds: " + bonusSeconds + " position: " + bonusPosition);

        // A missing name or id means no bonus, whatever the name is.
        if(bonusString == null || bonusId == null) {
            bonus = null;
        }
        else if(bonusString.equals("MMediaBanner")) {
            bonus = new Bonus(bonusString, BonusType.MMEDIA_BANNER, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("MMediaInterstitialVideo")) {
            bonus = new Bonus(bonusString, BonusType.MMEDIA_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("MMediaInterstitialImage")) {
            bonus = new Bonus(bonusString, BonusType.MMEDIA_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("AdMobBottomBanner")) {
            bonus = new Bonus(bonusString, BonusType.ADMOB_BANNER, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("AdMobInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.ADMOB_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("TapItBanner")) {
            bonus = new Bonus(bonusString, BonusType.TAPIT_BANNER, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("TapItInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.TAPIT_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("TapItVideoInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.TAPIT_VIDEO_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("MobileCoreStickee")) {
            bonus = new Bonus(bonusString, BonusType.MOBILCORE_STICKEE, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("MobileCoreInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.MOBILCORE_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("AdCashInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.ADCASH_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("AdCashBanner")) {
            bonus = new Bonus(bonusString, BonusType.ADCASH_BANNER, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("RevmobInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.REVMOB_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else if(bonusString.equals("EvvaTorInterstitial")) {
            bonus = new Bonus(bonusString, BonusType.EVVATOR_INTERSTITIAL, bonusId, bonusSeconds, bonusPosition);
        }
        else {
            bonus = null;
        }

        if (bonus != null) {
            trac.e("found bonus type: " + bonus.getType().toString());
        }
        else {
            trac.e("bonus type is null");
        }
    }

    public void clearBonus() {
        bonus = null;
    }

    public void setCache(String guid, Bitmap bitmap) {
        bitmapCache = new SoftReference<Bitmap>(bitmap);
        bitmapCacheId = guid;
    }

    public boolean hasBitmapCache(String guid) {
        // Checks the key and the reference object, not whether the bitmap inside has been
        // collected.
        return (bitmapCacheId != null && bitmapCacheId.equals(guid) && bitmapCache != null);
    }

    public Bitmap getCache(String guid) {
        // Can be null either for a different guid or because the soft reference was cleared.
        return hasBitmapCache(guid) ? bitmapCache.get() : null;
    }

    public RegistrationLib getRegistrationLib() {
        // Built once per process. setClientId(getId()) may create and store a new GUID, which also
        // clears the GCM server-registration flag.
        if(registrationLib == null) {
            registrationLib = new RegistrationLib(getApplicationContext());
            registrationLib.setApiId("YOUR_GCM_SENDER_ID");
            registrationLib.setServerUrl(getString(R.string.REGISTRATION_URL));
            registrationLib.setClientId(getId());
        }
        return registrationLib;
    }

    public Boolean isFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int savedVersion = preferences.getInt("versionCode", 0);

        // Only updatePreferences stores "versionCode", so this stays true until that has run once.
        return savedVersion == 0;
    }

    /**
     * Returns the stored client GUID, creating it the first time. With none stored, it clears the
     * GCM registered-on-server flag so registration happens again under the new id. It then reuses
     * the id from an existing Installation file or else makes a random UUID, and saves the result.
     */
    public String getId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String id = preferences.getString("GUID", null);

        if(id == null) {
            trac.e("no GUID so clearing GCM");
            // A new or imported id means any earlier server registration no longer matches this
            // id.
            GCMRegistrar.setRegisteredOnServer(this, false);

            if(Installation.installationFileExists(this)) {
                trac.e("importing old GUID");
                id = Installation.id(this);
            }
            else {
                trac.e("creating new GUID");
                id = UUID.randomUUID().toString();
            }

            trac.e("saving GUID to preferences: " + id);

            SharedPreferences.Editor editor = preferences.edit();
            // From now on, calls return this stored value and skip the branch above.
            editor.putString("GUID", id);
            editor.commit();

        }

        return id;
    }

    private void saveId(String guid) {
        return;
    }

    public boolean isNewVersion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int savedVersion = preferences.getInt("versionCode", 0);

        // On a fresh install the stored default 0 differs from a real versionCode, so this is true
        // both then and after an upgrade, until updatePreferences stores the current code.
        return getVersionCode() != savedVersion;
    }

    public long getLastHighestSmsId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 means no SMS has been recorded as parsed yet.
        return preferences.getLong("lastParsedSmsId", -1);
    }

    public int getMaxHistoryItems() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt("maxHistoryItems", 50);
    }

    public boolean saveOnlyHahToHistory() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("saveOnlyHahToHistory", false);
    }

    public void setLastHighestSmsId(long smsId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("lastParsedSmsId", smsId);
        editor.commit();
    }

    public boolean saveFavorites() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("saveFavorites", true);
    }

    public boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no phone radio, so SMS features would not apply.
        return (telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    public boolean showSmsDisclaimer() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("showSmsDisclaimer", true);
    }

    public boolean historyOnBackButton() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("historyOnBackButton", true);
    }

    public void disableSmsDisclaimer() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("showSmsDisclaimer", false);
        editor.commit();
    }

    /**
     * Stores the current versionCode, which ends the first-run and new-version states. It also
     * writes each setting back with its current value, or its default when unset, so every key
     * exists explicitly in storage afterwards.
     */
    public void updatePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("versionCode", getVersionCode());
        editor.putBoolean("notificationVibrationEnabled", preferences.getBoolean("notificationVibrationEnabled", false));
        editor.putBoolean("notificationSoundEnabled", preferences.getBoolean("notificationSoundEnabled", false));
        editor.putBoolean("notificationLightsEnabled", preferences.getBoolean("notificationLightsEnabled", true));
        editor.putBoolean("saveFavorites", preferences.getBoolean("saveFavorites", true));
        editor.putBoolean("showSmsDisclaimer", preferences.getBoolean("showSmsDisclaimer", true));
        editor.putBoolean("historyOnBackButton", preferences.getBoolean("historyOnBackButton", true));
        editor.putInt("maxHistoryItems", preferences.getInt("maxHistoryItems", 50));
        editor.putBoolean("saveOnlyHahToHistory", preferences.getBoolean("saveOnlyHahToHistory", false));
        editor.commit();
    }

    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure 0 is returned, which isNewVersion compares like any other code.
            trac.f("Error reading versionCode");
        }
        return versionCode;
    }

    /**
     * Handles a push by type. "NEW" holds a funny to queue and announce, "APPBUCKS" is only
     * logged, and "ADS" switches the ads flag. Any other type, or a null type or payload, does
     * nothing apart from logging.
     */
    public void parsePushNotification(String type, String json) {
        if(type == null) {
            trac.f("Received null type from push notification");
            return;
        }

        trac.e("Received push notification type: " + type);

        if(json == null) {
            trac.f("Received null message from push notification");
            return;
        }

        trac.e("Received push notification message: " + json);

        if(type.equals("NEW")) {
            try {
                // May also queue further items if the payload is a "List"; only the first becomes
                // this post.
                WallPost item = getItemFromJson(json);
                // Marking it DAILY makes addNewPost check for a duplicate id.
                item.from = WallPostFrom.DAILY;
                addNewPost(item);
                createNotification("New Daily Funny!", item.title, null);
            }
            catch(Exception ex) {
                trac.f("error parsing notification: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        else if(type.equals("APPBUCKS")) {
            parseAppBucksJson(json);
        }
        else if(type.equals("ADS")) {
            parseAdsJson(json);
        }
    }

    /**
     * Tries the newer "df…e" pattern first and falls back to the share-link pattern. It returns
     * false if neither matches, and otherwise adds an SMS-sourced post and returns true. For
     * example, the body "see DFab12CD34e" creates a post with smsId "ab12CD34" and a null id.
     */
    public Boolean parseSms(String from, String body, Boolean notify) {
        trac.e("parseSms address: " + from + " body: " + body);

        Matcher m;

        //try to match the newest SMS format first
        boolean oldFormat = false;
        m = SMS_PATTERN_2.matcher(body);

        // find() searches anywhere in the body, so surrounding text is ignored; the first match
        // wins.
        if(!m.find()) {
            oldFormat = true;
            m = SMS_PATTERN.matcher(body);
            if(!m.find()) {
                return false;
            }
        }

        String id = m.group(1);

        trac.e("FOUND SMS MATCH: " + id);

        String title = "Check this out!";

        WallPost item = new WallPost();
        item.type = WallPostType.IMAGE;
        // Old links carry the post id itself. New codes are kept in smsId with id left null.
        if(oldFormat) {
            item.id = id;
        }
        else {
            item.id = null;
            item.smsId = id;
        }

        item.url = null;
        item.title = title;
        item.fromPhoneNumber = from;
        item.from = WallPostFrom.SMS;
        addNewPost(item);

        if(notify) {
            // info.id is -1 when no contact matches the number; the default contact image is then
            // used.
            ContactLib.ContactInfo info = ContactLib.getContactInfoFromNumber(getApplicationContext(), from);

            Bitmap bitmap = null;

            if(info.id != -1) {
                bitmap = ContactLib.getContactPhoto(getApplicationContext(), info.id);
            }

            createNotification("New Funny From: " + info.name, title, bitmap);
        }

        // Runs whether or not a notification was shown.
        saveRecentPhoneNumberIfContact(from);

        return true;
    }

    /**
     * Shows the app's notification, with defaults filled in for null text or image. The fixed
     * notification id 1 means each call replaces the one already showing, and clearNotification
     * removes it.
     */
    public void createNotification(String details, String title, Bitmap contactImage) {
        if(details == null) { details = "New Funny!"; }
        if(title == null) { title = "New Funny!"; }
        if(contactImage == null) { contactImage = BitmapFactory.decodeResource(getResources(), R.drawable.df_contact); }

        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);
        // The image is scaled to 72×72 without filtering before it goes into the custom layout.
        rv.setImageViewBitmap(R.id.icon, Bitmap.createScaledBitmap(contactImage, 72, 72, false));
        rv.setTextViewText(R.id.title, details);
        rv.setTextViewText(R.id.description, title);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("fromNotification", true);
        // FLAG_UPDATE_CURRENT puts the current extras on an existing matching PendingIntent, and
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.notification, details, System.currentTimeMillis());
        notification.contentView = rv;
        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Defaults start empty and sound and lights are added bit by bit from preferences, so
        // vibration is never part of the defaults here.
        notification.defaults = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // If the key has never been stored, sound is on here.
        if(preferences.getBoolean("notificationSoundEnabled", true)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if(preferences.getBoolean("notificationLightsEnabled", true)) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        notificationManager.notify(1, notification);
    }

    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 1 that createNotification posts under.
        notificationManager.cancel(1);
    }

    /**
     * Each repository is created once per process and keyed by its name ("inbox", "incoming",
     * "history").
     */
    private void lazyLoadRepository() {
        if(inboxRepository == null) {
            inboxRepository = new WallPostRepository(getApplicationContext(), "inbox");
        }

        if(incomingRepository == null) {
            incomingRepository = new WallPostRepository(getApplicationContext(), "incoming");
        }

        if(historyRepository == null) {
            historyRepository = new WallPostRepository(getApplicationContext(), "history");
        }

    }

    public List<WallPost> getWallPosts() {
        lazyLoadRepository();
        return inboxRepository.all();
    }

    public List<WallPost> getPendingWallPosts() {
        lazyLoadRepository();
        return incomingRepository.all();
    }

    public void clearAllWallPosts() {
        lazyLoadRepository();
        inboxRepository.clear();
    }

    /**
     * Moves all pending posts to the inbox in their stored order, then empties the incoming store.
     * It returns early when there is nothing pending.
     */
    public void pushIncomingToInbox() {
        lazyLoadRepository();

        if(incomingRepository.size() < 1) {
            return;
        }

        List<WallPost> incoming = incomingRepository.all();

        for(WallPost post : incoming) {
            inboxRepository.add(post);
        }

        // Clearing after the copy keeps posts from being moved twice on the next call.
        incomingRepository.clear();
    }

    /**
     * Parses one of two shapes. A "List" shape queues every element and parses the first queued
     * item, leaving the rest for getNextFunnyJsonFromCache; an empty list throws. A single item
     * requires "GuidId", "Url" and "Title", and getString throws if any is missing. Parsing a
     * single item also resets the bonus and may set a new bonus and a server alert.
     */
    public WallPost getItemFromJson(String json) throws Exception {
        trac.e("getItemFromJson json: " + json);
        JSONObject outer = new JSONObject(json);

        WallPost item = null;

        if(outer.has("List")) {
            trac.e("This is a list of funnies!");
            JSONArray array = outer.getJSONArray("List");

            if(array.length() < 1) {
                throw new Exception("Funny list has no items");
            }

            for(int i=0; i<array.length(); i++) {
                cachedGetNextFunnyJson.add(array.getString(i));
            }

            // Takes the first queued item, which is the first element just added if the queue was
            // empty, and parses it by recursion.
            item = getItemFromJson(getNextFunnyJsonFromCache());
        }
        else {
            item = new WallPost();
            item.type = WallPostType.IMAGE;
            item.id = outer.getString("GuidId");

            String url = outer.getString("Url");

            try {
                // Decoding is best effort: "a%20b+c" becomes "a b c", and on failure the raw text
                // is kept.
                url = URLDecoder.decode(url, "UTF-8");
            }
            catch (Exception ex) {
                //dont care at this point
            }

            item.url = url;

            String title = outer.getString("Title");

            try {
                title = URLDecoder.decode(title, "UTF-8");
            }
            catch (Exception ex) {
                //dont care at this point
            }

            item.title = title;

            //clear any old bonus
            bonus = null;

            if(isAdsEnabled()) {
                try {
                    //get bonus if it exists
                    if(outer.has("Bonus") && outer.has("BonusId")) {
                        // Defaults when the server omits them: 30 seconds and position "bottom".
                        long seconds = 30;
                        if(outer.has("BonusSeconds")) {
                            seconds = outer.getLong("BonusSeconds");
                        }
                        String position = "bottom";
                        if(outer.has("BonusPosition")) {
                            position = outer.getString("BonusPosition");
                        }
                        setBonusFromString(outer.getString("Bonus"), outer.getString("BonusId"), seconds, position);
                    }
                }
                catch (Exception ex) {
                    // A bad bonus field leaves bonus null, since it was cleared above, and the
                    // item is still returned.
                    trac.e("getItemFromJson exception: " + ex.getMessage());
                }
            }

            try {
                //set server alert if it exists
                if(outer.has("Alert")) {
                    Gson gson = new Gson();
                    // Gson fills ServerAlert from the alert object's fields by name.
                    ServerAlert alert = gson.fromJson(outer.getJSONObject("Alert").toString(), ServerAlert.class);

                    setServerAlert(alert);
                }
            }
            catch (Exception ex) {
                trac.e("getItemFromJson alert parsing exception: " + ex.getMessage());
            }
        }

        return item;
    }

    /**
     * Adds a post to the incoming store. A DAILY post is skipped if a DAILY post with the same id
     * is already in incoming or the inbox; posts from other sources are always added.
     */
    private void addNewPost(WallPost item) {
        lazyLoadRepository();

        //prevent duplicates
        if(item.from == WallPostFrom.DAILY) {
            boolean found = false;
            for(WallPost post : incomingRepository.all()) {
                if((post.from == WallPostFrom.DAILY) && post.id.equals(item.id)) {
                    found = true;
                    break;
                }
            }

            if(found) return;

            for(WallPost post : inboxRepository.all()) {
                if((post.from == WallPostFrom.DAILY) && post.id.equals(item.id)) {
                    found = true;
                    break;
                }
            }

            if(found) return;
        }

        incomingRepository.add(item);
    }

    public void markItemSeen(String uuid) {
        lazyLoadRepository();
        // Removes the post with this uuid from the inbox only; the history store is untouched.
        inboxRepository.remove(uuid);
    }

    public String getDownloadSlang() {
        List<String> slang = Arrays.asList(
                "working on it...",
                "dominating the interweb...",
                "doin work son...",
                "downlizzle fo shizzle...",
                "getting what needs to be got...",
                "gettin'er done...",
                "hold yer horses...",
                "requesting the best thing... ever",
                "wait, wait, wait...",
                "one sec...",
                "almost there...",
                "what's taking so long...",
                "working on it...",
                "dominating the interweb...",
                "doin work son...",
                "downlizzle fo shizzle...",
                "getting what needs to be got...",
                "gettin'er done...",
                "hold yer horses...",
                "requesting the best thing... ever",
                "wait, wait, wait...",
                "one sec...",
                "almost there...",
                "what's taking so long..."
        );

        // Picks one phrase at random from the list, using a new Random each call.
        return slang.get(new Random().nextInt(slang.size() - 1));
    }

    /**
     * Puts the item at the front of history, keeping older entries after it up to
     * getMaxHistoryItems in total. For example, with a limit of 50 and a full history, the result
     * is the item plus the 49 newest old entries. If the item's uuid is already stored, or the
     * "HAH only" setting filters it out, history is left unchanged.
     */
    public void addHistory(WallPost item) {
        if(saveOnlyHahToHistory()) {
            if(item.rating != WallPostRating.HAH) {
                return;
            }
        }

        // A post with this exact id is never added to history.
        if(item.id != null && item.id.equals("00000000")) {
            return;
        }

        lazyLoadRepository();

        List<WallPost> newList = new ArrayList<WallPost>();
        newList.add(item);

        int maxCnt = getMaxHistoryItems();

        //prevent it filling up history
        for(WallPost post : historyRepository.all()) {
            if(!post.uuid.equals(item.uuid)) {
                newList.add(post);
            }
            else {
                // Its uuid is already stored, so the whole call ends without rewriting history.
                return;
            }

            // Stops copying once the list holds maxCnt posts, which drops the oldest entries.
            if(newList.size() >= maxCnt) {
                break;
            }
        }

        historyRepository.set(newList);
    }

    public List<WallPost> getHistoryAll() {
        lazyLoadRepository();
        return historyRepository.all();
    }

    /**
     * Returns a new list, so changing it does not change stored history.
     */
    public List<WallPost> getHistoryByRating(WallPostRating rating) {
        lazyLoadRepository();
        List<WallPost> tmp = new ArrayList<WallPost>();
        for(WallPost post : historyRepository.all()) {
            if(post.rating == rating) {
                tmp.add(post);
            }
        }

        return tmp;
    }

    public List<WallPost> getHistoryByFromSource(WallPostFrom from) {
        lazyLoadRepository();
        List<WallPost> tmp = new ArrayList<WallPost>();
        for(WallPost post : historyRepository.all()) {
            if(post.from == from) {
                tmp.add(post);
            }
        }

        return tmp;
    }

    public List<WallPost> getHistoryNah() {
        lazyLoadRepository();
        return historyRepository.all();
    }

    public void clearHistory() {
        lazyLoadRepository();
        historyRepository.clear();
    }

    public int getHahCount() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt("hahCount", 0);
    }

    /**
     * Counts every call, even after the user has agreed. It returns true only on the 10th, 50th
     * and 100th call, and only if agreedToRatingPrompt has not been recorded. The counter is
     * committed whatever the result.
     */
    public boolean showRatingPrompt() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        boolean show = false;
        int count = preferences.getInt("ratingPromptHahCount", 0);
        count += 1;
        editor.putInt("ratingPromptHahCount", count);

        trac.e("new hah count: " + count);

        boolean alreadyRated = preferences.getBoolean("agreedToRatingPrompt", false);

        if(alreadyRated) {
            show = false;
        }
        else if(count == 10) {
            show = true;
        }
        else if(count == 50) {
            show = true;
        }
        else if(count == 100) {
            show = true;
        }

        editor.commit();
        return show;
    }

    public void agreedToRatingPrompt() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("agreedToRatingPrompt", true);
        editor.commit();
    }

    /**
     * Counts calls only until the prompt has been shown once. On the 25th call it returns true and
     * sets "wasFacebookPrompted", so every later call returns false without counting.
     */
    public boolean showFacebookPrompt() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean show = false;

        boolean alreadyPrompted = preferences.getBoolean("wasFacebookPrompted", false);

        if(!alreadyPrompted) {
            SharedPreferences.Editor editor = preferences.edit();

            int count = preferences.getInt("facebookPromptHahCount", 0);
            count += 1;
            editor.putInt("facebookPromptHahCount", count);

            if(count == 25) {
                editor.putBoolean("wasFacebookPrompted", true);
                show = true;
            }

            editor.commit();
        }

        return show;
    }

    /**
     * Read, increment and write back the total "HAH" count used by getHahCount.
     */
    private void incrementHahCount() {
        int count = getHahCount();
        count += 1;

        trac.e("new hah count: " + count);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("hahCount", count);
        editor.commit();
    }

    /**
     * Saves an item's new rating. A HAH rating always increments the HAH count. What happens to
     * history then depends on the "HAH only" setting.
     */
    public void recordRating(WallPost item) {
        if(item.rating == WallPostRating.HAH) {
            incrementHahCount();
        }

        lazyLoadRepository();

        //all posts are already in history, so only update the stored rating
        if(!saveOnlyHahToHistory()) {
            List<WallPost> items = historyRepository.all();

            // Finds the stored copy by uuid, copies the rating onto it and rewrites the whole
            // list. With no match, history is left unchanged.
            for (int i = 0; i < items.size(); i++) {
                WallPost tmp = items.get(i);

                if (item.uuid.equals(tmp.uuid)) {
                    tmp.rating = item.rating;
                    items.set(i, tmp);
                    historyRepository.set(items);
                    break;
                }
            }
        } else {
            // NAH items are skipped here, and addHistory also drops any rating other than HAH
            // while this setting is on.
            if(item.rating != WallPostRating.NAH) {
                addHistory(item);
            }
        }
    }

    /**
     * Counts the number as a contact when the looked-up name differs from the raw number, and only
     * then saves it to the recent list.
     */
    public void saveRecentPhoneNumberIfContact(String fromNumber) {
        ContactLib.ContactInfo info = ContactLib.getContactInfoFromNumber(getApplicationContext(), fromNumber);

        // has contact name then!
        if(!info.name.equals(fromNumber)){
            saveRecentPhoneNumber(fromNumber);
            trac.e("saveRecentPhoneNumberIfContact name found for: " + fromNumber);
        }
        else {
            trac.e("saveRecentPhoneNumberIfContact no name found for: " + fromNumber);
        }
    }

    /**
     * Stores the number as the most recent and keeps earlier numbers after it, up to 100 in total.
     * Earlier entries that PhoneNumberUtils.compare finds equal are dropped, so formatting
     * differences don't create duplicates. For example, storing "5551234" over "555-1234,555-9999"
     * gives "5551234,555-9999".
     */
    public void saveRecentPhoneNumber(String fromNumber) {
        List<String> numbers = new ArrayList<String>();
        numbers.add(fromNumber);

        List<String> prevNumbers = getRecentSmsNumbers(100);
        for(String number : prevNumbers) {
            if(numbers.size() >= 100) break;

            if(fromNumber != null && !PhoneNumberUtils.compare(fromNumber, number)) {
                numbers.add(number);
            }
        }

        // Saved as one comma-joined string, which getRecentSmsNumbers splits again.
        String string = TextUtils.join(",", numbers);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("recentNumbers", string);
        editor.commit();
    }

    /**
     * Returns the saved numbers, newest first, capped at maxCnt; an empty list is returned when
     * nothing is stored.
     */
    public List<String> getRecentSmsNumbers(int maxCnt) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String string = preferences.getString("recentNumbers", null);

        List<String> list = null;

        if(string == null) {
            list = new ArrayList<String>();
        }
        else {
            // Arrays.asList and subList return fixed-size views, so callers cannot add to or
            // remove from the result.
            list = Arrays.asList(string.split("[,]"));
            if(maxCnt < list.size()) {
                list = list.subList(0, maxCnt);
            }
        }

        return list;
    }

    /**
     * Builds a click-record URL holding the client GUID, the bonus id and the bonus name, and
     * hands it to NetworkLib.BlindGet. Nothing is read back here, and a null bonus sends nothing.
     */
    public void logBonusClick(Bonus bonus) {
        if(bonus != null) {
            String url = getString(R.string.SERVER_BASE_URL) + "/Client/RecordAdClick?userGuid=" + getId() + "&bonusId=" + bonus.getId() + "&bonusType=" + bonus.getBonusString();
            trac.e("bonus clicked: " + url);
            NetworkLib.BlindGet(url);
        }
    }
}
