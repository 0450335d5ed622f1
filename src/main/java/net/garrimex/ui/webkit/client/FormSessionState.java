package net.garrimex.ui.webkit.client;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a FAQ form page reported: form id and name, the questions seen, and whether it was submitted. */
public final class FormSessionState {
    private String formId;
    private String formName;
    private final Map<String, String> questions = new LinkedHashMap<>();
    private boolean sessionEndedBySubmit;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    /** Question id to name, in the order first seen. */
    public Map<String, String> getQuestions() {
        return questions;
    }

    public void appendQuestionIfAbsent(String id, String name) {
        questions.putIfAbsent(id, name);
    }

    public boolean isSessionEndedBySubmit() {
        return sessionEndedBySubmit;
    }

    public void setSessionEndedBySubmit(boolean sessionEndedBySubmit) {
        this.sessionEndedBySubmit = sessionEndedBySubmit;
    }
}
