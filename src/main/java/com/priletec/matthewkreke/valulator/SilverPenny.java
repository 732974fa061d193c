/*
 * Values a quantity of silver entered in pennyweights, priced in the user's saved currency.
 * onCreate reads the saved rate URL and symbol, sets up analytics and a banner ad, and then
 * attaches the listener. A click maps the spinner label to a fineness and, when the quantity field
 * is not empty, requests the rate JSON asynchronously. onSuccess parses it with parseJson, reads
 * rates.XAG, converts pennyweights to ounces and writes the formatted value. The adView field
 * follows the activity's pause, resume and destroy.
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SilverPenny extends AppCompatActivity {


    /**
     * Both are filled by loadPreferences during onCreate, before any click can send a request.
     */
    String rateUrl;
    String currencySymbol;
    /**
     * Static fields shared across instances; every onCreate creates a new tracker.
     */
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    /**
     * Set by onClick and read in the async callback; it remains 0.0, giving a total of 0.00, until
     * a listed label has been selected.
     */
    public double fineness = 0.0;
    private AdView adView;

    /**
     * Decodes the body as UTF-8 and parses it. Returns an empty object when the body is not a JSON
     * object, printing the exception instead of throwing it.
     */
    JSONObject parseJson(byte[] response) {
        String str = null;
        try {
            str = new String(response, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * When the keys are missing, it uses a USD-based rate URL and "$"; because only onCreate calls
     * it, currency changes made elsewhere apply only after this activity is recreated.
     */
    public void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("CurrencySelection", Context.MODE_PRIVATE);
        rateUrl = prefs.getString("newBase", "https://openexchangerates.org/api/latest.json?app_id=YOUR_APP_ID&base=USD");
        currencySymbol = prefs.getString("savedCur", "$");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silverpenny);
        loadPreferences();
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        //ADs
        RelativeLayout layout = findViewById(R.id.Relative_Layout);
        layout.addView(adView);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("FE9139332C698F3D1AE18190C896B5BF")
                .build();
        mAdView.loadAd(adRequest);
        // adView now points at the ad view from the layout, the one given the request, so pause,
        // resume and destroy reach it.
        adView = mAdView;
        Button valulate = findViewById(R.id.btnValulate);
        final Spinner spinner = findViewById(R.id.spn_SilverType);
        final EditText quantity = findViewById(R.id.txtQuantity);
        final TextView view = findViewById(R.id.txtResult);
        valulate.setOnClickListener(new View.OnClickListener() {

            // Example: 46.25 formats as "46.25" and 1234.5 as "1,234.50"; grouping commas, two
            // fixed decimals.
            DecimalFormat formatter = new DecimalFormat("###,###,##0.00");

            @Override
            public void onClick(View v) {

                String  spinnerValue = spinner.getSelectedItem().toString();

                // Matching is by exact label text; an unmatched selection keeps whatever fineness
                // was set last.
                if (spinnerValue.equals("999.9")){

                    fineness = 0.9999;

                } else if(spinnerValue.equals("999")){

                    fineness = 0.999;

                } else if(spinnerValue.equals("958(Britannia)")){

                    fineness = 0.958;

                } else if(spinnerValue.equals("925 (sterling)")){

                    fineness = 0.925;

                } else if(spinnerValue.equals("916H (Finnish 935 silver)")){

                    fineness = 0.935;

                } else if(spinnerValue.equals("900(coin silver)")){

                    fineness = 0.9;

                } else if(spinnerValue.equals("835")){

                    fineness = 0.835;

                } else if(spinnerValue.equals("830")){

                    fineness = 0.83;

                } else if(spinnerValue.equals("800")){

                    fineness = 0.8;

                }



                // Only the empty string is refused; input such as "abc" is sent and then fails in
                // Double.valueOf inside onSuccess, where the exception is caught.
                if(!quantity.getText().toString().equals("")){
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.get(rateUrl, new AsyncHttpResponseHandler() {


                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // Invalid JSON produces an empty object, so the "rates" lookup
                                // throws JSONException and the displayed result is unchanged.
                                JSONObject obj = parseJson(responseBody);
                                Double silverRate = obj.getJSONObject("rates").getDouble("XAG");
                                // The field is read when the response arrives, so it reflects any
                                // edit made while the request was in flight.
                                Double qty = Double.valueOf(quantity.getText().toString());
                                // 20 pennyweights make a troy ounce; the XAG rate is inverted for the price of an ounce
                                Double value = (1.00/silverRate) * (qty / 20);
                                // Example: 40 dwt at an XAG rate of 0.04 is 25 per ounce times 2
                                // ounces, so 50; sterling at 0.925 gives "$46.25".
                                Double total = value * fineness;
                                String result = currencySymbol + formatter.format(total);
                                view.setText(result);

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            // Failures are only logged under the tag "error"; nothing is shown to
                            // the user.
                            Log.e("error", e.toString());
                        }

                    });}
                else {
                    Toast.makeText(getApplicationContext(), "Enter pennyweights of silver",Toast.LENGTH_LONG).show();
                }
            }
        });}
    //release all resources
    @Override
    public void onDestroy(){

        if (adView != null){
            adView.destroy();


        }
        super.onDestroy();

    }
    //call pause method
    @Override
    public void onPause(){
        // The ad is paused before super.onPause and resumed after super.onResume.
        if (adView != null){
            adView.pause();
        }
        super.onPause();
    }
    //call resume method
    @Override
    public void onResume(){
        super.onResume();
        if (adView != null){
            adView.resume();
        }
    }
}
