/*
 * A log4j layout that replaces every {{c}} in the formatted message with a label for the calling
 * thread's running context, e.g. [d1,app,42] for domain d1, application app and id 42. It uses the
 * configurable outer label, [none] by default, when no context is running.
 */
package com.cybozu.common.db.context;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class ContextPatternLayout extends PatternLayout {

    private static final int INITIAL_BUFFER = 32;
    private static final String placeHolder = "{{c}}";
    private String outerContextLabel = "[none]";

    @Override
    public String format(LoggingEvent event) {

        String label;
        if (Contexts.exists()) {
            Context context = Contexts.currentContext();
            label = new StringBuilder(INITIAL_BUFFER).append('[').
                    append(context.getDomainId()).append(',').
                    append(context.getApplicationName()).append(',').
                    append(context.getId()).append(']').
                    toString();
        } else {
            label = outerContextLabel;
        }

        return super.format(event).replace(placeHolder, label);
    }

    public void setOuterContextLabel(String label) {
        outerContextLabel = label;
    }

}
