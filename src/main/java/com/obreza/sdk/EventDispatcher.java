/*
 * Keeps a registry of listeners keyed by event code and bridges events between Java and the Cocos
 * JavaScript layer. Listeners added with on get an id; off and offById only queue them in
 * removeListeners, and clearWaitRemoveListeners deletes them later, once no list is being walked
 * by emit, so a callback can unsubscribe during dispatch. sendEventToNative holds events until
 * loadSceneComplete is called, then emits each one to local listeners and, 100 ms later on the GL
 * thread, runs a matching JavaScript emit. acceptNativeEvent moves events that arrive from
 * JavaScript onto the UI thread and emits them locally.
 */
package com.obreza.sdk;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import json.JsonParser;
import json.JsonValue;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 非线程安全，应在UI线程使用
 */
@Keep
public class EventDispatcher {

    /**
     * Created on the first getInstance call without locking, so the UI-thread rule also covers
     * first access.
     */
    private static EventDispatcher instance;
    /**
     * Each on call takes the current value and then increments it, so ids start at 0 and rise by 1
     * for the life of the singleton.
     */
    private Long eventID = 0L;
    /**
     * Listeners queued by off or offById stay in their lists until clearWaitRemoveListeners runs;
     * until then emit skips them.
     */
    private ArrayList<EventListenerData> removeListeners = new ArrayList<>();
    private Map<String, EventListenerDataList> listenerMap = new HashMap<>();

    /**
     * While false, sendEventToNative queues into waitSendNativeEvents instead of sending; only
     * loadSceneComplete sets it.
     */
    private Boolean isLoadSceneComplete = false;
    private ArrayList<EventItem> waitSendNativeEvents = new ArrayList<>();

    public static EventDispatcher getInstance()
    {
        if(null == instance)
        {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * 事件监听数据列表
     */
    private class EventListenerDataList
    {
        /**
         * Set while emit walks this list; while any list has it set, clearWaitRemoveListeners
         * removes nothing.
         */
        boolean invoking;
        ArrayList<EventListenerData> list;
    }

    /**
     * 事件监听数据
     */
    private class EventListenerData
    {
        /**
         * 监听唯一标识
         */
        public Long id;

        /**
         * 事件名
         */
        public String eventCode;

        /**
         * 分类标记，off emit的时候可以对比此值
         */
        public Object eventTag = null;

        /**
         * 回调
         */
        public Function<JsonValue, Integer> method;
    }

    /**
     * After loadSceneComplete this does nothing, so events passed here later are dropped rather
     * than sent.
     */
    public void addWaitSendNativeEvents(String eventCode, String eventMessage){
        if(!isLoadSceneComplete){
            EventItem eItem = new EventItem();
            eItem.eventCode = eventCode;
            eItem.eventMessage = eventMessage;
            waitSendNativeEvents.add(eItem);
        }
    }

    //转义后放入js单引号字符串
    private static String escapeJsString(String str){
        if(str == null){
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example a'b becomes a\'b. A null value comes back as null, which
        // String.format in _sendEventToNative prints as the word null inside the quotes.
        return str.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    //在本地发射事件，然后在js发射事件，加了延时保证js的接收
    private static String _sendEventToNative(String eventCode, String eventMessage){
        Log.d("sendEventToNative:", String.format("%s-%s",eventCode, eventMessage));
        // Java listeners run synchronously here, before the JavaScript side is called.
        EventDispatcher.getInstance().emit(eventCode, eventMessage);

        String jsEventCode = escapeJsString(eventCode);
        String jsEventMessage = escapeJsString(eventMessage);
        // A Handler built with no Looper uses the calling thread's Looper, so the caller needs a
        // thread that has one, such as the UI thread.
        Handler handler= new Handler();
        //延迟100ms在js发射事件
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((AppActivity)Cocos2dxActivity.getContext()).runOnGLThread(() -> {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("core.eventCenter.emit('%s', '%s')", jsEventCode, jsEventMessage));
                });
            }
        },100);
        return "";
    }

    /**
     * Passes a null message, which emit treats as no payload, so listeners receive a null
     * JsonValue.
     */
    public static String sendEventToNative(String eventCode){
        sendEventToNative(eventCode, null);
        return "";
    }

    public static String sendEventToNative(String eventCode, String eventMessage){
        EventDispatcher eventDispatcher = EventDispatcher.getInstance();
        if(!eventDispatcher.getIsLoadSceneComplete()){
            eventDispatcher.addWaitSendNativeEvents(eventCode, eventMessage);
        }else{
            _sendEventToNative(eventCode, eventMessage);
        }
        return "";
    }

    //js发射事件过来在java回调(java->java)
  public static String acceptNativeEvent(String eventCode, String eventMessage){
      ((AppActivity)Cocos2dxActivity.getContext()).runOnUiThread(() -> {
                  Log.d("acceptNativeEvent", String.format("%s-%s", eventCode, eventMessage));
                  EventDispatcher.getInstance().emit(eventCode, eventMessage);
      });
    return "";
  }

    private class EventItem{
        String eventCode;
        String eventMessage;
    }

    public void loadSceneComplete(){
        // A second call does nothing; the first sends the queued events in the order they were
        // added, and each one schedules its own 100 ms JavaScript emit.
        if(!isLoadSceneComplete){
            isLoadSceneComplete = true;
            int size = waitSendNativeEvents.size();
            for(int i=0;i<size;++i){
                EventItem eItem = waitSendNativeEvents.get(i);
                _sendEventToNative(eItem.eventCode, eItem.eventMessage);
            }
            waitSendNativeEvents.clear();
        }
    }

    public Boolean getIsLoadSceneComplete(){
            return isLoadSceneComplete;
    }

