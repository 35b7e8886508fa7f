/*
 * Base activity for the app. onCreate runs language detection, speech setup, in-app billing,
 * location and Facebook sharing, and the class then routes lifecycle, activity-result, permission,
 * ad and key events to those parts and to the shared view held in GenericOperationView.the_view.
 * Subclasses supply the layout and the ad identifiers through the abstract methods, and may create
 * ad_machine, which the lifecycle methods use only when it is non-null. Billing runs through
 * mHelper: setup, then an inventory query, then purchase and consume listeners that set
 * credit_operation and Params.premium and save the view. Location builds a Google API client, and
 * main_step requests updates once onConnected has fired; each fix updates Params and sends a
 * rate-limited report to the server.
 */
package com.ixsavio.operationlib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixsavio.InAppBillinUtil.IabBroadcastReceiver;
import com.ixsavio.InAppBillinUtil.IabHelper;
import com.ixsavio.InAppBillinUtil.IabResult;
import com.ixsavio.InAppBillinUtil.Inventory;
import com.ixsavio.InAppBillinUtil.Purchase;
import com.ixsavio.utils.Chrono;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity implements the listener interfaces itself, so billing broadcasts, Google API
 * connection events, fused location fixes and MoPub interstitial events all arrive on this object.
 */
public abstract class GenericOperation extends Activity implements IabBroadcastReceiver.IabBroadcastListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, MoPubInterstitial.InterstitialAdListener {

    /**
     * Stays null unless a subclass assigns it. The lifecycle methods check for null, but the MoPub
     * interstitial callbacks assume it is set and that its ad_store holds a "mopub" entry.
     */
    public AdMachine ad_machine;

    /**
     * Set only after a purchase flow launches successfully, so the next onResume treats the return
     * as coming back from the store and skips the normal resume work; onResume clears it again.
     */
    boolean in_buying_process = false;
    /**
     * Start time of temporary premium in Chrono.current_time units, truncated to int; -1 means no
     * temporary premium is running.
     */
    int tmp_premium_start = -1;
    //System de localisation
    boolean location_started = false;
    /**
     * Becomes true at the first non-null fix and is one of the conditions send_position_to_server
     * checks before sending.
     */
    boolean location_launched = false;
    /**
     * Stops main_step from requesting location updates more than once; the normal onResume path
     * clears it so the request is made again after a resume.
     */
    boolean location_requested = false;
    /**
     * Built in launch_location; stays null when permission was never granted, in which case the
     * connect call in onStart throws and the exception is caught there.
     */
    private GoogleApiClient mGoogleApiClient = null;
    public Location the_location = null;
    private LocationManager mLocationManager = null;
    private LocationRequest mLocationRequest = null;
    /**
     * Set by onConnected and cleared by onStop after it disconnects; main_step waits for it before
     * requesting updates.
     */
    boolean connected = false;
    /**
     * Starts true so devices below API 23 skip the runtime check; initialise_localisation_system
     * sets it to false on API 23 and later until the permission is confirmed.
     */
    boolean location_permission = true;
    // Facebook
    CallbackManager facebookCallbackManager;
    public ShareButton facebookShareButton;
    /**
     * Set by the share callback; onResume reads it and clears it to tell a return from the share
     * dialog apart from other resumes.
     */
    boolean coming_from_facebook = false;

    //Random
    Random the_random;

    static final String TAG = "Division";

    // The helper object
    IabHelper mHelper;
    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver;
    // SKUs for our products
    static final String SKU_ILL_OP = "prod_ill_op";
    /**
     * Product identifiers queried in setup_IAB and matched in the purchase and consume listeners.
     * The unlimited and premium items stay owned, while SKU_10_OP is consumed so that it can be
     * bought again.
     */
    static final String SKU_PREMIUM = "prod_premium";
    static final String SKU_10_OP = "prod_10_op";
    /**
     * The same request code is passed for all three purchase flows.
     */
    static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow

    LocationManager locationManager;
    String location_manager_state;


    //Personal parameters
    int year, month, day;
    /**
     * Static cache for getDeviceId_2. Empty means not yet computed; after the first call it holds
     * the telephony ID, the build serial or the fallback "0000".
     */
    static String the_deviceID = "";

    /**
     * Subclass hook run after super.onCreate and before the window flag and the subsystem setup,
     * so any content view it sets is in place when initialise_facebook_sdk looks up the share
     * button.
     */
    abstract public void specific_onCreate();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // For this build flag, other-operation ads, the evaluation page and in-app billing are
	    // turned off before any setup, so setup_IAB and the buy methods do nothing afterwards.
	    if (Params.amazon_fire_version)
		{
		    Params.pub_other_op = false;
		    Params.enable_eval_page = false;
		    Params.inappbilling = false;
		}

        // Starts the timer whose elapsed time is logged at the end of onCreate.
        Chrono.get("from_very_beginning").reset();
        Log.i("DEBUG","onCreate: start");
        super.onCreate(savedInstanceState);
        Log.i("DEBUG","onCreate: super done");
        the_random = new Random();

        specific_onCreate();
        Log.i("DEBUG","onCreate: specific start");

        // Keeps the screen on while the activity is in front. onPause, onStop and onDestroy clear
        // the flag, and the non-share branch of onResume sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        analyse_languages();
        // onResume calls this again whenever Speaker.ready is false.
        Speaker.setup(this);
        Log.i("DEBUG", "onCreate: speaker setup done");

