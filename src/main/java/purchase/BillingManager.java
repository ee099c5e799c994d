package purchase;

import billing.BillingService;

import ru.rh1.thousand.MainActivity;

/**
 * Whether this copy is the paid full version. The billing service decides; until the full
 * version is bought the game runs as the limited version.
 */
public class BillingManager {

	/**
	 * The billing service needs nothing from the activity.
	 */
	public BillingManager(MainActivity activity) {
	}

	/**
	 * Nothing is cached here; every call asks the billing service again.
	 */
	public boolean isFullVersion() {
		return BillingService.isPaid();
	}

	/**
	 * Asks the billing service to buy the full version. Returns whether the full version is paid
	 * afterwards; a refused or failed purchase returns false.
	 */
	public boolean purchaseFullVersion() {
		// The caller gets the paid state after the purchase attempt, not merely whether it was
		// started.
		return BillingService.purchase();
	}
}
