/*
 * Immutable, read once from the reply. A missing state reads as 0 and so counts as off, as does
 * any value other than exactly 1. A missing questionnaireId reads as "".
 */
package model;

import org.json.JSONObject;

/**
 * The float-menu answer for the current user and role: floatMenuState / questionnaireState,
 * 1 = on, and questionnaireId, the questionnaire to show.
 */
public class FloatConfig {
    private final int floatMenuState;
    private final int questionnaireState;
    private final String questionnaireId;

    public FloatConfig(JSONObject json) {
        floatMenuState = json.optInt("floatMenuState");
        questionnaireState = json.optInt("questionnaireState");
        questionnaireId = json.optString("questionnaireId");
    }

    public boolean isFloatMenuEnabled() {
        return floatMenuState == 1;
    }

    public boolean isQuestionnaireEnabled() {
        return questionnaireState == 1;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }
}
