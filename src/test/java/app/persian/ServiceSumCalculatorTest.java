/*
 * Drives the completion screen through the helpers of the activity test (open, fill, type, text)
 * against a mock ApiServer. Each test opens the screen with a given warranty card type and a bill
 * whose rows fill() enters. It then reads the wage and piece sums, the received amount and the
 * payment split as the user ticks boxes and types.
 */
package app.persian;

import static org.junit.Assert.assertEquals;
import static project.activity.CompletionDeterminingTakenOrCoordinatedServiceActivityTest.*;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.baserv.mrkaar.R;
import project.activity.CompletionDeterminingTakenOrCoordinatedServiceActivityTest;
import project.main.Base;
import support.ApiServer;

/** The completion screen's sums, as its rows and money fields feed them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSumCalculatorTest {
    /**
     * A new mock server per test, closed after it so that no answers carry over.
     */
    private ApiServer server;
    private Activity a;
    private View screen;
    private View[] rows;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Wages 1,000,000 (600,000 under guarantee) + 50,000, a piece 200,000, technician pieces 90,000: 1,340,000. */
    private void open(int warrantyCardType) throws Exception {
        // Set before the screen opens, because the screen is built from it: with 0 the guarantee
        // boxes are hidden.
        Base.appState.warrantyCardType = warrantyCardType;
        a = CompletionDeterminingTakenOrCoordinatedServiceActivityTest.open(server, bill(true));
        screen = a.getWindow().getDecorView();
        rows = fill(a);
    }

    /**
     * The three fields are joined into one string so that a failure shows all three values at
     * once.
     */
    private void assertSums(String wages, String pieces, String received) {
        assertEquals(wages + " " + pieces + " " + received,
                text(a, R.id.txtsumwage) + " " + text(a, R.id.txtsumpice) + " " + text(a, R.id.edtServiceAmountReceived));
    }

    private void assertPayments(String cash, String deposit, String debt) {
        assertEquals(cash + " " + deposit + " " + debt,
                text(a, R.id.edtCash) + " " + text(a, R.id.edtAccountDeposit) + " " + text(a, R.id.edtDebtor));
    }

    @Test
    public void guaranteeTicksTakeTheGuaranteedPriceAndLeaveItUnpaid() throws Exception {
        open(1);
        // Wages 1,000,000 + 50,000 = 1,050,000; received 1,050,000 + 200,000 + 90,000 = 1,340,000.
        assertSums("1,050,000", "200,000", "1,340,000");
        rows[0].findViewById(R.id.wage_guarantee_check).performClick();
        // The ticked row shows its guaranteed 600,000 in the wage sum (600,000 + 50,000) but drops
        // out of what is received: 50,000 + 200,000 + 90,000 = 340,000.
        assertSums("650,000", "200,000", "340,000");
        rows[2].findViewById(R.id.pice_guarantee_check).performClick();
        // The piece sum keeps its 200,000, and received loses it: 340,000 − 200,000 = 140,000.
        assertSums("650,000", "200,000", "140,000");

        // Guarantees off: the boxes are hidden and a tick changes nothing.
        open(0);
        assertEquals(View.GONE, rows[0].findViewById(R.id.wage_guarantee_check).getVisibility());
        rows[0].findViewById(R.id.wage_guarantee_check).performClick();
        rows[2].findViewById(R.id.pice_guarantee_check).performClick();
        assertSums("1,050,000", "200,000", "1,340,000");
    }

    @Test
    public void expensesAndTransportAddDiscountSubtractsWithinItsLimit() throws Exception {
        open(1);
        type(screen, R.id.edtServiceMiscellaneousOfficeExpenses, "10000");
        type(screen, R.id.edtServiceMiscellaneousTechnicianExpenses, "5000");
        type(screen, R.id.edtServiceTechnicianTransportation, "145000");
        // 1,340,000 + 10,000 + 5,000 + 145,000 = 1,500,000.
        assertEquals("1,500,000", text(a, R.id.edtServiceAmountReceived));
        type(screen, R.id.edtServiceDiscount, "x");
        // A discount that is not a number leaves the total as it was.
        assertEquals("1,500,000", text(a, R.id.edtServiceAmountReceived));
        // The limit is 30% of what is left after the discount: 346,000 leaves 1,154,000 (limit
        // 346,200) and is kept; 347,000 leaves 1,153,000 (limit 345,900) and is undone.
        type(screen, R.id.edtServiceDiscount, "346000");
        assertEquals("1,154,000", text(a, R.id.edtServiceAmountReceived));
        type(screen, R.id.edtServiceDiscount, "347000");
        assertEquals("", text(a, R.id.edtServiceDiscount));
        assertEquals("1,500,000", text(a, R.id.edtServiceAmountReceived));
    }

    @Test
    public void theAmountIsSplitAcrossCashDepositAndDebt() throws Exception {
        open(1);
        // At first the whole amount sits in cash.
        assertPayments("1,340,000", "0", "0");
        type(screen, R.id.edtCash, "800000");
        // Debt takes what cash leaves: 1,340,000 − 800,000.
        assertPayments("800,000", "0", "540,000");
        // Cash and deposit show the same text: the typed field is the one kept.
        type(screen, R.id.edtAccountDeposit, "800,000");
        assertPayments("540,000", "800,000", "0");
        type(screen, R.id.edtAccountDeposit, "1500000");
        // A deposit above the total is capped at 1,340,000, and cash falls to zero.
        assertPayments("0", "1,340,000", "0");
        type(screen, R.id.edtCash, "1500000");
        // Cash above the total is likewise capped, and this time the deposit is the field cleared.
        assertPayments("1,340,000", "0", "0");
        type(screen, R.id.edtAccountDeposit, "300000");
        assertPayments("1,040,000", "300,000", "0");
        type(screen, R.id.edtDebtor, "5");
        // A debt entry does not change a split that cash and deposit already cover.
        assertPayments("1,040,000", "300,000", "0");
        // A new total keeps deposit and debt and gives cash the rest; entries past it all go to cash.
        type(rows[0], R.id.edtWageNumber, "3");
        // The total becomes 1,840,000; deposit keeps its 300,000, so cash is 1,540,000.
        assertPayments("1,540,000", "300,000", "0");
        type(rows[0], R.id.edtWageNumber, "1");
        // The total is now 840,000, and the 300,000 deposit is moved into cash.
        assertPayments("840,000", "0", "0");
    }
}
