package model;

import org.json.JSONObject;

/**
 * The float-menu answer for the current user and role: floatMenuState / questionnaireState,
 * 1 = on.
 */
public class FloatConfig {
    private final int floatMenuState;
    private final int questionnaireState;

    public FloatConfig(JSONObject json) {
        floatMenuState = json.optInt("floatMenuState");
        questionnaireState = json.optInt("questionnaireState");
    }

    public boolean isFloatMenuEnabled() {
        return floatMenuState == 1;
    }

    public boolean isQuestionnaireEnabled() {
        return questionnaireState == 1;
    }
}
