/*
 * Holds one venue booking: text fields plus a list of booked time slots. Plain fields are set one
 * by one. setDetail instead takes raw JSON array text, builds the slot list itself, and hands each
 * object to ReservationServiceDetailTimeModel.setDatas. Serializing a booking also serializes its
 * slot list, so the slot model must be Serializable too.
 */
package com.melverel.ReservationService;

import com.melverel.ui.entity.ReservationServiceDetailTimeModel;
import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一张场馆预约单。state: "1" 待付款, "2" 已付款（预约成功），其它状态不能再取消；state_name 是其文字。
 * ver_code is the code shown (and as a QR code) at the venue; detail holds the booked time slots.
 */
public class ReservationServiceModel extends BaseModel implements Serializable {
	/**
	 * Fixed so that a serialized booking reads back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String out_trade_no;
	private String project_type;
	private String state;
	private String state_name;
	/**
	 * Price stays as number text; nothing here converts or checks it.
	 */
	private String total_price;
	private String create_time;
	private String ver_code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getProject_type() {
		return project_type;
	}

	public void setProject_type(String project_type) {
		this.project_type = project_type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState_name() {
		return state_name;
	}

	public void setState_name(String state_name) {
		this.state_name = state_name;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getVer_code() {
		return ver_code;
	}

	public void setVer_code(String ver_code) {
		this.ver_code = ver_code;
	}

	/**
	 * Declared after the accessors. It is null until setDetail runs, and never null afterwards,
	 * even after bad JSON.
	 */
	private ArrayList<ReservationServiceDetailTimeModel> detail;

	/**
	 * 预约的各个时段；没有设置过时为 null。
	 */
	public ArrayList<ReservationServiceDetailTimeModel> getDetail() {
		return detail;
	}

	/**
	 * 由 JSON 数组文字生成列表，每一项用 ReservationServiceDetailTimeModel.setDatas 填充。
	 * Text that is not a JSON array gives an empty list; an entry that is not an object is skipped.
	 */
	public void setDetail(String detail) {
		// A new list is made before parsing. So a failed parse leaves an empty list, and any slots
		// from an earlier call are dropped.
		this.detail = new ArrayList<ReservationServiceDetailTimeModel>();
		try {
			// Example: text with three entries, where the middle one is the number 3 and the outer
			// two are objects, gives two slots; optJSONObject returns null for the 3, and the 3 is
			// skipped.
			JSONArray array = new JSONArray(detail);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					ReservationServiceDetailTimeModel model = new ReservationServiceDetailTimeModel();
					model.setDatas(obj);
					this.detail.add(model);
				}
			}
		} catch (JSONException e) {
			// Only the message is logged and nothing is rethrown, so a caller cannot tell a parse
			// failure from an empty array.
			LogUtil.e("ReservationServiceModel", e.getMessage());
		}
	}
}
