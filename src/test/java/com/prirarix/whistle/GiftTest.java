/*
 * Checks the points screen, the received and sent gift lists and the rule for when points appear
 * at all. Each test reaches them from the mine page that SettingTest.mine opens after logging in a
 * given user, over StubServer's reset store. One test edits the school's module list in that store
 * before logging in, so the page is built from the changed config. The showGift rule is also
 * tested on its own, on CloudConfig objects parsed from small JSON strings.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.gift.GiftDetailActivity;
import com.prirarix.whistle.module.gift.MyGiftsActivity;
import com.prirarix.whistle.module.gift.MyScoreActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** Points and gifts, from the "我的" page of a school whose modules hold "score". */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @Before
    public void seed() throws Exception {
        StubServer.start().reset();
    }

    /**
     * Labels are read from the app's string resources, so the assertions follow its own wording.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void pointsShowTheScoreAndTheRecordTheServerHolds() throws Exception {
        Phone phone = SettingTest.mine("t001").tap("我的积分");
        assertTrue(phone.current() instanceof MyScoreActivity);
        // Texts come in screen order, with the total score at index 0 and the gifts entry,
        // carrying its unseen count, at index 1.
        List<String> texts = phone.texts();
        // 5 + 3 + 52 earned, 5 paid for the bookmark; one gift not yet seen
        assertEquals("55", texts.get(0));
        assertEquals("我的礼物 (1)", texts.get(1));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                text(R.string.gift_daily_login), "+5", text(R.string.gift_daily_use_light_app), "+3")));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                text(R.string.gift_send_gift) + "(书签)", "-5")));
    }

    @Test
    public void aReceivedGiftOpensItsDetailAndCountsAsSeen() throws Exception {
        Phone phone = SettingTest.mine("t001").tap("我的积分").tap("我的礼物 (1)");
        List<String> texts = phone.texts();
        // Each gift row reads mark, name, sender in text order. The flower has the mark before it,
        // while coffee at +3 has no mark at +2, so only the flower is unseen.
        int flower = texts.indexOf("鲜花");
        assertEquals("新", texts.get(flower - 1));
        assertEquals(text(R.string.gift_send_from) + " 李同学", texts.get(flower + 1));
        assertEquals("咖啡", texts.get(flower + 3));
        assertFalse("新".equals(texts.get(flower + 2)));

        phone.tap("鲜花");
        assertTrue(phone.current() instanceof GiftDetailActivity);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("鲜花", "10", text(R.string.gift_send_from) + " 李同学")));
        // Backing out twice returns to the points screen, where the entry has lost its count now
        // that the flower was seen.
        phone.back().back();
        assertEquals("我的礼物", phone.texts().get(1));
    }

    @Test
    public void leavingTheGiftsBeforeTheirListComesKeepsTheAppRunning() throws Exception {
        // The gifts screen is started and left before its replies come, and the phone must end on
        // MainActivity with the app still running.
        Phone phone = SettingTest.mine("t001")
                .leaveBeforeReplies(new Intent(RuntimeEnvironment.getApplication(), MyGiftsActivity.class));
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void aUserWithNoGiftsSeesTheEmptyView() throws Exception {
        // The entry is tapped without a count because s002 has no unseen gifts.
        Phone phone = SettingTest.mine("s002").tap("我的积分").tap("我的礼物");
        assertTrue(phone.texts().contains(text(R.string.do_not_have_any_received_gifts)));
        // the gift s002 sent is in the other tab
        assertTrue(phone.texts().contains("咖啡"));
    }

    @Test
    public void pointsShowOnlyWhenTheSchoolHasThemAndTheScoreModule() {
        // showGift needs is_scores 1 and "score" in module_array, and each of the two lines below
        // drops one of them.
        assertTrue(config(1, "[\"main\",\"score\"]").showGift());
        assertFalse(config(0, "[\"main\",\"score\"]").showGift());
        assertFalse(config(1, "[\"main\",\"mine\"]").showGift());
    }

    @Test
    public void aSchoolWithoutTheScoreModuleHasNoPointsEntry() throws Exception {
        JsonArray modules = StubServer.get().store().find("schools", "domain", "demo").getAsJsonObject("config")
                .getAsJsonObject("app_cfg").getAsJsonArray("module_array");
        // Drops the last seeded module, which the test relies on being "score", before logging in.
        modules.remove(modules.size() - 1);
        Phone phone = SettingTest.mine("t001");
        assertTrue(phone.texts().contains("设置"));
        assertFalse(phone.texts().contains("我的积分"));
    }

    private static CloudConfig config(int scores, String modules) {
        // Builds JSON such as {"is_scores":1,"app_cfg":{"module_array":["main","score"]}} and
        // parses it with the app's own Gson.
        return WhistleUtils.gson.fromJson("{\"is_scores\":" + scores + ",\"app_cfg\":{\"module_array\":" + modules + "}}",
                CloudConfig.class);
    }
}
