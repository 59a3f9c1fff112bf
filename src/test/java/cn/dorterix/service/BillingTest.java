package cn.dorterix.service;

import org.junit.Test;

import mobi.lorvirio.tomato.restclient.androidpo.BuyedProductData;
import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.dao.BuyedProductDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixGroupInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.service.OrderService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** OrderService and the purchases of ProductService (809-814, 905, 918, 725): unpaid unless the test says billing paid. */
public class BillingTest extends BackendTestBase {

	@Test
	public void purchasesAnswerUnpaidAndLeaveTheUserUnchanged() throws Exception {
		String token = signUp(PHONE, "secret");
		OrderService orders = new OrderService(ctx);
		assertEquals("917", orders.getUserPayType(PHONE, token, "sim1").getResponseCode());
		String group = orders.getAllCanBuyGroupInfo(PHONE, token, "sim1").get(0).getGroupId();
		assertEquals("917", orders.useNotePay(group, PHONE, token, "sim1").getResponseCode());
		assertFalse(orders.buyGroupByBill(group, PHONE, token, "sim1").isSuccess());
		RecordData ring = new RecordData();
		ring.setRingId(101L);
		assertEquals("917", orders.buyRingByNote(ring, PHONE, token, "sim1").getResponseCode());
		assertNull(ProductService.getInstance(ctx).buyVipService(PHONE, token, "sim1"));

		DorteRixUser user = RegService.getInstance(ctx).getUserInfoByNumber(PHONE, token, "sim1");
		assertFalse(user.isVip());
		assertEquals("普通用户", user.getGroupInfo().getGroupName());
		assertFalse(AppSetting.getInstance(ctx).isVip());
		assertEquals(0.0, orders.checkAccountBalancess(PHONE, token, "sim1").getUserBalance(), 0);
		assertTrue(RegService.getInstance(ctx).getPayList(PHONE, token, "sim1", 1).isEmpty());
	}

	@Test
	public void boughtRingsAreClearedByNumberAndAll() {
		BuyedProductDataDao bought = new BuyedProductDataDao(ctx);
		for (String phone : new String[] {PHONE, "13700000009"}) {
			BuyedProductData ring = new BuyedProductData();
			ring.ringId = 101;
			ring.phoneNumber = phone;
			assertTrue(bought.addHaveBuyedProduct(ring));
		}
		bought.clearDateByNumber(PHONE);
		assertTrue(bought.getBuyedProductByNumber(PHONE).isEmpty());
		assertEquals(1, bought.getBuyedProductByNumber("13700000009").size());
		bought.clearAllBuyedRing();
		assertTrue(bought.getBuyedProductByNumber("13700000009").isEmpty());
	}

	@Test
	public void paidPathWorksOnlyWhenTheTestSetsIt() throws Exception {
		String token = signUp(PHONE, "secret");
		stub.setPaid(PHONE);
		OrderService orders = new OrderService(ctx);
		assertEquals("916", orders.getUserPayType(PHONE, token, "sim1").getResponseCode());
		DorteRixGroupInfo group = orders.getAllCanBuyGroupInfo(PHONE, token, "sim1").get(0);
		assertTrue(orders.buyGroupByBill(group.getGroupId(), PHONE, token, "sim1").isSuccess());

		assertTrue(AppSetting.getInstance(ctx).isVip());
		assertEquals(group.getGroupName(), AppSetting.getInstance(ctx).getGroupName());
		assertEquals(1, RegService.getInstance(ctx).getPayList(PHONE, token, "sim1", 1).size());
	}
}
