/*
 * Checks the module entry and its resumable functions against the stubbed runtime: system
 * properties pick the providers, and captured stderr shows which steps ran. A strand that yields
 * on a chosen check stops init mid-way, so a test can inspect the saved frames and resume index,
 * then call again on the same strand. Other tests preset the strand as blocked on a native call,
 * panicked or cancelled.
 */
package velritix.observe._0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.ballerina.runtime.api.values.BError;
import io.ballerina.runtime.api.values.BString;
import io.ballerina.runtime.internal.scheduling.Scheduler;
import io.ballerina.runtime.internal.scheduling.Strand;
import io.ballerina.runtime.internal.values.ErrorValue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import velritix.observe._0.constants.$_string_constants;

/**
 * Tests of the module's start, stop, resume, blocked native calls and cancelled strands.
 */
class InitTest {

    /**
     * Unwrapped so they compare with captured stderr, where init prints these fixed texts rather
     * than the native error's own message.
     */
    private static final String METRICS_FAILED = $_string_constants.METRICS_ERROR.getValue();
    private static final String TRACING_FAILED = $_string_constants.TRACING_ERROR.getValue();

    /** A strand that yields at the given check of its yield flag. */
    private static class YieldingStrand extends Strand {
        /**
         * Check number, counted from 1, at which the strand starts reporting itself yielded.
         */
        private final int yieldAt;
        private int checks;

        YieldingStrand(int yieldAt) {
            this.yieldAt = yieldAt;
        }

        @Override
        public boolean isYielded() {
            // Pre-increment makes the first call check 1. Once set, yielded stays true until a
            // test clears the field; with yieldAt 3, checks 1 and 2 return false and check 3
            // returns true.
            if (++checks == yieldAt) {
                yielded = true;
            }
            return yielded;
        }
    }

    /**
     * System properties are shared by the whole JVM, so without this reset one test's providers
     * would leak into the next.
     */
    @AfterEach
    void clearSettings() {
        configure(null, null);
    }

    /** Enables metrics and tracing with the given providers; null leaves one disabled. */
    private static void configure(String metricsProvider, String tracingProvider) {
        configureKind("metrics", metricsProvider);
        configureKind("tracing", tracingProvider);
    }

    private static void configureKind(String kind, String provider) {
        System.clearProperty("ballerina.observe." + kind + "Provider");
        // For example, configureKind("tracing", "jaeger") sets tracingEnabled to true and
        // tracingProvider to jaeger, while a null provider sets false and leaves no provider.
        System.setProperty("ballerina.observe." + kind + "Enabled", String.valueOf(provider != null));
        if (provider != null) {
            System.setProperty("ballerina.observe." + kind + "Provider", provider);
        }
    }

