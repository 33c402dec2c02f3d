/*
 * Drives each smaller API group against the test server from ServerCase and checks both what the
 * callbacks deliver and what the server recorded. Every call goes through ok or failed, which take
 * a lambda that is handed the callback, so a test reads a result or an error code in line.
 * server.answers, server.roles and server.logs hold what the server received and are read after
 * the calls.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import model.FaqEntry;
import model.GameSubmitData;
import model.GiftItem;
import model.NewsItem;
import model.Questionnaire;

/** The smaller API groups: gifts, news, FAQ, questionnaire, translation, role and log upload. */
public class ContentApiTest extends ServerCase {

    @Test
    public void giftIsClaimedOnce() throws Exception {
        // The uid comes from guest because the expected gift code is built from the gift id and
        // this uid.
        String uid = guest("device-g").getUid();
        String code = ok(cb -> GiftApi.receiveGift(uid, "g1", cb));
        assertEquals("CODE-g1-" + uid, code);
        // Claiming the same gift a second time is refused with 1050 and does not return the code
        // again.
        assertEquals(1050, ServerCase.<String>failed(cb -> GiftApi.receiveGift(uid, "g1", cb)));
        // After g1 is claimed, the list holds two gifts and only the first is marked received.
        List<GiftItem> gifts = ok(cb -> GiftApi.getGiftList(uid, cb));
        assertEquals(2, gifts.size());
        assertTrue(gifts.get(0).isReceived());
        assertFalse(gifts.get(1).isReceived());
        // An unknown gift id gives 1001 and an unknown uid gives 1003, so each failure has its own
        // code.
        assertEquals(1001, ServerCase.<String>failed(cb -> GiftApi.receiveGift(uid, "g-does-not-exist-99", cb)));
        assertEquals(1003, ServerCase.<List<GiftItem>>failed(cb -> GiftApi.getGiftList("no-such-uid", cb)));
    }

    @Test
    public void newsAndFaqTreeAreLoaded() throws Exception {
        List<NewsItem> news = ok(NewsApi::getWindowNews);
        assertEquals("Welcome", news.get(0).getTitle());
        List<FaqEntry> faq = ok(FaqApi::loadFaqList);
        assertEquals("Account", faq.get(0).getName());
        assertEquals("Forgot password", faq.get(0).getChildren().get(0).getName());
    }

    /**
     * The fr-rFR qualifier sets the Robolectric locale, so the same requests as the test above
     * must come back in French.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void newsAndFaqAreInTheRequestLanguage() throws Exception {
        // The type witness is needed because the result is used in a chain, where Java cannot
        // infer it from an assignment.
        assertEquals("Bienvenue", ServerCase.<List<NewsItem>>ok(NewsApi::getWindowNews).get(0).getTitle());
        assertEquals("Compte", ServerCase.<List<FaqEntry>>ok(FaqApi::loadFaqList).get(0).getName());
    }

    @Test
    public void questionnaireIsFetchedAndAnswered() throws Exception {
        Questionnaire q = ok(cb -> QuestionnaireApi.getQuestionnaire("u1", "q7", cb));
        assertEquals("Survey q7", q.getName());
        Questionnaire.Question question = q.getQuestions().get(0);
        Questionnaire.QuestionAnswer answer = new Questionnaire.QuestionAnswer(question);
        // Every option of the first question is selected, and the server receives their ids joined
        // by commas as "1,2".
        answer.getSelectedOptions().addAll(question.getOptions());
        answer.setMemo("More levels");
        GameSubmitData role = new GameSubmitData();
        role.setRoleId("r1");
        ServerCase.<String>ok(cb -> QuestionnaireApi.submitAnswers("u1", q.getId(), q.getName(), List.of(answer), role, 1L, 2L, cb));

        // roleLevel was never set on role, yet it arrives as "0".
        assertEquals("r1", server.answers.get(0).get("roleID"));
        assertEquals("0", server.answers.get(0).get("roleLevel"));
        // optionlist arrives as JSON array text with one object per answer, and the first object
        // holds this answer's options and memo.
        JSONObject sent = new JSONArray(server.answers.get(0).get("optionlist")).getJSONObject(0);
        assertEquals("1,2", sent.getString("qoption"));
        assertEquals("2", sent.getString("iselse"));
        assertEquals("More levels", sent.getString("memo"));
    }

    @Test
    public void textIsCheckedForTranslation() throws Exception {
        // For "Hola" with target "en", the server answers that translation is needed and echoes
        // the target code.
        JSONObject data = ok(cb -> TranslateApi.checkTranslation("Hola", "en", cb));
        assertTrue(data.getBoolean("needTranslate"));
        assertEquals("en", data.getString("targetLanguageCode"));
    }

    @Test
    public void roleAndLogsAreUploaded() throws Exception {
        GameSubmitData role = new GameSubmitData();
        role.setSubmitType(2);
        role.setUid(guest("device-r").getUid());
        role.setRoleId("r9");
        ServerCase.<String>ok(cb -> RoleApi.uploadRole(role, cb));
        assertEquals("r9", server.roles.get(0).get("roleID"));
        // vip was never set on role, yet it is sent as "0".
        assertEquals("0", server.roles.get(0).get("vip"));

        JSONArray log = new JSONArray().put(new JSONObject().put("uid", "u1").put("eventname", "loginlog"));
        ServerCase.<String>ok(cb -> LogApi.uploadLog(log, cb));
        // The log array must reach the server unchanged, so it is compared as its JSON text.
        assertEquals(log.toString(), server.logs.get(0));
    }
}
