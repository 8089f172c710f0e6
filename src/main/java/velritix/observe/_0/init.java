/*
 * Runs observability setup: if metrics are enabled it fetches the metrics provider, enables
 * metrics natively and prints a fixed error message when that returns an error, then does the same
 * for tracing. Each method is a resumable state machine over a Strand, where an int state names
 * the next step. When a callee yields, the caller pushes a frame holding its locals and state onto
 * strand.frames and returns. On resume, each method pops its own frame, jumps to the saved state
 * and re-calls the callee, which then pops its own frame.
 */
package velritix.observe._0;

import ballerina.observe._1.commons;

import velritix.observe._0.constants.$_bunion_type_constants;
import velritix.observe._0.constants.$_string_constants;

import io.ballerina.runtime.api.values.BError;
import io.ballerina.runtime.api.values.BString;
import io.ballerina.runtime.internal.ErrorUtils;
import io.ballerina.runtime.internal.TypeChecker;
import io.ballerina.runtime.internal.scheduling.Strand;
import io.ballerina.runtime.internal.values.ErrorValue;
import io.ballerina.runtime.internal.values.HandleValue;
import io.ballerina.runtime.internal.values.RefValue;

import org.ballerinalang.observe.NativeFunctions;

public class init {

    /**
     * Enables metrics and tracing when they are configured, printing an error when enabling fails.
     * The function is resumable: when the strand yields, its state is saved in a frame.
     * @param strand current strand
     * @return result value
     */
    public static Object init(Strand strand) {
        // A cancelled strand fails here before any step runs, whether this is a first call or a
        // resume.
        if (strand.cancel) {
            throw ErrorUtils.createCancelledFutureError();
        }
        boolean condition = false;
        Object metricsResult = null;
        BString text = null;
        Object tracingResult = null;
        Object result = null;
        int state = 0;
        // A positive resumeIndex means a frame from an earlier yield is waiting; because a
        // yielding callee pushes its frame before its caller does, the caller's frame is on top
        // and is popped first, leaving the callee's frame for the re-call below.
        if (strand.resumeIndex > 0) {
            initFrame frame = (initFrame) strand.frames[--strand.resumeIndex];
            result = frame.result;
            condition = frame.condition;
            metricsResult = frame.metricsResult;
            text = frame.text;
            tracingResult = frame.tracingResult;
            state = frame.state;
        }
        // Breaking out of this block saves the frame so the strand can resume later
        suspend: {
            // Cases fall through on purpose so a resume jumps straight to the step that yielded;
            // the state written before each call is what gets saved if that call yields, so the
            // same call is made again on resume.
            metricsPhase: {
                switch (state) {
                    case 0:
                    case 1:
                        state = 1;
                        condition = commons.isMetricsEnabled(strand);
                        if (strand.isYielded()) {
                            break suspend;
                        }
                    case 2:
                        // Metrics disabled breaks out of the switch, which sets state to 9 and
                        // moves on to tracing.
                        if (!condition) {
                            break;
                        }
                    case 3:
                        state = 3;
                        text = commons.getMetricsProvider(strand);
                        if (strand.isYielded()) {
                            break suspend;
                        }
                    case 4:
                        state = 4;
                        metricsResult = externEnableMetrics(strand, text, true);
                        if (strand.isYielded()) {
                            break suspend;
                        }
                        // A non-null result is the error from enabling metrics and null means
                        // success, so condition now means "print an error"; for example, an error
                        // result sets condition true, text becomes METRICS_ERROR and case 6 prints
                        // it.
                        condition = metricsResult != null;
                    case 5:
                        if (!condition) {
                            break;
                        }
                        text = $_string_constants.METRICS_ERROR;
                    case 6:
                        state = 6;
                        externPrintError(strand, text, true);
                        if (strand.isYielded()) {
                            break suspend;
                        }
                    // After the print, or when no error was reported, control leaves the switch
                    // and state becomes 9 for the tracing phase.
                    case 7:
                    case 8:
                    case 9:
                        break;
                    // A restored state of 10 or more belongs to the tracing phase, so this skips
                    // the metrics steps without resetting state to 9.
                    default:
                        break metricsPhase;
                }
                state = 9;
            }
            // Tracing follows the metrics steps with states 9 to 14, but here a disabled setting
            // or a successful enable ends the function with a null return instead of moving on.
            switch (state) {
                case 9:
                    // State is already 9 here, so a yield inside this check resumes at the same
                    // check.
                    condition = commons.isTracingEnabled(strand);
                    if (strand.isYielded()) {
                        break suspend;
                    }
                case 10:
                    if (!condition) {
                        return null;
                    }
                case 11:
                    state = 11;
                    text = commons.getTracingProvider(strand);
                    if (strand.isYielded()) {
                        break suspend;
                    }
                case 12:
                    state = 12;
                    tracingResult = externEnableTracing(strand, text, true);
                    if (strand.isYielded()) {
                        break suspend;
                    }
                    // As with metrics, condition turns true only when enabling tracing returned an
                    // error, which selects TRACING_ERROR for printing.
                    condition = tracingResult != null;
                case 13:
                    if (!condition) {
                        return null;
                    }
                    text = $_string_constants.TRACING_ERROR;
                case 14:
                    state = 14;
                    externPrintError(strand, text, true);
                    if (strand.isYielded()) {
                        break suspend;
                    }
                case 15:
                case 16:
                    return null;
                case 17:
                case 18:
                case 19:
                    // States 17 to 19 hand back the restored result unchanged.
                    return result;
                default:
                    // Any other state is stored again as is, leaving the strand to resume it
                    // later.
                    break suspend;
            }
        }
        // Reached only by breaking out of suspend after a yield; the caller checks isYielded
        // before using the returned value, so it serves only as a placeholder until the resume
        // finishes.
        initFrame frame = new initFrame();
        frame.result = result;
        frame.condition = condition;
        frame.metricsResult = metricsResult;
        frame.text = text;
        frame.tracingResult = tracingResult;
        frame.state = state;
        strand.frames[strand.resumeIndex++] = frame;
        return result;
    }

