package com.prirarix.whistle.module.notice.view;

import android.text.TextUtils;

import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.ReceiptBean;
import com.prirarix.whistle.common.entity.ReceiptOptBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receivers who have answered the receipt; each row shows the option they chose and the text they
 * added.
 */
public class ReceiptedFragment extends NoticeStateFragment {
    private final Map<UserBean, ReceiptBean> answers = new HashMap<>();

    @Override
    String getStateType() {
        return "receipted";
    }

    @Override
    List<UserBean> getUsers(MsgReadState state) {
        answers.clear();
        List<UserBean> list = new ArrayList<>();
        if (state.getReceipt_list() != null) {
            for (ReceiptBean receipt : state.getReceipt_list()) {
                list.add(receipt.getUser_info());
                answers.put(receipt.getUser_info(), receipt);
            }
        }
        return list;
    }

    @Override
    String describe(UserBean user) {
        ReceiptBean receipt = answers.get(user);
        if (receipt == null) {
            return super.describe(user);
        }
        String answer = receipt.getReceipt_opt();
        ReceiptOptBean opt = WhistleUtils.gson.fromJson(activity.notice.getReceipt_opt_json(), ReceiptOptBean.class);
        try {
            int index = Integer.parseInt(receipt.getReceipt_opt());
            if (opt != null && opt.getReceipt_opt_ary() != null && index >= 0 && index < opt.getReceipt_opt_ary().size()) {
                answer = opt.getReceipt_opt_ary().get(index);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(receipt.getReceipt_opt_info())) {
            answer = answer + " " + receipt.getReceipt_opt_info();
        }
        return answer;
    }
}
