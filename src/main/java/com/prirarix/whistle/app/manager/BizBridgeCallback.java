/*
 * Holds the shared types of the bridge callbacks: a single-method ResultCallback, the mutable
 * BridgeResult handed to it, and the enum of online friend search modes. BridgeResult offers one
 * shared instance, marked successful when the class loads, or fresh instances from create.
 * FindFriendOnLineType maps the string used as a search type back to its constant.
 */
package com.prirarix.whistle.app.manager;

import com.prirarix.whistle.R;

public final class BizBridgeCallback {
	public interface ResultCallback {
		public void onResult(BridgeResult result);
	};

	public static final class BridgeResult {
		/**
		 * Shared by every caller of getInstance, so a field written through one reference is seen
		 * through all the others.
		 */
		static BridgeResult instance = new BridgeResult();

		// 共享实例默认表示成功
		static {
			instance.isSuccess = true;
		}

		public boolean isSuccess;
		public String httpResult;
		public boolean enabled;
		public String message;
		
		public static BridgeResult getInstance() {
			return instance;
		}
		
		/**
		 * A new result starts with isSuccess false and the other fields null or false, unlike the
		 * shared instance.
		 */
		public static BridgeResult create() {
			return new BridgeResult();
		}
	}

	/**
	 * 在线搜索类型
	 */
	public enum FindFriendOnLineType {
		// 根据姓名搜索
		NAME("name", R.drawable.onl_name_indicator_sel, R.drawable.onl_name_sel, R.string.ols_by_name),
		// 根据昵称搜索
		NICK_NAME("nick_name", R.drawable.onl_nickname_indicator_sel, R.drawable.onl_nickname_sel, R.string.ols_by_nick_name),
		// 根据学号搜索
		AID("aid", R.drawable.onl_nickname_indicator_sel, R.drawable.onl_nickname_sel, R.string.ols_by_number);

		// 界面上显示的指示器图标id
		public int indicatorIvSrcId;
		// 筛选列表中的item的图标id
		public int itemIvSrcId;
		// 筛选列表中的item的文字id
		public int itemTvSrcId;
		String typeValue;

		FindFriendOnLineType(String value, int indicatorId, int resId, int textId) {
			this.typeValue = value;
			this.indicatorIvSrcId = indicatorId;
			this.itemIvSrcId = resId;
			this.itemTvSrcId = textId;
		}

		/**
		 * 获取搜索类型的值
		 */
		public final String getTypeValue() {
			return typeValue;
		}

		/**
		 * Returns the constant whose typeValue equals value, or null when none does, null input
		 * included; "aid" gives AID.
		 */
		public static FindFriendOnLineType createByTypeValue(String value) {
			FindFriendOnLineType onLineType = null;
			for (FindFriendOnLineType itemType : FindFriendOnLineType.values()) {
				if (itemType.getTypeValue().equals(value)) {
					onLineType = itemType;
					break;
				}
			}

			return onLineType;
		}
	}

}