    /**
     * Calls the native enableMetrics with the provider and returns null or the error it reports. It
     * survives a yield the same way init does.
     */
    public static Object externEnableMetrics(Strand strand, BString provider, boolean synthetic) {
        if (strand.cancel) {
            throw ErrorUtils.createCancelledFutureError();
        }
        BString param = null;
        BError returned = null;
        Object result = null;
        int state = 0;
        if (strand.resumeIndex > 0) {
            externEnableMetricsFrame frame = (externEnableMetricsFrame) strand.frames[--strand.resumeIndex];
            result = frame.result;
            provider = frame.provider;
            synthetic = frame.synthetic;
            param = frame.param;
            returned = frame.returned;
            state = frame.state;
        }
        suspend: {
            try {
                switch (state) {
                    case 0:
                        param = provider;
                    case 1:
                        state = 1;
                        // When the strand resumes after the native call suspended it, the outcome
                        // is already on the strand: the flag is cleared, a stored panic is cleared
                        // and rethrown, and otherwise the stored return value is used instead of
                        // calling enableMetrics a second time.
                        if (strand.isBlockedOnExtern()) {
                            strand.blockedOnExtern = false;
                            if (strand.panic != null) {
                                BError panic = strand.panic;
                                strand.panic = null;
                                throw panic;
                            }
                            returned = (BError) strand.returnValue;
                        } else {
                            returned = NativeFunctions.enableMetrics(param);
                        }
                        if (strand.isYielded()) {
                            break suspend;
                        }
                        // Null stays nil; any other value is wrapped in a handle if it is not a
                        // Ballerina reference value and must then pass the error-or-nil cast.
                        Object value = returned;
                        // Non-Ballerina values are wrapped in a handle
                        if (value != null && !(value instanceof RefValue)) {
                            value = new HandleValue(value);
                        }
                        result = TypeChecker.checkCast(value, $_bunion_type_constants.ERROR_OR_NIL);
                    case 2:
                    case 3:
                        return result;
                    default:
                        break suspend;
                }
            } catch (ErrorValue e) {
                throw e;
            } catch (Throwable e) {
                throw ErrorUtils.createInteropError(e);
            }
        }
        // Reached only after a yield with state 1, so the resume goes back to the call step, where
        // the blocked-on-extern flag decides whether to read the stored outcome or call again.
        externEnableMetricsFrame frame = new externEnableMetricsFrame();
        frame.result = result;
        frame.provider = provider;
        frame.synthetic = synthetic;
        frame.param = param;
        frame.returned = returned;
        frame.state = state;
        strand.frames[strand.resumeIndex++] = frame;
        return result;
    }

