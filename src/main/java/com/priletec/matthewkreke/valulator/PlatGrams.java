/*
 * Values a quantity of platinum entered in grams, in the currency held in shared preferences.
 * onCreate loads the rates URL and currency symbol, configures analytics and a banner ad, then
 * wires the button. A click sets the purity field from the spinner label and fetches the rates
 * JSON asynchronously. The success callback converts grams to troy ounces, prices them from the
 * XPT rate, applies purity and writes the formatted total. adView, which ends up pointing at the
 * layout's loaded ad, follows the activity's pause, resume and destroy.
 */
package com.priletec.matthewkreke.valulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatGrams extends AppCompatActivity {

    /**
     * Static, so each onCreate of any instance replaces the shared references; here the tracker is
     * configured only, never used to send a hit.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    private AdView adView;

    /**
     * Filled by loadCurrencyPrefs before the button is wired; every valid click requests baseUrl
     * and prefixes currencySymbol to the result.
     */
    String baseUrl;
    String currencySymbol;

    // fineness of the selected platinum type
    public double purity = 0.0;

    /**
     * Decodes the body as UTF-8 and parses it. When parsing fails, the exception is only printed
     * and an empty object is returned.
     */
    JSONObject parseJson(byte[] response)
    {
        String str = null;
        try {
            str = new String(response, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Falling back to an empty object instead of null lets the caller's getJSONObject("rates")
        // raise a JSONException that onSuccess already catches.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Uses a USD-based URL and "$" when the "CurrencySelection" preferences have no value for a
     * key.
     */
    public void loadCurrencyPrefs(){
        SharedPreferences currencyPrefs = getSharedPreferences("CurrencySelection", Context.MODE_PRIVATE);

        baseUrl = currencyPrefs.getString("newBase", "https://openexchangerates.org/api/latest.json?app_id=YOUR_APP_ID&base=USD");
        currencySymbol = currencyPrefs.getString("savedCur", "$");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platgrams);

        loadCurrencyPrefs();

        analytics = GoogleAnalytics.getInstance(this);
        // The argument is in seconds, so hits are batched and sent every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        //For ads
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The ad request below goes to the separate R.id.adView from the layout, and that loaded
        // view is the one the lifecycle methods handle.
        RelativeLayout layout = findViewById(R.id.Relative_Layout);
        layout.addView(adView);

        // initiate a generic request to load it with an ad
        final AdView mAdView = findViewById(R.id.adView);
        // Two device ids are registered here to get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("FE9139332C698F3D1AE18190C896B5BF")
                .build();
        mAdView.loadAd(adRequest);
        adView = mAdView;

        Button btnValulate = findViewById(R.id.btnValulate);
        final Spinner spn_PlatinumType = findViewById(R.id.spn_PlatinumType);
        final EditText txtQuantity = findViewById(R.id.txtQuantity);
        final TextView txtResult = findViewById(R.id.txtResult);

        btnValulate.setOnClickListener(new View.OnClickListener() {
            // Kept for the listener's lifetime and reused by every click; it prints two decimals
            // with thousands grouping, so 999 becomes 999.00 and 1800 becomes 1,800.00.
            DecimalFormat formatter = new DecimalFormat("###,###,##0.00");

            @Override
            public void onClick(View v){
                // Exact string matches only; the "1000 (Japan pre-April 2012)" label means 1.0,
                // and an unmatched label leaves purity as it was, 0.0 before the first match.
                String platType = spn_PlatinumType.getSelectedItem().toString();

                if (platType.equals("1000 (Japan pre-April 2012)")){
                    PlatGrams.this.purity = 1.0;
                }
                else if (platType.equals("999")){
                    PlatGrams.this.purity = 0.999;
                }
                else if (platType.equals("950")){
                    PlatGrams.this.purity = 0.950;
                }
                else if (platType.equals("900")) {
                    PlatGrams.this.purity = 0.900;
                }
                else if (platType.equals("850")) {
                    PlatGrams.this.purity = 0.850;
                }

                // Rejects just the empty string; input such as "abc" still makes a request and
                // then fails in Double.valueOf.
                if (!txtQuantity.getText().toString().equals("")) {

                    AsyncHttpClient client = new AsyncHttpClient();
                    // The call returns immediately and the result comes later in onSuccess; every
                    // click makes a separate client and request.
                    client.get(baseUrl, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                Double platRate;
                                Double grams;
                                Double value;

                                // If the body lacks "rates", or parseJson returned its empty
                                // fallback, a JSONException is thrown and the earlier result
                                // stays.
                                JSONObject rates = parseJson(responseBody).getJSONObject("rates");

                                platRate = rates.getDouble("XPT");
                                // Read at response time, so an edit made while the request is
                                // pending changes what is valued.
                                grams = Double.valueOf(txtQuantity.getText().toString());
                                // A troy ounce is 31.1034768 grams and 1/platRate is the price of
                                // one ounce; with rate 0.001 the price is 1000, so 31.1034768
                                // grams give a value of 1000.
                                value = (1 / platRate) * (grams / 31.1034768);

                                // Purity comes from the field at this moment; 0.999 turns the
                                // example into 999.
                                Double total = value * PlatGrams.this.purity;

                                txtResult.setText(currencySymbol + formatter.format(total));
                            }
                            catch (JSONException | NumberFormatException e) {
                                // Errors are printed only, leaving the previous result in place
                                // and giving the user no message.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // A failed request is logged and the screen is left as it was.
                            Log.e("error", e.toString());
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(), "Enter grams of platinum", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The ad is released before the activity's teardown; the null check covers adView never having
     * been assigned.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The ad pauses before super.onPause, and onResume resumes it after super.onResume, matching
     * the activity's active period.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
