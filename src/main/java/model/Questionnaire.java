/*
 * Parses a questionnaire reply once, in its constructor, into a fixed tree of Question and
 * AnswerOption objects, and provides QuestionAnswer as the holder the caller fills for each
 * question. Each QuestionAnswer copies a question's pid and whether it is a choice, so answers
 * match back to questions by pid. Missing keys become empty strings, 0 or false instead of failing
 * the parse.
 */
package model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A questionnaire (/server/questionnaire/getQuestionnaire): {qid, qname, questions[{pid, title,
 * type, options[{id, text, isElse}]}]}. Type 1 single choice, 2 multiple choice, 3 free text.
 */
public class Questionnaire {
    private final String id;
    private final String name;
    /**
     * getQuestions returns this list itself, so callers share it and can change it.
     */
    private final List<Question> questions = new ArrayList<>();

    public Questionnaire(JSONObject json) {
        id = json.optString("qid");
        name = json.optString("qname");
        JSONArray array = json.optJSONArray("questions");
        // The null check in the loop condition lets a missing "questions" array give an empty
        // list, and entries that are not objects are skipped rather than failing the parse.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject q = array.optJSONObject(i);
            if (q != null) {
                questions.add(new Question(q));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public static class Question {
        private final String pid;
        private final String title;
        private final int type;
        private final List<AnswerOption> options = new ArrayList<>();

        Question(JSONObject json) {
            pid = json.optString("pid");
            title = json.optString("title");
            // optInt gives 0 for a missing or non-numeric type, and both isChoice and isMultiple
            // return false for 0.
            type = json.optInt("type");
            JSONArray array = json.optJSONArray("options");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    options.add(new AnswerOption(o));
                }
            }
        }

        public String getPid() {
            return pid;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Types 1 and 2 both count as choice; only 2 also counts as multiple, so type 3 returns
         * false in both.
         */
        public boolean isChoice() {
            return type == 1 || type == 2;
        }

        public boolean isMultiple() {
            return type == 2;
        }

        public List<AnswerOption> getOptions() {
            return options;
        }
    }

    public static class AnswerOption {
        private final String id;
        private final String text;
        private final boolean isElse;

        AnswerOption(JSONObject json) {
            id = json.optString("id");
            text = json.optString("text");
            isElse = json.optBoolean("isElse");
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        /** The "other" option, answered with a memo. */
        public boolean isElse() {
            return isElse;
        }
    }

    /** The user's answer to one question: the options picked, or a memo. */
    public static class QuestionAnswer {
        private final String pid;
        private final boolean choice;
        /**
         * A LinkedHashSet keeps options in the order they were picked and ignores a second pick of
         * the same option; AnswerOption does not override equals, so sameness is by object
         * identity.
         */
        private final Set<AnswerOption> selectedOptions = new LinkedHashSet<>();
        /**
         * Null until setMemo is called.
         */
        private String memo;

        public QuestionAnswer(Question question) {
            pid = question.getPid();
            choice = question.isChoice();
        }

        public String getPid() {
            return pid;
        }

        public boolean isChoice() {
            return choice;
        }

        public Set<AnswerOption> getSelectedOptions() {
            return selectedOptions;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }
    }
}