    /**
     * Same steps as externEnableMetrics but calls the native enableTracing; the synthetic flag is
     * only saved and restored, never read.
     */
    public static Object externEnableTracing(Strand strand, BString provider, boolean synthetic) {
        if (strand.cancel) {
            throw ErrorUtils.createCancelledFutureError();
        }
        BString param = null;
        BError returned = null;
        Object result = null;
        int state = 0;
        if (strand.resumeIndex > 0) {
            externEnableTracingFrame frame = (externEnableTracingFrame) strand.frames[--strand.resumeIndex];
            result = frame.result;
            provider = frame.provider;
            synthetic = frame.synthetic;
            param = frame.param;
            returned = frame.returned;
            state = frame.state;
        }
        suspend: {
            try {
                switch (state) {
                    case 0:
                        param = provider;
                    case 1:
                        state = 1;
                        // A resume after suspension reads the panic or return value left on the
                        // strand rather than enabling tracing twice.
                        if (strand.isBlockedOnExtern()) {
                            strand.blockedOnExtern = false;
                            if (strand.panic != null) {
                                BError panic = strand.panic;
                                strand.panic = null;
                                throw panic;
                            }
                            returned = (BError) strand.returnValue;
                        } else {
                            returned = NativeFunctions.enableTracing(param);
                        }
                        if (strand.isYielded()) {
                            break suspend;
                        }
                        Object value = returned;
                        // Non-Ballerina values are wrapped in a handle
                        if (value != null && !(value instanceof RefValue)) {
                            value = new HandleValue(value);
                        }
                        // The cast limits the result to an error or nil, which init tests against
                        // null to choose whether to print TRACING_ERROR.
                        result = TypeChecker.checkCast(value, $_bunion_type_constants.ERROR_OR_NIL);
                    case 2:
                    case 3:
                        return result;
                    default:
                        break suspend;
                }
            } catch (ErrorValue e) {
                throw e;
            } catch (Throwable e) {
                throw ErrorUtils.createInteropError(e);
            }
        }
        externEnableTracingFrame frame = new externEnableTracingFrame();
        frame.result = result;
        frame.provider = provider;
        frame.synthetic = synthetic;
        frame.param = param;
        frame.returned = returned;
        frame.state = state;
        strand.frames[strand.resumeIndex++] = frame;
        return result;
    }

    /**
     * Calls the native printError with the message and always returns null, since result is never
     * assigned; unlike the enable wrappers it reads no return value and has no try block, so a
     * throwable from printError is not converted.
     */
    public static Object externPrintError(Strand strand, BString message, boolean synthetic) {
        if (strand.cancel) {
            throw ErrorUtils.createCancelledFutureError();
        }
        BString param = null;
        Object result = null;
        int state = 0;
        if (strand.resumeIndex > 0) {
            externPrintErrorFrame frame = (externPrintErrorFrame) strand.frames[--strand.resumeIndex];
            result = frame.result;
            message = frame.message;
            synthetic = frame.synthetic;
            param = frame.param;
            state = frame.state;
        }
        switch (state) {
            case 0:
                param = message;
            case 1:
                state = 1;
                // On resume the blocked flag stands in for a second print; only a pending panic is
                // checked, because the native call returns nothing.
                if (strand.isBlockedOnExtern()) {
                    strand.blockedOnExtern = false;
                    if (strand.panic != null) {
                        BError panic = strand.panic;
                        strand.panic = null;
                        throw panic;
                    }
                } else {
                    NativeFunctions.printError(param);
                }
                if (strand.isYielded()) {
                    break;
                }
            case 2:
            case 3:
                return result;
            default:
                break;
        }
        // Saved with state 1 so a resume returns to the print step, where the blocked flag decides
        // whether printing happens again.
        externPrintErrorFrame frame = new externPrintErrorFrame();
        frame.result = result;
        frame.message = message;
        frame.synthetic = synthetic;
        frame.param = param;
        frame.state = state;
        strand.frames[strand.resumeIndex++] = frame;
        return result;
    }

}
