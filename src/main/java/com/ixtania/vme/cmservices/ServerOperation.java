/*
 * Base for requests that run off the calling thread and report through the event hub. Subclasses
 * supply the request, the event dispatch and the response parsing. execute starts a
 * RequestRunnable, and onEvent receives the answer from the retry dialog.
 */
package com.ixtania.vme.cmservices;

import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.ErrorDialog;

import java.util.Map;

public abstract class ServerOperation implements EventListener {

    /**
     * Set by RequestRunnable when it shows an error dialog; onEvent closes it before acting.
     */
    ErrorDialog networkDialog = null;
    /**
     * When false, network failures fire null straight away instead of offering a retry dialog.
     */
    boolean retryOnError = true;
    protected boolean requiresAuth = true;
    /**
     * Lets a subclass limit RequestRunnable to one attempt and have whatever comes back parsed.
     */
    protected boolean skipRetries = false;

    @Override
    public int onEvent(int eventId, Object data) {

        networkDialog.close2();

        // 151: retry the request, 152: give up and report the failure
        switch (eventId) {

            case 151:
                execute();
                break;

            case 152:
                new Thread(new FailureRunnable(this)).start();
                break;

        }

        // Returns 2 for every event id, including ids other than 151 and 152, which only close the
        // dialog.
        return 2;
    }

    protected abstract Map<Object, Object> performOperation2();

    protected abstract void fireEvent2(Object data);

    protected abstract void parseResponse2(Map<Object, Object> response);

    public int execute() {
        // Run the network call on a separate thread
        new Thread(new RequestRunnable(this)).start();

        // Returns 0 at once; the outcome arrives later through fireEvent2.
        return 0;
    }

}
