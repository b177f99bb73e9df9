/*
 * Checks the card models: lookups by account type and bank code in RequestParams and OrderInfo,
 * and parseFields turning a list of field names into required-field flags. Each test builds its
 * banks with bank() and needs no server.
 */
package cn.drabevo.tftpay.plugin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevo.tftpay.plugin.model.AccountType;
import cn.drabevo.tftpay.plugin.model.OrderInfo;
import cn.drabevo.tftpay.plugin.model.VerifyFieldFlags;

@RunWith(RobolectricTestRunner.class)
public class CardModelTest {

	/**
	 * Only type, name and code are set; the lookups and flags under test read nothing else.
	 */
	private static AccountType bank(int type, String name, String code) {
		AccountType a = new AccountType();
		a.type = type;
		a.name = name;
		a.code = code;
		return a;
	}

	@Test
	public void findCardPicksDebitOrCreditListByTypeAndBankCode() {
		RequestParams order = new RequestParams();
		CardPinFields debit = new CardPinFields(bank(0, "工商银行", "ICBC"));
		CardCvnFields credit = new CardCvnFields(bank(1, "工商银行", "ICBC"));
		// Debit goes into primaryCards and credit into cards under the same code, so only the type
		// (0 or 1) can tell the two lookups apart.
		order.primaryCards.add(debit);
		order.cards.add(credit);

		assertSame(debit, order.findCard(0, "ICBC"));
		assertSame(credit, order.findCard(1, "ICBC"));
		// A code with no matching card gives null, not an exception.
		assertNull(order.findCard(0, "CMB"));
		// The card's name comes from the AccountType it was built with.
		assertEquals("工商银行", order.findCard(1, "ICBC").name);

		OrderInfo info = new OrderInfo();
		VerifyFieldFlags debitItem = new VerifyFieldFlags(bank(0, "工商银行", "ICBC"));
		VerifyFieldFlags creditItem = new VerifyFieldFlags(bank(1, "工商银行", "ICBC"));
		info.debitItems.add(debitItem);
		info.creditItems.add(creditItem);
		assertSame(debitItem, info.findItemByCode(0, "ICBC"));
		assertSame(creditItem, info.findItemByCode(1, "ICBC"));
	}

	@Test
	public void riskReplyFieldListSetsRequiredFields() {
		CardPinFields debit = new CardPinFields(bank(0, "招商银行", "CMB"));
		// The names come from a comma-separated list; each known name switches on its flag and
		// sets parsed.
		debit.parseFields(Arrays.asList("BankPhoneNo,Verifycode,Cardpin".split(",")));
		assertTrue(debit.parsed && debit.bankPhoneNoRequired && debit.verifyCodeRequired && debit.cardPinRequired);
		// Flags whose names are missing from the list stay false.
		assertFalse(debit.bankCardNoRequired || debit.userNameRequired || debit.idNoRequired);

		CardCvnFields credit = new CardCvnFields(bank(1, "招商银行", "CMB"));
		credit.parseFields(Arrays.asList("BankCardNo,CVN2,ValDate".split(",")));
		assertTrue(credit.bankCardNoRequired && credit.cvn2Required && credit.valDateRequired);
		// A name that only the debit form knows, Verifycode, stays false on the credit form.
		assertFalse(credit.verifyCodeRequired);
	}
}
