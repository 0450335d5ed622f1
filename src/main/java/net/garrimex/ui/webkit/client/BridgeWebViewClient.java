/*
 * Connects a WebView page to native code. Both constructors register this client as the script
 * object "GarriMex", and page script calls the annotated methods with JSON strings.
 * GarriMexDispatch routes each message by an integer "type" to statistic tracking, the image
 * preview or the OnDispatchListener. GarriMexFormDispatch records form progress into a
 * FormSessionState. setup supplies the fragment, context and listener, and setFormSessionState
 * enables form recording; until then those paths are skipped by null checks.
 */
package net.garrimex.ui.webkit.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebLoading;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.utils.GarriMexLog;

import org.json.JSONObject;

/**
 * Receives calls from page script through the "GarriMex" bridge object; the method names and the
 * "type" codes below must match what the page sends.
 */
public class BridgeWebViewClient extends GarriMexWebViewClient {
    /**
     * Values of the outer "type" field read by GarriMexDispatch; for example
     * {"type":3,"data":"..."} opens the image preview with the "data" string.
     */
    private static final int JS_DISPATCH_TYPE_TRACK = 1;
    private static final int JS_DISPATCH_TYPE_CONTACT_US = 2;
    private static final int JS_DISPATCH_TYPE_CHECKOUT_IMAGE = 3;
    private static final int JS_DISPATCH_TYPE_FORM_CLICKED = 4;
    /**
     * Values of the "type" field read by GarriMexFormDispatch, numbered separately from the codes
     * above, so type 1 there sets the form id and name rather than tracking anything.
     */
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_FORM = 1;
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_QUESTION = 2;
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_SUBMIT = 3;
    /**
     * Stays null until setup receives a non-null fragment, so preview requests made before that
     * start nothing.
     */
    private Context context;
    private Fragment fragment;
    private OnDispatchListener onDispatchListener;
    /**
     * Null until setFormSessionState is called; GarriMexFormDispatch ignores every message while
     * it is null.
     */
    private FormSessionState formSessionState;

    @SuppressLint("AddJavascriptInterface")
    public BridgeWebViewClient(Context context, WebView webView, GarriMexWebProgress progressBar) {
        super(context, webView, progressBar);
        // Registered during construction, so the page's script can reach the annotated methods
        // without any further call.
        webView.addJavascriptInterface(this, "GarriMex");
    }

    @SuppressLint("AddJavascriptInterface")
    public BridgeWebViewClient(Context context, WebView webView, GarriMexWebLoading progressBar) {
        super(context, webView, progressBar);
        webView.addJavascriptInterface(this, "GarriMex");
    }

    public void setFormSessionState(FormSessionState formSessionState) {
        this.formSessionState = formSessionState;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (null != onDispatchListener) {
            onDispatchListener.onPageFinished();
        }
    }

    @JavascriptInterface
    public void showImage(String data) {
        // The preview is started from the fragment when setup supplied one.
        if (null != fragment) {
            PreviewActivity.startAct(fragment, PreviewInfo.get(data));

        } else if (null != context) {
            PreviewActivity.startAct(context, PreviewInfo.get(data));
        }
    }

    @JavascriptInterface
    public void GarriMexDispatch(String data) {
        JSONObject jsonObject = JsonHelper.getJsonObject(data);
        // A missing or non-numeric "type" yields -1, which matches no case, so the message has no
        // effect.
        int type = jsonObject.optInt("type", -1);
        String typeData = JsonHelper.optString(jsonObject, "data");
        switch (type) {
            case JS_DISPATCH_TYPE_TRACK:
                // For tracking, "data" is itself a JSON string holding "statsType" and an
                // "extendData" object with the ids, the title and, for suggestions, "feedback".
                JSONObject jsonObj = JsonHelper.getJsonObject(typeData);
                int statsType = jsonObj.optInt("statsType", -1);
                JSONObject extendData = JsonHelper.getJsonObject(jsonObj, "extendData");
                String mainId = JsonHelper.optString(extendData, "mainId");
                String contentId = JsonHelper.optString(extendData, "contentId");
                String contentTitle = JsonHelper.optString(extendData, "title");
                // statistic types reported by the FAQ page: helpful, unhelpful, suggestion
                switch (statsType) {
                    case 152:
                        StatisticTracker.getInstance().markedHelpful(mainId, contentId, contentTitle);
                        break;
                    case 153:
                        StatisticTracker.getInstance().markedUnhelpful(mainId, contentId, contentTitle);
                        break;
                    case 154:
                        String suggestion = JsonHelper.optString(extendData, "feedback");
                        StatisticTracker.getInstance().submitSuggestion(mainId, contentId, contentTitle, suggestion);
                        break;
                }
                break;
            case JS_DISPATCH_TYPE_CONTACT_US:
                // Contact and form-click requests do nothing when setup was not given a listener.
                if (null != onDispatchListener) {
                    onDispatchListener.onIntentToCustomerService();
                }
                break;
            case JS_DISPATCH_TYPE_CHECKOUT_IMAGE:
                if (null != fragment) {
                    PreviewActivity.startAct(fragment, PreviewInfo.get(typeData));

                } else if (null != context) {
                    PreviewActivity.startAct(context, PreviewInfo.get(typeData));
                }
                break;
            case JS_DISPATCH_TYPE_FORM_CLICKED:
                if (null != onDispatchListener) {
                    // For example, data {"url":"..."} passes that url to onFaqAttachedFormClicked;
                    // a missing "url" passes whatever optString returns for it.
                    JSONObject formJsonData = JsonHelper.getJsonObject(typeData);
                    String formUrl = JsonHelper.optString(formJsonData, "url");
                    onDispatchListener.onFaqAttachedFormClicked(formUrl);
                }
                break;
        }
    }

    @JavascriptInterface
    public void GarriMexFormDispatch(String data) {
        // Checked before parsing, so messages that arrive before setFormSessionState are
        // discarded.
        if (null == formSessionState) return;
        JSONObject jsonObject = JsonHelper.getJsonObject(data);
        if (null == jsonObject) return;
        int type = jsonObject.optInt("type", -1);
        String id = JsonHelper.optString(jsonObject, "id");
        String name = JsonHelper.optString(jsonObject, "name");
        // A typical sequence of form(1), question(2), question(2), submit(3) sets the form
        // identity, hands each question to appendQuestionIfAbsent, then marks the session as ended
        // by submission.
        switch (type) {
            case GARRIMEX_FORM_DISPATCH_TYPE_FORM:
                formSessionState.setFormId(id);
                formSessionState.setFormName(name);
                break;
            case GARRIMEX_FORM_DISPATCH_TYPE_QUESTION:
                formSessionState.appendQuestionIfAbsent(id, name);
                break;
            case GARRIMEX_FORM_DISPATCH_TYPE_SUBMIT:
                formSessionState.setSessionEndedBySubmit(true);
                break;
        }
    }

    @JavascriptInterface
    public void log(String data) {
        GarriMexLog.e("FaqContentWebViewClient", "Log: " + data);
    }

    /**
     * The listener is always replaced, but a null fragment leaves the earlier fragment and context
     * unchanged, so setup(null, listener) changes only the listener.
     */
    public void setup(Fragment fragment, OnDispatchListener listener) {
        onDispatchListener = listener;
        if (null != fragment) {
            context = fragment.getContext();
            this.fragment = fragment;
        }
    }

    public interface OnDispatchListener {
        void onIntentToCustomerService();
        void onPageFinished();
        void onFaqAttachedFormClicked(String url);
    }
}
