// Stand-in for the app-store billing service: it takes no payment, so the full version is not paid.
package billing;

/**
 * Answers whether the full version is paid: "not paid". A purchase is refused. Nothing in the
 * program makes it "paid"; only a test may, through {@link #setPaidForTests(boolean)}.
 */
public final class BillingService {
    private static boolean sPaid = false;

    private BillingService() {
    }

    /** Whether the full version is paid for: false unless a test set it. */
    public static boolean isPaid() {
        return sPaid;
    }

    /**
     * Asks to buy the full version. There is no store behind the stand-in, so the purchase is
     * refused and nothing changes. Returns whether the full version is paid afterwards.
     */
    public static boolean purchase() {
        return sPaid;
    }

    /** For tests only: sets what isPaid() answers. The program never calls it. */
    public static void setPaidForTests(final boolean paid) {
        sPaid = paid;
    }
}
