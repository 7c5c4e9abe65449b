/*
 * Checks three async rules on their own: six-field routine patterns match date-times field by
 * field and reject malformed strings, a hand-built request with no queue row goes to the failed
 * queue without throwing, and a second context build on a thread fails without disturbing the
 * first.
 */
package com.cybozu.common.async;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.async.impl.JobRequestImpl;
import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.async.routine.RoutinePattern;
import com.cybozu.common.async.routine.UnparseableException;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;

import org.joda.time.DateTime;
import org.junit.Test;

public class AsyncRulesTest {

    @Test
    public void routinePatternsMatchTheirFields() {
        // Fields read second, minute, hour, day of month, month, day of week; 0-30/15 gives
        // minutes 0, 15 and 30, and 9-17 includes 17, so 17:30 matches.
        RoutinePattern pattern = RoutinePattern.fromString("0 0-30/15 9-17 e * 1-5");
        // 2015-04-30 is a Thursday and the last day of April.
        assertTrue(pattern.matches(new DateTime(2015, 4, 30, 9, 15, 0)));
        assertTrue(pattern.matches(new DateTime(2015, 4, 30, 17, 30, 0)));
        // Minute 20 is off the 15-minute steps, the 29th fails the e field, and hour 18 lies past
        // 9-17.
        assertFalse(pattern.matches(new DateTime(2015, 4, 30, 9, 20, 0)));
        assertFalse(pattern.matches(new DateTime(2015, 4, 29, 9, 15, 0)));
        assertFalse(pattern.matches(new DateTime(2015, 4, 30, 18, 0, 0)));
        // 2015-05-31 is the last day of May, but a Sunday (0).
        assertFalse(pattern.matches(new DateTime(2015, 5, 31, 9, 0, 0)));
        // Weekday 0 is Sunday, so the list 0,6 takes the date the 1-5 range refused.
        assertTrue(RoutinePattern.fromString("0 0 0 * * 0,6").matches(new DateTime(2015, 5, 31, 0, 0, 0)));

        // Five fields, second 60, day 0, month 13 and weekday x must each be rejected, by either
        // exception type.
        for (String bad : new String[] {"* * * * *", "60 * * * * *", "* * * 0 * *", "* * * * 13 *", "* * * * * x"}) {
            try {
                RoutinePattern.fromString(bad);
                fail(bad);
            } catch (RuntimeException e) {
                assertTrue(bad, e instanceof UnparseableException || e instanceof IllegalArgumentException);
            }
        }
    }

    @Test
    public void aJobThatDidNotComeFromTheQueueFailsWithoutAFailedQueueRow() {
        // No assertion: passing means the call returned without throwing.
        JobRunner runner = new JobRunner(new JobFactoryImpl("dummy"));
        JobRequestImpl request = new JobRequestImpl(JobType.Internal);
        request.setJobName("dummy");
        // no queue row, so nothing to copy to the failed queue: the failure is only logged
        runner.addToFailedQueue(request, Cause.valueOf("E1", "failed"));
    }

    @Test
    public void aSecondBuildOnTheThreadLeavesTheRunningContext() {
        Context context = Contexts.newBuilder(ContextType.WORKER).build();
        try {
            Contexts.newBuilder(ContextType.WORKER).build();
            fail("built twice");
        } catch (IllegalStateException e) {
            // The failed build left the first context running and current; finally destroys it
            // even when an assertion fails.
            assertTrue(context.isRunning());
            assertSame(context, Contexts.currentContext());
        } finally {
            context.destroy();
        }
    }
}
