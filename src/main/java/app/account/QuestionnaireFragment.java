/*
 * Loads the questionnaire that the float config names for the current user, draws it as one title
 * and one option group per question, and sends the collected answers back. initViews starts the
 * fetch. show runs on the main thread; it fills answers with one QuestionAnswer per question,
 * fills memos only for questions that get a memo box, and records startTime. submit copies memo
 * text into the answers and sends them with the start and end times. Success queries the float
 * config again and closes. Failures from either request go through fail as a toast.
 */
package app.account;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.R;
import app.api.QuestionnaireApi;
import app.sdk.ResultCallback;
import app.ui.BaseFragment;
import core.SdkCore;
import model.Questionnaire;
import sdk.core.GameSdk;
import thread.ThreadUtils;
import util.ErrorMessages;
import util.ToastUtils;

/**
 * The questionnaire the float config names, for the current user: one view per option (check
 * boxes for multiple choice, radio buttons otherwise, a memo box for an "else" option or a text
 * question). A sent answer queries the float config again and closes the page.
 */
public class QuestionnaireFragment extends BaseFragment {
    /**
     * One entry per question, in display order. The button listeners change each entry in place,
     * and submit sends the whole list at once.
     */
    private final List<Questionnaire.QuestionAnswer> answers = new ArrayList<>();
    /**
     * Only questions that got a memo box have an entry. submit reads the text from these views at
     * send time, not on each keystroke.
     */
    private final Map<Questionnaire.QuestionAnswer, EditText> memos = new HashMap<>();
    /**
     * Null until the load succeeds. submit returns early while it is null, so a tap before loading
     * finishes sends nothing.
     */
    private Questionnaire questionnaire;
    /**
     * Set when the questions are drawn, so the time sent with the answers counts from display and
     * not from the request.
     */
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.questionnaire;
    }

    @Override
    protected void initViews(final View root) {
        root.findViewById(R.id.q_close).setOnClickListener(v -> close());
        root.findViewById(R.id.q_submit).setOnClickListener(v -> submit());
        // Closed by hideLoading, either in the success post or in fail.
        showLoading();
        String qid = SdkCore.getInstance().getFloatConfig().getQuestionnaireId();
        QuestionnaireApi.getQuestionnaire(GameSdk.getInstance().getCurrentUser().getUid(), qid,
                new ResultCallback<Questionnaire>() {
                    @Override
                    public void onSuccess(Questionnaire result) {
                        // The callback can arrive off the main thread, so building the views is
                        // posted to it.
                        ThreadUtils.runOnMainThread(() -> {
                            hideLoading();
                            show(root, result);
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        fail(code, msg);
                    }
                });
    }

    private void show(View root, Questionnaire result) {
        questionnaire = result;
        startTime = System.currentTimeMillis();
        ((TextView) root.findViewById(R.id.q_title)).setText(result.getName());
        LinearLayout list = root.findViewById(R.id.q_list);
        for (Questionnaire.Question question : result.getQuestions()) {
            final Questionnaire.QuestionAnswer answer = new Questionnaire.QuestionAnswer(question);
            answers.add(answer);
            TextView title = new TextView(activity);
            title.setText(question.getTitle());
            list.addView(title);
            // A RadioGroup keeps one radio button checked; unchecking drops the option again.
            LinearLayout group = question.isMultiple() ? new LinearLayout(activity) : new RadioGroup(activity);
            group.setOrientation(LinearLayout.VERTICAL);
            list.addView(group);
            // A question that is not a choice always gets a memo box, even with no options. A
            // choice question gets one only if some option is an else option, through the |= in
            // the loop.
            boolean memo = !question.isChoice();
            for (final Questionnaire.AnswerOption option : question.getOptions()) {
                CompoundButton button = question.isMultiple() ? new CheckBox(activity) : new RadioButton(activity);
                button.setText(option.getText());
                // Each listener captures its own answer and option, so a tap changes only that
                // question's selected list.
                button.setOnCheckedChangeListener((b, checked) -> {
                    if (checked) {
                        answer.getSelectedOptions().add(option);
                    } else {
                        answer.getSelectedOptions().remove(option);
                    }
                });
                group.addView(button);
                memo |= option.isElse();
            }
            if (memo) {
                EditText memoView = new EditText(activity);
                memoView.setHint(R.string.questionnaire_memo_hint);
                group.addView(memoView);
                // Keyed by the answer object, so submit can write each memo into the matching
                // QuestionAnswer.
                memos.put(answer, memoView);
            }
        }
    }

    private void submit() {
        if (questionnaire == null) {
            return;
        }
        // Memo text is copied only here, so the text at the moment of sending is what goes out. A
        // box left blank sets an empty string.
        for (Map.Entry<Questionnaire.QuestionAnswer, EditText> e : memos.entrySet()) {
            e.getKey().setMemo(e.getValue().getText().toString());
        }
        showLoading();
        final GameSdk sdk = GameSdk.getInstance();
        // Both times are epoch milliseconds: startTime from show, and the current time as the end.
        QuestionnaireApi.submitAnswers(sdk.getCurrentUser().getUid(), questionnaire.getId(), questionnaire.getName(),
                answers, sdk.getGameSubmitData(), startTime, System.currentTimeMillis(), new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ThreadUtils.runOnMainThread(() -> {
                            hideLoading();
                            ToastUtils.showToast(activity, getString(R.string.questionnaire_done));
                            // The float config is queried again before closing, because it is what
                            // names the questionnaire shown here.
                            sdk.requeryFloatConfig();
                            close();
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        fail(code, msg);
                    }
                });
    }

    /**
     * Shared by load and submit failures. It posts to the main thread because callbacks may come
     * from another thread, and ErrorMessages turns the code and server text into the message
     * shown.
     */
    private void fail(int code, String msg) {
        ThreadUtils.runOnMainThread(() -> {
            hideLoading();
            ToastUtils.showToast(activity, ErrorMessages.getMessage(code, msg));
        });
    }

    /**
     * Does nothing when no contactHost is set, so the page then stays open.
     */
    private void close() {
        if (contactHost != null) {
            contactHost.onClose();
        }
    }
}
