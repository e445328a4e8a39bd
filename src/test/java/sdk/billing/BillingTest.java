package sdk.billing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BillingTest {

	@Test
	public void aPaymentAnswersUnpaidUnlessTheTestSetsTheNextAnswer() {
		List<Integer> answers = new ArrayList<Integer>();
		Billing.pay(0, answers::add);
		Billing.setNextResult(2);
		Billing.pay(10, answers::add);
		Billing.pay(10, answers::add);
		assertEquals("[3, 2, 3]", answers.toString());
	}
}
