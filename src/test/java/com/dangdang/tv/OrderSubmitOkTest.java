/*
 * Checks both exits from the order success screen: the shopping button returns to Home and the
 * order-info area starts MyOrdersActivity, and either way the screen finishes. Each case opens a
 * fresh instance because the first one has finished.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class OrderSubmitOkTest extends ShopScreens {

	@Test
	public void itsButtonsLeadToHomeAndToMyOrders() {
		HomeActivity home = launch();
		OrderSubmitOkActivity ok = open(OrderSubmitOkActivity.class, new Intent(home, OrderSubmitOkActivity.class));
		ok.findViewById(R.id.goshopping).performClick();
		follow(ok, HomeActivity.class);
		assertTrue(ok.isFinishing());

		OrderSubmitOkActivity again = open(OrderSubmitOkActivity.class, new Intent(home, OrderSubmitOkActivity.class));
		again.findViewById(R.id.orderInfoLayout).performClick();
		assertEquals(MyOrdersActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
