/*
 * Drives each value screen end to end against a rates server started once for the class on a free
 * loopback port. open stores the server URL and currency symbol in preferences before building a
 * screen. valueEachGrade then steps the grade spinner, pressing the button at each step. idleUntil
 * pumps the main looper until a result or log appears. The error tests use a base the server
 * rejects, a non-numeric quantity, or an HTML sign-in page, and expect an empty result on a screen
 * that stays open.
 */
package com.priletec.matthewkreke.valulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import rates.RatesServer;

/**
 * Values quantities against the rates stand-in, whose table gives per US dollar XAG 0.04, XPT 0.001,
 * XPD 0.002 and EUR 0.8. Each grade's value differs from the one before, so a label that the code
 * doesn't match, which keeps the previous fineness, shows up.
 */
@RunWith(RobolectricTestRunner.class)
public class ValuationTest {

    private static HttpServer rates;

    @BeforeClass
    public static void startRates() throws IOException {
        // Port 0 takes any free port; open reads the chosen one back from the server's address.
        rates = RatesServer.start(0);
        // a sign-in page that answers with a success status
        rates.createContext("/login", exchange -> {
            byte[] page = "<html>Sign in</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
    }

    @AfterClass
    public static void stopRates() {
        rates.stop(0);
    }

    @Test
    public void silverOuncesAtEachGrade() {
        // Twelve troy ounces at 0.04 ounces per dollar are worth $300, so each entry is 300 times
        // the grade's fineness, from $299.97 at 0.9999 down to $240.00 at 0.8.
        assertEquals(Arrays.asList("$299.97", "$299.70", "$287.40", "$277.50", "$280.50", "$270.00", "$250.50",
                "$249.00", "$240.00"), valueEachGrade(SilverOunces.class, R.id.spn_SilverType, "12", "USD", "$"));
    }

    @Test
    public void silverPennyweightsAtEachGrade() {
        // 48 pennyweights are 2.4 troy ounces, or $60 of fine silver, so the first grade gives 60
        // × 0.9999 ≈ $59.99.
        assertEquals(Arrays.asList("$59.99", "$59.94", "$57.48", "$55.50", "$56.10", "$54.00", "$50.10",
                "$49.80", "$48.00"), valueEachGrade(SilverPenny.class, R.id.spn_SilverType, "48", "USD", "$"));
    }

    @Test
    public void platinumOuncesAtEachGrade() {
        // At 0.001 ounces per dollar an ounce is $1,000, so two ounces give $2,000 at the top
        // grade and $1,700 at 0.85.
        assertEquals(Arrays.asList("$2,000.00", "$1,998.00", "$1,900.00", "$1,800.00", "$1,700.00"),
                valueEachGrade(PlatOunce.class, R.id.spn_PlatinumType, "2", "USD", "$"));
    }

    @Test
    public void platinumGramsAtEachGrade() {
        // 100 grams are about 3.21507 troy ounces, so the top grade gives $3,215.07.
        assertEquals(Arrays.asList("$3,215.07", "$3,211.86", "$3,054.32", "$2,893.57", "$2,732.81"),
                valueEachGrade(PlatGrams.class, R.id.spn_PlatinumType, "100", "USD", "$"));
    }

    @Test
    public void platinumGrainsAtEachGrade() {
        // 240 grains are half a troy ounce, so fine platinum comes to $500.
        assertEquals(Arrays.asList("$500.00", "$499.50", "$475.00", "$450.00", "$425.00"),
                valueEachGrade(PlatGrains.class, R.id.spn_PlatinumType, "240", "USD", "$"));
    }

    @Test
    public void palladiumPennyweightsAtEachGrade() {
        // 30 pennyweights are 1.5 ounces, which is $750 at 0.002 ounces per dollar, so $375.00 is
        // the half-fine grade.
        assertEquals(Arrays.asList("$749.25", "$712.50", "$375.00"),
                valueEachGrade(PladPenny.class, R.id.spn_PalladiumType, "30", "USD", "$"));
    }

    @Test
    public void anotherBaseGivesItsRatesAndSymbol() {
        // The server divides every rate by the base's own rate, so platinum becomes 0.001 / 0.8 =
        // 0.00125 ounces per euro, and 100 grams give 3.21507 × 800 ≈ €2,572.06.
        assertEquals(Arrays.asList("€2,572.06", "€2,569.49", "€2,443.46", "€2,314.85", "€2,186.25"),
                valueEachGrade(PlatGrams.class, R.id.spn_PlatinumType, "100", "EUR", "€"));
    }

    @Test
    public void errorAnswerLeavesResultEmpty() {
        // XXX is absent from the server's table, so it answers 400 with an error body.
        AppCompatActivity activity = open(SilverOunces.class, "1", ratesPath("XXX"), "$");
        activity.findViewById(R.id.btnValulate).performClick();
        // Waits until the screen logs under the error tag; exactly one such entry is expected.
        idleUntil(() -> !ShadowLog.getLogsForTag("error").isEmpty());

        assertEquals(1, ShadowLog.getLogsForTag("error").size());
        assertEquals("", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /**
     * A quantity that isn't a number, or an answer that isn't JSON, is printed as an exception by each
     * screen, which shows no value and stays open.
     */
    @Test
    public void unreadableQuantityOrAnswerLeavesResultEmpty() {
        // The exceptions are printed to System.err, so that stream is captured into a buffer and
        // put back in the finally block even when an assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            for (Class<? extends AppCompatActivity> screen : Arrays.asList(SilverOunces.class, SilverPenny.class,
                    PlatOunce.class, PlatGrams.class, PlatGrains.class, PladPenny.class)) {
                // A lone dot is not a number, even with a valid rates path; /login answers 200
                // with HTML, which cannot be read as JSON.
                for (String[] input : new String[][] {{".", ratesPath("USD")}, {"1", "/login"}}) {
                    // Cleared for each case so the wait only sees this case's exception.
                    printed.reset();
                    AppCompatActivity activity = open(screen, input[0], input[1], "$");
                    activity.findViewById(R.id.btnValulate).performClick();
                    idleUntil(() -> printed.toString().contains("Exception"));

                    assertTrue(screen + input[1], printed.toString().contains("Exception"));
                    assertEquals("", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
                    assertFalse(activity.isFinishing());
                }
            }
        } finally {
            System.setErr(err);
        }
    }

    private static String ratesPath(String base) {
        // The server does not check the app_id value.
        return "/api/latest.json?app_id=YOUR_APP_ID&base=" + base;
    }

    private static AppCompatActivity open(Class<? extends AppCompatActivity> screen, String quantity, String path,
            String symbol) {
        // commit writes synchronously, so the URL and symbol are stored before the screen is built
        // on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrencySelection", 0).edit()
                .putString("newBase", "http://127.0.0.1:" + rates.getAddress().getPort() + path)
                .putString("savedCur", symbol)
                .commit();
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.txtQuantity)).setText(quantity);
        return activity;
    }

    /** Presses the button once for each grade of the spinner in turn, and returns the texts shown. */
    private static List<String> valueEachGrade(Class<? extends AppCompatActivity> screen, int spinnerId,
            String quantity, String base, String symbol) {
        AppCompatActivity activity = open(screen, quantity, ratesPath(base), symbol);
        Spinner spinner = activity.findViewById(spinnerId);
        TextView result = activity.findViewById(R.id.txtResult);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            spinner.setSelection(i);
            // Cleared before each press so the wait ends on this grade's answer rather than on the
            // previous text.
            result.setText("");
            activity.findViewById(R.id.btnValulate).performClick();
            idleUntil(() -> result.length() > 0);
            shown.add(result.getText().toString());
        }
        return shown;
    }

    /** The client answers on the main looper, so that is idled until the answer is applied. */
    private static void idleUntil(BooleanSupplier applied) {
        // Gives up after ten seconds without failing, leaving the caller's assertions to report
        // the missing answer.
        long end = System.currentTimeMillis() + 10_000;
        while (!applied.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper; the sleep gives the request thread time to
            // finish between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
