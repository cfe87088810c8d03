package com.melverel.order;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melverel.Seller.SellerInfoActivity;
import com.melverel.address.AddAdressActivity;
import com.melverel.address.AddressInfoActivity;
import com.melverel.address.ChoiceShippingAddressActivity;
import com.melverel.address.EidtAdressActivity;
import com.melverel.address.MyShippingAddressActivity;
import com.melverel.main.GoodDetailActivity;
import com.melverel.main.PaymentActivity;
import com.melverel.shopcart.ShopCartActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.pelvenor.wheel.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.melverel.start.Steps.click;
import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.logIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.tapRow;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cart, orders, addresses and payment: each job runs from the launcher as a new user would
 * (银禧花园 picked from the city list, then the goods page's cart, which asks for a login), then the
 * rule the jobs rest on: the totals.
 * The goods page's 加入购物车 and 立即购买 are still to come in the app, so each shopper's cart is
 * seeded (stubs/server/seed.json, "carts"); every test has its own shopper, since the server is
 * shared by the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartOrderTest {

	/** 赵敏: 农夫山泉 ×2, 维达抽纸 ×1 (好邻居便利店), 蜜汁叉烧饭 ×1 (老王烧腊外卖) in the cart. */
	private static final String ZHAOMIN = "13800000801";
	/** 孙丽: one address, the default, in 北京. */
	private static final String SUNLI = "13800000802";
	/** 周杰: 维达抽纸 ×1 in the cart and no address yet. */
	private static final String ZHOUJIE = "13800000803";
	/** 吴昊: 海南香蕉 ×2 in the cart, an order on its way (3) and a received one (4). */
	private static final String WUHAO = "13800000804";
	/** 郑爽: 口罩 ×1 in the cart, a received order of 农家土鸡蛋 (5). */
	private static final String ZHENGSHUANG = "13800000805";
	/**
	 * 冯涛: 农夫山泉, 农家土鸡蛋 and 蜜汁叉烧饭 in the cart, an order on its way (6), a paid one (7), one
	 * whose good the shop exchanged and sent again (9).
	 */
	private static final String FENGTAO = "13800000806";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** Job 1: the cart: its total follows the chosen goods and quantities; delete one; an empty cart says so. */
	@Test
	public void cartTotalFollowsQuantitiesAndDeletes() {
		Phone phone = cart(ZHAOMIN);
		assertEquals(phone.screen(), "好邻居便利店,农夫山泉饮用天然水550ml×24瓶,维达抽纸3层130抽×12包,老王烧腊外卖,蜜汁叉烧饭",
				list(phone, "expandlvShopCart"));
		assertEquals("￥0.00", text(phone, "tv_shopcart_price"));
		// Nothing chosen: nothing to settle.
		phone.tap("btnSettleUpBill");
		assertTrue(phone.takeToasts().contains("请选择商品"));
		phone.top(ShopCartActivity.class);

		phone.tap("rb_select_all");
		// 2 × 28 + 39.9 + 22
		assertEquals("￥117.90", text(phone, "tv_shopcart_price"));
		tapIn(phone, "农夫山泉饮用天然水550ml×24瓶", "btn_add");
		assertTrue(phone.takeToasts().contains("修改成功"));
		assertEquals("x3", textIn(phone, "农夫山泉饮用天然水550ml×24瓶", "tvBuyCount"));
		assertEquals("￥145.90", text(phone, "tv_shopcart_price"));
		tapIn(phone, "蜜汁叉烧饭", "cbGoodCheck");
		assertEquals("￥123.90", text(phone, "tv_shopcart_price"));

		// Delete 维达抽纸 alone.
		phone.tap("rb_select_all");
		phone.tap("rb_select_all");
		assertEquals("￥0.00", text(phone, "tv_shopcart_price"));
		tapIn(phone, "维达抽纸3层130抽×12包", "cbGoodCheck");
		assertEquals("￥39.90", text(phone, "tv_shopcart_price"));
		phone.tap("btnShopcartEdit");
		assertEquals("取消", text(phone, "btnShopcartEdit"));
		phone.tap("btnDeletelShopcart");
		assertTrue(phone.screen(), phone.shows("确定要删除选中的商品吗？"));
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("删除成功"));
		assertEquals("好邻居便利店,农夫山泉饮用天然水550ml×24瓶,老王烧腊外卖,蜜汁叉烧饭", list(phone, "expandlvShopCart"));
		// The deleted good left the total and is not settled.
		phone.tap("btnShopcartEdit");
		assertEquals("￥0.00", text(phone, "tv_shopcart_price"));
		phone.tap("btnSettleUpBill");
		assertTrue(phone.screen(), phone.takeToasts().contains("请选择商品"));
		phone.top(ShopCartActivity.class);

		// The server kept the new quantity and the deletion.
		phone.back();
		phone = reopenCart(phone);
		assertEquals("好邻居便利店,农夫山泉饮用天然水550ml×24瓶,老王烧腊外卖,蜜汁叉烧饭", list(phone, "expandlvShopCart"));
		phone.tap("rb_select_all");
		assertEquals("￥106.00", text(phone, "tv_shopcart_price"));

		// Delete everything: the cart is empty and says so.
		phone.tap("btnShopcartEdit");
		phone.tap("btnDeletelShopcart");
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("删除成功"));
		assertEquals("", list(phone, "expandlvShopCart"));
		assertEquals("￥0.00", text(phone, "tv_shopcart_price"));
		phone.back();
		phone = reopenCart(phone);
		assertEquals("", list(phone, "expandlvShopCart"));
		assertTrue(phone.find("rb_select_all") == null);
		phone.tap("btnShopcartEdit");
		assertTrue(phone.takeToasts().contains("购物车空空如也，赶紧去逛逛！"));
	}

	/** Job 2: addresses: add one with the picker, edit it, make it the default, delete the other; a malformed mobile is refused. */
	@Test
	public void addEditSetDefaultAndDeleteAddresses() {
		Phone phone = inCommunity("银禧花园");
		myAddresses(phone, SUNLI);
		assertEquals(phone.screen(), "孙丽 | 13800000802 | [默认]北京市北京市西城区金融街8号院3号楼", rows(phone, "list_view"));

		phone.tap("btn_add_address");
		phone.top(AddAdressActivity.class);
		assertEquals("新建收货地址", text(phone, "tv_top_title"));
		phone.type("et_name", "孙小丽");
		phone.type("et_phone", "138001");
		phone.type("et_postalCode", "510000");
		phone.type("et_detailaddress", "江南大道中100号");
		phone.tap("保存");
		assertTrue(phone.takeToasts().contains("请输入正确的手机号"));
		phone.type("et_phone", "12345678901");
		phone.tap("保存");
		assertTrue(phone.takeToasts().contains("请输入正确的手机号"));
		phone.type("et_phone", "13800");
		phone.tap("保存");
		assertTrue(phone.takeToasts().contains("大陆手机号码为11位，海外6-20位"));
		phone.type("et_phone", "13900000802");
		pickRegion(phone, "tv_alladdress", 0, 0, 2);
		assertEquals("广东省广州市海珠区", text(phone, "tv_alladdress"));
		phone.tap("保存");
		assertTrue(phone.takeToasts().contains("新增收货地址成功"));
		phone.top(MyShippingAddressActivity.class);
		assertEquals(phone.screen(), "孙丽 | 13800000802 | [默认]北京市北京市西城区金融街8号院3号楼\n"
				+ "孙小丽 | 13900000802 | 广东省广州市海珠区江南大道中100号", rows(phone, "list_view"));

		// Edit it.
		phone.tap("孙小丽");
		phone.top(AddressInfoActivity.class);
		assertEquals("广东省广州市海珠区", text(phone, "tv_alladdress"));
		phone.tap("修改");
		phone.top(EidtAdressActivity.class);
		assertEquals("江南大道中100号", text(phone, "et_detailaddress"));
		phone.type("et_phone", "1390000080a");
		phone.tap("保存");
		assertEquals(phone.screen(), "[请输入正确的手机号]", phone.takeToasts().toString());
		phone.type("et_phone", "13800");
		phone.tap("保存");
		assertEquals("[大陆手机号码为11位，海外6-20位]", phone.takeToasts().toString());
		phone.type("et_phone", "13900000802");
		phone.type("et_detailaddress", "江南大道中200号");
		pickRegion(phone, "tv_alladdress", 0, 1, 0);
		phone.tap("保存");
		assertTrue(phone.takeToasts().contains("地址修改成功"));
		phone.top(AddressInfoActivity.class);
		assertEquals("江南大道中200号", text(phone, "tv_detailaddress"));
		assertEquals("广东省深圳市南山区", text(phone, "tv_alladdress"));

		// Make it the default.
		phone.tap("设为默认地址");
		assertTrue(phone.takeToasts().contains("已设为默认地址"));
		phone.top(MyShippingAddressActivity.class);
		assertEquals(phone.screen(), "孙丽 | 13800000802 | 北京市北京市西城区金融街8号院3号楼\n"
				+ "孙小丽 | 13900000802 | [默认]广东省深圳市南山区江南大道中200号", rows(phone, "list_view"));

		// Delete the other one.
		phone.tap("孙丽");
		phone.top(AddressInfoActivity.class);
		phone.tap("删除地址");
		assertTrue(phone.screen(), phone.shows("是否删除该地址？"));
		phone.tap("是");
		assertTrue(phone.takeToasts().contains("地址已删除"));
		phone.top(MyShippingAddressActivity.class);
		assertEquals("孙小丽 | 13900000802 | [默认]广东省深圳市南山区江南大道中200号", rows(phone, "list_view"));

		// The server keeps all of it.
		phone.back();
		myAddresses(phone, null);
		assertEquals("孙小丽 | 13900000802 | [默认]广东省深圳市南山区江南大道中200号", rows(phone, "list_view"));
	}

	/** Job 3: confirm an order with a new address; pay: the billing stand-in answers unpaid and the order stays unpaid. */
	@Test
	public void confirmOrderWithAddressThenPaymentLeavesItUnpaid() {
		Phone phone = cart(ZHOUJIE);
		phone.tap("rb_select_all");
		assertEquals("￥39.90", text(phone, "tv_shopcart_price"));
		phone.tap("btnSettleUpBill");
		phone.top(SureOrderActivity.class);
		// No address yet: the order asks for one.
		assertTrue(phone.screen(), phone.shows("您还没有默认收货地址"));
		phone.tap("确定");
		phone.top(ChoiceShippingAddressActivity.class);
		assertEquals("", rows(phone, "list_view"));
		phone.tap("btn_add_address");
		phone.top(AddAdressActivity.class);
		phone.type("et_name", "周杰");
		phone.type("et_phone", "13800000803");
		phone.type("et_postalCode", "100032");
		phone.type("et_detailaddress", "金融街10号");
		phone.tap("保存");
		phone.top(ChoiceShippingAddressActivity.class);
		assertEquals(phone.screen(), "周杰 | 13800000803 | [默认]北京市西城区金融街10号", rows(phone, "list_view"));
		phone.tap("周杰");

		phone.top(SureOrderActivity.class);
		assertEquals("收货人：周杰", text(phone, "tvUsername"));
		assertEquals("收货地址：北京市西城区金融街10号", text(phone, "tvDeliverAddress"));
		assertTrue(phone.screen(), phone.shows("送货上门  3元"));
		// 39.9 and the delivery fee: the shop delivers free from 50.
		assertEquals("42.9", text(phone, "tvOrderTotalPrice"));
		phone.tap("提交订单");

		phone.top(MyOrderActivity.class);
		assertEquals(phone.screen(), "好邻居便利店 | 未付款 | 维达抽纸3层130抽×12包 | ￥39.9 | x1 | 共1件商品 | ￥42.9(含运费￥3) | 取消订单 | 付款",
				rows(phone, "list_view"));
		phone.tap("付款");
		phone.top(PaymentActivity.class);
		assertEquals("￥42.9", text(phone, "tvTotalPaymoney"));
		assertTrue(phone.find("btnSurePay").isEnabled());
		phone.tap("确认支付");
		phone.settle(1000);
		assertTrue(phone.takeToasts().contains("支付已取消"));
		phone.top(PaymentActivity.class);
		phone.back();

		phone.top(MyOrderActivity.class);
		phone.tap("维达抽纸3层130抽×12包");
		phone.top(OrderInfoActivity.class);
		assertEquals("未付款", text(phone, "tvOrderState"));
		assertEquals("￥42.9", text(phone, "tvPrice"));
		assertEquals("收货人 : 周杰", text(phone, "tvAddressName"));
		// The ordered goods left the cart.
		phone.back();
		phone.back();
		phone = reopenCart(phone);
		assertEquals("", list(phone, "expandlvShopCart"));
	}

	/** Job 4: my orders by state; open one; cancel one; see logistics and confirm receipt; ask for a return. */
	@Test
	public void myOrdersByStateWithTheActionsEachAllows() {
		Phone phone = cart(WUHAO);
		phone.tap("rb_select_all");
		phone.tap("btnSettleUpBill");
		phone.top(SureOrderActivity.class);
		assertEquals("收货人：吴昊", text(phone, "tvUsername"));
		assertEquals("13.6", text(phone, "tvOrderTotalPrice"));
		phone.tap("提交订单");
		phone.top(MyOrderActivity.class);
		String all = rows(phone, "list_view");
		assertTrue(all, all.startsWith("鲜果园水果店 | 未付款 | 海南香蕉1kg | ￥6.8 | x2 | 共2件商品 | ￥13.6(含运费￥0) | 取消订单 | 付款\n"
				+ "好邻居便利店 | 待收货 | 金龙鱼花生油5L | ￥89 | x1 | 共1件商品 | ￥89(含运费￥0) | 查看物流 | 确认收货\n"
				+ "鲜果园水果店 | 待评价 | 红富士苹果2.5kg | ￥29.9 | x1 | 退换货 | 共1件商品 | ￥29.9(含运费￥0)"));

		// Unpaid: cancel it.
		phone.tap("tv_upays");
		assertEquals(phone.screen(), 1, count(rows(phone, "list_view")));
		phone.tap("取消订单");
		assertTrue(phone.screen(), phone.shows("你确定要取消订单吗?"));
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("取消订单成功"));
		assertEquals("", rows(phone, "list_view"));

		// On its way: its logistics, then receipt.
		phone.tap("tv_shipped");
		assertEquals(phone.screen(), "好邻居便利店 | 待收货 | 金龙鱼花生油5L | ￥89 | x1 | 共1件商品 | ￥89(含运费￥0) | 查看物流 | 确认收货",
				rows(phone, "list_view"));
		phone.tap("查看物流");
		OrderLogisticsActivity logistics = phone.top(OrderLogisticsActivity.class);
		String page = shadowOf((WebView) logistics.findViewById(com.melverel.R.id.wvAdvertDetail)).getLastLoadData().data;
		assertTrue(page, page.contains("顺丰速运") && page.contains("SF1400000003") && page.contains("快件正在派送中"));
		assertTrue(page, page.indexOf("快件正在派送中") < page.indexOf("已收取快件"));
		phone.back();
		phone.tap("确认收货");
		assertTrue(phone.takeToasts().contains("订单确认收货成功"));
		assertEquals("", rows(phone, "list_view"));

		// Received: ask to return or exchange the apples.
		phone.tap("tv_receipt");
		assertEquals(phone.screen(), "好邻居便利店 | 待评价 | 金龙鱼花生油5L | ￥89 | x1 | 退货 | 退货 | 评价商品\n"
				+ "鲜果园水果店 | 待评价 | 红富士苹果2.5kg | ￥29.9 | x1 | 退换货 | 退换货 | 评价商品", rows(phone, "list_view"));
		View row = rowOf(phone, "红富士苹果2.5kg");
		click(phone, byText(row, "退换货"));
		assertTrue(phone.screen(), phone.shows("== window: dialog"));
		// An empty reason is not sent.
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("请输入退换货原因"));
		click(phone, byText(rowOf(phone, "红富士苹果2.5kg"), "退换货"));
		typeInDialog(phone, "苹果有磕碰");
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("您的退换货请求已经发送了！亲！"));
		assertEquals(phone.screen(), "好邻居便利店 | 待评价 | 金龙鱼花生油5L | ￥89 | x1 | 退货 | 退货 | 评价商品\n"
				+ "鲜果园水果店 | 待评价 | 红富士苹果2.5kg | ￥29.9 | x1 | 申请退货 | 评价商品", rows(phone, "list_view"));

		// Open one.
		phone.tap("金龙鱼花生油5L");
		phone.top(OrderInfoActivity.class);
		assertEquals("待评价", text(phone, "tvOrderState"));
		assertEquals("好邻居便利店", text(phone, "tvBusinessName"));
		assertEquals("￥89", text(phone, "tvPrice"));
		assertEquals("￥0", text(phone, "tvDeliverPrice"));
		assertEquals("收货地址 : 广东省广州市天河区银禧花园2栋502", text(phone, "tvAddress"));
		assertTrue(phone.screen(), phone.shows("数量: x1"));
		phone.back();

		// All of them, each in its new state.
		phone.tap("tv_alls");
		all = rows(phone, "list_view");
		assertTrue(all, all.startsWith("鲜果园水果店 | 已取消订单 | 海南香蕉1kg"));
		assertTrue(all, all.contains("好邻居便利店 | 待评价 | 金龙鱼花生油5L"));
	}

	/** Job 5: review a received good; the review shows on the good's page. */
	@Test
	public void reviewReceivedGoodShowsOnItsPage() {
		Phone phone = cart(ZHENGSHUANG);
		phone.tap("rb_select_all");
		phone.tap("btnSettleUpBill");
		phone.tap("提交订单");
		phone.top(MyOrderActivity.class);
		phone.tap("tv_receipt");
		assertEquals(phone.screen(), "好邻居便利店 | 待评价 | 农家土鸡蛋30枚 | ￥22 | x2 | 退货 | 退货 | 评价商品",
				rows(phone, "list_view"));
		phone.tap("评价商品");
		phone.top(CommentGoodActivity.class);
		assertEquals("农家土鸡蛋30枚", text(phone, "tvNickname"));
		assertEquals("￥22", text(phone, "tvGoodPrice"));
		// No stars: not sent.
		phone.tap("发表评价");
		assertTrue(phone.takeToasts().contains("请对商品进行评价"));
		phone.top(CommentGoodActivity.class);
		// a finger on the stars: four of five at 3/4 of the bar
		phone.touch("rbSellerranking1", 75, 50);
		phone.touch("rbSellerranking2", 90, 50);
		phone.touch("rbSellerranking3", 75, 50);
		phone.touch("rbSellerranking4", 75, 50);
		phone.type("etCommentcontent", "鸡蛋很新鲜，个头也大。");
		phone.tap("发表评价");
		phone.top(CommentSuccessActivity.class);
		assertTrue(phone.screen(), phone.shows("评价成功，感谢您的评价！"));
		phone.tap("完成");
		phone.top(MyOrderActivity.class);
		assertEquals("", rows(phone, "list_view"));
		phone.tap("tv_alls");
		assertTrue(phone.screen(), rows(phone, "list_view").contains("好邻居便利店 | 已评价 | 农家土鸡蛋30枚"));

		// The good's page, from its shop.
		toMain(phone);
		phone.tap("rbtnArroundPurchase");
		phone.tap("蒙牛纯牛奶250ml×16盒");
		phone.tap("tvSellerName");
		phone.top(SellerInfoActivity.class);
		tapRow(phone, "list_view1", "农家土鸡蛋30枚");
		GoodDetailActivity good = phone.top(GoodDetailActivity.class);
		assertEquals("农家土鸡蛋30枚", text(phone, "tvGoodname"));
		assertEquals("网友点评(1)", text(phone, "tvUsercomments"));
		assertTrue(phone.screen(), phone.shows("爽爽 | 鸡蛋很新鲜，个头也大。"));
		RatingBar stars = (RatingBar) ((AdapterView<?>) good.findViewById(com.melverel.R.id.lvUsercommentdetails))
				.getAdapter().getView(1, null, null).findViewById(com.melverel.R.id.rtbuserCommentScore);
		assertEquals(4f, stars.getRating(), 0.01f);
	}

	// ------------------------------------------------------------------------------- the rules

	/** Each shop's order pays its goods and, below the shop's free-delivery amount, its delivery fee. */
	@Test
	public void totalsAddPricesTimesQuantitiesAndFreightBelowTheShopsThreshold() {
		Phone phone = cart(FENGTAO);
		phone.tap("rb_select_all");
		// 28 + 22 + 22
		assertEquals("￥72.00", text(phone, "tv_shopcart_price"));
		tapIn(phone, "蜜汁叉烧饭", "btn_add");
		// 28 + 22 + 2 × 22
		assertEquals("￥94.00", text(phone, "tv_shopcart_price"));
		tapIn(phone, "蜜汁叉烧饭", "btn_sub");
		assertEquals("￥72.00", text(phone, "tv_shopcart_price"));
		phone.tap("btnSettleUpBill");
		phone.top(SureOrderActivity.class);
		// 好邻居便利店 delivers free from 50 (its goods: 50); 老王烧腊外卖 from 30 (its goods: 22, fee 2).
		assertTrue(phone.screen(), phone.shows("送货上门 (包邮)"));
		assertTrue(phone.screen(), phone.shows("外卖送餐  2元"));
		assertTrue(phone.screen(), phone.shows("共2件商品 | 小计： | ￥50.0"));
		assertTrue(phone.screen(), phone.shows("共1件商品 | 小计： | ￥24.0"));
		assertEquals("74.0", text(phone, "tvOrderTotalPrice"));
		phone.tap("提交订单");
		phone.top(MyOrderActivity.class);
		String all = rows(phone, "list_view");
		assertTrue(all, all.contains("好邻居便利店 | 未付款 | 农夫山泉饮用天然水550ml×24瓶 | ￥28 | x1 | 农家土鸡蛋30枚 | ￥22 | x1 | 共2件商品 | ￥50(含运费￥0)"));
		assertTrue(all, all.contains("老王烧腊外卖 | 未付款 | 蜜汁叉烧饭 | ￥22 | x1 | 共1件商品 | ￥24(含运费￥2)"));

	}

	// ------------------------------------------------------------------------------- steps

	/** From the start to the cart: a goods page of the shops tab, its cart, which asks for the login first. */
	static Phone cart(String mobile) {
		Phone phone = inCommunity("银禧花园");
		phone.tap("tab_arround");
		phone.tap("rbtnArroundPurchase");
		phone.tap("蒙牛纯牛奶250ml×16盒");
		phone.top(GoodDetailActivity.class);
		phone.tap("ibtnCart");
		assertTrue(phone.screen(), phone.shows("还未登录,请先登录"));
		phone.tap("确定");
		logIn(phone, mobile);
		phone.top(GoodDetailActivity.class);
		phone.tap("ibtnCart");
		phone.top(ShopCartActivity.class);
		return phone;
	}

	/** Back on the shops tab: a goods page again and its cart. */
	static Phone reopenCart(Phone phone) {
		toMain(phone);
		phone.tap("蒙牛纯牛奶250ml×16盒");
		phone.top(GoodDetailActivity.class);
		phone.tap("ibtnCart");
		phone.top(ShopCartActivity.class);
		return phone;
	}

	/** My shipping addresses from the Me tab, logging in as mobile first when not null. */
	static void myAddresses(Phone phone, String mobile) {
		toMain(phone);
		meTab(phone);
		phone.tap("我的收货地址");
		if (mobile != null) {
			assertTrue(phone.screen(), phone.shows("还未登录,请先登录"));
			phone.tap("确定");
			logIn(phone, mobile);
			meTab(phone);
			phone.tap("我的收货地址");
		}
		phone.top(MyShippingAddressActivity.class);
	}

	/** Taps the region field, waits for the picker and picks the given province, city and county. */
	static void pickRegion(Phone phone, String field, int province, int city, int county) {
		phone.tap(field);
		phone.settle(1000);
		List<WheelView> wheels = new ArrayList<WheelView>();
		List<View> windows = phone.windows();
		collect(windows.get(windows.size() - 1), WheelView.class, wheels);
		assertEquals(phone.screen(), 3, wheels.size());
		for (WheelView wheel : wheels) {
			assertTrue("a wheel draws no name\n" + phone.screen(), inked(wheel));
		}
		wheels.get(0).setCurrentItem(province);
		wheels.get(1).setCurrentItem(city);
		wheels.get(2).setCurrentItem(county);
		phone.tap("确定");
	}

	/** Whether the view draws dark pixels (text) across its middle. */
	static boolean inked(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		for (int y = b.getHeight() / 2 - 4; y < b.getHeight() / 2 + 4; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (Color.alpha(b.getPixel(x, y)) > 0 && Color.red(b.getPixel(x, y)) < 0x80) {
					return true;
				}
			}
		}
		return false;
	}

	/** Types into the text field of the dialog on top. */
	static void typeInDialog(Phone phone, String text) {
		List<EditText> fields = new ArrayList<EditText>();
		List<View> windows = phone.windows();
		collect(windows.get(windows.size() - 1), EditText.class, fields);
		assertEquals(phone.screen(), 1, fields.size());
		fields.get(0).setText(text);
		phone.settle(200);
	}

	/** The row of a list that shows the text. */
	static View rowOf(Phone phone, String text) {
		View v = phone.find(text);
		assertNotNull("nothing shows " + text + "\n" + phone.screen(), v);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the view with the id name in the row of a list that shows the text. */
	static void tapIn(Phone phone, String rowText, String id) {
		View v = byId(rowOf(phone, rowText), id);
		assertNotNull(id + " in " + rowText + "\n" + phone.screen(), v);
		click(phone, v);
	}

	static String textIn(Phone phone, String rowText, String id) {
		return ((TextView) byId(rowOf(phone, rowText), id)).getText().toString();
	}

	static View byId(View v, String name) {
		if (v.getId() > 0) {
			try {
				if (v.getResources().getResourceEntryName(v.getId()).equals(name)) {
					return v;
				}
			} catch (RuntimeException e) {
				// not an app id
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byId(((ViewGroup) v).getChildAt(i), name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> void collect(View v, Class<T> cls, List<T> into) {
		if (cls.isInstance(v)) {
			into.add((T) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cls, into);
			}
		}
	}

	/** The texts of each shown row of the list (its data rows, not refresh headers), one row a line. */
	static String rows(Phone phone, String id) {
		View found = phone.find(id);
		assertNotNull(id + "\n" + phone.screen(), found);
		List<AdapterView> lists = new ArrayList<AdapterView>();
		collect(found, AdapterView.class, lists);
		AdapterView<?> list = lists.get(0);
		StringBuilder sb = new StringBuilder();
		if (list.getAdapter() == null) {
			return "";
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), row);
			String r = row.toString();
			if (r.equals("") || r.startsWith("下拉刷新") || r.startsWith("上拉加载") || r.startsWith("松开") || r.startsWith("正在")
					|| r.startsWith("最近更新") || r.startsWith("点击加载更多") || r.startsWith("没有更多")) {
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "\n").append(r);
		}
		return sb.toString();
	}

	/** The first texts of the rows, joined by commas (for the cart: shops and goods). */
	static String list(Phone phone, String id) {
		StringBuilder sb = new StringBuilder();
		for (String row : rows(phone, id).split("\n")) {
			if (!row.equals("")) {
				sb.append(sb.length() == 0 ? "" : ",").append(row.split(" \\| ")[0]);
			}
		}
		return sb.toString();
	}

	static int count(String rows) {
		return rows.equals("") ? 0 : rows.split("\n").length;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(sb.length() == 0 ? "" : " | ").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