    public void clear()
    {
        // Queued native events and the scene flag are left as they are.
        listenerMap.clear();
        removeListeners.clear();
    }

    public Long on(String eventCode, Function<JsonValue, Integer> method)
    {
        return on(eventCode, method, null);
    }

    public Long on(String eventCode, Function<JsonValue, Integer> method, Object tag)
    {
        EventListenerData l = new EventListenerData();
        l.id = eventID++;
        l.eventCode = eventCode;
        l.eventTag = tag;
        l.method = method;
        if(listenerMap.containsKey(eventCode))
        {
            EventListenerDataList ed = listenerMap.get(eventCode);
            for(int i = 0,c = ed.list.size();i < c;++i)
            {
                EventListenerData elt = ed.list.get(i);
                // Functions are compared by reference, and a repeat only logs an error: the
                // listener is still added, so emit calls it twice.
                if(elt.method == l.method)
                {
                    Log.e("EventDispatcher", "repeat add listener:" + eventCode);
                }
            }
            ed.list.add(l);
        }
        else
        {
            EventListenerDataList ed = new EventListenerDataList();
            ed.list = new ArrayList<>();
            listenerMap.put(eventCode, ed);
            ed.list.add(l);
        }
        return l.id;
    }

    public void offById(Long id, String eventCode)
    {
        // Only the list for this eventCode is searched, so a wrong code leaves the listener in
        // place, with no error.
        if(listenerMap.containsKey(eventCode))
        {
            EventListenerDataList ed = listenerMap.get(eventCode);
            for(int i = 0,c = ed.list.size();i < c;++i)
            {
                EventListenerData l = ed.list.get(i);
                if(l.id.equals(id))
                {
                    removeListeners.add(l);
                    break;
                }
            }
        }
    }

    public void offById(Long id)
    {
        // Searches every list and stops at the first match, since on gives each listener a
        // different id.
        for(Map.Entry<String, EventListenerDataList> it : listenerMap.entrySet())
        {
            EventListenerDataList ed = it.getValue();
            for(int i = 0,c = ed.list.size();i < c;++i)
            {
                EventListenerData l = ed.list.get(i);
                if(l.id.equals(id))
                {
                    removeListeners.add(l);
                    return;
                }
            }
        }
    }
    public void off(String eventCode, Function<JsonValue, Integer> method)
    {
        off(eventCode, method, null);
    }

    public void off(String eventCode, Function<JsonValue, Integer> method, Object tag)
    {
        if(listenerMap.containsKey(eventCode))
        {
            EventListenerDataList ed = listenerMap.get(eventCode);
            for(int i = 0,c = ed.list.size();i < c;++i)
            {
                EventListenerData l = ed.list.get(i);
                if(l.eventCode.equals(eventCode))
                {
                    //tag为null时不比较tag
                    if(l.method == method && (tag == null || l.eventTag == tag))
                    {
                        removeListeners.add(l);
                        break;
                    }
                }
            }
        }
    }

    public void emit(String eventCode)
    {
        emit(eventCode, null, null);
    }

    public void emit(String eventCode, String jsonString)
    {
        emit(eventCode, jsonString, null);
    }

    public void emit(String eventCode, String jsonString, Object tag)
    {
        JsonValue v = null;
        // Null or empty text gives listeners null; text that fails to parse prints a stack trace,
        // and listeners are still called with null.
        if(jsonString != null && !jsonString.isEmpty())
        {
            try {
                v = JsonParser.parse(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(listenerMap.containsKey(eventCode))
        {
            EventListenerDataList ed = listenerMap.get(eventCode);
            // True only for the outermost emit of this code; a nested emit of the same code from a
            // callback leaves invoking set, so only the outer call clears it and flushes removals.
            boolean orgValue = !ed.invoking;
            ed.invoking = true;
            //注意不要在这里add/remove listenerList
            for(int i = 0;i < ed.list.size();++i)
            {
                // The size is read again on each pass, so a listener that on adds during a
                // callback also runs in this emit.
                EventListenerData l = ed.list.get(i);
                // contains relies on equals, which EventListenerData does not override, so this is
                // an identity check against the queued listeners.
                if(removeListeners.contains(l))
                {
                    continue;
                }
                if(l.eventCode.equals(eventCode))
                {
                    // The tag is matched here with equals, while off compares tags by reference; a
                    // null tag reaches every listener.
                    if(tag == null || tag.equals(l.eventTag))
                    {
                        // The Integer result of each listener is ignored.
                        l.method.apply(v);
                    }
                }
            }
            if(orgValue)
            {
                ed.invoking = false;
                clearWaitRemoveListeners();
            }
        }
        else
        {
            // Emitting an unregistered code still flushes pending removals.
            clearWaitRemoveListeners();
        }
    }

    protected void clearWaitRemoveListeners()
    {
        // An outer emit still walking its list keeps the removals pending until it ends.
        for(EventListenerDataList ld : listenerMap.values())
        {
            if(ld.invoking) return;
        }
        if(!removeListeners.isEmpty())
        {
            for(int i = 0,c = removeListeners.size();i < c;++i)
            {
                EventListenerData rl = removeListeners.get(i);
                EventListenerDataList ld = listenerMap.get(rl.eventCode);
                if(ld != null)
                {
                    int size = ld.list.size();
                    for (int j = size - 1;j >= 0;--j)
                    {
                        EventListenerData lt = ld.list.get(j);
                        // Removal matches by identity and scans from the end; a list left empty
                        // stays in listenerMap.
                        if(rl == lt)
                        {
                            ld.list.remove(j);
                            break;
                        }
                    }
                }
            }
            removeListeners.clear();
        }
    }
}
