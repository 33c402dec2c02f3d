/*
 * Drives the questionnaire from start to end. The test logs a player in and reports a role, which
 * makes the SDK's questionnaire listener receive true. It then opens the page, answers the second
 * entry with its "Other" option plus typed text, and submits. The listener adds every flag the SDK
 * reports to one list, so the test reads the last entry as the current state and counts entries to
 * see what submitting reported. The server's recorded answers show the question, role and option
 * list that were sent.
 */
package com.sf.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.R;
import model.GameSubmitData;
import sdk.core.GameCase;
import sdk.core.GameSdk;

/** The questionnaire the float config turns on: opened through GameSdk, answered on its page. */
public class QuestionnaireTest extends GameCase {

    @Test
    public void answeredQuestionnaireIsSentWithTheRoleAndTurnsTheFlagOff() throws Exception {
        GameSdk sdk = GameSdk.getInstance();
        List<Object> flags = new ArrayList<>();
        sdk.setQuestionnaireListener(flags::add);
        sdk.login(game);
        awaitEvent("ON_LOGIN_SUCCESS");
        GameSubmitData role = new GameSubmitData();
        // Submit type 2, with a role and server id, is the report after which the latest flag must
        // be true; the await reads only the last entry, so earlier flags do not matter.
        role.setSubmitType(2);
        role.setRoleId("r1");
        role.setServerId("s1");
        sdk.submit(game, role);
        await(() -> Boolean.TRUE.equals(flags.get(flags.size() - 1)));

        sdk.openQuestionnaire(game);
        ContactActivity page = openNext(game, ContactActivity.class);
        LinearLayout list = page.findViewById(R.id.q_list);
        await(() -> list.getChildCount() == 2);
        // The second child of the list is the options row: two radio buttons, then the text field
        // for "Other".
        LinearLayout options = (LinearLayout) list.getChildAt(1);
        options.getChildAt(0).performClick();
        // Clicking the first option and then the second leaves only "Other" chosen.
        options.getChildAt(1).performClick();
        assertEquals("Other", ((RadioButton) options.getChildAt(1)).getText().toString());
        ((EditText) options.getChildAt(2)).setText("maps");
        // The list size is taken before submitting, so the await below counts only the flags that
        // the submit produced.
        int before = flags.size();
        page.findViewById(R.id.q_submit).performClick();

        await(() -> flags.size() == before + 2);
        assertEquals(Boolean.FALSE, flags.get(flags.size() - 1));
        Map<String, String> sent = server.answers.get(0);
        assertEquals("q1", sent.get("qid"));
        assertEquals("r1", sent.get("roleID"));
        JSONObject answer = new JSONArray(sent.get("optionlist")).getJSONObject(0);
        // Comparing the whole string pins every field and also the key order of the JSON that was
        // sent.
        assertEquals("{\"pid\":\"1\",\"iselse\":\"2\",\"memo\":\"maps\",\"qoption\":\"2\"}", answer.toString());
        assertEquals(page.getString(R.string.questionnaire_done), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