    /** Runs the job and returns what it printed on stderr. */
    private static String stderr(Runnable job) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        // Restored in finally, so a failing assertion inside the job does not leave stderr
        // redirected for later tests.
        try {
            job.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void startEnablesConfiguredProvidersAndPrintsFailures() {
        // The native stub accepts only prometheus for metrics, so metrics succeeds and tracing
        // fails; the expected text also fixes metrics before tracing.
        configure("prometheus", "nosuch");
        assertEquals("metrics enabled with provider prometheus\n" + TRACING_FAILED + "\n",
                stderr(() -> $_init.main(new String[0])));
        configure("nosuch", "jaeger");
        assertEquals(METRICS_FAILED + "\ntracing enabled with provider jaeger\n",
                stderr(() -> $_init.main(new String[0])));
        configure(null, null);
        assertEquals("", stderr(() -> $_init.main(new String[0])));
    }

    @Test
    void signalListenerStopsRegisteredListeners() {
        // A fresh registry, apart from the scheduler that main builds, so only the stop action
        // registered here can run.
        Scheduler.ListenerRegistry registry = new Scheduler.ListenerRegistry();
        List<String> stopped = new ArrayList<>();
        registry.registerListener(() -> stopped.add("http"));
        new $_init$SignalListener(registry).run();
        assertEquals(List.of("http"), stopped);
    }

    @Test
    void yieldInInitResumesAtSavedStepWithSavedLocals() {
        configure("nosuch", null);
        // The sixth check follows the print of the metrics failure.
        Strand strand = new YieldingStrand(6);
        assertEquals(METRICS_FAILED + "\n", stderr(() -> init.init(strand)));
        // resumeIndex 1 is the single frame that init saved on yielding, holding the step to
        // continue from.
        assertEquals(1, strand.resumeIndex);
        assertEquals(6, ((initFrame) strand.frames[0]).state);
        // Disabled now, but the resumed call goes on past the metrics check, with the saved text.
        configure(null, null);
        // Cleared by hand, as Scheduler.run does before calling the function again.
        strand.yielded = false;
        assertEquals(METRICS_FAILED + "\n", stderr(() -> init.init(strand)));
        assertEquals(0, strand.resumeIndex);
    }

    @Test
    void yieldInCalleeResumesBothFramesInOrder() {
        configure("prometheus", null);
        // The third check follows the native enableMetrics call.
        Strand strand = new YieldingStrand(3);
        assertEquals("metrics enabled with provider prometheus\n", stderr(() -> init.init(strand)));
        // The callee saves its frame first as it returns into init, which then saves its own above
        // it, so resumeIndex 2 covers both.
        assertInstanceOf(externEnableMetricsFrame.class, strand.frames[0]);
        assertInstanceOf(initFrame.class, strand.frames[1]);
        assertEquals(2, strand.resumeIndex);
        strand.yielded = false;
        // The callee takes its result from returnValue instead of calling enableMetrics again, so
        // the refusal makes init print the metrics failure although prometheus had succeeded.
        strand.blockedOnExtern = true;
        strand.returnValue = new ErrorValue("refused");
        assertEquals(METRICS_FAILED + "\n", stderr(() -> init.init(strand)));
        assertEquals(0, strand.resumeIndex);
    }

    @Test
    void blockedExternCallTakesOutcomeFromStrand() {
        BString jaeger = new BString("jaeger");
        Strand strand = new Strand();
        ErrorValue error = new ErrorValue("refused");
        strand.blockedOnExtern = true;
        strand.returnValue = error;
        // Empty stderr shows that the native enableTracing, which prints a line for jaeger, was
        // not called again.
        assertEquals("", stderr(() -> assertSame(error, init.externEnableTracing(strand, jaeger, true))));
        assertFalse(strand.blockedOnExtern);

        ErrorValue panic = new ErrorValue("panic");
        for (Runnable call : new Runnable[] {() -> init.externEnableMetrics(strand, jaeger, true),
                () -> init.externPrintError(strand, jaeger, true)}) {
            // A panic saved on the strand is rethrown as the same object and then cleared; nothing
            // is printed because the native call is skipped.
            strand.blockedOnExtern = true;
            strand.panic = panic;
            assertEquals("", stderr(() -> assertSame(panic, assertThrows(ErrorValue.class, call::run))));
            assertNull(strand.panic);
        }

        strand.blockedOnExtern = true;
        // A value that is neither an error nor nil is not returned but ends as an interop error.
        strand.returnValue = "not an error";
        ErrorValue interop = assertThrows(ErrorValue.class, () -> init.externEnableMetrics(strand, jaeger, true));
        assertTrue(interop.getMessage().startsWith("interop error"));

        // An error that is not the runtime's own is wrapped in a handle, which is no error or nil.
        strand.blockedOnExtern = true;
        strand.returnValue = new BError("foreign") { };
        ErrorValue cast = assertThrows(ErrorValue.class, () -> init.externEnableMetrics(strand, jaeger, true));
        assertTrue(cast.getMessage().contains("'HandleValue' cannot be cast"));
    }

    @Test
    void cancelledStrandThrowsBeforeAnyStep() {
        configure("prometheus", "jaeger");
        BString text = new BString("jaeger");
        Strand strand = new Strand();
        strand.cancel = true;
        // A saved frame and resumeIndex 1 make each call look like a resume; resumeIndex staying 1
        // shows the cancel check comes before any frame is restored.
        strand.frames[0] = new initFrame();
        strand.resumeIndex = 1;
        for (Runnable call : new Runnable[] {() -> init.init(strand),
                () -> init.externEnableMetrics(strand, text, true),
                () -> init.externEnableTracing(strand, text, true),
                () -> init.externPrintError(strand, text, true)}) {
            String printed = stderr(() -> assertEquals("future is already cancelled",
                    assertThrows(ErrorValue.class, call::run).getMessage()));
            assertEquals("", printed);
            assertEquals(1, strand.resumeIndex);
        }
    }
}