        setup_IAB();
        Log.i("DEBUG","onCreate: IAB setup done");

        Log.i("DEBUG","onCreate: ad system setup done");

        // On API 23 and later this may only ask for the permission; location then starts from
        // onRequestPermissionsResult once the user answers.
        initialise_localisation_system();
        Log.i("DEBUG","onCreate: localisation setup done");

        initialise_facebook_sdk();
        Log.i("DEBUG","onCreate: facebook setup done");

        Log.d("DEBUG", String.format("onCreate after %f sec", Chrono.get("from_very_beginning").elapsed()));
    }

    public abstract void initialise_ad_system();
    public abstract String mopub_interstitial_id();
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Marks the mopub entry as ready for ad_machine. A failure, a click or a dismissal sets it
        // back to "void".
        ad_machine.ad_store.get("mopub").set_state("ready");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.d("ad", "mopub onInterstitialFailed");
        ad_machine.ad_store.get("mopub").set_state("void");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d("ad", "mopub onInterstitialShown");
        GenericOperationView.the_view.send_to_server("mopub show");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d("ad","mopub onInterstitialClicked");
        GenericOperationView.the_view.send_to_server("mopub click");
        // A click also returns the entry to "void", as a dismissal does, so it is no longer
        // reported as ready.
        ad_machine.ad_store.get("mopub").set_state("void");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d("ad","mopub onInterstitialDismissed");
        ad_machine.ad_store.get("mopub").set_state("void");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        // super is called whether or not the billing helper consumed the result, and the Facebook
        // callback manager also receives every result afterwards.
        super.onActivityResult(requestCode, resultCode, data);


        //Facebook call back
        try{
            // Exceptions from the Facebook SDK are caught and only logged, so a share error cannot
            // abort this result handling.
            if(facebookCallbackManager != null)
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            Log.i("FACEBOOK","Error during callback call");
        }

    }

    /**
     * Picks random values: year is 2004 plus 0 to 4, month is 1 to 10 and day is 1 to 20. Because
     * day never exceeds 20, every combination is a valid day in any month.
     */
    void set_up_personal_data()
    {

        year = 2004 + the_random.nextInt(5);
        month = 1 + the_random.nextInt(10);
        day = 1 + the_random.nextInt(20);
    }

    /**
     * Copies the default locale into Params and derives flags from the language code. A code
     * starting with "ja" sets Params.japanese; a code starting with "fr" or "pt" copies the
     * current Params.japanese value into Params.english_style. For example "fr" leaves japanese
     * untouched and copies it into english_style, while "en" changes neither flag, and "ja" sets
     * japanese without touching english_style.
     */
    void analyse_languages()
    {
        Params.country = Locale.getDefault().getCountry();
        Params.lang = Locale.getDefault().getLanguage();

        Pattern fr_pattern = Pattern.compile("fr.*");
        Matcher m = fr_pattern.matcher(Params.lang);

        Pattern pt_pattern = Pattern.compile("pt.*");
        Matcher m_pt = pt_pattern.matcher(Params.lang);

        Pattern jp_pattern = Pattern.compile("ja.*");
        Matcher m_jp = jp_pattern.matcher(Params.lang);

        if(m_jp.matches())Params.japanese = true;

        if(m.matches() || m_pt.matches())
            Params.english_style = Params.japanese;
        // The report is sent only when the shared view already exists; otherwise nothing is sent
        // or queued.
        if(GenericOperationView.the_view != null && Params.japanese)
            GenericOperationView.the_view.send_to_server("japanese mode");
    }

    /**
     * When Facebook is disabled, the button is looked up only to hide it. Otherwise the SDK is
     * initialised, the share button receives a callback and link content, and it starts hidden
     * until activate_facebook_button shows it. Any exception, including a missing button, is
     * caught and logged, which can leave facebookCallbackManager set while the button is
     * unconfigured.
     */
    void initialise_facebook_sdk(){

        if(!Params.facebook_active){
            desactivate_facebook_button();
            facebookShareButton = (ShareButton) findViewById(R.id.fb_share_button);
            if(facebookShareButton != null)
                facebookShareButton.setVisibility(View.INVISIBLE);
        }else{
        try{
            FacebookSdk.sdkInitialize(getApplicationContext());
            facebookCallbackManager = CallbackManager.Factory.create();

            facebookShareButton = (ShareButton) findViewById(R.id.fb_share_button);

            // A share that returns a post ID counts as done and one without counts as cancelled.
            // In both cases coming_from_facebook is set, so onResume knows the return came from
            // the share dialog.
            facebookShareButton.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    try{
                        String pid = result.getPostId();
                        if(pid != null){
                            facebook_sharing(true);
                            Log.i("FACEBOOK","Post ID non null : " + result.toString());
                        }else{
                            facebook_sharing(false);
                            Log.i("FACEBOOK","Pas de post ID : " + result.toString());
                        }
                        coming_from_facebook = true;
                    }catch (Exception e){
                        Log.i("FACEBOOK","error in callback");
                    }
                }

                @Override
                public void onCancel() {
                    Log.i("FACEBOOK", "Cancel");
                    facebook_sharing(false);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.i("FACEBOOK", "error");
                    facebook_sharing(false);
                }
            });

            ShareLinkContent content = new ShareLinkContent
                .Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ixsavio.division"))
                    .build();
            facebookShareButton.setShareContent(content);

            desactivate_facebook_button();
            Log.i("FACEBOOK", "configuration ok.");
        }catch (Exception e){
            Log.i("DEBUG", "Facebook initialisation error");
        }
        }
    }

    /**
     * Reports the share outcome to the server only when Facebook is active. The success path
     * checks the view for null; on the cancel path a missing view ends in the catch block and is
     * only logged.
     */
    void facebook_sharing(boolean ok){
        if(Params.facebook_active){
            try{
                if(ok){
                    if(GenericOperationView.the_view != null){
                        Log.i("FACEBOOK","Sharing ok !");
                        GenericOperationView.the_view.send_to_server("facebook sharing done");
                    }
                }else{
                    Log.i("FACEBOOK","Sharing cancelled");
                    GenericOperationView.the_view.send_to_server("facebook sharing cancelled");
                }
            }catch (Exception e){
                Log.i("FACEBOOK","Error in facebook_sharing");
            }
        }
    }

    void facebook_button_set_position(float x, float y){
        if(facebookShareButton != null){
            facebookShareButton.setX(x);
            facebookShareButton.setY(y);
        }
    }

    /**
     * Shows the button only when Facebook is active and the button exists, whereas
     * desactivate_facebook_button hides it whenever it exists.
     */
    void activate_facebook_button(){
        if(Params.facebook_active && facebookShareButton != null)
            facebookShareButton.setVisibility(View.VISIBLE);
    }

    void desactivate_facebook_button(){
        if(facebookShareButton != null)
            facebookShareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Below API 23 location starts at once. On API 23 and later it starts only if coarse
     * permission is already held; otherwise a request is made and the start waits for the user's
     * answer.
     */
    void initialise_localisation_system()
    {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            location_permission = false;
            Log.i("debug:","Système Marshmallow, permissions de l'utilisateur requise");

            if (!checkLocationPermission()) {
                // onRequestPermissionsResult looks for request code 1; only the coarse permission
                // is asked for.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                location_permission = true;
                launch_location();
            }
        } else {
            launch_location();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        connected = true;
        if(GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("connected to google service");
        // Passes the last known fix through onLocationChanged, so Params gets a position before
        // the first update arrives; a null fix is skipped.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if(mLastLocation != null){
            onLocationChanged(mLastLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if(GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("connected to google suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if(GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("connected to google failed");
    }

    @TargetApi(23)
    public boolean checkLocationPermission() {
        String permission = "android.permission.ACCESS_COARSE_LOCATION";
        // Checks the coarse permission for this process or its caller and returns true only when
        // it is granted.
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Accepts the grant if either the second or the first result is granted, then starts
        // location. An empty result array, which the platform returns when the request is
        // cancelled, falls into the refusal branch and location stays off. Any other request code
        // is reported as refused.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length >= 2
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    location_permission = true;
                    launch_location();
                } else if(grantResults.length >= 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    location_permission = true;
                    launch_location();
                } else {
                    if (GenericOperationView.the_view != null)
                        GenericOperationView.the_view.send_to_server("localisation permission refused by user (error 1)");
                    Log.i("debug:", "localisation impossible sans permission");
                }
                return;
            }

            default:{
                if (GenericOperationView.the_view != null)
                    GenericOperationView.the_view.send_to_server("localisation permission refused by user (error 2)");
                Log.i("debug:","localisation impossible sans permission");
            }
        }
    }

    /**
     * Returns false without side effects when permission is missing. Otherwise it builds a request
     * for updates every 10 s, no faster than every 7 s and only after a move of at least 1 m,
     * builds and connects the Google API client, and returns true. The request itself is
     * registered later by main_step, after onConnected. An exception leaves launched false and is
     * swallowed.
     */
    boolean launch_location()
    {
        boolean launched = false;
        if(!location_permission)return false;

        if(GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("launching location");
        try {
            // Create the location request
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10000L);
            mLocationRequest.setFastestInterval(7000L);
            mLocationRequest.setSmallestDisplacement(1.0F);

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();

            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);


            launched = true;
        }
        catch (Exception e)
        {

        }
        return launched;
    }

    boolean launch_gps_provider()
    {

        return false;
    }

    boolean launch_network_provider()
    {
        return false;
    }


    @Override
    public void onLocationChanged(Location location) {

        // Stores the fix, copies latitude and longitude into Params and refreshes the address,
        // which may send the position. location_launched is set after update_address, so the send
        // attempted during the first fix is refused by send_position_to_server, and the next
        // report waits for a later change of address.
        if(location != null)
        {
            the_location = location;
            Params.pos_lat = location.getLatitude();
            Params.pos_long = location.getLongitude();
            update_address();

            // The "location launched" message is sent once, on the first fix only.
            if(GenericOperationView.the_view != null && !location_launched)
                GenericOperationView.the_view.send_to_server("location launched");
            location_launched = true;
        }
    }

    /**
     * Reverse-geocodes the Params position to at most one address and formats it as
     * "[locality|postal code|country name|country code]". A getter that throws contributes "-",
     * and a null field is appended as the text "null". If geocoding throws or finds nothing, addr
     * stays empty. When the result differs from Params.address it is stored and
     * send_position_to_server(0) is attempted. Returns whether the address changed.
     */
    boolean update_address()
    {

        Geocoder geoCoder = new Geocoder( getBaseContext(), Locale.getDefault());
        String addr = "";
        try {
            List<Address> addresses = geoCoder.getFromLocation(Params.pos_lat, Params.pos_long, 1);
            if (addresses.size() > 0) {
                addr += "[";
                try {
                    addr += addresses.get(0).getLocality() + "|";
                } catch (Exception e) {
                    addr += "-|";
                }
                try {
                    addr += addresses.get(0).getPostalCode() + "|";
                } catch (Exception e) {
                    addr += "-|";
                }
                try {
                    addr += addresses.get(0).getCountryName() + "|";
                } catch (Exception e) {
                    addr += "-|";
                }
                try {
                    addr += addresses.get(0).getCountryCode();
                } catch (Exception e) {
                    addr += "-";
                }
                addr += "]";
            }
            Log.i("Position",addr);
        } catch (Exception e) {
            Log.i("Error","retrieving address");
        }
        Log.i("debug:",
                "nouvelle localisation: " +
                        String.format("lat %f° long %f°", Params.pos_lat, Params.pos_long));

        boolean changed = false;
        // Params.address must be non-null here. An unchanged address, including two empty results
        // in a row, sends nothing.
        if(!Params.address.equals(addr)){
            Params.address = addr;
            send_position_to_server(0);
            changed = true;
        }
        return changed;
    }

    /**
     * Sends at most one report per 60 seconds, and only when permission is held, a first fix has
     * arrived and the view exists. The first accepted call resets the timer and sends at once;
     * later calls return false until the timer passes 60 s. For example, after a send at t=0, a
     * call at t=30 returns false, and a call at t=61 sends and restarts the timer.
     */
    boolean send_position_to_server(int status)
    {
        boolean sent = false;

        if(location_permission && location_launched && GenericOperationView.the_view != null)
        {
            if(!location_started) Chrono.get("location_system").reset();
            else //check the delay
                if(Chrono.get("location_system").elapsed() < 60.) return sent;

            Log.i("debug:",
                    "position: "+ String.format("lat %f° long %f°",Params.pos_lat,Params.pos_long));
            // The report string is "position [status]: lat long " followed by the bracketed
            // address from update_address.
            GenericOperationView.the_view.send_to_server(String.format("position [%d]: %f %f ",
                    status, Params.pos_lat, Params.pos_long)+ Params.address);
            Chrono.get("location_system").reset();
            location_started = true;
            sent = true;
        }

        return sent;
    }

    /**
     * Delegates to ad_machine.initialise when a subclass has created one; otherwise does nothing.
     */
    public void generic_initialise_ad_system() {

        if (ad_machine!=null)ad_machine.initialise();
    }

    /**
     * Per-app ad network identifiers, supplied by the subclass.
     */
    abstract public String admob_app_id();
    abstract public String admob_ad_unit_id();
    abstract public String adcolony_app_id();
    abstract public String adcolony_zone_id();
    abstract public String adcolony_regular_zone_id();
    abstract public String unity_game_id();

    /**
     * Records that a comment was left and starts temporary premium, which also sets
     * Params.tmp_premium_available to false so the offer is not granted again.
     */
    void premium_comment(){
        Params.comment_left = true;
        start_tmp_premium();
        Log.i("ADS", "tmp premium start");
    }

    void start_tmp_premium(){
        // Truncates Chrono.current_time to int; has_tmp_premium and tmp_premium_system_step
        // compare elapsed time from this value against Params.tmp_premium_duration.
        tmp_premium_start = (int)Chrono.current_time();
        Params.tmp_premium_available = false;
    }

    boolean has_tmp_premium(){
        // True while a start time is set and less than the duration has elapsed since it. For
        // example, with a duration of 100 and a start of 1000, it holds from 1000 until just
        // before 1100 and is false from 1100 on.
        return tmp_premium_start >= 0 && Chrono.current_time() - tmp_premium_start < Params.tmp_premium_duration;
    }

    void tmp_premium_system_step()
    {
        // Resets the start to -1 once more than the duration has passed, and only for a start time
        // above zero. has_tmp_premium already returns false once the elapsed time reaches the
        // duration, so this reset only returns the state to -1 and logs the stop.
        if(tmp_premium_start > 0 && Chrono.current_time() - tmp_premium_start > Params.tmp_premium_duration) {
        	tmp_premium_start = -1;
        	Log.i("ADS", "tmp premium stop");
        }
    }

    /**
     * Registers for fused location updates once, after onConnected and with permission, then
     * advances the temporary premium timer. If the request throws, location_requested stays false
     * and the next call tries again.
     */
    void main_step()
    {
        if(connected && location_permission && !location_requested){
            try{
                LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
                location_requested = true;
            }catch (Exception e){
                if(GenericOperationView.the_view != null)
                    GenericOperationView.the_view.send_to_server("error while requesting location");
            }
        }

        tmp_premium_system_step();
    }

    /**
     * Subclass supplies the masked key array that get_key unmasks.
     */
    protected abstract int[] get_encoded_key();

    /**
     * Runs only when billing is enabled. It creates the helper with the unmasked key and starts
     * asynchronous setup. On success it registers the purchases-updated receiver and queries the
     * three SKUs with their details; on failure it reports the error and returns, leaving mHelper
     * set. onResume calls this again only when mHelper is null.
     */
    void setup_IAB()
    {
        if(Params.inappbilling) {

            /* The public key used to verify purchase signatures is not stored as a
             * literal: it is rebuilt at runtime from an XOR-masked array (see get_key()).
             */

            // Create the helper, passing it our context and the public key to verify signatures with
            Log.i(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(this, get_key());


            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(false);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Log.d(TAG, "Problem setting up in-app billing: " + result);
                            if (GenericOperationView.the_view != null)
                                GenericOperationView.the_view.send_to_server("billing error : 06 - problem setting up in-app billing: " + result);
                            return;
                        }

                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;

                        // Dynamically register for broadcast messages about updated purchases.
                        // The receiver must be registered after IabHelper is setup,
                        // but before the first inventory query.
                        mBroadcastReceiver = new IabBroadcastReceiver(GenericOperation.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        try {
                            ArrayList<String> skuList = new ArrayList<String>();
                            skuList.add(SKU_ILL_OP);
                            skuList.add(SKU_PREMIUM);
                            skuList.add(SKU_10_OP);
                            ArrayList<String> subscrList = new ArrayList<String>();
                            // The subscription list is empty, and the true flag asks for SKU
                            // details so that mGotInventoryListener can read the prices.
                            mHelper.queryInventoryAsync(true, skuList, subscrList, mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                            if (GenericOperationView.the_view != null)
                                GenericOperationView.the_view.send_to_server("billing error : 07");
                        }
                    }
                });
        }
    }

    /**
     * Computes the device ID once per process and caches it in the static the_deviceID: the
     * telephony device ID, or Build.SERIAL when that is null. Any exception, such as a missing
     * permission, stores "0000". Later calls return the cached value without asking again.
     */
    public String getDeviceId_2() {
        String telephonyDeviceId = "";

        if (the_deviceID.length() == 0) {
            try {
                String deviceId = ((TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE))
                        .getDeviceId();

                if (deviceId != null) {
                    telephonyDeviceId = deviceId;
                } else {
                    telephonyDeviceId = android.os.Build.SERIAL;
                }
                the_deviceID = telephonyDeviceId;
            } catch (Exception e){
                Log.d("getDeviceId","unable to get device ID");
                the_deviceID = "0000";
            }
        }

        return the_deviceID;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after each inventory query from setup_IAB or receivedBroadcast. On success it
        // stores the localized price string of each SKU that has details, then grants at most one
        // product in priority order: unlimited operations, then premium, then a pending 10-op
        // purchase, which is sent for consumption so that mConsumeFinishedListener adds the
        // credits. A failed query returns before any grant.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                if (GenericOperationView.the_view != null)
                    GenericOperationView.the_view.send_to_server("billing error : 27 - Failed to query inventory: " + result);
                return;
            }
            else {
                try {
                    // A null details entry leaves the earlier price string unchanged.
                    if(inventory.getSkuDetails(SKU_10_OP) != null)Params.price_10_op_str = inventory.getSkuDetails(SKU_10_OP).getPrice();
                    if(inventory.getSkuDetails(SKU_ILL_OP) != null)Params.price_ill_op_str = inventory.getSkuDetails(SKU_ILL_OP).getPrice();
                    if(inventory.getSkuDetails(SKU_PREMIUM) != null)Params.price_premium_str = inventory.getSkuDetails(SKU_PREMIUM).getPrice();
                    if (GenericOperationView.the_view != null)
                        GenericOperationView.the_view.send_to_server("billing : inventory ok");
                }catch (Exception e)
                {
                    Log.d(TAG,"error");
                    if (GenericOperationView.the_view != null)
                        GenericOperationView.the_view.send_to_server("billing error : 08");
                }
            }

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have unlimited operations?
            Purchase IllimitedPurchase = inventory.getPurchase(SKU_ILL_OP);
            if (IllimitedPurchase != null && verifyDeveloperPayload(IllimitedPurchase)) {
                // Both unlimited and premium owners get credit_operation set to -10, and the value
                // is saved to file at once.
                GenericOperationView.the_view.credit_operation = -10;
                GenericOperationView.the_view.save_in_file();
                Log.d(TAG, "illimited operations");
                if (GenericOperationView.the_view != null)
                    GenericOperationView.the_view.send_to_server("query inventory: illimited operations");
            }else{
                    // Check for premium
                    Purchase PremiumPurchase = inventory.getPurchase(SKU_PREMIUM);
                    if (PremiumPurchase != null && verifyDeveloperPayload(PremiumPurchase)) {
                    GenericOperationView.the_view.credit_operation = -10;
                    Params.premium = true;
                    GenericOperationView.the_view.save_in_file();
                    Log.d(TAG, "premium version");
                    GenericOperationView.the_view.send_to_server("query inventory: premium operations");
                }
                    else{

                        // Do we have the 50 bundle of operation?
                        Purchase PartielPurchase = inventory.getPurchase(SKU_10_OP);
                        if (PartielPurchase != null && verifyDeveloperPayload(PartielPurchase)) {
                            try {
                                // The credits are not added here; they are added only in
                                // mConsumeFinishedListener once the consume succeeds.
                                mHelper.consumeAsync(PartielPurchase, mConsumeFinishedListener);
                                GenericOperationView.the_view.send_to_server("query inventory: 50 operations");
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                if (GenericOperationView.the_view != null){
                                    if (Params.debug)GenericOperationView.the_view.show_dialog("Debug", "Impossible de lancer la consom");
                                    GenericOperationView.the_view.send_to_server("billing error : 09");
                                }
                                Log.d(TAG, "Error consuming billing. Another async operation in progress.");
                            }
                        }
                    }

            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the end of any of the three purchase flows. It stops on a disposed helper, a
        // failed result or a failed payload check. Otherwise the 10-op item is sent for
        // consumption, while unlimited and premium set credit_operation to -10 and save. Every
        // branch uses the_view without a null check, so the view must exist when a purchase
        // returns.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (Params.debug) GenericOperationView.the_view.show_dialog("Debug", "Achat bien recu");
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                if (Params.debug) GenericOperationView.the_view.show_dialog("Debug", "return null");
                GenericOperationView.the_view.send_to_server("billing error : 10");
                return;
            }
            else if (result.isFailure()) {
                if (Params.debug) GenericOperationView.the_view.show_dialog("Debug", "result.isFailure");
                Log.d(TAG, "Error purchasing: " + result);
                GenericOperationView.the_view.send_to_server("billing error : 11 - Error purchasing: " + result);
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
                if (Params.debug) GenericOperationView.the_view.show_dialog("Debug", "authentification failure");
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                GenericOperationView.the_view.send_to_server("billing error : 12");
                return;
            }

            if( purchase.getSku().equals(SKU_10_OP)){

                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    GenericOperationView.the_view.send_to_server("billing launching consume 50 operations");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(TAG, "Error consuming billing. Another async operation in progress.");
                    GenericOperationView.the_view.send_to_server("billing error : 03");
                    // When the consume cannot start, the method returns here; the purchase stays
                    // owned, and the next inventory query finds it and consumes it.
                    return;
                }
            }

            if( purchase.getSku().equals(SKU_ILL_OP)){

                // on ne consomme pas l'achat
                GenericOperationView.the_view.credit_operation = -10;
                GenericOperationView.the_view.save_in_file();

                GenericOperationView.the_view.send_to_server("got illimited operations");
                if (Params.debug) GenericOperationView.the_view.show_dialog("Debug", "On ne consomme pas l'achat illimité");
            }

            if( purchase.getSku().equals(SKU_PREMIUM)){

                GenericOperationView.the_view.credit_operation = -10;
                Params.premium = true;
                GenericOperationView.the_view.save_in_file();
                Log.d(TAG, "premium version");
                GenericOperationView.the_view.send_to_server("go premium operations");
            }

        }
    };

    // Called when consumption is complete

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Adds 50 to credit_operation for each successfully consumed 10-op purchase and saves it.
        // A failed consume only reports the error, so the item stays owned and is consumed by a
        // later inventory query. This class calls consumeAsync only with 10-op purchases, so the
        // unlimited and premium branches are not reached from here.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (Params.debug) GenericOperationView.the_view.show_dialog("Debug", "Achat consommé");

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                GenericOperationView.the_view.send_to_server("billing error : 04");
                return;
            }else {

                if (result.isSuccess()) {
                    // successfully consumed, so we apply the effects of the item
                    Log.d(TAG, "Consumption successful. Provisioning operations.");

                    if (purchase.getSku().equals(SKU_10_OP)) {
                        // For example, a credit of 12 becomes 62, and it is saved before the
                        // server report.
                        GenericOperationView.the_view.credit_operation += 50;
                        GenericOperationView.the_view.save_in_file();
                        GenericOperationView.the_view.send_to_server("got 50 more operations");
                    }
                    if (purchase.getSku().equals(SKU_ILL_OP)) {
                        if(Params.debug)GenericOperationView.the_view.show_dialog("Internal error", "On ne consomme pas l'achat illimité, on ne devrait pas etre la");
                        GenericOperationView.the_view.credit_operation = -10;
                        GenericOperationView.the_view.save_in_file();
                    }
                    if (purchase.getSku().equals(SKU_PREMIUM)) {
                        if(Params.debug)GenericOperationView.the_view.show_dialog("Internal error", "On ne consomme pas l'achat premium, on ne devrait pas etre la");
                        GenericOperationView.the_view.credit_operation = -10;
                        GenericOperationView.the_view.save_in_file();
                    }
                } else {
                    Log.d(TAG, "Error while consuming: " + result);
                    GenericOperationView.the_view.send_to_server("billing error : 05 - Error while consuming: " + result);
                }
                Log.d(TAG, "End consumption flow.");
            }
        }
    };

    /**
     * Launches the purchase flow for the 10-op SKU with a fixed payload; the result reaches
     * mPurchaseFinishedListener through onActivityResult. mHelper must have been created when
     * billing is enabled.
     */
    public void buy_10_op() {

        if(Params.inappbilling) {
            String payload = "division-epsilon-12345";

            try {
                mHelper.launchPurchaseFlow(this, SKU_10_OP, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
                GenericOperationView.the_view.send_to_server("billing : launching 10 op buy");
                // Set only after the launch succeeds, so when the helper is busy onResume keeps
                // its normal path.
                in_buying_process = true;
            } catch (IabHelper.IabAsyncInProgressException e) {
                if (Params.debug)
                    GenericOperationView.the_view.show_dialog("Debug", "Error in purchase");
                Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
                GenericOperationView.the_view.send_to_server("billing error : 01");
            }
        }
    }

    /**
     * Same as buy_10_op for the unlimited SKU, with its own error code in the server report.
     */
    public void buy_ill_op() {

        if(Params.inappbilling) {
            String payload = "division-epsilon-12345";

            try {
                mHelper.launchPurchaseFlow(this, SKU_ILL_OP, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
                GenericOperationView.the_view.send_to_server("billing : launching unlimited buy");
                in_buying_process = true;
            } catch (IabHelper.IabAsyncInProgressException e) {
                if (Params.debug)
                    GenericOperationView.the_view.show_dialog("Debug", "Error in purchase " + e.toString());
                Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
                GenericOperationView.the_view.send_to_server("billing error : 02");
            }
        }
    }

    /**
     * Same as buy_ill_op for the premium SKU, but any other exception, such as one from a null
     * mHelper, is also caught and only logged, without a server report.
     */
    public void buy_premium(){
        if(Params.inappbilling) {
            String payload = "division-epsilon-12345";

            try {
                mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
                GenericOperationView.the_view.send_to_server("billing : launching premium");
                in_buying_process = true;
            } catch (IabHelper.IabAsyncInProgressException e) {
                if (Params.debug)
                    GenericOperationView.the_view.show_dialog("Debug", "Error in purchase " + e.toString());
                Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
                GenericOperationView.the_view.send_to_server("billing error : 02.1");
            }catch (Exception e){
                Log.d(TAG, "Error launching purchase flow. Unknown error.");
            }
        }
    }

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // The payload is read but not compared, and the method returns true for every non-null
        // purchase, so the checks in the listeners pass whenever a purchase is present.
        p.getDeveloperPayload();

        return true;
    }


    @Override
    protected void onResume()
    {
        // Shifts the division timer forward by the time spent paused when the operation scene is
        // showing, so that time is not counted. Then exactly one path runs: the return from a
        // share; a resume that ad_machine reports as handled; the return from a purchase flow; or
        // the normal resume, which settles a pending comment-for-premium, re-arms the location
        // request, recreates billing if it is missing and sets up speech again.
        super.onResume();



        // app_interruption is reset in onPause, onStop and onDestroy, so this is the number of
        // seconds since the most recent of those.
        float interrupt_time = (float)Chrono.get("app_interruption").elapsed();
        Log.i("TIME",String.format("Interrupt time : %f sec",interrupt_time));
        if(GenericOperationView.the_view != null && GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_operation)
            Chrono.get("division").shift(interrupt_time);

        if(coming_from_facebook){
            Log.i("FACEBOOK","OnResume");
            coming_from_facebook = false;

            // A share grants temporary premium only when the activity was away for more than 10 s,
            // the comment was not already recorded and the offer is still available. For example,
            // interrupt_time 12.5 grants it and 8.0 does not.
            if(GenericOperationView.the_view != null && GenericOperationView.the_view.comment_done != 1 &&
                    Params.tmp_premium_available && interrupt_time > 10.0)
            {
                Log.i("DEBUG","FACEBOOK COMMENT_FOR_PREMIUM !!!");
                premium_comment();

                if(GenericOperationView.the_view != null)
                    GenericOperationView.the_view.send_to_server("facebook sharing: premium mode");
                if(GenericOperationView.the_view != null && GenericOperationView.the_view.scene_evaluation != null)
                    GenericOperationView.the_view.scene_evaluation.facebook_shared = true;

                if(GenericOperationView.the_view != null) {
                    GenericOperationView.the_view.comment_done = 1;
                    GenericOperationView.the_view.save_in_file();
                }
            }

            if(GenericOperationView.the_view != null && GenericOperationView.the_view.scene_evaluation != null)
                GenericOperationView.the_view.scene_evaluation.update_buttons();
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // When ad_machine reports that it handled the resume, the purchase and normal paths
            // are skipped and in_buying_process keeps its value.
            if(ad_machine != null && ad_machine.activityOnResume()) {}
            else
                if(in_buying_process)
                {
                    in_buying_process = false;
                    if (GenericOperationView.the_view != null)
                        GenericOperationView.the_view.send_to_server("onResume returning from buying");
                }
                else
                {

                    if(Params.in_comment_for_premium)
                    {
                        // The same grant as the share path, timed by the in_premium_comment chrono
                        // rather than by the pause. in_comment_for_premium is cleared and
                        // comment_left is set whether or not the grant happened.
                        if(GenericOperationView.the_view != null && GenericOperationView.the_view.comment_done != 1 &&
                                Params.tmp_premium_available && Chrono.get("in_premium_comment").elapsed() > 10.0)
                        {
                            Log.i("DEBUG","COMMENT_FOR_PREMIUM !!!");
                            premium_comment();

                            if(GenericOperationView.the_view != null)
                                GenericOperationView.the_view.send_to_server("premium comment launched");
                            if(GenericOperationView.the_view != null && GenericOperationView.the_view.scene_evaluation != null)
                                GenericOperationView.the_view.scene_evaluation.comment_left = true;

                            if(GenericOperationView.the_view != null) {
                                GenericOperationView.the_view.comment_done = 1;
                                GenericOperationView.the_view.save_in_file();
                            }
                        }

                        Params.in_comment_for_premium = false;
                        Params.comment_left = true;
                    }

                    // Clearing this lets the next main_step request location updates again after
                    // onStop disconnected the client and onStart reconnected it.
                    location_requested = false;
                    // Billing is set up again only when the helper is absent.
                    if(mHelper == null) setup_IAB();
                    if (GenericOperationView.the_view != null)
                        GenericOperationView.the_view.send_to_server("onResume");
                    if(!Speaker.ready)Speaker.setup(this);
                    Log.d("onResume", "done");
                }
        }
    }

    @Override
    protected void onPause()
    {
        // Resets the interruption timer that onResume reads, pauses the current scene, drops
        // button images, clears the view's image-ready flag and lets ad_machine pause. img_ready
        // is cleared without a null check, so the view must exist by the time the activity pauses.
        Chrono.get("app_interruption").reset();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (GenericOperationView.the_view != null && GenericOperationView.the_view.scene != null)
            GenericOperationView.the_view.scene.pause();

        Button.delete_all_img();

        GenericOperationView.the_view.img_ready = false;

        if (ad_machine != null)
            ad_machine.activityOnPause();

        Log.d("onPause", "done ");
        if (GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("onPause");
        super.onPause();
    }

    @Override
    protected void onStart(){
        // Reconnects the Google API client on each start. When launch_location has not built it,
        // for example because permission was never granted, the call throws and only a server
        // report is made. super.onStart runs last.
        try{
            mGoogleApiClient.connect();
        }catch (Exception e){
            if(GenericOperationView.the_view != null)
                GenericOperationView.the_view.send_to_server("error while requesting google connection");
        }

        if(ad_machine != null)
            ad_machine.activityOnStart();

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Saves the view, disconnects the location client and clears connected so main_step waits
        // for the next onConnected, then pauses and stops the current scene and drops images. Like
        // onPause, it reads the scene and clears img_ready without a null check on the view.
        Chrono.get("app_interruption").reset();

        if (GenericOperationView.the_view != null)
            GenericOperationView.the_view.save_in_file();
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
            connected = false;
        }
        if(ad_machine != null)
            ad_machine.activityOnStop();

        if (GenericOperationView.the_view.scene != null) {
            GenericOperationView.the_view.scene.pause();
            GenericOperationView.the_view.scene.stopped();
        }


        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button.delete_all_img();
        GenericOperationView.the_view.img_ready = false;
        Log.d("onStop", "done");
        if (GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("onStop");
        super.onStop();

    }

    @Override public void onDestroy() {
        Chrono.get("app_interruption").reset();

        // very important:
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        try
        {
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        }
        catch (Exception e)
        {
            Log.d("onDestroy", "Fatal Error");
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button.delete_all_img();

        if (ad_machine != null)ad_machine.activityOnDestroy();
        // The tone generator is released only if the result scene and its generator both exist.
        if (GenericOperationView.the_view != null && GenericOperationView.the_view.scene_game_result != null
                && GenericOperationView.the_view.scene_game_result.toneG != null)
            GenericOperationView.the_view.scene_game_result.toneG.release();

        Log.d("onDestroy", "done");
        if (GenericOperationView.the_view != null)
            GenericOperationView.the_view.send_to_server("onDestroy");
        super.onDestroy();
    }


    /**
     * Called when we receive a purchases-updated broadcast. We are
     * being asked that our inventory data should be refreshed. Note that this does not indicate
     * that a purchase was necessarily made (though it may have been); it only indicates that we
     * should refresh our inventory.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        // Runs the inventory query again, so mGotInventoryListener re-applies grants and prices.
        // The receiver is registered only after setup succeeds, so mHelper is set when this runs.
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
            GenericOperationView.the_view.send_to_server("billing error : 15");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key every time, returning true even when an ad pause is pending and
        // nothing happens, so back never reaches the superclass. Each scene maps to its own back
        // action: a confirmation for the video and game scenes, a call to
        // android_back_button_pushed for the operation scene, the stored previous scene for the ad
        // scene, and the menu or game menu for the others, depending on Params.game_version. A
        // scene not listed ignores the key. Other keys go to the superclass.
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(ad_machine == null || !ad_machine.is_pause_before_ad())
            {
                if(GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_operation)
                    GenericOperationView.the_view.scene_operation.android_back_button_pushed();
                else if(GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_video)
                    GenericOperationView.the_view.scene_video.quit_confirmation();
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_menu )
                    GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_intro);
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_sub_menu )
                    GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_menu);
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_record )
                {
                    if(!Params.game_version)GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_menu);
                    else                   GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_game_menu);
                }
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_evaluation )
                {
                    if(!Params.game_version)GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_menu);
                    else                   GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_game_menu);
                }
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_achat )
                {
                    if(!Params.game_version)GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_menu);
                    else                   GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_game_menu);
                }
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_no_credit )
                    GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_menu);
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_credit )
                    GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_menu);
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_pub )
                {
                    GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_pub.previous_scene);
                }
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_game_levels )
                {
                    GenericOperationView.the_view.change_scene(GenericOperationView.the_view.scene_game_menu);
                }
                else if (GenericOperationView.the_view.scene == GenericOperationView.the_view.scene_game )
                {
                    GenericOperationView.the_view.scene_game.quit_confirmation();
                }
            }
        }
        else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    // Rebuilds the billing public key by XOR-ing the encoded array with a rolling mask
    String get_key()
    {
        // The mask starts at 171 and rises by one per element, wrapping from 255 to 0, so element
        // 0 is XORed with 171, element 84 with 255 and element 85 with 0. get_encoded_key is
        // called again for every length check and element, so it must return the same array on
        // every call.
        int mask = 171;
        String base64EncodedPublicKey = "";
        for(int i = 0;i<get_encoded_key().length;i++)
        {
            base64EncodedPublicKey += (char) (get_encoded_key()[i] ^ mask);
            mask += 1;
            if(mask == 256)mask = 0;
        }
        return base64EncodedPublicKey;
    }

    /**
     * Non-null only while the loading dialog is showing. show_progress_dialog does nothing if a
     * dialog already exists, and dismiss_progress_dialog nulls the field so the dialog can be
     * shown again.
     */
    public ProgressDialog progressDialog = null;
    void show_progress_dialog()
    {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Are you ready for doing math ?");
            progressDialog.setMessage("Loading...");
            // The user cannot cancel it, so only dismiss_progress_dialog closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    void dismiss_progress_dialog()
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
