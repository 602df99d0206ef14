package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts as the payment host takes them: two decimals ("120.5" gives "120.50").
 */
public final class AmountFormatter {
	public static String format(String amount) {
		return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
