/*
 * Shows the version history bundled with the app. `loadVersionIntro` reads `version_intro.json`
 * from assets and parses it with gson into a `VersionBean`. `onCreate` then reverses its
 * `SchoolBean` list and turns each entry into a row map for a `ContactListAdapter`. Each map pairs
 * "version" and "fucntion" with the `R.id.version` and `R.id.func` views of `item_verision_intro`.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.VersionBean;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionIntroActivity extends SwipeBackActivity<SwipeBackView, SwipeBackPresenter<SwipeBackView>> {
    private static final String TAG = VersionIntroActivity.class.getSimpleName();

    private ListView listView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_intro);
        setIphoneTitle(R.string.version_intro);
        listView = $(R.id.lv);

        // 加载数据
        VersionBean versionBean = loadVersionIntro();
        // The list is handed to the adapter while still empty and filled by the loop below; the
        // adapter is attached to the `ListView` only afterwards.
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        String[] from = new String[] {"version", "fucntion"};
        int[] to = new int[] {R.id.version, R.id.func};
        Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
        fromMap.put(R.layout.item_verision_intro, from);
        Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
        toMap.put(R.layout.item_verision_intro, to);
        ContactListAdapter adapter = new ContactListAdapter(this, listData, new int[]{R.layout.item_verision_intro}, fromMap, toMap, 0, 0);
        adapter.useDividerPadding = true;
        // A null bean, from a read or parse failure, gives an empty list, so the screen shows no
        // rows.
        List<VersionBean.SchoolBean> school = versionBean != null ? versionBean.getSchool() : new ArrayList<VersionBean.SchoolBean>();
        // The reversal is done in place on the list returned by `getSchool`.
        Collections.reverse(school); // 逆序
        for (VersionBean.SchoolBean schoolBean : school) {
            Map<String, Object> map = new HashMap<String, Object>();
            // For example, a version of "2.1" is shown as "V2.1".
            map.put(from[0], "V" + schoolBean.getVersion());
            String func = "";
            List<String> schoolFunc = schoolBean.getFunc();
            if (schoolFunc != null && schoolFunc.size() > 0) {
                // For example, the entries ["A", "B"] give "- A\n- B", with no trailing newline. A
                // null or empty list leaves "".
                for (int i = 0; i < schoolFunc.size(); i++) {
                    func = func + "- " + schoolBean.getFunc().get(i);
                    if (i != schoolBean.getFunc().size() - 1) {
                        func = func + "\n";
                    }
                }
            }
            map.put(from[1], func);
            // Only the row whose bean is, by reference, the last in the reversed list gets 0
            // padding; every other row gets 16dp converted to pixels. This takes effect because
            // `useDividerPadding` is true.
            map.put("divider_padding", school.get(school.size() - 1) == schoolBean ? 0 : DensityUtils.dpToPx(this, 16f));
            listData.add(map);
        }

        // 设置数据
        listView.setAdapter(adapter);

    }

    @Override protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    /**
     * Returns null on any exception, such as a missing asset or malformed JSON, and otherwise
     * returns the parsed bean.
     */
    private VersionBean loadVersionIntro() {
        StringBuilder sb;
        BufferedReader reader = null;
        VersionBean bean;
        try {
            reader = new BufferedReader(new InputStreamReader(getResources().getAssets()
                    .open("version_intro.json")));
            sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // `readLine` strips line terminators, so each line is rejoined with "\n".
                sb.append(line).append("\n");
            }
            LogUtils.info(TAG, "version intro : " + sb.toString());

            bean =  WhistleUtils.gson.fromJson(sb.toString(), VersionBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The reader is closed on both the success and failure paths. A failed close is only
            // printed and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }
}
